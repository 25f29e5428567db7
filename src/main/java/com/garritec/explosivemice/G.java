package com.garritec.explosivemice;

/**
 * State shared by every screen. Menu measures the display, Map loads the stages, Map picks the
 * world and Level the level. Positions are written for a 480x320 layout and scaled to the screen.
 */
final class G {
	static int width, height;
	static float scaleX, scaleY;
	static boolean hdpi;
	static byte volume, map, level;
	static String stages;

	static float getX(float x) {
		return x * scaleX;
	}

	static float getY(float y) {
		return y * scaleY;
	}
}
