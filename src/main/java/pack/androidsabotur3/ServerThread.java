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
					if(NetState.localStep < NetState.remoteStep) {
						NetState.acceptRemoteAction();
						NetState.confirmedSeats.clear();
					} else if(NetState.localStep == NetState.remoteStep && NetState.actionApplied) {
						// localReady is set only when the number of confirmed seats matches
						// lastJoinedSeat. That check runs before this connection's own seat is added.
						if(NetState.confirmedSeats.size() == NetState.lastJoinedSeat) {
							NetState.localReady = true;
						}
						if(NetState.remoteReady){
							if(!NetState.confirmedSeats.contains(NetState.remoteSeat)){
								NetState.confirmedSeats.add(NetState.remoteSeat);	
							}
						}
					
					}
				
					if(NetState.remoteReady && NetState.localReady) {
						NetState.stepComplete = true;
					}

					NetState.sendState();
					NetState.sendRoundData();
				
					if(!NetState.serverStarted){
						NetState.serverStarted = true;
					}
				
					// Every connection gets nextSeat, including repeat connections from an address
					// that has already joined.
					NetState.output.writeInt(NetState.nextSeat);
				
					// Each distinct client address takes the next slot only once. The index is checked
					// against all three arrays, so a sixth client address or a short array leaves the slots
					// unchanged.
					if(NetState.nextSeat < NetState.seatLabels.length
							&& NetState.nextSeat < NetState.seatRowText.length
							&& NetState.nextSeat < NetState.seatRowX.length
							&& !NetState.joinedAddresses.contains(""+NetState.socket.getInetAddress())) {
						NetState.joinedAddresses.add(""+NetState.socket.getInetAddress());
						NetState.seatLabels[NetState.nextSeat] = NetState.peerName;			
						NetState.seatRowText[NetState.nextSeat] = NetState.peerName+" has joined";
						NetState.seatRowText[NetState.nextSeat] = "Player "+(NetState.nextSeat+1)+" :      "+NetState.peerName+" (Joined)";
						NetState.seatRowX[NetState.nextSeat] = 190;						
						NetState.lastJoinedSeat = NetState.nextSeat;
						NetState.nextSeat++;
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
