package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class World1Test extends Player {

	/** Level 2_1 open; a throw at -51 degrees with full power flies over the soldier. */
	static Activity throwOverTheSoldier() {
		Activity world = playLevel(UnlockRulesTest.cleared(5), 5);
		play(5300);
		throwGrenade(world, -51, 1000);
		return world;
	}

	@Test
	public void aTapInFlightDropsTheGrenadeOntoTheSoldier() {
		throwOverTheSoldier();
		play(10000);
		assertEquals(UnlockRulesTest.cleared(5), settings().getString("stages", null));

		Activity world = throwOverTheSoldier();
		play(2125);
		touch(world, 240, 100);
		play(8000);
		assertEquals("44444" + "4" + "1" + "000000000000000000", settings().getString("stages", null));
	}

	@Test
	public void clearingLevel2_5ThenNextGoesToWorld2() {
		Activity world = playLevel(UnlockRulesTest.cleared(9), 9);
		play(5300);
		// Full power for the soldier on the right block, power 54 into the gap of the left cave,
		// then full power dropped onto the soldier below the right slab.
		throwGrenade(world, -52.5, 1000);
		backToCannon(world);
		throwGrenade(world, -56.5, 1400);
		backToCannon(world);
		throwGrenade(world, -50.5, 400);
		play(1950);
		touch(world, 240, 100);
		play(8000);

		assertEquals("444444444" + "2" + "1" + "00000000000000", settings().getString("stages", null));
		Activity next = start(tap(world, 320, 250));
		assertEquals(World2.class, next.getClass());
		assertEquals(10, G.level);
	}
}
