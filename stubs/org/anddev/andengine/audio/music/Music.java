/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.audio.music;

/**
 * A music track's volume, looping and playing state. There is no audio output.
 */
public class Music {

	private float mVolume = 1;
	private boolean mLooping;
	private boolean mPlaying;

	public void setLooping(final boolean pLooping) {
		mLooping = pLooping;
	}

	public void setVolume(final float pVolume) {
		mVolume = pVolume;
	}

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public void resume() {
		mPlaying = true;
	}
}
