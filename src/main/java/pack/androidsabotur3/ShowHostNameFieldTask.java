/*
 * Shows the host IP field on the UI thread for HotspotMenuScreen. The field is pre-filled with the
 * network prefix in GameActivity.ipAddress, the cursor is placed at the end, and the field gets
 * focus.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class ShowHostNameFieldTask implements Runnable {
	final HotspotMenuScreen screen;
	ShowHostNameFieldTask(HotspotMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		GameActivity.hostIpInput.setVisibility(View.VISIBLE);
		GameActivity.hostIpInput.setText(GameActivity.ipAddress);
		GameActivity.hostIpInput.setSelection(GameActivity.hostIpInput.getText().toString().length());
		GameActivity.hostIpInput.requestFocus();
	}

}
