package com.garritec.explosivemice;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.time.Duration;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.audio.sound.SoundManager;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Plays the game as a person would: touches at points of the 480x320 layout, scaled by G, on an
 * 800x480 landscape display, and the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Player.MusicLoading.class, Player.SoundLoading.class})
abstract class Player {

	/** A device whose audio fails to load the music, or each sound effect, when a test says so. */
	static boolean musicFails, soundsFail;

	/** G lives as long as the process, which the tests share: each starts as a fresh install. */
	@Before
	public void freshInstall() {
		G.hdpi = false;
		musicFails = soundsFail = false;
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EXPLOSIVE_GRENADES", Context.MODE_PRIVATE);
	}

	static Menu startMenu() {
		return (Menu) start(new Intent(RuntimeEnvironment.getApplication(), Menu.class));
	}

	static Activity start(Intent intent) {
		return Robolectric.buildActivity(screenOf(intent).asSubclass(Activity.class), intent).setup().get();
	}

	/** The screen an Intent starts, or null for none. */
	static Class<?> screenOf(Intent intent) {
		try {
			return intent == null ? null : Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a layout point and lets a 0.5 s shrink run out; returns what the screen started. */
	static Intent tap(Activity screen, float x, float y) {
		touch(screen, x, y);
		play(600);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Menu, Map and Level, with the stages saved first, then a tap on the slot of level G.level. */
	static Activity playLevel(String stages, int level) {
		Activity levels = LevelTest.openLevels(stages, level / 5);
		return start(tap(levels, LevelTest.SLOTS[level % 5][0], LevelTest.SLOTS[level % 5][1]));
	}

	/**
	 * Aims from the cannon's pivot (104, 260) at the given angle, up being negative, holds while
	 * the power bar fills and releases: the grenade flies on the next tick.
	 */
	static void throwGrenade(Activity world, double degrees, long holdMilliseconds) {
		float x = (float) (104 + 100 * Math.cos(Math.toRadians(degrees)));
		float y = (float) (260 + 100 * Math.sin(Math.toRadians(degrees)));
		press(world, MotionEvent.ACTION_DOWN, x, y);
		play(holdMilliseconds);
		press(world, MotionEvent.ACTION_UP, x, y);
	}

	/** Lets the blast go off, then a tap pans the camera back from the targets to the cannon. */
	static void backToCannon(Activity world) {
		play(3600);
		touch(world, 240, 100);
		play(2200);
	}

	static void touch(Activity activity, float x, float y) {
		press(activity, MotionEvent.ACTION_DOWN, x, y);
		press(activity, MotionEvent.ACTION_UP, x, y);
	}

	static void press(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, G.getX(x), G.getY(y), 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	static void play(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/**
	 * The audio loaders, failing when a test says so. Every test declares them, so all run in one
	 * sandbox: Box2D's native library loads in one class loader only.
	 */
	@Implements(MusicFactory.class)
	public static class MusicLoading {
		@Implementation
		protected static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
			if (musicFails) throw new IOException(pAssetPath);
			return reflector(MusicLoader.class).createMusicFromAsset(pMusicManager, pContext, pAssetPath);
		}
	}

	@ForType(MusicFactory.class)
	interface MusicLoader {
		@Static @Direct
		Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException;
	}

	@Implements(SoundFactory.class)
	public static class SoundLoading {
		@Implementation
		protected static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
			if (soundsFail) throw new IOException(pAssetPath);
			return reflector(SoundLoader.class).createSoundFromAsset(pSoundManager, pContext, pAssetPath);
		}
	}

	@ForType(SoundFactory.class)
	interface SoundLoader {
		@Static @Direct
		Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException;
	}
}
