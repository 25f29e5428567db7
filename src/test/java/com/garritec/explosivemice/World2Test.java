package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

public class World2Test extends Player {

	@Test
	public void splittingTheLastGrenadeGivesItsThreeBlastsTheirTime() {
		Activity world = playLevel(UnlockRulesTest.cleared(10), 10);
		World0Test.missThreeTimes(world);
		play(1500);
		touch(world, 240, 100);

		// The split restarts the six seconds the last throw leaves the level.
		play(5000);
		assertNull(tap(world, 200, 210));
		play(1500);
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
	}
}
