/*
 * Drives the single-player game on a simulated landscape screen by taps, drags and frame steps,
 * and checks the board, the hands and the scores after each move. The helpers above the tests
 * share the `game` field: `open` must run first, and it sets that field and rigs the deck.
 * `startAsDigger` or a Start Game tap then deals the cards. A typical move is `tapHand`, then
 * `tapCell`, then `land`. `myTurnAgain` skips the computers' turns so the next human move can
 * follow at once. `marked` reads the cell flag and the pending-move list together, so it tests
 * what the game will accept next.
 */
package pack.androidsabotur3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The single-player game played by touches: Start Game, hand cards, the board, the computers, the round end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class SaboteurGameTest extends GameTestSupport {
	SaboteurGame game;

	/** The main menu's Play; the deck's first cards (by zOrder, 25..27 are the block cards) become the first hands. */
	void open(int... topOfDeck) {
		launch();
		framesUntil(MainMenuScreen.class);
		// Writing into cardOrder only after the game screen exists, and before Start Game deals,
		// is what lets each test choose its opening hand.
		tap(380, 190);
		game = (SaboteurGame) screen();
		for (int i = 0; i < topOfDeck.length; i++)
			game.cardOrder.set(i, topOfDeck[i]);
	}

	/** Computers 3 and 4 are the saboteurs; then Start Game. */
	void startAsDigger() {
		game.playerOrder.clear();
		// Player indices are listed in seating order with 3 and 4 first.
		game.playerOrder.addAll(Arrays.asList(3, 4, 0, 1, 2));
		tap(265, 35);
	}

	List<AnimFrame> hand() {
		return game.playerStates.get(0).handCards;
	}

	void tapHand(int slot) {
		// Hand slots are 51 pixels apart from x 75, so slot 2 is tapped at x 177.
		tap(75 + slot * 51, 433);
	}

	void tapCell(int index) {
		Tile cell = game.cells.get(index);
		// Adding the board's current offset keeps the tap on the cell after the board has been
		// dragged; the tap lands 25 right and 33 below the cell's corner.
		tap(cell.x + game.offsetX + 25, cell.y + game.offsetY + 33);
	}

	void land() {
		// Steps frames until the flying card settles, capped at 300 so a card that never lands
		// fails the following assertions instead of hanging.
		for (int i = 0; i < 300 && game.carryingCard; i++)
			frame();
	}

	/** Hands the turn back to the human without waiting for the computers. */
	void myTurnAgain() {
		game.currentPlayer = 0;
		game.currentRole = "player";
	}

	boolean marked(int index) {
		// Both conditions are needed: a cell counts as a legal target only when it is flagged
		// placeable and also listed in pendingMoves.
		return game.cells.get(index).placeable && game.containsMove(game.pendingMoves, index);
	}

	List<Integer> zOrders(List<AnimFrame> cards) {
		List<Integer> result = new ArrayList<>();
		for (AnimFrame card : cards)
			result.add(card.zOrder);
		return result;
	}

	@Test
	public void playsATurnByTouchesThenEachComputerPlaysAfterItsDelay() throws Exception {
		open(6);
		tap(265, 35);
		// Five players with six cards each take 30 cards from the deck.
		assertEquals(69 - 30, game.drawPile.size());
		for (int p = 1; p < 5; p++) {
			TeamSlot computer = game.playerStates.get(p);
			assertEquals(6, computer.pathCards.size() + computer.deadEndCards.size() + computer.actionCards.size());
		}
		// Touch codes 0, 2 and 1 follow the Android down, move and up actions, so these three
		// calls drag the board.
		touch(0, 300, 300);
		touch(2, 350, 320);
		touch(1, 350, 320);
		assertEquals(-280, game.offsetX);
		tapHand(0);
		tapCell(125);
		assertTrue(game.carryingCard);
		land();
		assertSame(Assets.frameImages[6], game.cells.get(125).frame);
		assertEquals(6, hand().size());
		save("game-card-laid");

		assertEquals(1, game.currentPlayer);
		int waited = 0;
		// Counts the frames computer 1 waits before it lifts a card, which the next assertion ties
		// to tickLimit.
		while (game.currentPlayer == 1 && !game.carryingCard && waited < 500) {
			frame();
			waited++;
		}
		assertEquals(game.tickLimit + 9, waited);
		for (int i = 0; i < 3000 && game.currentPlayer != 0; i++)
			frame();
		assertEquals(0, game.currentPlayer);
		// Five more cards are gone: one drawn by the human and one by each of the four computers.
		assertEquals(69 - 30 - 5, game.drawPile.size());
		save("game-computers-played");
	}

	@Test
	public void laidCardMustMatchItsNeighboursOpensMarkersOnItsOpenSidesAndTurnsWhenTappedAgain() throws Exception {
		open(3, 13);
		startAsDigger();
		tapHand(0);
		// Card 3 is dealt first, so slot 0 holds it in its unturned form.
		tapCell(125);
		assertFalse("the elbow's closed bottom faces the start's open top", game.carryingCard);
		tapCell(106);
		assertFalse("not a marked cell", game.carryingCard);
		// Tapping the already-selected card turns it instead of deselecting it.
		tapHand(0);
		assertSame(Assets.turnedFrameImages[3], hand().get(0).frame);
		tapCell(125);
		tapCell(146);
		land();
		Tile laid = game.cells.get(125);
		assertTrue(laid.bottomOpen && laid.leftOpen && !laid.topOpen && !laid.rightOpen);
		assertSame(Assets.turnedFrameImages[3], laid.frame);
		assertTrue(marked(124));
		assertFalse(marked(105) || marked(126));
		assertTrue("a second tap while the card flies lays nothing", game.cells.get(146).empty && marked(146));
		save("game-turned-card-laid");

		myTurnAgain();
		tapHand(0);
		// The hand's first card is now the dead end dealt second; two taps select it and turn it.
		tapHand(0);
		tapCell(124);
		assertFalse("the turned dead end's closed right faces the open left of 125", game.carryingCard);
		// A third tap turns it back, and that orientation fits.
		tapHand(0);
		tapCell(124);
		land();
		assertTrue(game.cells.get(124).deadEnd && game.cells.get(124).bottomOpen && game.cells.get(124).rightOpen);
		assertFalse("a dead end opens no markers", marked(104) || marked(123));
	}

	@Test
	public void walkRevealsEachReachedGoalAndTheGoldEndsTheRoundWithScoresForTheDiggers() throws Exception {
		open(5, 5);
		game.goalOrder.clear();
		game.goalOrder.addAll(Arrays.asList(0, 1, 2));
		startAsDigger();
		// Builds a path row from the start toward the goals directly with placeCard, bypassing
		// hands and turns.
		for (int index = 146; index < 152; index++)
			game.placeCard(index, game.cardTemplates.get(0));
		game.placeCard(132, game.cardTemplates.get(6));
		// Laying at 152 reaches the goal at 153, which is uncovered but holds no gold, so the
		// round continues.
		tapHand(0);
		tapCell(152);
		land();
		assertTrue(marked(173));
		assertFalse(game.coveredGoals.contains(153) || game.roundOver);
		save("game-stone-reached");

		myTurnAgain();
		tapHand(0);
		tapCell(112);
		land();
		assertTrue(game.roundOver && game.diggersWon);
		assertFalse("the stone's cover stays off", game.coveredGoals.contains(153));
		// Pretends computer 1 is on turn, because canPlaceNearGoal is checked from that player's
		// point of view.
		game.currentPlayer = 1;
		assertTrue("a digger computer may lay between two uncovered goals", game.canPlaceNearGoal(133, game.cardTemplates.get(0)));
		int found = game.playerStates.get(0).roundPoints;
		// The finder's points vary by round, so the other diggers are checked relative to this
		// value, while the saboteurs get nothing.
		assertTrue(found == 2 || found == 3);
		int[] steps = new int[5];
		for (int p = 0; p < 5; p++) {
			steps[p] = game.playerStates.get(p).roundPoints;
			if (p == 3 || p == 4)
				assertEquals(0, steps[p]);
			else if (p > 0)
				assertTrue(steps[p] == found || steps[p] == found - 1);
		}
		save("game-gold-found");
		back();
		assertSame("back waits while the round-end dialog is open", game, screen());
		// Tapping the dialog's score button moves the round points into the running scores, which
		// all start at zero.
		tap(465, 327);
		for (int p = 0; p < 5; p++)
			assertEquals(steps[p], game.playerStates.get(p).score);
		save("game-scores");
		tap(465, 267);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void cardsOnTheBoardsEdgeOpenNothingBeyondIt() throws Exception {
		open(0, 6, 4);
		startAsDigger();
		game.placeCard(125, game.cardTemplates.get(2));
		for (int index = 105; index > 5; index -= 20)
			game.placeCard(index, game.cardTemplates.get(6));
		for (int index = 126; index < 139; index++)
			game.placeCard(index, game.cardTemplates.get(0));
		// Drags the board down so that the top row can be tapped.
		touch(0, 300, 50);
		touch(2, 300, 370);
		touch(1, 300, 370);
		tapHand(1);
		tapCell(5);
		assertFalse("a straight's top would lead off the top row", game.carryingCard);
		tapHand(2);
		tapCell(5);
		land();
		assertTrue(!game.cells.get(5).empty && marked(6));

		myTurnAgain();
		// Drags the board toward the left so that the last column can be tapped.
		touch(0, 500, 370);
		touch(2, 200, 50);
		touch(1, 200, 50);
		tapHand(0);
		tapCell(139);
		// Cells 126 to 138 lead to 139, so only the board edge can reject this lay.
		assertFalse("the last column's right side leads off the board, not onto the next row", game.carryingCard);
	}

	@Test
	public void rockfallEmptiesALaidCellAndTheMapLiftsAGoalCoverForAWhile() throws Exception {
		// Deals a straight, then a rockfall and then a map card.
		open(6, 24, 23);
		tap(265, 35);
		tapHand(0);
		tapCell(125);
		land();
		myTurnAgain();
		tapHand(0);
		tapCell(125);
		land();
		assertTrue(game.cells.get(125).empty && marked(125));
		assertSame(Assets.blackCard, game.cells.get(125).frame);
		assertFalse("nothing leads to 105 any more", marked(105));

		myTurnAgain();
		tapHand(0);
		tapCell(153);
		land();
		assertFalse(game.coveredGoals.contains(153));
		save("game-map-on-goal");
		// The goal is covered again after 50 frames.
		for (int i = 0; i < 50; i++)
			frame();
		assertTrue(game.coveredGoals.contains(153));
	}

	@Test
	public void blockedPlayersLayNoPathCardsUntilRepaired() throws Exception {
		// The human gets the first six cards; the 5s fill computer 1's hand.
		open(25, 21, 6, 20, 23, 23, 5, 5, 5, 5, 5, 5);
		startAsDigger();
		TeamSlot me = game.playerStates.get(0), computer1 = game.playerStates.get(1), computer2 = game.playerStates.get(2);
		tapHand(0);
		// This point is computer 1's area, and laying the block card there records code 20 on that
		// player.
		tap(620, 60);
		land();
		assertEquals(Arrays.asList(20), computer1.blockCodes);
		assertTrue(computer1.axeBlocked);
		save("game-computer-blocked");
		// No card is selected now, so tapping computer 2's area changes nothing.
		tap(620, 135);
		assertTrue("the spent block card is gone", computer2.blockCodes.isEmpty() && !game.carryingCard);
		for (int i = 0; i < 500 && game.currentPlayer == 1; i++)
			frame();
		// Computer 1 cannot lay a path card while blocked, so the four markers around the start
		// are still pending.
		assertEquals("blocked, computer 1 throws its cross away", 4, game.pendingMoves.size());

		myTurnAgain();
		me.blockCodes.add(21);
		me.lampBlocked = true;
		// With the lamp blocked, the selected path card is refused at a marked cell.
		tapHand(1);
		tapCell(125);
		assertFalse(game.carryingCard);
		tapHand(0);
		// This point is the human's own area, where a repair card lifts the matching block.
		tap(400, 410);
		land();
		assertTrue(me.blockCodes.isEmpty() && !me.lampBlocked);

		myTurnAgain();
		tapHand(1);
		tap(690, 70);
		land();
		assertTrue(computer1.blockCodes.isEmpty() && !computer1.axeBlocked);
		me.blockCodes.add(20);
		tap(400, 410);
		// Tapping the own area again with no card selected leaves the newly added block in place.
		assertEquals("the spent repair card is gone", Arrays.asList(20), me.blockCodes);
		me.blockCodes.clear();

		myTurnAgain();
		tapHand(0);
		tapCell(125);
		assertTrue(game.carryingCard);
	}

	@Test
	public void computersSortTheirDealtCardsIntoPathsDeadEndsAndActions() throws Exception {
		// Only computer 1's six cards are chosen here, so its three sorted lists can be checked
		// against exact zOrders.
		open(0, 0, 0, 0, 0, 0, 13, 24, 4, 26, 1, 9);
		tap(265, 35);
		TeamSlot computer1 = game.playerStates.get(1);
		assertEquals(Arrays.asList(1, 4), zOrders(computer1.pathCards));
		assertEquals(Arrays.asList(13, 9), zOrders(computer1.deadEndCards));
		assertEquals(Arrays.asList(24, 21), zOrders(computer1.actionCards));
		for (int p = 1; p < 5; p++) {
			TeamSlot computer = game.playerStates.get(p);
			assertTrue(computer.handCards.isEmpty());
			for (AnimFrame card : computer.pathCards)
				assertFalse(card.isAction || card.locked);
			for (AnimFrame card : computer.deadEndCards)
				assertTrue(!card.isAction && card.locked);
			for (AnimFrame card : computer.actionCards)
				assertTrue(card.isAction);
		}
	}

	@Test
	public void roundEndsWhenTheCardsRunOutAndTheButtonsScoreContinueAndRestart() throws Exception {
		open();
		int[] totals = new int[5];
		for (int round = 1; round <= 3; round++) {
			assertEquals(round, game.roundCount);
			tap(265, 35);
			// A map card is copied so that each computer holds a single action card and lays no
			// path.
			AnimFrame map = new AnimFrame();
			game.cardTemplates.get(23).copyTo(map);
			game.drawPile.clear();
			// Emptying the draw pile and keeping one hand card means the round ends when the hands
			// run out.
			hand().subList(1, 6).clear();
			for (int p = 1; p < 5; p++) {
				TeamSlot computer = game.playerStates.get(p);
				computer.pathCards.clear();
				computer.deadEndCards.clear();
				computer.actionCards.clear();
				computer.actionCards.add(map);
			}
			tapHand(0);
			tap(735, 433);
			for (int i = 0; i < 1000 && !game.roundOver; i++)
				frame();
			assertTrue(game.roundOver);
			assertFalse(game.diggersWon);
			for (int p = 0; p < 5; p++) {
				TeamSlot player = game.playerStates.get(p);
				// With no gold found, each saboteur scores 3 and each digger scores 0.
				assertEquals(player.saboteur ? 3 : 0, player.roundPoints);
				totals[p] += player.roundPoints;
			}
			if (round == 1)
				save("game-cards-ran-out");
			back();
			assertSame(game, screen());
			tap(465, 327);
			for (int p = 0; p < 5; p++)
				assertEquals(totals[p], game.playerStates.get(p).score);
			if (round < 3)
				tap(465, 335);
		}
		// Players who tie on the top total all count as winners.
		int top = Arrays.stream(totals).max().getAsInt();
		for (int p = 0; p < 5; p++)
			assertEquals(totals[p] == top, game.winners.contains(p));
		save("game-final-scores");
		// The same button after the last round starts a fresh game screen instead of another
		// round.
		tap(465, 335);
		assertNotSame(game, screen());
		game = (SaboteurGame) screen();
		assertEquals(1, game.roundCount);
		assertFalse(game.startPressed);
		back();
		assertTrue(screen() instanceof MainMenuScreen);
	}
}
