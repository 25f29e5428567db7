/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the textures loaded into an engine.
 */
public class TextureManager {

	private final ArrayList<Texture> mTextures = new ArrayList<Texture>();

	public void loadTexture(final Texture pTexture) {
		mTextures.add(pTexture);
	}

	public void loadTextures(final Texture... pTextures) {
		Collections.addAll(mTextures, pTextures);
	}
}
