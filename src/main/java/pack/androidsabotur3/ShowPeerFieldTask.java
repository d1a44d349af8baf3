package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

/**
 * Back from IP entry: hides the IP field and shows the name field again.
 */
class ShowPeerFieldTask implements Runnable {
	final MainMenuScreen screen;
	ShowPeerFieldTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.hostIpInput.setVisibility(View.GONE);
		GameActivity.playerNameInput.setVisibility(View.VISIBLE);
	}

}
