/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

	/**
	 * There is no GL here, so there is nothing to enable.
	 */
	public static void enableDither(final GL10 pGL) {
	}
}
