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
				//Get Input and Output streams
				NetState.input = new DataInputStream(NetState.socket.getInputStream());
				NetState.output = new DataOutputStream(NetState.socket.getOutputStream());
				
				// The client's state must be read before anything is written, because the join
				// checks below depend on it.
				NetState.receiveState();
				if(NetState.stepCount < NetState.targetSteps) {
					NetState.markRoundOver();
					NetState.joinedSlots.clear();
				} else if(NetState.stepCount == NetState.targetSteps && NetState.roundReady) {
					// allJoined is set only when the slot count matches lastJoinIndex. That check
					// runs before this connection's own slot is added.
					if(NetState.joinedSlots.size() == NetState.lastJoinIndex) {
						NetState.allJoined = true;
					}
					if(NetState.acceptingJoins){
						if(!NetState.joinedSlots.contains(NetState.currentSlot)){
							NetState.joinedSlots.add(NetState.currentSlot);	
						}
					}
					
				}
				
				if(NetState.acceptingJoins && NetState.allJoined) {
					NetState.allReady = true;
				}

				NetState.sendState();
				NetState.sendRoundData();
				
				if(!NetState.serverStarted){
					NetState.serverStarted = true;
				}
				
				// Every connection gets joinedCount, including repeat connections from an address
				// that has already joined.
				NetState.output.writeInt(NetState.joinedCount);
				
				// Each distinct client address takes the next slot only once. The index is checked
				// against all three arrays, so a seventh address or a short array leaves the slots
				// unchanged.
				if(NetState.joinedCount < NetState.names.length
						&& NetState.joinedCount < NetState.labels.length
						&& NetState.joinedCount < NetState.slotX.length
						&& !NetState.joinedAddresses.contains(""+NetState.socket.getInetAddress())) {
					NetState.joinedAddresses.add(""+NetState.socket.getInetAddress());
					NetState.names[NetState.joinedCount] = NetState.joinName;			
					NetState.labels[NetState.joinedCount] = NetState.joinName+" has joined";
					NetState.labels[NetState.joinedCount] = "Player "+(NetState.joinedCount+1)+" :      "+NetState.joinName+" (Joined)";
					NetState.slotX[NetState.joinedCount] = 190;						
					NetState.lastJoinIndex = NetState.joinedCount;
					NetState.joinedCount++;
				}
				NetState.socket.close();
				NetState.input.close();
				NetState.output.close();
			}						
		} catch(IOException e) {
			e.printStackTrace();
		}//catch
		
	}//run

}//class
