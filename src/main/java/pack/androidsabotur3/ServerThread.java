package pack.androidsabotur3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Serves one client connection at a time on port 8899. Each pass reads the client's state, updates
 * the join bookkeeping, replies, then closes that connection before waiting for the next one.
 */
public class ServerThread extends Thread {
  
	@Override
	public void run() {
		// These are cleared before binding, so if the bind fails the shared fields stay null.
		NetState.serverSocket = null;
		NetState.socket = null;
		NetState.input = null;
		NetState.output = null;
		
		try {
			//Create serverSocket
			NetState.serverSocket = new ServerSocket(8899);
			
			// running is checked only between connections. accept() blocks, so clearing the flag
			// does not wake a thread that is waiting for a client.
			while(NetState.running) {
				//Wait for connection from the client
				NetState.socket = NetState.serverSocket.accept();
				// A client that fails mid-exchange loses only its own connection.
				try {
					//Get Input and Output streams
					NetState.input = new DataInputStream(NetState.socket.getInputStream());
					NetState.output = new DataOutputStream(NetState.socket.getOutputStream());
				
					// The client's state must be read before anything is written, because the join
					// checks below depend on it.
					NetState.receiveState();
					if(NetState.localRound < NetState.remoteRound) {
						NetState.markRoundOver();
						NetState.queueB.clear();
					} else if(NetState.localRound == NetState.remoteRound && NetState.allSynced) {
						// localReady is set only when the slot count matches roundLimit. That check
						// runs before this connection's own slot is added.
						if(NetState.queueB.size() == NetState.roundLimit) {
							NetState.localReady = true;
						}
						if(NetState.remoteReady){
							if(!NetState.queueB.contains(NetState.remoteSeat)){
								NetState.queueB.add(NetState.remoteSeat);	
							}
						}
					
					}
				
					if(NetState.remoteReady && NetState.localReady) {
						NetState.roundComplete = true;
					}

					NetState.sendState();
					NetState.sendRoundData();
				
					if(!NetState.serverStarted){
						NetState.serverStarted = true;
					}
				
					// Every connection gets roundNumber, including repeat connections from an address
					// that has already joined.
					NetState.output.writeInt(NetState.roundNumber);
				
					// Each distinct client address takes the next slot only once. The index is checked
					// against all three arrays, so a seventh address or a short array leaves the slots
					// unchanged.
					if(NetState.roundNumber < NetState.seatLabels.length
							&& NetState.roundNumber < NetState.seatNames.length
							&& NetState.roundNumber < NetState.seatScores.length
							&& !NetState.queueA.contains(""+NetState.socket.getInetAddress())) {
						NetState.queueA.add(""+NetState.socket.getInetAddress());
						NetState.seatLabels[NetState.roundNumber] = NetState.localName;			
						NetState.seatNames[NetState.roundNumber] = NetState.localName+" has joined";
						NetState.seatNames[NetState.roundNumber] = "Player "+(NetState.roundNumber+1)+" :      "+NetState.localName+" (Joined)";
						NetState.seatScores[NetState.roundNumber] = 190;						
						NetState.roundLimit = NetState.roundNumber;
						NetState.roundNumber++;
					}
					NetState.socket.close();
					NetState.input.close();
					NetState.output.close();
				} catch(IOException e) {
					e.printStackTrace();
					NetState.socket.close();
				}
			}						
		} catch(IOException e) {
			e.printStackTrace();
		}//catch
		
	}//run

}//class
