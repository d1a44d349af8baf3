package pack.androidsabotur3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

/** NetState's wire format and ServerThread's join bookkeeping, on the plain JVM. */
public class NetStateTest {
	/**
	 * Lets lambdas that throw IOException be passed to wire.
	 */
	interface Send {
		void run(DataOutputStream out) throws IOException;
	}

	ByteArrayOutputStream sent;

	@Before
	public void reset() {
		Assets.playerCount = 6;
		NetState.reset();
	}

	@After
	public void close() throws IOException {
		NetState.close();
	}

	/** What send wrote becomes what the next receive reads. */
	void wire(Send send) throws IOException {
		sent = new ByteArrayOutputStream();
		NetState.output = new DataOutputStream(sent);
		send.run(NetState.output);
		// Backed by a ByteArrayInputStream, so available counts the unread bytes and reset rewinds
		// to the start.
		NetState.input = new DataInputStream(new ByteArrayInputStream(sent.toByteArray()));
	}

	void receiveAll() throws IOException {
		NetState.receiveRoundData();
		// Leftover bytes mean the receive read less than the send wrote, so the two formats
		// disagree.
		assertEquals("every byte read", 0, NetState.input.available());
	}

	@Test
	public void stateTakesTheActionOnlyFromANewerRoundAndTheNameOnlyInTheLobby() throws IOException {
		NetState.phase = NetState.LOBBY_SETUP;
		NetState.localStep = 4;
		NetState.outAction = 5;
		NetState.outIndex = 2;
		NetState.ownName = "Host";
		// Sent with step 4 and received while localStep is 3: the sender's step is newer, so the
		// action and index are taken, and the lobby phase lets the name through too.
		wire(out -> NetState.sendState());
		NetState.localStep = 3;
		NetState.receiveState();
		assertEquals(List.of(true, 0, 4, 5, 2, "Host"), List.of(NetState.remoteReady, NetState.remoteSeat,
				NetState.remoteStep, NetState.inAction, NetState.inIndex, NetState.peerName));

		NetState.localReady = false;
		NetState.outAction = 9;
		NetState.ownName = "Later";
		// This time the sent step is 3, equal to the local step, so action 9 is ignored; outside
		// the lobby the new name is ignored too.
		NetState.phase = NetState.ROUND_UPDATE;
		wire(out -> NetState.sendState());
		NetState.receiveState();
		assertEquals(List.of(false, 3, 5, "Host"), List.of(NetState.remoteReady, NetState.remoteStep, NetState.inAction, NetState.peerName));
		assertEquals(0, NetState.input.available());
	}

	@Test
	public void roundDataRoundTripsInEveryPhase() throws IOException {
		NetState.phase = NetState.LOBBY_SETUP;
		// Host-side lobby rows for seats 1 to 5, plus a seat order, all distinct, so each checked
		// value can be traced.
		NetState.lastJoinedSeat = 2;
		for (int i = 1; i < 6; i++) {
			NetState.seatRowX[i] = 300 + i;
			NetState.seatRowText[i] = "Row " + i;
			NetState.seatLabels[i] = "Name " + i;
		}
		NetState.seatOrder = new java.util.ArrayList<>(List.of(0, 3, 1, 5, 2, 4));
		wire(out -> NetState.sendRoundData());
		// Resetting before the receive means every checked value has to come from the bytes.
		// peerName and seatIndex are set as a client would hold them, and the checks show seat
		// label 0 taken from peerName and mySlot ending as 5.
		NetState.reset();
		NetState.peerName = "Host";
		NetState.seatIndex = 3;
		receiveAll();
		assertEquals(List.of(6, 2, 305, "Row 5", "Name 5", "Host", 5), List.of(NetState.playerTotal, NetState.lastJoinedSeat,
				NetState.seatRowX[5], NetState.seatRowText[5], NetState.seatLabels[5], NetState.seatLabels[0], NetState.mySlot));
		assertEquals(List.of(0, 3, 1, 5, 2, 4), NetState.seatOrder);

		NetState.phase = NetState.ROUND_DEAL;
		// The 69-card deck in reverse order, so position 0 holds 68.
		for (int i = 0; i < 69; i++)
			NetState.deckOrder[i] = 68 - i;
		NetState.goalOrder = new int[] { 2, 0, 1 };
		NetState.saboteurOrder.addAll(List.of(4, 2, 0, 1, 5, 3));
		wire(out -> NetState.sendRoundData());
		NetState.resetRound();
		receiveAll();
		// Deal data received while inAction isn't 88 leaves awaitingDeck set.
		assertTrue("only action 88 takes the board", NetState.awaitingDeck);
		NetState.inAction = 88;
		// The same bytes arrive twice with action 88. The first arrival applies the deal, and the
		// repeat must not append the saboteur order a second time.
		for (int arrival = 0; arrival < 2; arrival++) {
			NetState.input.reset();
			receiveAll();
		}
		assertFalse(NetState.awaitingDeck);
		assertEquals(68, NetState.deckOrder[0]);
		assertArrayEquals(new int[] { 2, 0, 1 }, NetState.goalOrder);
		assertEquals("a repeat is skipped", List.of(4, 2, 0, 1, 5, 3), NetState.saboteurOrder);

		// A ROUND_UPDATE message also round-trips cleanly, and receiving it leaves the phase as
		// sent.
		NetState.phase = NetState.ROUND_UPDATE;
		wire(out -> NetState.sendRoundData());
		receiveAll();
		assertEquals(NetState.ROUND_UPDATE, NetState.phase);

		NetState.phase = NetState.ROUND_SCORES;
		NetState.roundScores.addAll(List.of(3, 2, 0, 0, 3, 2));
		// Sending the scores sets scoresSent on the sender, and receiving them clears
		// awaitingScores.
		wire(out -> NetState.sendRoundData());
		assertTrue("the host marks the scores sent", NetState.scoresSent);
		NetState.resetRound();
		receiveAll();
		assertFalse(NetState.awaitingScores);
		assertEquals(List.of(3, 2, 0, 0, 3, 2), NetState.roundScores);
	}

