/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Ticks on the main thread by the host's clock: each tick runs the update handlers, then the
 * modifiers of the shapes in the scene and in the camera's HUD. It draws nothing.
 */
public class Engine {

	/**
	 * This stub ticks at a fixed 16 ms delay. AndEngine's engine instead updates as its update
	 * thread runs.
	 */
	private static final long TICK_MILLISECONDS = 16;

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMilliseconds;

	/**
	 * Ticks are posted to the main looper, so the tests' looper clock drives every update.
	 * AndEngine runs its updates on a separate update thread instead.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTickMilliseconds) / 1000f);
			mLastTickMilliseconds = now;
			if (mRunning) {
				mHandler.postDelayed(this, TICK_MILLISECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTickMilliseconds = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	private void onUpdate(final float pSecondsElapsed) {
		for (IUpdateHandler updateHandler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		if (mCamera.getHUD() != null) {
			mCamera.getHUD().onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The view's point is mapped onto the camera's visible area. The HUD gets it first, in screen
	 * coordinates, then the scene in scene coordinates.
	 */
	public boolean onTouchEvent(final MotionEvent pEvent, final int pViewWidth, final int pViewHeight) {
		final float screenX = pViewWidth > 0 ? pEvent.getX() * mCamera.getWidth() / pViewWidth : pEvent.getX();
		final float screenY = pViewHeight > 0 ? pEvent.getY() * mCamera.getHeight() / pViewHeight : pEvent.getY();
		final int action = pEvent.getActionMasked();
		if (mCamera.getHUD() != null && mCamera.getHUD().onSceneTouchEvent(new TouchEvent(action, screenX, screenY))) {
			return true;
		}
		return mScene != null && mScene.onSceneTouchEvent(new TouchEvent(action, mCamera.getMinX() + screenX, mCamera.getMinY() + screenY));
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public Scene getScene() {
		return mScene;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}
}
