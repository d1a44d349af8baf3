package pack.androidsabotur3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

public class NetState {
	public static ServerThread gameScreenState;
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
	public static boolean roundComplete;
	public static boolean roundOpen;
	public static boolean allSynced;
	public static boolean needsRefresh;
	public static boolean stopRequested;
	public static boolean paused;
	public static boolean awaitingBoard;
	public static boolean awaitingCards;
	public static boolean finished;
	public static boolean serverStarted;
	public static boolean actionSent;

	public static int[] boardState;
	public static int[] playerState;
	public static int[] roleState;
	public static int[] seatScores = new int[6];

	public static String[] seatNames = new String[6];
	public static String[] seatLabels = new String[6];

	public static ArrayList queueA;
	public static ArrayList queueB;
	public static ArrayList shuffleList;
	public static ArrayList roundPicks;
	public static ArrayList finalPicks;
	public static ArrayList seatOrder;
	
	public static int seatIndex;
	public static int mySlot;
	public static int roundNumber;
	public static int selectX;
	public static int selectY;
	public static int remoteSeat;
	public static int remoteFirst;
	public static int remoteSecond;
	public static int localRound;
	public static int remoteRound;
	public static int roundLimit;
	public static int playerTotal;
	public static int phase;

	public static String statusText;
	public static String localName;
	public static String serverHost;
	public static String ownName;

	public static final int SYNC_READY = 0;
	public static final int LOBBY_SETUP = 1;
	public static final int ROUND_BOARD = 2;
	public static final int ROUND_UPDATE = 3;
	public static final int ROUND_DETAIL = 4;
		
	public static void reset() {
		statusText = "";
		localName = "";
		phase = SYNC_READY;
		mySlot = -1;
		seatAssigned = false;
		hosting = false;
		isClient = false;
		running = false;
		joinOpen = true;
		remoteReady = true;
		localReady = true;
		roundComplete = false;
		roundOpen = false;
		allSynced = true;
		needsRefresh = false;
		paused = false;
		stopRequested = false;

		awaitingBoard = true;
		awaitingCards = true;
		finished = false;

		boardState = new int[69];
		playerState = new int[6];
		roleState = new int[3];
		for(int i = 0; i < 69; i++)
			boardState[i] = 0;
		for(int i = 0; i < 6; i++)
			playerState[i] = 0;
		for(int i = 0; i < 3; i++)
			roleState[i] = 0;
		for(int i = 0; i < 6; i++) {
			seatScores[i] = 0;
			seatNames[i] = "";
			seatLabels[i] = "";
		}
		queueA = new ArrayList();
		queueB = new ArrayList();
		shuffleList = new ArrayList();
		roundPicks = new ArrayList();
		finalPicks = new ArrayList();
		seatOrder = new ArrayList();

		selectX = 0;
		selectY = 0;
		remoteSeat = 0;
		remoteFirst = 0;
		remoteSecond = 0;
		localRound = 0;
		remoteRound = 0;

		seatIndex = 0;
		roundLimit = 0;
		ownName = "";
		serverHost = "";
		roundNumber = 1;

		playerTotal = Assets.playerCount;
		for(int i = 1; i < playerTotal; i++)
			seatOrder.add(i);
		Collections.shuffle(seatOrder);
		// seat 0 always stays first
		seatOrder.add(0, 0);
	}

	public static void onRoundStart(int sx, int sy) {
		selectX = sx;
		selectY = sy;
		localRound += 1;
		needsRefresh = true;
		roundOpen = true;
		allSynced = false;
		localReady = false;
		remoteReady = false;
		roundComplete = false;
		if(hosting)
			queueB.clear();
	}

	public static void resetRound() {
		remoteReady = false;
		localReady = false;
		roundComplete = false;
		allSynced = false;
		needsRefresh = false;
		roundOpen = false;

		awaitingBoard = true;
		awaitingCards = true;
		finished = false;

		boardState = new int[69];
		playerState = new int[6];
		roleState = new int[3];
		for(int i = 0; i < 69; i++)
			boardState[i] = 0;
		for(int i = 0; i < 6; i++)
			playerState[i] = 0;
		for(int i = 0; i < 3; i++)
			roleState[i] = 0;
		for(int i = 0; i < 6; i++) {
			seatScores[i] = 0;
			seatNames[i] = "";
		}
		roundPicks = new ArrayList();
		finalPicks = new ArrayList();

		selectX = 0;
		selectY = 0;
		remoteFirst = 0;
		remoteSecond = 0;
		phase = SYNC_READY;
	}

