/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.entity.shape;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.shape.modifier.IShapeModifier;

/**
 * A shape's state: position, size, rotation and scale around their centres (half the size unless
 * set), alpha, visibility, blend function and modifiers. reset() puts it back as it was built.
 */
public abstract class Shape implements IShape {

	private final float mInitialX, mInitialY;
	private float mX, mY;
	private float mWidth, mHeight;
	private float mRotation;
	private float mRotationCenterX, mRotationCenterY;
	private float mScale = 1;
	private float mScaleCenterX, mScaleCenterY;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private int mSourceBlendFunction, mDestinationBlendFunction;
	private final ArrayList<IShapeModifier> mShapeModifiers = new ArrayList<IShapeModifier>();

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		mInitialX = pX;
		mInitialY = pY;
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
		mRotationCenterX = pWidth / 2;
		mRotationCenterY = pHeight / 2;
		mScaleCenterX = pWidth / 2;
		mScaleCenterY = pHeight / 2;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		mHeight = pHeight;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	public float getRotationCenterX() {
		return mRotationCenterX;
	}

	public float getRotationCenterY() {
		return mRotationCenterY;
	}

	@Override
	public void setScale(final float pScale) {
		mScale = pScale;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		mSourceBlendFunction = pSourceBlendFunction;
		mDestinationBlendFunction = pDestinationBlendFunction;
	}

	public void addShapeModifier(final IShapeModifier pShapeModifier) {
		mShapeModifiers.add(pShapeModifier);
	}

	/**
	 * Back to the construction position, scale 1, rotation 0, alpha 1 and no modifiers.
	 */
	public void reset() {
		mX = mInitialX;
		mY = mInitialY;
		mScale = 1;
		mRotation = 0;
		mAlpha = 1;
		mShapeModifiers.clear();
	}

	/**
	 * Hook of the drawing pass. Nothing is drawn here, so it is never called.
	 */
	protected void onInitDraw(final GL10 pGL) {
	}

	public boolean contains(final float pX, final float pY) {
		return pX >= mX && pX < mX + mWidth && pY >= mY && pY < mY + mHeight;
	}

	/**
	 * Runs the modifiers, each until it has finished. A modifier's listener may add new ones.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		for (IShapeModifier shapeModifier : mShapeModifiers.toArray(new IShapeModifier[0])) {
			shapeModifier.onUpdate(pSecondsElapsed, this);
			if (shapeModifier.isFinished()) {
				mShapeModifiers.remove(shapeModifier);
			}
		}
	}
}
