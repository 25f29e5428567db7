/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

/**
 * Opens the music file in the assets, by its full path, and fails as a device would when it is
 * missing.
 */
public class MusicFactory {

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		pContext.getAssets().open(pAssetPath).close();
		return new Music();
	}
}
