/*
 * A mutable rectangle of position and size that Graphics.fillBounds fills; set lets one instance
 * be reused.
 */
package com.game.framework;

public class Bounds {
	public int x, y, width, height;

	public Bounds(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
