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
}
