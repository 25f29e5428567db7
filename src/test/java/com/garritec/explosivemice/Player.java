package com.garritec.explosivemice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plays the game as a person would: touches at points of the 480x320 layout, scaled by G, on an
 * 800x480 landscape display, and the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
abstract class Player {

	/** G lives as long as the process, which the tests share: each starts as a fresh install. */
	@Before
	public void freshInstall() {
		G.hdpi = false;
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
}
