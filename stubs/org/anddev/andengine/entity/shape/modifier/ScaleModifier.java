/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

/**
 * Moves the shape's scale from pFromScale to pToScale over pDuration seconds, then calls its
 * listener once.
 */
public class ScaleModifier extends DelayModifier {

	private final float mFromScale, mToScale;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		this(pDuration, pFromScale, pToScale, null);
	}

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IShapeModifierListener pShapeModifierListener) {
		super(pDuration, pShapeModifierListener);
		mFromScale = pFromScale;
		mToScale = pToScale;
	}

	@Override
	protected void onProgress(final IShape pShape, final float pProgress) {
		pShape.setScale(mFromScale + (mToScale - mFromScale) * pProgress);
	}
}
