/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.audio.sound;

/**
 * A sound effect's volume and playing state. There is no audio output.
 */
public class Sound {

	private float mVolume = 1;
	private boolean mPlaying;

	public void setVolume(final float pVolume) {
		mVolume = pVolume;
	}

	public void play() {
		mPlaying = true;
	}
}
