package com.game.framework;

/** One touch in frame-buffer pixels; type is 0 down, 1 up, 2 dragged. */
public class TouchEvent {
	public int type, x, y;
}
