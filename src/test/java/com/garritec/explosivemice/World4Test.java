package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class World4Test extends Player {

	@Test
	public void threeMissesOnLevel5_5FailAndSaveNothing() {
		Activity world = playLevel(UnlockRulesTest.cleared(24), 24);
		World0Test.missThreeTimes(world);
		play(6500);

		assertEquals(UnlockRulesTest.cleared(24), settings().getString("stages", null));
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
	}
}
