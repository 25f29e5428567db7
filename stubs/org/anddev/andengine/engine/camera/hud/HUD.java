/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

/**
 * A one-layer scene fixed to the camera, touched in screen coordinates.
 */
public class HUD extends Scene {

	public HUD() {
		super(1);
	}
}
