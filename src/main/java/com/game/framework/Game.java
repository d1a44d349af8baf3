/*
 * Gives each screen the audio, input and graphics, and switches the current screen.
 */
package com.game.framework;

public interface Game {
	Audio getAudio();

	Input getInput();

	Graphics getGraphics();

	void setScreen(Screen screen);
}
