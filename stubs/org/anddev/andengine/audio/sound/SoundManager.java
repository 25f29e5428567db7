/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.audio.sound;

/**
 * The engine's sounds, given to SoundFactory. There is no audio device to manage.
 */
public class SoundManager {
}
