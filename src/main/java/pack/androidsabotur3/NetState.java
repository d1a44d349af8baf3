/*
 * Holds all network state as static fields and defines the wire records that both sides exchange.
 * reset sets lobby defaults and a shuffled seat order, and startServer or startClient then
 * launches a thread that loops over short connections. A local move goes through postAction, which
 * bumps localStep; the peer sees the higher step in receiveState and copies the action. The ready
 * flags then hold stepComplete off until both sides apply the move. Each send method writes fields
 * in exactly the order its receive method reads them.
 */
package pack.androidsabotur3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

public class NetState {
	public static ServerThread serverThread;
	public static ClientThread clientThread;
	public static ServerSocket serverSocket;
	public static Socket socket;
	public static DataInputStream input;
	public static DataOutputStream output;
	public static boolean hosting;
	public static boolean isClient;
	public static boolean seatAssigned;
	public static boolean running;
	public static boolean joinOpen;
	public static boolean remoteReady;
	public static boolean localReady;
	public static boolean stepComplete;
	public static boolean isOwnAction;
	public static boolean actionApplied;
	public static boolean actionWaiting;
	public static boolean stopRequested;
	public static boolean paused;
	public static boolean awaitingDeck;
	public static boolean awaitingScores;
	public static boolean scoresSent;
	public static boolean serverStarted;
	public static boolean actionSent;

	public static int[] deckOrder;
	public static int[] playerState;
	public static int[] goalOrder;
	public static int[] seatRowX = new int[6];

	public static String[] seatRowText = new String[6];
	public static String[] seatLabels = new String[6];

	public static ArrayList<String> joinedAddresses;
	public static ArrayList<Integer> confirmedSeats;
	public static ArrayList shuffleList;
	public static ArrayList<Integer> saboteurOrder;
	public static ArrayList<Integer> roundScores;
	public static ArrayList<Integer> seatOrder;
	
	public static int seatIndex;
	public static int mySlot;
	public static int nextSeat;
	public static int outAction;
	public static int outIndex;
	public static int remoteSeat;
	public static int inAction;
	public static int inIndex;
	public static int localStep;
	public static int remoteStep;
	public static int lastJoinedSeat;
	public static int playerTotal;
	public static int phase;

	public static String statusText;
	public static String peerName;
	public static String serverHost;
	public static String ownName;

	/**
	 * These phase codes are sent as an int in the round record, and each one selects which payload
	 * follows it.
	 */
	public static final int SYNC_READY = 0;
	public static final int LOBBY_SETUP = 1;
	public static final int ROUND_DEAL = 2;
	public static final int ROUND_UPDATE = 3;
	public static final int ROUND_SCORES = 4;
		
	/**
	 * Reads Assets.playerCount, so that value must be set before this runs. Both ready flags and
	 * actionApplied start true, so when both peers are freshly reset with equal steps, the first
	 * sync pass completes the step.
	 */
	public static void reset() {
		statusText = "";
		peerName = "";
		phase = SYNC_READY;
		mySlot = -1;
		seatAssigned = false;
		hosting = false;
		isClient = false;
		running = false;
		joinOpen = true;
		remoteReady = true;
		localReady = true;
		stepComplete = false;
		isOwnAction = false;
		actionApplied = true;
		actionWaiting = false;
		paused = false;
		stopRequested = false;

		awaitingDeck = true;
		awaitingScores = true;
		scoresSent = false;

		deckOrder = new int[69];
		playerState = new int[6];
		goalOrder = new int[3];
		for(int i = 0; i < 69; i++)
			deckOrder[i] = 0;
		for(int i = 0; i < 6; i++)
			playerState[i] = 0;
		for(int i = 0; i < 3; i++)
			goalOrder[i] = 0;
		for(int i = 0; i < 6; i++) {
			seatRowX[i] = 0;
			seatRowText[i] = "";
			seatLabels[i] = "";
		}
		joinedAddresses = new ArrayList<String>();
		confirmedSeats = new ArrayList<Integer>();
		shuffleList = new ArrayList();
		saboteurOrder = new ArrayList<Integer>();
		roundScores = new ArrayList<Integer>();
		seatOrder = new ArrayList<Integer>();

		outAction = 0;
		outIndex = 0;
		remoteSeat = 0;
		inAction = 0;
		inIndex = 0;
		localStep = 0;
		remoteStep = 0;

		seatIndex = 0;
		lastJoinedSeat = 0;
		ownName = "";
		serverHost = "";
		nextSeat = 1;

		playerTotal = Assets.playerCount;
		// With 4 players this shuffles seats 1 to 3, for example to [3, 1, 2], and then inserts 0
		// at the front, giving [0, 3, 1, 2].
		for(int i = 1; i < playerTotal; i++)
			seatOrder.add(i);
		Collections.shuffle(seatOrder);
		// seat 0 always stays first
		seatOrder.add(0, 0);
	}

