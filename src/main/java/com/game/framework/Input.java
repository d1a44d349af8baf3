/*
 * Supplies the pending touch events to a screen as a list.
 */
package com.game.framework;

import java.util.List;

public interface Input {
	List<TouchEvent> getTouchEvents();
}
