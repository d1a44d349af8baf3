/*
 * Loads a sound from an asset file and returns it ready to play.
 */
package com.game.framework;

public interface Audio {
	Sound createSound(String file);
}