	/**
	 * Queues a local move. The bumped localStep tells the peer that a new action exists, and
	 * dropping both ready flags keeps stepComplete false until both sides apply it. The host also
	 * clears confirmedSeats for the new step.
	 */
	public static void postAction(int code, int index) {
		outAction = code;
		outIndex = index;
		localStep += 1;
		actionWaiting = true;
		isOwnAction = true;
		actionApplied = false;
		localReady = false;
		remoteReady = false;
		stepComplete = false;
		if(hosting)
			confirmedSeats.clear();
	}

	/**
	 * Clears per-round data but keeps seat labels, seat order, playerTotal and both step counters,
	 * so step numbering carries on across rounds.
	 */
	public static void resetRound() {
		remoteReady = false;
		localReady = false;
		stepComplete = false;
		actionApplied = false;
		actionWaiting = false;
		isOwnAction = false;

		awaitingDeck = true;
		awaitingScores = true;
		scoresSent = false;

		deckOrder = new int[69];
		playerState = new int[6];
		goalOrder = new int[3];
		for(int i = 0; i < 69; i++)
			deckOrder[i] = 0;
		for(int i = 0; i < 6; i++)
			playerState[i] = 0;
		for(int i = 0; i < 3; i++)
			goalOrder[i] = 0;
		for(int i = 0; i < 6; i++) {
			seatRowX[i] = 0;
			seatRowText[i] = "";
		}
		saboteurOrder = new ArrayList<Integer>();
		roundScores = new ArrayList<Integer>();

		outAction = 0;
		outIndex = 0;
		inAction = 0;
		inIndex = 0;
		phase = SYNC_READY;
	}

	/**
	 * The host takes seat 0 and starts in LOBBY_SETUP, so its round records carry the seat table.
	 */
	public static void startServer() {
		seatIndex = 0;
		phase = LOBBY_SETUP;
		running = true;
		hosting = true;
		serverThread = new ServerThread();
		serverThread.start();
	}

	public static void startClient() {
		running = true;
		isClient = true;
		clientThread = new ClientThread();
		clientThread.start();
	}

	/**
	 * Writes the record as ready flag, seat, step, action code, action index and then name;
	 * receiveState reads the same fields in the same order.
	 */
	public static void sendState() throws IOException {
		output.writeBoolean(localReady);
		output.writeInt(seatIndex);
		output.writeInt(localStep);
		output.writeInt(outAction);
		output.writeInt(outIndex);
		output.writeUTF(ownName);
		output.flush();
	}

	public static void receiveState() throws IOException {
		remoteReady = input.readBoolean();
		remoteSeat = input.readInt();
		remoteStep = input.readInt();

		// Both action ints are always read to keep the stream aligned. They are kept only when the
		// peer is ahead, meaning it posted a move this side has not seen.
		if(localStep < remoteStep) {
			inAction = input.readInt();
			inIndex = input.readInt();
		} else {
			input.readInt();
			input.readInt();
		}
		// The name is always on the wire but is used only in the lobby phase. A client stores the
		// peer's name as the label for seat 0.
		if(phase == LOBBY_SETUP) {
			peerName = input.readUTF();
			if(isClient)
	            seatLabels[0] = peerName;
		} else
			input.readUTF();
	}

