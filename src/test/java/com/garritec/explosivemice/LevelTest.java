/*
 * Checks the level select reached from Menu through Map: a tap on an open slot starts that world's
 * screen, sets G.level and finishes the select. A tap on a padlocked slot starts nothing. The back
 * button returns to Map, even when every sound effect fails to load.
 */
package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class LevelTest extends Player {

	/** Slot s's sprite centre in the layout: slots 0-2 on the upper row, 3-4 below. */
	static final float[][] SLOTS = {{65, 174}, {165, 174}, {265, 174}, {65, 259}, {165, 259}};

	/** Menu, Map, then the level select of world k, with the stages saved first unless null. */
	static Activity openLevels(String stages, int world) {
		if (stages != null) {
			settings().edit().putString("stages", stages).commit();
		}
		// The tap on world k's sprite gives the Intent for Level, which start then builds and
		// resumes.
		return start(tap(MapTest.openMap(), MapTest.WORLDS[world][0], MapTest.WORLDS[world][1]));
	}

	@Test
	public void openSlotStartsItsWorldAtItsLevel() {
		// World 1's slots read indices 5 to 9. Slot 1 reads index 6, which holds '1', so it is
		// open and G.level becomes 5 * 1 + 1 = 6.
		Activity level = openLevels("43212" + "31000" + "000000000000000", 1);

		Activity world = start(tap(level, SLOTS[1][0], SLOTS[1][1]));

		assertEquals(World1.class, world.getClass());
		assertEquals(6, G.level);
		assertTrue(level.isFinishing());
	}

	@Test
	public void padlockOnlyPlaysTheWrongSound() {
		Activity level = openLevels("43212" + "31000" + "000000000000000", 1);

		// Slot 2 reads index 7, a '0', so the tap starts no screen and tap returns null.
		assertNull(tap(level, SLOTS[2][0], SLOTS[2][1]));
		assertFalse(level.isFinishing());
	}

	@Test
	public void backReturnsToMap() {
		Activity level = openLevels("1000000000000000000000000", 0);

		// (35, 105) is the back button's point in the 480x320 layout.
		assertEquals(Map.class, screenOf(tap(level, 35, 105)));
		assertTrue(level.isFinishing());
	}

	@Test
	public void withoutSoundsPadlockAndBackStillWork() {
		// Every SoundFactory load now throws IOException, yet the taps below must act as before.
		soundsFail = true;
		Activity level = openLevels("1000000000000000000000000", 0);

		assertNull(tap(level, SLOTS[1][0], SLOTS[1][1]));
		assertEquals(Map.class, screenOf(tap(level, 35, 105)));
	}
}
