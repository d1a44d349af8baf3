/*
 * Switches from name entry to host IP entry on the UI thread. It hides the name field and shows
 * the IP field pre-filled with GameActivity.ipAddress, with the cursor at the end and focus on the
 * field.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class ShowNameFieldTask implements Runnable {
	final MainMenuScreen screen;
	ShowNameFieldTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.playerNameInput.setVisibility(View.GONE);
		GameActivity.hostIpInput.setVisibility(View.VISIBLE);
		GameActivity.hostIpInput.setText(GameActivity.ipAddress);
		GameActivity.hostIpInput.setSelection(GameActivity.hostIpInput.getText().toString().length());
		GameActivity.hostIpInput.requestFocus();
	}
}
