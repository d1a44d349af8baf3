/*
 * Runs the client side of the network sync on its own thread while NetState.running holds. Each
 * pass opens a fresh socket to NetState.serverHost on port 8899, sends local state, then reads the
 * host's state and round record. It then updates the shared ready flags, reads one trailing int,
 * closes the connection and pauses 20 ms.
 */
package pack.androidsabotur3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ClientThread extends Thread {
	public ClientThread() {
	}

	public void run() {
		NetState.serverSocket = null;
		NetState.socket = null;
		NetState.input = null;
		NetState.output = null;
		while(NetState.running) {
			try {
				NetState.socket = new Socket(NetState.serverHost, 8899);
				NetState.output = new DataOutputStream(NetState.socket.getOutputStream());
				NetState.input = new DataInputStream(NetState.socket.getInputStream());
				NetState.sendState();
				NetState.receiveState();
				NetState.receiveRoundData();
				// A higher remote step means the host posted a move this side has not taken yet.
				// An equal step with the local action already applied marks this side ready.
				if(NetState.localStep < NetState.remoteStep)
					NetState.acceptRemoteAction();
				else if(NetState.localStep == NetState.remoteStep && NetState.actionApplied)
					NetState.localReady = true;
				if(NetState.remoteReady && NetState.localReady)
					NetState.stepComplete = true;
				// The trailing int is read on every pass to keep the stream aligned. Only the
				// first one is kept as the seat, and only if it can index seatRowX (0 to 5).
				if(!NetState.seatAssigned) {
					int index = NetState.input.readInt();
					if(index < 0 || index >= NetState.seatRowX.length)
						throw new IOException("Invalid seat index: " + index);
					NetState.seatIndex = index;
					NetState.seatAssigned = true;
				} else
                    NetState.input.readInt();
				NetState.socket.close();
				NetState.input.close();
				NetState.output.close();
				Thread.sleep(20L);
			} catch (Exception exception) {
				exception.printStackTrace();
				// A failed pass closes its connection and waits, as a good one does, before the next.
				try {
					if(NetState.socket != null)
						NetState.socket.close();
					Thread.sleep(20L);
				} catch (Exception closeFailed) {
				}
			}
		}
	}
}
