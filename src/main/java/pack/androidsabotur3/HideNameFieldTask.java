package pack.androidsabotur3;

import com.game.framework.impl.GameActivity;

/**
 * Hides the host IP field (8 is View.GONE) once the client has connected.
 */
class HideNameFieldTask implements Runnable {
	final MainMenuScreen screen;
	HideNameFieldTask(MainMenuScreen owner) {
		screen = owner;
	}
	@Override
	public void run() {
		GameActivity.hostIpInput.setVisibility(8);
	}

}