	public static void startServer() {
		seatIndex = 0;
		phase = LOBBY_SETUP;
		running = true;
		hosting = true;
		gameScreenState = new ServerThread();
		gameScreenState.start();
	}

	public static void startClient() {
		running = true;
		isClient = true;
		clientThread = new ClientThread();
		clientThread.start();
	}

	public static void sendState() throws IOException {
		output.writeBoolean(localReady);
		output.writeInt(seatIndex);
		output.writeInt(localRound);
		output.writeInt(selectX);
		output.writeInt(selectY);
		output.writeUTF(ownName);
		output.flush();
	}

	public static void receiveState() throws IOException {
		remoteReady = input.readBoolean();
		remoteSeat = input.readInt();
		remoteRound = input.readInt();

		if(localRound < remoteRound) {
			remoteFirst = input.readInt();
			remoteSecond = input.readInt();
		} else {
			input.readInt();
			input.readInt();
		}
		if(phase == LOBBY_SETUP) {
			localName = input.readUTF();
			if(isClient)
	            seatLabels[0] = localName;
		} else
			input.readUTF();
	}

	public static void sendRoundData() throws IOException {
		output.writeBoolean(finished);
		output.writeInt(phase);
		if(phase == LOBBY_SETUP) {
			output.writeInt(playerTotal);
			output.writeInt(roundLimit);
			for(int i = 1; i < 6; i++) {
				output.writeInt(seatScores[i]);
				output.writeUTF(seatNames[i]);
				output.writeUTF(seatLabels[i]);
			}
			for(int i = 0; i < playerTotal; i++) {
				int val = (Integer)seatOrder.get(i);
				output.writeInt(val);
			}
			mySlot = 0;
		} else if(phase == ROUND_BOARD) {
			for(int i = 0; i < 69; i++) {
				int val = boardState[i];
				output.writeInt(val);
			}
			for(int i = 0; i < 3; i++) {
				int val = roleState[i];
				output.writeInt(val);
			}
			for(int i = 0; i < playerTotal; i++) {
				int val = (Integer)roundPicks.get(i);
				output.writeInt(val);
			}
		} else if(phase == ROUND_UPDATE) {
		} else if(phase == ROUND_DETAIL) {
			for(int i = 0; i < playerTotal; i++) {
				int val = (Integer)finalPicks.get(i);
				output.writeInt(val);
			}
			finished = true;
		}
	}

	public static void receiveRoundData() throws IOException {
		finished = input.readBoolean();
		phase = input.readInt();
		if(phase == LOBBY_SETUP) {
			seatLabels[0] = localName;
			int total = input.readInt();
			if(total < 1 || total > seatScores.length)
				throw new IOException("Invalid player total: " + total);
			playerTotal = total;
			roundLimit = input.readInt();
			for(int i = 1; i < 6; i++) {
				seatScores[i] = input.readInt();
				seatNames[i] = input.readUTF();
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
			mySlot = (Integer)seatOrder.get(seatIndex);
		} else if(phase == ROUND_BOARD) {
			if(awaitingBoard && remoteFirst == 88) {
				for(int i = 0; i < 69; i++) {
					int val = input.readInt();
					boardState[i] = val;
				}
				for(int i = 0; i < 3; i++) {
					int val = input.readInt();
					roleState[i] = val;
				}
				for(int i = 0; i < playerTotal; i++) {
					int val = input.readInt();
					roundPicks.add(val);
				}
				awaitingBoard = false;
			}
			else
				// skip the board, role and pick values
				for(int i = 0; i < playerTotal + 72; i++) {
					input.readInt();
				}
		} else if(phase == ROUND_UPDATE) {
		} else if(phase == ROUND_DETAIL) {
			if(awaitingCards) {
				for(int i = 0; i < playerTotal; i++) {
					int val = input.readInt();
					finalPicks.add(val);
				}
				awaitingCards = false;
			}
			else
				for(int i = 0; i < playerTotal; i++)
					input.readInt();
		}
	}

	public static void markRoundOver() {
		localReady = false;
		remoteReady = false;
		roundComplete = false;
		allSynced = false;
		roundOpen = false;
		needsRefresh = true;
	}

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
