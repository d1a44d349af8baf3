package pack.androidsabotur3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Host and client as two processes over 127.0.0.1: this JVM hosts, a second JVM runs NetworkGameClient
 * and joins. Each side logs the game state whenever the turn passes; the logs must match turn by turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class NetworkGameTest extends GameTestSupport {
	static final File CLIENT_LOG = new File("target/net-client.txt");

	/** Frames paced as the render loop runs them, until the condition holds: at most 6000 frames and 60 s. */
	static void until(GameTestSupport side, BooleanSupplier condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		for (int i = 0; i < 6000 && System.currentTimeMillis() < end; i++) {
			if (condition.getAsBoolean())
				return;
			side.frame();
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Seats, goals, roles, every hand and the laid cards: what both devices must hold alike. */
	static String state(SaboteurScene scene) {
		StringBuilder b = new StringBuilder("seats " + NetState.seatOrder + " turn " + scene.currentPlayer + " pile "
				+ scene.drawPile.size() + " covered " + scene.coveredGoals + " goals");
		for (Object goal : scene.dealtGoals)
			b.append(' ').append(((AnimFrame) goal).zOrder);
		for (Object slot : scene.players) {
			TeamSlot player = (TeamSlot) slot;
			b.append(" |").append(player.saboteur).append(player.isHuman).append(player.score).append(player.blockCodes);
			for (List<AnimFrame> cards : List.of(player.handCards, player.pathCards, player.deadEndCards, player.actionCards)) {
				b.append(' ');
				for (AnimFrame card : cards)
					b.append(card.zOrder).append(',');
			}
		}
		for (Object cell : scene.boardCells) {
			Tile tile = (Tile) cell;
			if (!tile.empty)
				b.append(' ').append(tile.index).append(tile.topOpen ? "t" : "").append(tile.bottomOpen ? "b" : "")
						.append(tile.leftOpen ? "l" : "").append(tile.rightOpen ? "r" : "");
		}
		return b.toString();
	}

	/**
	 * Plays from the deal until the turn has gone round once, logging the state at each turn. On its own turn
	 * this side first taps the deck icon with no card selected (nothing happens, play goes on), then throws
	 * its first card away.
	 */
	static List<String> playRound(GameTestSupport side, SaboteurScene scene) throws Exception {
		List<String> log = new ArrayList<>();
		log.add(state(scene));
		boolean played = false;
		while (log.size() <= scene.playerCount) {
			int turn = scene.currentPlayer;
			if (turn == scene.myPlayerIndex && !played) {
				until(side, () -> NetState.stepComplete && !scene.moveActive, "my turn");
				for (int[] at : new int[][] { { 725, 433 }, { 75, 433 }, { 725, 433 } }) {
					side.tap(at[0], at[1]);
					until(side, () -> NetState.stepComplete || scene.currentPlayer != turn, "the tap to sync");
				}
				played = true;
			}
			until(side, () -> scene.currentPlayer != turn, "the turn to pass from " + turn);
			log.add(state(scene));
		}
		return log;
	}

	@Test
	public void hostAndClientDealTheSameGameAndEachMoveCrosses() throws Exception {
		CLIENT_LOG.delete();
		launch();
		framesUntil(MainMenuScreen.class);
		Assets.speed = Quality.fast;
		tap(380, 265);
		tap(400, 260);
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.addAll(List.of("org.junit.runner.JUnitCore", NetworkGameClient.class.getName()));
		Process client = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/net-client.log")).start();
		try {
			until(this, () -> NetState.seatRowText[1].endsWith("Guest (Joined)"), "the client to join");
			assertEquals(190, NetState.seatRowX[1]);
			frame();
			save("net-host-lobby");
			tap(730, 280);
			until(this, () -> screen() instanceof SaboteurScene && ((SaboteurScene) screen()).cardsDealt, "the deal");
			SaboteurScene scene = (SaboteurScene) screen();
			save("net-host-game");
			List<String> log = playRound(this, scene);
			assertTrue("client ended: see target/net-client.log", client.waitFor(90, TimeUnit.SECONDS));
			assertEquals(0, client.exitValue());
			assertEquals(log, Files.readAllLines(CLIENT_LOG.toPath()));
		} finally {
			client.destroy();
			NetState.close();
		}
	}

	@After
	public void leaveNoSeat() {
		NetState.reset();
	}

	/**
	 * The networked board on its own: a card opens nothing past its edges, a lifted goal comes back once, a client
	 * replays a computer's repair and block on the host's target, and computers may lay between two uncovered goals.
	 */
	@Test
	public void sceneKeepsCardsOnTheBoardAndGoalsAndComputerMovesInStep() throws Exception {
		launch();
		framesUntil(MainMenuScreen.class);
		NetState.reset();
		SaboteurScene scene = new SaboteurScene(activity);
		scene.roleMode = "player";
		List<?> deck = scene.deckCards, board = scene.boardCells;
		scene.placeCard(125, (AnimFrame) deck.get(2));
		for (int index = 105; index > 5; index -= 20)
			scene.placeCard(index, (AnimFrame) deck.get(6));
		for (int index = 126; index < 139; index++)
			scene.placeCard(index, (AnimFrame) deck.get(0));
		scene.tryPlaceCard(5, (AnimFrame) deck.get(6));
		assertTrue("a straight's top would lead off the top row", ((Tile) board.get(5)).empty);
		scene.tryPlaceCard(5, (AnimFrame) deck.get(4));
		assertFalse(((Tile) board.get(5)).empty);
		scene.tryPlaceCard(139, (AnimFrame) deck.get(0));
		assertTrue("the last column's right side leads off the board", ((Tile) board.get(139)).empty);

		scene.currentPlayer = 1;
		scene.peeking = true;
		scene.peekedGoal = 153;
		for (int i = 0; i < 50; i++)
			scene.tick();
		assertEquals("a goal another device lifted stays listed once", List.of(113, 153, 193), scene.coveredGoals);

		NetState.seatAssigned = true;
		NetState.inIndex = 2;
		TeamSlot computer = (TeamSlot) scene.players.get(1), target = (TeamSlot) scene.players.get(2);
		computer.actionCards.add((AnimFrame) deck.get(37));
		target.blockCodes.add(20);
		scene.tryRepairOther();
		assertTrue("a client repairs the host's target", target.blockCodes.isEmpty());
		computer.actionCards.add((AnimFrame) deck.get(40));
		scene.tryBlockOther();
		assertEquals("a client blocks the host's target", List.of(25), target.blockCodes);

		scene.roleMode = "com";
		scene.coveredGoals.clear();
		assertTrue(scene.canPlaceNearGoal(133, (AnimFrame) deck.get(0)));
	}
}
