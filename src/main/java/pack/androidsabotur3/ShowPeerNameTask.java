/*
 * Shows the player name field on the UI thread with "Player" plus the owner's hostPart, for
 * example "Player1". The cursor is placed at the end and the field gets focus.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class ShowPeerNameTask implements Runnable {
	final MainMenuScreen screen;
	ShowPeerNameTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.playerNameInput.setVisibility(View.VISIBLE);
		GameActivity.playerNameInput.setText("Player" + this.screen.hostPart);
		GameActivity.playerNameInput.setSelection(GameActivity.playerNameInput.getText().toString().length());
		GameActivity.playerNameInput.requestFocus();
	}

}
