/*
 * The base for each game state: the activity runs update then paint every frame and forwards
 * pause, resume, dispose and back to it.
 */
package com.game.framework;

public abstract class Screen {
	public final Game game;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void paint(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();

	public abstract void backButton();
}
