package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UnlockRulesTest extends Player {

	/** Stages with the first n levels won with three stars and the next one open. */
	static String cleared(int n) {
		return "4444444444444444444444444".substring(0, n) + "1000000000000000000000000".substring(0, 25 - n);
	}

	/** What tapping world k opens on a Map started with these stages saved. */
	static Class<?> world(String stages, int k) {
		if (stages != null) {
			settings().edit().putString("stages", stages).commit();
		}
		return screenOf(tap(start(new Intent(RuntimeEnvironment.getApplication(), Map.class)), MapTest.WORLDS[k][0], MapTest.WORLDS[k][1]));
	}

	/** What tapping slot s of world k opens. */
	static Class<?> slot(String stages, int k, int s) {
		return screenOf(tap(LevelTest.openLevels(stages, k), LevelTest.SLOTS[s][0], LevelTest.SLOTS[s][1]));
	}

	@Test
	public void worldsAndLevelsOpenByTheSavedStages() {
		startMenu();
		// A fresh install opens level 1_1 alone.
		assertEquals(Level.class, world(null, 0));
		assertNull(world(null, 1));
		assertEquals(World0.class, slot(null, 0, 0));
		assertNull(slot(null, 0, 1));

		// World k opens when the first '0' lies past index 5k: once its first level is open.
		for (int k = 1; k < 5; k++) {
			assertNull(world(cleared(5 * k - 1), k));
			assertEquals(Level.class, world(cleared(5 * k), k));
		}
		// With no '0' at all every world is open.
		assertEquals(Level.class, world(cleared(24), 4));

		// A slot opens by its own digit, whatever the slots before it hold.
		assertEquals(World2.class, slot("44444" + "44444" + "21001" + "0000000000", 2, 4));
		assertNull(slot("44444" + "44444" + "21001" + "0000000000", 2, 3));
	}
}
