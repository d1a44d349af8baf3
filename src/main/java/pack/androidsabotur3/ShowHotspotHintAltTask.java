/*
 * Shows a long toast asking for the Wi-Fi hotspot when MainMenuScreen has no local address and
 * joining is chosen.
 */
package pack.androidsabotur3;

import android.widget.Toast;

import com.game.framework.impl.GameActivity;

class ShowHotspotHintAltTask implements Runnable {
	final MainMenuScreen screen;
	ShowHotspotHintAltTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		Toast.makeText(GameActivity.activity, "Please turn on your WIFI Hotspot", Toast.LENGTH_LONG).show();
	}

}
