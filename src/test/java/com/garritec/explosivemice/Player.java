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
