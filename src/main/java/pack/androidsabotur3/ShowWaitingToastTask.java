/*
 * Shows a long "Waiting for players..." toast on the UI thread when hosting starts from
 * HotspotMenuScreen.
 */
package pack.androidsabotur3;

import android.widget.Toast;

import com.game.framework.impl.GameActivity;

class ShowWaitingToastTask implements Runnable {
	final HotspotMenuScreen screen;
	ShowWaitingToastTask(HotspotMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		Toast.makeText(GameActivity.activity, "Waiting for players...", Toast.LENGTH_LONG).show();
	}

}
