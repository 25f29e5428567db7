package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class World0Test extends Player {

	static final String FRESH = "1000000000000000000000000";

	/** Three short lobs straight up that land by the cannon, far from every soldier. */
	static void missThreeTimes(Activity world) {
		play(5300);
		throwGrenade(world, -80, 100);
		backToCannon(world);
		throwGrenade(world, -80, 100);
		backToCannon(world);
		throwGrenade(world, -80, 100);
	}

	@Test
	public void clearingLevel1_5SavesItsStarsAndNextGoesToWorld1() {
		Activity world = playLevel(UnlockRulesTest.cleared(4), 4);
		play(5300);
		// Any power over 60 flies alike: Box2D caps a body's speed at 60 units a second here.
		throwGrenade(world, -54, 1000);
		backToCannon(world);
		throwGrenade(world, -40, 1800);
		play(6500);

		// Two throws leave one grenade: two stars, '3'; level 2_1 opens.
		assertEquals("4444" + "3" + "1" + "0000000000000000000", settings().getString("stages", null));
		// A double tap on Next goes on by one level only.
		touch(world, 320, 250);
		Activity next = start(tap(world, 320, 250));
		assertEquals(World1.class, next.getClass());
		assertEquals(5, G.level);
	}

	@Test
	public void threeMissesFailTheLevelAndSaveNothing() {
		Activity world = playLevel(FRESH, 0);
		missThreeTimes(world);
		play(6500);

		assertEquals(FRESH, settings().getString("stages", null));
		// FAILED moves Menu below the text.
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
	}

	@Test
	public void pauseStopsTheGameUntilItIsTouchedAgain() {
		Activity world = playLevel(FRESH, 0);
		missThreeTimes(world);
		touch(world, 440, 298);
		play(20000);
		assertNull(tap(world, 200, 210));

		touch(world, 440, 298);
		play(6500);
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
	}

	@Test
	public void resetPlaysTheLevelAgainAndMenuGoesBack() {
		Activity world = playLevel(FRESH, 0);
		play(3100);

		Activity again = start(tap(world, 380, 298));
		assertTrue(world.isFinishing());
		assertEquals(World0.class, again.getClass());
		assertEquals(0, G.level);

		play(3100);
		assertEquals(Menu.class, screenOf(tap(again, 320, 298)));
		assertTrue(again.isFinishing());
	}
}
