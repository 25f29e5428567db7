package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

public class World3Test extends Player {

	@Test
	public void eachGrenadeBlastsTwiceSoTheLastThrowFailsLater() {
		Activity world = playLevel(UnlockRulesTest.cleared(15), 15);
		play(5300);
		for (int i = 0; i < 2; i++) {
			throwGrenade(world, -80, 100);
			// The camera goes back only once both blasts are over.
			play(8000);
			touch(world, 240, 100);
			play(2200);
		}
		throwGrenade(world, -80, 100);

		// The second jump gives the level six more seconds from the first blast, 3.5 s in.
		play(7000);
		assertNull(tap(world, 200, 210));
		play(2500);
		assertEquals(Menu.class, screenOf(tap(world, 200, 210)));
		assertEquals(UnlockRulesTest.cleared(15), settings().getString("stages", null));
	}
}
