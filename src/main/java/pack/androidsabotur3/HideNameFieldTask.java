package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

/**
 * Hides the host IP field once the client has connected.
 */
class HideNameFieldTask implements Runnable {
	final MainMenuScreen screen;
	HideNameFieldTask(MainMenuScreen owner) {
		screen = owner;
	}
	@Override
	public void run() {
		GameActivity.hostIpInput.setVisibility(View.GONE);
	}

}
