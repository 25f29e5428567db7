/*
 * Checks Menu, the launcher screen. It writes the display size, layout scale, hdpi flag and saved
 * volume into G. The speaker at (445, 285) toggles G.volume and saves it under "volume". The play
 * button at (375, 205) opens Map once its shrink has run.
 */
package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class MenuTest extends Player {

	@Test
	public void launcherStartsMenuWhichMeasuresTheDisplay() {
		// A saved volume of 0 must reach G.volume, instead of the default of 1 seen in the speaker
		// test.
		settings().edit().putInt("volume", 0).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.garritec.explosivemice");
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(Menu.class.getName(), resolved.activityInfo.name);

		Menu menu = startMenu();

		assertTrue(menu.isResumed());
		// The 800x480 display is scaled from the 480x320 layout: scaleX = 800 / 480, about 1.667,
		// and scaleY = 480 / 320 = 1.5.
		assertEquals(800, G.width);
		assertEquals(480, G.height);
		assertEquals(800 / 480f, G.scaleX, 0);
		assertEquals(1.5f, G.scaleY, 0);
		assertFalse(G.hdpi);
		assertEquals(0, G.volume);
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp-port-mdpi")
	public void longerSideIsTheWidthAndOver800IsHdpi() {
		startMenu();

		assertEquals(854, G.width);
		assertEquals(480, G.height);
		assertTrue(G.hdpi);
	}

	@Test
	public void speakerTogglesTheSoundAndSavesIt() {
		Menu menu = startMenu();
		// With nothing saved, the volume starts at 1.
		assertEquals(1, G.volume);

		touch(menu, 445, 285);
		assertEquals(0, G.volume);
		assertEquals(0, settings().getInt("volume", -1));

		touch(menu, 445, 285);
		assertEquals(1, G.volume);
		assertEquals(1, settings().getInt("volume", -1));
	}

	@Test
	public void playShrinksAwayThenOpensMap() {
		Menu menu = startMenu();

		touch(menu, 375, 205);
		// 400 ms is short of the 0.5 s shrink, so no screen has started yet. The next 200 ms pass
		// its end.
		play(400);
		assertNull(shadowOf(menu).getNextStartedActivity());

		play(200);
		assertEquals(Map.class, screenOf(shadowOf(menu).getNextStartedActivity()));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void withoutMusicTheSpeakerAndPlayStillWork() {
		// Every music load now throws IOException, yet the speaker must still save its value and
		// play must still reach Map.
		musicFails = true;
		Menu menu = startMenu();

		touch(menu, 445, 285);
		assertEquals(0, settings().getInt("volume", -1));

		assertEquals(Map.class, screenOf(tap(menu, 375, 205)));
	}
}