	public static void sendRoundData() throws IOException {
		output.writeBoolean(scoresSent);
		output.writeInt(phase);
		if(phase == LOBBY_SETUP) {
			output.writeInt(playerTotal);
			output.writeInt(lastJoinedSeat);
			for(int i = 1; i < 6; i++) {
				output.writeInt(seatRowX[i]);
				output.writeUTF(seatRowText[i]);
				output.writeUTF(seatLabels[i]);
			}
			for(int i = 0; i < playerTotal; i++) {
				output.writeInt(seatOrder.get(i));
			}
			// Writing a lobby record also sets this device's own slot to 0.
			mySlot = 0;
		} else if(phase == ROUND_DEAL) {
			for(int i = 0; i < 69; i++) {
				output.writeInt(deckOrder[i]);
			}
			for(int i = 0; i < 3; i++) {
				output.writeInt(goalOrder[i]);
			}
			for(int i = 0; i < playerTotal; i++) {
				output.writeInt(saboteurOrder.get(i));
			}
		} else if(phase == ROUND_UPDATE) {
		} else if(phase == ROUND_SCORES) {
			for(int i = 0; i < playerTotal; i++) {
				output.writeInt(roundScores.get(i));
			}
			scoresSent = true;
		}
	}

	public static void receiveRoundData() throws IOException {
		scoresSent = input.readBoolean();
		phase = input.readInt();
		if(phase == LOBBY_SETUP) {
			seatLabels[0] = peerName;
			int total = input.readInt();
			// These checks bound the incoming values before they index seat arrays: the total must
			// be 1 to 6, and each seat entry must be below the total.
			if(total < 1 || total > seatRowX.length)
				throw new IOException("Invalid player total: " + total);
			playerTotal = total;
			lastJoinedSeat = input.readInt();
			for(int i = 1; i < 6; i++) {
				seatRowX[i] = input.readInt();
				seatRowText[i] = input.readUTF();
				seatLabels[i] = input.readUTF();
			}
			seatOrder.clear();
			for(int i = 0; i < playerTotal; i++) {
				int val = input.readInt();
				if(val < 0 || val >= playerTotal)
					throw new IOException("Invalid seat: " + val);
				seatOrder.add(val);
			}
			if(seatIndex < 0 || seatIndex >= seatOrder.size())
				throw new IOException("Invalid seat index: " + seatIndex);
			// The local slot is this device's seat index looked up in the host's order. For
			// example, seat index 2 in [0, 3, 1, 2] gives slot 1.
			mySlot = seatOrder.get(seatIndex);
		} else if(phase == ROUND_DEAL) {
			// The deck is taken once per round, and only while the incoming action code is 88.
			// Every other pass must still consume the same 72 + playerTotal ints.
			if(awaitingDeck && inAction == 88) {
				for(int i = 0; i < 69; i++) {
					deckOrder[i] = input.readInt();
				}
				for(int i = 0; i < 3; i++) {
					goalOrder[i] = input.readInt();
				}
				for(int i = 0; i < playerTotal; i++) {
					saboteurOrder.add(input.readInt());
				}
				awaitingDeck = false;
			}
			else
				// skip the deck, goal and saboteur-order values
				for(int i = 0; i < playerTotal + 72; i++) {
					input.readInt();
				}
		} else if(phase == ROUND_UPDATE) {
		} else if(phase == ROUND_SCORES) {
			// Scores are appended only from the first such record after resetRound; later copies
			// are read and discarded.
			if(awaitingScores) {
				for(int i = 0; i < playerTotal; i++) {
					roundScores.add(input.readInt());
				}
				awaitingScores = false;
			}
			else
				for(int i = 0; i < playerTotal; i++)
					input.readInt();
		}
	}

	/**
	 * Marks a peer's move as pending on this side. Both ready flags drop until the move is
	 * applied, and isOwnAction false separates it from a local move.
	 */
	public static void acceptRemoteAction() {
		localReady = false;
		remoteReady = false;
		stepComplete = false;
		actionApplied = false;
		isOwnAction = false;
		actionWaiting = true;
	}

	/**
	 * reset runs first and sets running to false, so the client loop stops after its current pass.
	 */
	public static void close() throws IOException {
		reset();
		if(serverSocket != null)
			serverSocket.close();
		if(socket != null) {
			socket.close();
			input.close();
			output.close();
		}
	}
}
