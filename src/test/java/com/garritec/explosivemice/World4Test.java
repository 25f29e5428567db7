/*
 * Checks the last level, 5_5 (index 24). Clearing it with two throws saves '3' at the end of the
 * stages, and Next goes back to Menu with G.level reset to 0. Three misses leave the saved stages
 * as they were.
 */
package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class World4Test extends Player {

	@Test
	public void clearingLevel5_5SavesItsStarsAndNextGoesBackToMenu() {
		Activity world = playLevel(UnlockRulesTest.cleared(24), 24);
		play(5300);
		// Power 58 lobs a grenade into each hut through the gap beside its roof: right, then left.
		throwGrenade(world, -52.5, 621);
		backToCannon(world);
		throwGrenade(world, -61.7, 1832);
		play(6500);

		// One grenade is left over, so index 24 goes from '1' to '3'. No index 25 exists for a
		// next level to open.
		assertEquals("444444444444444444444444" + "3", settings().getString("stages", null));
		Activity menu = start(tap(world, 320, 250));
		assertEquals(Menu.class, menu.getClass());
		// After the last level, Next starts Menu and sets G.level back to 0, not to 25.
		assertEquals(0, G.level);
	}

	@Test
	public void threeMissesOnLevel5_5FailAndSaveNothing() {
		Activity world = playLevel(UnlockRulesTest.cleared(24), 24);
		World0Test.missThreeTimes(world);
		play(6500);

		// A failed level writes nothing, so the stages stay at cleared(24).
		assertEquals(UnlockRulesTest.cleared(24), settings().getString("stages", null));
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
	}
}
