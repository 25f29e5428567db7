package com.garritec.explosivemice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class MenuTest extends Player {

	@Test
	public void launcherStartsMenuWhichMeasuresTheDisplay() {
		settings().edit().putInt("volume", 0).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.garritec.explosivemice");
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(Menu.class.getName(), resolved.activityInfo.name);

		Menu menu = startMenu();

		assertTrue(menu.isResumed());
		assertEquals(800, G.width);
		assertEquals(480, G.height);
		assertEquals(800 / 480f, G.scaleX, 0);
		assertEquals(1.5f, G.scaleY, 0);
		assertFalse(G.hdpi);
		assertEquals(0, G.volume);
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp-port-mdpi")
	public void longerSideIsTheWidthAndOver800IsHdpi() {
		startMenu();

		assertEquals(854, G.width);
		assertEquals(480, G.height);
		assertTrue(G.hdpi);
	}
}
