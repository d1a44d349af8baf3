/*
 * Shows a long toast asking for the Wi-Fi hotspot when HotspotMenuScreen finds the Wi-Fi link not
 * connected for joining.
 */
package pack.androidsabotur3;

import android.widget.Toast;

import com.game.framework.impl.GameActivity;

class ShowNetworkWarningTask implements Runnable {
	final HotspotMenuScreen screen;
	ShowNetworkWarningTask(HotspotMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		Toast.makeText(GameActivity.activity, "Please turn on your WIFI Hotspot", Toast.LENGTH_LONG).show();
	}

}