	@Test
	public void lobbyDataWithABadTotalSeatOrSeatIndexIsRefused() throws IOException {
		// Each row holds the total, then seatIndex, then any seat-order entries. In order: totals
		// 0 and 7 are refused; seats 3 and -1 in a three-seat order are refused; seatIndex 3 and
		// -1 are refused.
		int[][] totalSeatIndexAndOrder = { { 0, 0 }, { 7, 0 }, { 3, 0, 0, 3, 1 }, { 3, 0, 0, -1, 1 }, { 3, 3, 0, 2, 1 }, { 3, -1, 0, 2, 1 } };
		String[] refusals = { "Invalid player total: 0", "Invalid player total: 7", "Invalid seat: 3", "Invalid seat: -1",
				"Invalid seat index: 3", "Invalid seat index: -1" };
		for (int c = 0; c < refusals.length; c++) {
			int[] values = totalSeatIndexAndOrder[c];
			// A hand-built message in the lobby layout that sendRoundData produces: a boolean, the
			// phase, the total, an int, five fixed rows for seats 1 to 5, then the order.
			wire(out -> {
				out.writeBoolean(false);
				out.writeInt(NetState.LOBBY_SETUP);
				out.writeInt(values[0]);
				out.writeInt(1);
				for (int i = 1; i < 6; i++) {
					out.writeInt(190);
					out.writeUTF("Row");
					out.writeUTF("Name");
				}
				for (int i = 2; i < values.length; i++)
					out.writeInt(values[i]);
			});
			NetState.seatIndex = values[1];
			// The message text shows which check refused the data.
			assertEquals(refusals[c], assertThrows(IOException.class, NetState::receiveRoundData).getMessage());
		}
	}

	/** One connection as ClientThread makes it: its state out, everything back; returns the seat sent last. */
	int join(String name) throws Exception {
		// Retries a refused connection up to 50 times, 100 ms apart, while the server thread
		// starts listening.
		for (int attempt = 0;; attempt++) {
			try (Socket socket = new Socket("127.0.0.1", 8899)) {
				socket.setSoTimeout(5000);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				// The same layout sendState writes: the ready flag, four ints for seat, step,
				// action and index, then the name.
				out.writeBoolean(true);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeUTF(name);
				// Reads until the server closes the connection, then takes the final four bytes as
				// the seat written last.
				byte[] reply = socket.getInputStream().readAllBytes();
				return ByteBuffer.wrap(reply, reply.length - 4, 4).getInt();
			} catch (ConnectException notListeningYet) {
				if (attempt == 50)
					throw notListeningYet;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void aNewAddressTakesTheNextSeatOnceARepeatDoesNot() throws Exception {
		// Seats 1 and 2 start as computer rows at x 320, so any row a join rewrites shows up as
		// changed.
		NetState.seatRowText[1] = NetState.seatRowText[2] = "Computer";
		NetState.seatRowX[1] = NetState.seatRowX[2] = 320;
		NetState.startServer();
		assertEquals(1, join("Guest"));
		// A connection that drops without sending doesn't stop the server. The second join from
		// the same address is told seat 2 but leaves row 2 a computer, the address is listed once,
		// and lastJoinedSeat stays 1.
		new Socket("127.0.0.1", 8899).close();
		assertEquals("a client that drops before its state is sent stops no one else", 2, join("Again"));
		assertEquals(List.of("Guest", "Player 2 :      Guest (Joined)", 190, "Computer", 320, 1, 2, List.of("/127.0.0.1")),
				List.of(NetState.seatLabels[1], NetState.seatRowText[1], NetState.seatRowX[1], NetState.seatRowText[2],
						NetState.seatRowX[2], NetState.lastJoinedSeat, NetState.nextSeat, NetState.joinedAddresses));
	}

	@Test
	public void aClientWhoseHostHangsUpEarlyClosesThatConnectionAndWaitsBeforeTheNext() throws Exception {
		// The test plays the host here. It accepts the client and closes its output at once, so
		// the client reads end of stream, then times the gap before the next connection attempt.
		try (ServerSocket host = new ServerSocket(8899)) {
			NetState.serverHost = "127.0.0.1";
			NetState.startClient();
			Socket first = host.accept();
			first.setSoTimeout(5000);
			first.shutdownOutput();
			first.getInputStream().readAllBytes();
			long closed = System.nanoTime();
			host.accept().close();
			// Requires at least 15 ms between the first connection closing and the next attempt
			// arriving.
			assertTrue("the next try waits", System.nanoTime() - closed >= 15_000_000L);
		} finally {
			// Stops the client loop and waits up to 5 s for its thread to end, so the port is free
			// for other tests.
			NetState.running = false;
			NetState.clientThread.join(5000);
		}
	}
}
