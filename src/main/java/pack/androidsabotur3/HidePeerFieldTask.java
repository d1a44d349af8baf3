/*
 * Hides the player name field on the UI thread when Back closes the name dialog.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class HidePeerFieldTask implements Runnable {
	final MainMenuScreen screen;
	HidePeerFieldTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.playerNameInput.setVisibility(View.GONE);
	}

}
