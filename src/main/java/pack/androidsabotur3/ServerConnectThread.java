/*
 * Joins a hosted game. Until owner.connecting is cleared, each try opens a socket to
 * GameActivity.ipAddress on port 8811, hides the progress view, sends three zero ints and reads
 * three ints back, the first being the player count. A completed exchange marks the game
 * connected, switches to the lobby screen and ends the loop.
 */
package pack.androidsabotur3;

import com.game.framework.impl.GameActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class ServerConnectThread extends Thread {
	final HotspotMenuScreen owner;

	public ServerConnectThread(HotspotMenuScreen hotspotmenuscreen) {
		owner = hotspotmenuscreen;
	}

	public void run() {
		owner.socket = null;
		owner.inputStream = null;
		owner.outputStream = null;
		// retry until a connection succeeds
		while (owner.connecting)
			try {
				owner.socket = new Socket(GameActivity.ipAddress, 8811);
				owner.outputStream = new DataOutputStream(owner.socket
						.getOutputStream());
				owner.inputStream = new DataInputStream(owner.socket.getInputStream());
				owner.ready = true;
				GameActivity.activity.runOnUiThread(new HideLayoutTask(this));
				// The host's reply is read only after this flush, so these writes must come before
				// the reads.
				owner.outputStream.writeInt(0);
				owner.outputStream.writeInt(0);
				owner.outputStream.writeInt(0);
				owner.outputStream.flush();
				Assets.playerCount = owner.inputStream.readInt();
				owner.inputStream.readInt();
				owner.inputStream.readInt();
				Assets.connected = true;
				owner.game.setScreen(new LobbyScreen(owner.game));
				owner.connecting = false;
				owner.socket.close();
				owner.outputStream.close();
				owner.inputStream.close();
				Thread.sleep(100L);
			} catch (Exception exception) {
				exception.printStackTrace();
				// A failed try closes its connection and waits, as a good one does, before the next.
				try {
					if (owner.socket != null)
						owner.socket.close();
					Thread.sleep(100L);
				} catch (Exception closeFailed) {
				}
			}
	}
}
