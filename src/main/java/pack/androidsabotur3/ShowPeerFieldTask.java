package pack.androidsabotur3;

import com.game.framework.impl.GameActivity;

/**
 * Back from IP entry: hides the IP field and shows the name field again (0 is View.VISIBLE).
 */
class ShowPeerFieldTask implements Runnable {
	final MainMenuScreen screen;
	ShowPeerFieldTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.hostIpInput.setVisibility(8);
		GameActivity.playerNameInput.setVisibility(0);
	}

}
