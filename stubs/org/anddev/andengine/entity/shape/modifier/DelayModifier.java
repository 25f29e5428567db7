/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

/**
 * Lasts pDuration seconds of engine time, then calls its listener once.
 */
public class DelayModifier implements IShapeModifier {

	private final float mDuration;
	private final IShapeModifierListener mShapeModifierListener;
	private float mSecondsElapsed;
	private boolean mFinished;

	public DelayModifier(final float pDuration, final IShapeModifierListener pShapeModifierListener) {
		mDuration = pDuration;
		mShapeModifierListener = pShapeModifierListener;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if (mFinished) {
			return;
		}
		mSecondsElapsed = Math.min(mSecondsElapsed + pSecondsElapsed, mDuration);
		onProgress(pShape, mDuration > 0 ? mSecondsElapsed / mDuration : 1);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			if (mShapeModifierListener != null) {
				mShapeModifierListener.onModifierFinished(this, pShape);
			}
		}
	}

	/**
	 * Called on every update with the part of the duration gone, from 0 to 1.
	 */
	protected void onProgress(final IShape pShape, final float pProgress) {
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}
}
