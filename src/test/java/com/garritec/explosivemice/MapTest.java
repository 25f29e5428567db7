/*
 * Checks the world map opened by Menu's play button at (375, 205): an open world leads to the
 * level select and sets G.map, a padlocked one starts nothing, and back returns to Menu.
 */
package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class MapTest extends Player {

	/** World k's sprite centre in the layout: worlds 0-2 on the upper row, 3-4 below. */
	static final float[][] WORLDS = {{57, 174}, {157, 174}, {257, 174}, {57, 259}, {157, 259}};

	static Activity openMap() {
		return start(tap(startMenu(), 375, 205));
	}

	@Test
	public void openWorldLeadsToLevel() {
		// World 1 needs the first '0' past index 5. Here index 5 holds '1' and the first '0' is at
		// index 6, so world 1 is open.
		settings().edit().putString("stages", "4321" + "1" + "10000000000000000000").commit();
		Activity map = openMap();

		Activity level = start(tap(map, WORLDS[1][0], WORLDS[1][1]));

		assertEquals(Level.class, level.getClass());
		assertEquals(1, G.map);
		assertTrue(map.isFinishing());
	}

	@Test
	public void padlockOnlyPlaysTheWrongSound() {
		// Nothing is saved, so only world 0 is open.
		Activity map = openMap();

		assertNull(tap(map, WORLDS[1][0], WORLDS[1][1]));
		assertFalse(map.isFinishing());
		// After the padlock tap, world 0 still opens, so that tap left the map taking input.
		assertEquals(Level.class, screenOf(tap(map, WORLDS[0][0], WORLDS[0][1])));
	}

	@Test
	public void backReturnsToMenu() {
		Activity map = openMap();

		assertEquals(Menu.class, screenOf(tap(map, 35, 105)));
		assertTrue(map.isFinishing());
	}
}
