/*
 * Runs the screen for one multi-seat round of a tunnelling card game, covering the board, the
 * hands, blocking and repairing action cards, goal cards and round scoring. A local touch changes
 * no game state directly: handleTouch turns it into a numbered action with NetState.postAction,
 * and syncNetwork later applies each action, own or received, through the same methods, so every
 * device updates in the same order. The host also runs computer players in tick and posts their
 * moves as codes 11 to 16, which clients replay on their own copy of the state. initBoard builds
 * each round and the host shares the shuffled orders on action 88, action 99 deals the cards, and
 * tickNetwork starts the next round after action 79, or a new scene once three rounds are done.
 * Most moves start a card animation, and its arrival in moveCursorTowardsTarget finishes the move
 * and hands the turn on.
 */
package pack.androidsabotur3;

import android.graphics.Color;
import android.graphics.Paint;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;
import com.game.framework.impl.GameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SaboteurScene extends Screen {
	/**
	 * Latest drag position. deltaX and deltaY below are measured from pointerX and pointerY, which
	 * are recorded at touch-down.
	 */
	int touchX;
	int touchY;
	/**
	 * Pan offset added to every cell position when drawing, hit-testing and aiming animations.
	 * initBoard starts it at (-330, -325), which puts start cell 145 (board position 400, 492) on
	 * screen at (70, 167).
	 */
	int mapOffsetX;
	int mapOffsetY;
	/**
	 * Offsets copied at touch-down, so a drag sets the offset to this base plus the movement since
	 * that touch, and the motion does not add up frame after frame.
	 */
	int offsetBaseX;
	int offsetBaseY;
	/**
	 * Column and row of the first goal still covered. opensTowardGoal steers toward them once
	 * targetSet is true.
	 */
	int targetCol;
	int targetRow;
	int deltaX;
	int deltaY;
	/**
	 * Screen position of the card being animated. moveFrom is where it started and moveTo where it
	 * lands. moveStep divides the remaining distance on each step.
	 */
	int curX;
	int curY;
	int moveFromX;
	int moveFromY;
	int moveToX;
	int moveToY;
	int moveStep;
	int maxWidth;
	int bannerY;
	/**
	 * Board cell whose image is replaced by movingCard when a path card lands.
	 */
	int lastPlacedIndex;
	/**
	 * Host ticks counted before the next computer move is chosen.
	 */
	int comTimer;
	int peekTicks;
	/**
	 * Ticks since a move began. Motion starts once this reaches stepDelay, and tick then holds it
	 * there.
	 */
	int animFrames;
	/**
	 * Index into players of the seat whose turn it is. myPlayerIndex is this device's own seat.
	 */
	int currentPlayer;
	int targetPlayer;
	/**
	 * Goal cells found during the current move, waiting to be uncovered when the card lands. -1
	 * marks a free slot. secondQueued and thirdQueued are the other two slots.
	 */
	int firstQueued;
	/**
	 * Value that setBlockFlag writes on arrival: true for a blocking card, false for a repair.
	 */
	boolean cardFlagValue;
	boolean movingToPlayer;
	/**
	 * Set when the gold goal is found or a player runs out of cards. The next arrival then ends
	 * the round.
	 */
	boolean roundOver;
	boolean endDialogOpen;
	boolean endPending;
	/**
	 * Host only. The next tick where NetState.stepComplete holds posts action 9, which passes the
	 * turn.
	 */
	boolean netSyncPending;
	/**
	 * Allows map panning. It is cleared while a card moves or a goal is peeked at.
	 */
	boolean canDrag;
	boolean touchedCard;
	boolean okPressed;
	boolean waitingForOthers;
	/**
	 * True for 4 or 6 players, where winning saboteurs score 4 instead of 3.
	 */
	boolean fourOrSixPlayers;
	boolean sidebarSelected;
	boolean roundEndPending;
	boolean sendingCards;
	boolean cardsReady;
	TouchButton okButton;
	TouchButton menuButton;
	TouchButton nextButton;
	TouchButton restartButton;
	ArrayList<Integer> topScorers;
	boolean showBanner;
	int bannerTicks;
	int endTimer;
	int startTimer;
	boolean sendCardsPending;
	int secondQueued;
	int thirdQueued;
	int flagTarget;
	/**
	 * Board cell that a rockfall empties when its card lands.
	 */
	int rockfallCell;
	int discardIndex;
	/**
	 * Type of the action card in flight, which picks its effect on arrival: 24 rockfall, 23 peek,
	 * 20 to 22 status flags.
	 */
	int pendingCardType;
	/**
	 * Hand slot tapped last, or -1. A second tap on the same slot turns a path card over.
	 */
	int selectedHandIndex;
	/**
	 * Position of the yellow selection frame. 1000 puts it off screen.
	 */
	int highlightX;
	int highlightY;
	int myPlayerIndex;
	boolean cardPlaced;
	boolean spareFlag;
	boolean scanDone;
	boolean roleRevealed;
	boolean peeking;
	boolean targetSet;
	boolean forcePlaced;
	boolean actionTaken;
	boolean goalReached;
	boolean moveActive;
	boolean hasDrawn;
	boolean swapFlag;
	boolean extraFlag;
	boolean idleFlag;
	/**
	 * True while an action card rather than a path card is in flight.
	 */
	boolean carrying;
	int frameCounter;
	ArrayList<Integer> visited;
	ArrayList<Integer> coveredGoals;
	ArrayList spareList;
	/**
	 * Players seen placing as diggers and as saboteurs. freeIndices holds those who have not
	 * placed yet. Computer players choose block and repair targets from these lists.
	 */
	ArrayList<Integer> likelyDiggers;
	ArrayList<Integer> likelySaboteurs;
	ArrayList<Integer> freeIndices;
	/**
	 * safeCells holds cells with open path cards and dangerCells holds cells with dead-end cards.
	 * They are the rockfall targets for saboteurs and for diggers.
	 */
	ArrayList<Integer> safeCells;
	ArrayList<Integer> dangerCells;
	/**
	 * Scratch list refilled by each target pick.
	 */
	ArrayList<Integer> candidates;
	ArrayList spareFrameList;
	/**
	 * Every cell that holds a laid card. canPlaceAt, canReachCell and isCloserCheck scan it.
	 */
	ArrayList<Integer> placedIndices;
	/**
	 * Seat indices in shuffled order. dealCards makes the first one, or the first two, saboteurs.
	 */
	ArrayList<Integer> playerOrder;
	/**
	 * Card types in draw order, one for each of the 69 deck cards.
	 */
	ArrayList<Integer> cardOrder;
	ArrayList moveList;
	/**
	 * Which goal card goes to cells 113, 153 and 193, in that order.
	 */
	ArrayList<Integer> goalOrder;
	/**
	 * Kept in step with queueCells: the direction used to enter each queued cell.
	 */
	ArrayList<String> pathDirs;
	/**
	 * One panel anchor per other player, indexed by panel row as wrapIndexBackward gives it.
	 */
	ArrayList<Point2> opponentSlots;
	ArrayList playerMoves;
	/**
	 * One TeamSlot per seat, indexed by player index.
	 */
	ArrayList<TeamSlot> players;
	boolean firstRound;
	Bounds mapRect;
	Bounds sideRect;
	Bounds deckRect;
	Bounds ownBlocksRect;
	Bounds rowBlocksRect;
	Bounds sideTopRect;
	Bounds sideMidRect;
	Bounds sideLowRect;
	Bounds titleRect;
	Bounds yesRect;
	Bounds noRect;
	Tile upTile;
	Tile leftTile;
	Tile rightTile;
	Tile downTile;
	Tile boardEdge = new Tile(0, 0, -1, -1);
	AnimFrame selectedCard;
	/**
	 * 300 cells in rows of 20: index = row * 20 + column, so index - 20 is the cell above and
	 * index + 20 the cell below. Example: start cell 145 is row 7, column 5.
	 */
	ArrayList<Tile> boardCells;
	/**
	 * The 69-card master deck that initBoard builds. drawPile is filled with fresh copies made
	 * through cardTemplates.
	 */
	ArrayList<AnimFrame> deckCards;
	ArrayList<AnimFrame> goalCards;
	/**
	 * Goal cards in board order, for cells 113, 153 and 193.
	 */
	ArrayList<AnimFrame> dealtGoals;
	ArrayList<AnimFrame> playableCards;
	ArrayList<AnimFrame> drawPile;
	ArrayList<AnimFrame> cardTemplates;
	/**
	 * Empty cells where a card may be laid, kept ordered by SortByKeyComparator. An entry with
	 * sortKey 0 is a priority cell kept at the front and skipped by recomputation.
	 */
	ArrayList<Placement> currentMarkers;
	ArrayList<Integer> queueCells;
	boolean roundEnded;
	boolean gameEndedFlag;
	boolean diggersWon;
	int playerCount;
	boolean cardsDealt;
	String lastDirection;
	/**
	 * "player" during a human seat's turn, "com" during a computer's, and "" before the deal.
	 */
	String roleMode;
	String sidebarText;
	String roleLabel;
	String roleName;
	String sideName;
	String extraText;
	Image movingCard;
	Image cardBack;
	int randomValue;
	Quality speed;
	/**
	 * Ticks before an animated card starts moving, and the basis of computer pacing: 60, 35 or 10
	 * for low, medium or any other speed.
	 */
	int stepDelay;
	int walkIndex;
	int selectedCardSlot;
	int peekedGoal;
	int lastPicked;
	int pointerX;
	int pointerY;
	Random random = new Random();
	int spareValue = 2;
	String debugStatus = "Nil";
	int roundIndex;
	ArrayList<Integer> saveScores;
	Paint textPaintWhite;
	Paint dialogPaint;
	Paint paintWhite2;
	Paint paintBlack2;
	Paint smallWhitePaint;
	Paint largePaint;
	Paint labelPaint;
	Paint scorePaint;
	Paint bonusPaint;

	public SaboteurScene(Game game) {
		super(game);
		Graphics g = game.getGraphics();
		g.clearScreen(Color.BLACK);

		// initBoard raises this to 1 for the first round.
		roundIndex = 0;
		// Created only here, so it survives the per-round rebuilds done by initBoard.
		saveScores = new ArrayList<Integer>();
		initBoard();

		textPaintWhite = g.newPaint(20, Color.WHITE);
		dialogPaint = g.newPaint(20, Color.BLACK);
		paintWhite2 = g.newPaint(20, Color.WHITE);
		paintBlack2 = g.newPaint(15, Color.BLACK);
		smallWhitePaint = g.newPaint(20, Color.WHITE);
		largePaint = g.newPaint(26, Color.BLACK);
		labelPaint = g.newPaint(14, Color.WHITE);
		scorePaint = g.newPaint(16, Color.YELLOW);
		bonusPaint = g.newPaint(16, Color.WHITE);
	}

	/**
	 * Leaves targetPlayer at -1 when no other player is on the chosen list. The host also
	 * publishes the pick for clients.
	 */
	void pickRandomTarget() {
		targetPlayer = -1;

		// A saboteur aims at players judged to be diggers, and a digger at players judged to be
		// saboteurs.
		if (players.get(currentPlayer).saboteur) {
			copyList(likelyDiggers, candidates);
		} else {
			copyList(likelySaboteurs, candidates);
		}
		// Integer.valueOf makes this remove by value, not by position.
		candidates.remove(Integer.valueOf(currentPlayer));

		if (candidates.size() > 0) {
			randomValue = random.nextInt(candidates.size());
			targetPlayer = candidates.get(randomValue);
			if (NetState.hosting) {
				NetState.outIndex = targetPlayer;
			}
		}
	}

	/**
	 * Chooses a random teammate, as judged by placements, who holds at least one block, so a
	 * repair card has something to lift. Leaves targetPlayer at -1 when there is none. The host
	 * publishes the pick.
	 */
	void pickRandomNonEmptyTarget() {
		int candidateId;
		targetPlayer = -1;
		if (players.get(currentPlayer).saboteur) {
			copyList(likelySaboteurs, candidates);
		} else {
			copyList(likelyDiggers, candidates);
		}
		candidates.remove(Integer.valueOf(currentPlayer));
		if (candidates.size() > 0) {
			// Walks backwards so that removing an entry does not skip the one after it.
			int i2 = candidates.size() - 1;
			while (i2 >= 0) {
				candidateId = candidates.get(i2);
				if (players.get(candidateId).blockCodes.size() == 0) {
					candidates.remove(i2);
				}
				i2--;
			}
			if (candidates.size() > 0) {
				randomValue = random.nextInt(candidates.size());
				targetPlayer = candidates.get(randomValue);
				if (NetState.hosting) {
					NetState.outIndex = targetPlayer;
				}
			}
		}
	}

	/**
	 * Must run after curX, curY and moveTo are set. moveCursorTowardsTarget reads the direction
	 * from moveFrom to moveTo.
	 */
	void saveOrigin() {
		moveFromX = curX;
		moveFromY = curY;
	}

	/**
	 * Moves each axis by the remaining distance divided by moveStep, at least 2 px in x and 1 px
	 * in y, then clamps to the target. The card slows as it nears the target: from x 595 to 400
	 * with moveStep 15, the first step is 195 / 15 = 13 px, and at 20 px out the distance is
	 * raised to 30, giving 2 px.
	 */
	void moveCursorTowardsTarget() {
		int dx = absValue(curX - moveToX);
		int dy = absValue(curY - moveToY);
		if (dx < (moveStep * 2)) {
			dx = moveStep * 2;
		}
		if (dy < moveStep) {
			dy = moveStep;
		}
		if (moveFromX > moveToX) {
			curX -= dx / moveStep;
		} else {
			curX += dx / moveStep;
		}
		if (moveFromY > moveToY) {
			curY -= dy / moveStep;
		} else {
			curY += dy / moveStep;
		}
		// The clamp stops overshoot, so arrival can be tested with exact equality below.
		if (moveFromX > moveToX) {
			if (curX < moveToX) {
				curX = moveToX;
			}
		} else if (curX > moveToX) {
			curX = moveToX;
		}
		if (moveFromY > moveToY) {
			if (curY < moveToY) {
				curY = moveToY;
			}
		} else if (curY > moveToY) {
			curY = moveToY;
		}
		// On arrival the pending effect is applied. carrying == false means a path card, so its
		// image lands on the board. A type 24 card empties a cell, type 23 lifts a goal cover, and
		// any other type sets a status flag on flagTarget.
		if (curX == moveToX && curY == moveToY) {
			if (roundOver) {
				roundEnded = true;
				Assets.roundCounter++;
				// gameEndedFlag is set on every second finished round, counted across scenes
				// through Assets.roundCounter.
				if (Assets.roundCounter % 2 == 0) {
					this.gameEndedFlag = true;
				}
				endDialogOpen = true;
				Assets.endGameSound.play();
			}
			if (!carrying) {
				boardCells.get(lastPlacedIndex).frame = movingCard;
				if (goalReached) {
					// Goals uncovered during this move are dropped from coveredGoals only now, so
					// their covers stay drawn until the card lands. Zero is never a goal index, so
					// the > 0 tests only skip the -1 slots.
					if (this.thirdQueued > 0) {
						uncoverGoal(this.thirdQueued);
						this.thirdQueued = -1;
					}
					if (this.secondQueued > 0) {
						uncoverGoal(this.secondQueued);
						this.secondQueued = -1;
					}
					uncoverGoal(this.firstQueued);
					this.firstQueued = -1;
				}
			} else if (pendingCardType == 24) {
				releaseCell(rockfallCell);
				Assets.rockfallSound.play();
			} else {
				if (pendingCardType == 23) {
					if (currentPlayer == myPlayerIndex) {
						coveredGoals.remove(Integer.valueOf(peekedGoal));
					}
					peeking = true;
				} else {
					setBlockFlag(flagTarget);
				}
			}
			// Moving image reset and panning re-enabled before the turn bookkeeping.
			movingCard = cardBack;
			canDrag = true;
			moveActive = false;
			// Computer players hold separate card lists and only draw. A human's endTurn also
			// removes the used card from handCards.
			if (this.roleMode == "com") {
				drawIntoHand();
			} else {
				endTurn();
			}
			// While peeking is set, the send waits for tick to restore the cover.
			if (!peeking) {
				NetState.actionApplied = true;
				if (NetState.hosting) {
					netSyncPending = true;
				}
			}
		}
	}

	/**
	 * Maps an opponent panel row to a player index, counting seats after our own. Example with 4
	 * players and myPlayerIndex 2: row 0 is 3, row 1 is 4 - 4 = 0, and row 2 is 1.
	 * wrapIndexBackward is its inverse.
	 */
	public Integer wrapIndexForward(int i) {
		i = myPlayerIndex + 1 + i;
		if (i > (playerCount - 1)) {
			return i - playerCount;
		}
		return i;
	}

	@Override
	public void pause() {
	}

	@Override
	public void update(final float f) {
		tick();

		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();

		int size = touchEvents.size();
		for (int i = 0; i < size; i++) {
			final TouchEvent touchEvent = touchEvents.get(i);

			// Touch-down: feeds the end-dialog buttons and records the pointer and pan offset for
			// the drag that may follow.
			if (touchEvent.type == 0) {
				if (endDialogOpen && !okPressed) {
					okButton.onPress(touchEvent);
				}
				if (okPressed) {
					if (!waitingForOthers) {
						nextButton.onPress(touchEvent);
						menuButton.onPress(touchEvent);
					}
				}
				pointerX = touchEvent.x;
				pointerY = touchEvent.y;
				offsetBaseX = this.mapOffsetX;
				offsetBaseY = this.mapOffsetY;

				// Board and hand touches count only on our turn and once NetState reports the
				// previous step complete.
				if ((currentPlayer == myPlayerIndex) && (NetState.stepComplete)) {
					handleTouch(touchEvent);
				}
			}

			if (touchEvent.type == 1) {
				handleTouchUp(touchEvent);
			}
			if (touchEvent.type == 2) {
				handleTouchMove(touchEvent);
			}
		}
	}

	/**
	 * Lays a card with no rule checks, as done for the start card. Types below 7 are the open path
	 * cards, so they go to safeCells and the rest to dangerCells. Then every empty neighbour on an
	 * open side gets a marker, without duplicates.
	 */
	void placeCard(int index, final AnimFrame myCard) {
		Tile cell = this.boardCells.get(index);

		cell.copyFrom(myCard);
		cell.placeable = false; // remove marker
		removeMarker(currentMarkers, index);
		// Fills upTile, downTile, leftTile and rightTile, which the marker steps below read.
		setNeighbours(index);

		if (myCard.zOrder < 7) {
			safeCells.add(Integer.valueOf(index));
		} else {
			dangerCells.add(Integer.valueOf(index));
		}
		placedIndices.add(Integer.valueOf(index));

		if (!cell.deadEnd) {
			// add markers next to the open sides of the new card
			if (cell.topOpen && upTile.empty) {
				upTile.placeable = true;
				if (!containsMarker(currentMarkers, index - 20)) {
					currentMarkers.add(new Placement(this, index - 20));
				}
			}
			if (cell.leftOpen && leftTile.empty) {
				leftTile.placeable = true;
				if (!containsMarker(currentMarkers, index - 1)) {
					currentMarkers.add(new Placement(this, index - 1));
				}
			}
			if (cell.bottomOpen && downTile.empty) {
				downTile.placeable = true;
				if (!containsMarker(currentMarkers, index + 20)) {
					currentMarkers.add(new Placement(this, index + 20));
				}
			}
			if (cell.rightOpen && rightTile.empty) {
				rightTile.placeable = true;
				if (!containsMarker(currentMarkers, index + 1)) {
					currentMarkers.add(new Placement(this, index + 1));
				}
			}
		}
	}

	/**
	 * Aims a carried action card at a screen point. flagTarget is the player whose status changes
	 * on arrival. Callers set pendingCardType, and curX and curY where the flight should start,
	 * before calling.
	 */
	void startMove(final Image cardImage, final int flagTarget, final int targetX,
			final int targetY) {

		this.flagTarget = flagTarget;
		carrying = true;
		movingCard = cardImage;
		moveToX = targetX;
		moveToY = targetY;
		saveOrigin();
		canDrag = false;
		moveActive = true;
	}

	/**
	 * Only posts actions, with codes 2 board cell, 1 goal, 3 deck, 4 own status, 5 hand card, 6
	 * and 7 opponent card and status. The tests are independent, so one touch can post several
	 * actions, such as 2 and 1 for a goal cell inside the map.
	 */
	public void handleTouch(TouchEvent touchEvent) {
		Tile cell;
		for (int cellIndex = 0; cellIndex < this.boardCells.size(); cellIndex++) {
			cell = this.boardCells.get(cellIndex);
			if (hitsRectObject(touchEvent, this.mapRect)
					&& hitsRect(touchEvent, cell.x + mapOffsetX, cell.y + mapOffsetY)) {
				NetState.postAction(2, cellIndex);
			}
		}

		// goal cards
		for (int cellIndex = 113; cellIndex <= 193; cellIndex += 40) {
			cell = this.boardCells.get(cellIndex);
			if (hitsRect(touchEvent, cell.x + mapOffsetX,
					cell.y + mapOffsetY)) {
				NetState.postAction(1, cellIndex);
			}
		}

		if (hitsRectObject(touchEvent, deckRect)) {
			NetState.postAction(3, 1);
		}

		if (hitsRectObject(touchEvent, ownBlocksRect)) {
			NetState.postAction(4, 1);
		}

		ArrayList<AnimFrame> myCards = new ArrayList<AnimFrame>();
		myCards = players.get(currentPlayer).handCards;

		for (int cardIndex = 0; cardIndex < myCards.size(); cardIndex++) {
			AnimFrame card = myCards.get(cardIndex);

			if (hitsRect(touchEvent, card.offsetX, card.offsetY)) {
				NetState.postAction(5, cardIndex);
			}
		}
		Point2 handPoint;
		for (int slotIndex = 0; slotIndex < opponentSlots.size(); slotIndex++) {
			handPoint = opponentSlots.get(slotIndex);

			// rowBlocksRect is moved under each row in turn before testing it.
			rowBlocksRect.set(655, (slotIndex * 75) + 55, 75, 33);
			if (hitsRect(touchEvent, handPoint.x, handPoint.y)) {
				NetState.postAction(6,
						wrapIndexForward(slotIndex).intValue());
			} else {
				if (hitsRectObject(touchEvent, rowBlocksRect)) {
					NetState.postAction(7,
							wrapIndexForward(slotIndex).intValue());
				}
			}
		}
	}

	/**
	 * Removes only the first entry with this cell index.
	 */
	void removeMarker(ArrayList<Placement> list, int index) {
		Placement marker;
		for (int i = 0; i < list.size(); i++) {
			marker = list.get(i);
			if (marker.index == index) {
				list.remove(i);
				break;
			}
		}
	}

	void copyList(ArrayList<Integer> src, ArrayList<Integer> dst) {
		dst.clear();
		for (Integer val : src) {
			dst.add(val);
		}
	}

	/**
	 * Hit test for a 50 by 66 card with strict bounds, so for left = 100 only x values 101 to 149
	 * hit.
	 */
	boolean hitsRect(final TouchEvent p, final int left, final int top) {
		return ((p.x > left) && (p.x < left + 50) && (p.y > top) && (p.y < top + 66));
	}

	boolean hitsRectObject(final TouchEvent touchEvent, final Bounds rect) {
		return ((touchEvent.x > rect.x)
				&& (touchEvent.x < (rect.x + rect.width))
				&& (touchEvent.y > rect.y) && (touchEvent.y < rect.y + rect.height));
	}

	/**
	 * Applies only on computer turns. For every laid card in the target's row and further right,
	 * it fails if the cells above and below that card are both laid. Otherwise it needs either an
	 * empty cell above with topOpen on the card, or an empty cell below with leftOpen.
	 */
	boolean canPlaceAt(Tile cell, AnimFrame pathCard) {
		Tile compareCell;

		if (this.roleMode == "com") {
			for (int placedIndex = 0; placedIndex < placedIndices.size(); placedIndex++) {

				int placedCellIndex = placedIndices.get(placedIndex);
				compareCell = this.boardCells.get(placedCellIndex);
				if (compareCell.row == cell.row && compareCell.column > cell.column) {
					boolean aboveEmpty = tileAt(placedCellIndex - 20).empty;
					boolean belowEmpty = tileAt(placedCellIndex + 20).empty;
					if (!aboveEmpty && !belowEmpty) {
						return false;
					}
					if (!aboveEmpty || !pathCard.topOpen) {
						if (!belowEmpty || !pathCard.leftOpen) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Maps a player index to its opponent panel row. Example with 4 players and myPlayerIndex 2:
	 * player 0 gives 0 - 3 = -3, plus 4, which is row 1.
	 */
	public Integer wrapIndexBackward(int i) {
		i = i - (myPlayerIndex + 1);
		if (i < 0) {
			i = i + playerCount;
		}
		return i;
	}

	@Override
	public void paint(final float deltaTime) {
		Graphics g = this.game.getGraphics();
		int playerIdx;
		int panelRow;
		TeamSlot player;
		int cardsRemaining;
		TeamSlot teamSlot;

		for (Tile cell : boardCells) {
			g.drawImage(cell.frame, cell.x + mapOffsetX, cell.y + mapOffsetY);
		}

		for (int i = 0; i < coveredGoals.size(); i++) {
			int blockedIndex = coveredGoals.get(i);
			g.drawImage(Assets.goldPath,
					this.mapOffsetX + this.boardCells.get(blockedIndex).x,
					this.boardCells.get(blockedIndex).y + this.mapOffsetY);
		}

		for (Placement marker : currentMarkers) {
			Tile cell = this.boardCells.get(marker.index);
			g.drawImage(Assets.canBeFilled, cell.x + this.mapOffsetX,
					cell.y + this.mapOffsetY);
		}

		g.fillRect(0, 0, 800, 10, Color.BLACK);
		g.fillRect(0, 390, 800, 90, Color.BLACK);
		g.fillRect(0, 0, 10, 480, Color.BLACK);
		g.fillRect(560, 0, 200, 480, Color.BLACK);
		g.drawRect(10, 10, 550, 380, Color.YELLOW);

		if (players.get(myPlayerIndex).handCards.size() > 0) {
			for (AnimFrame hand : players.get(myPlayerIndex).handCards) {
				g.drawImage(hand.frame, hand.offsetX, hand.offsetY);
			}
		}

		for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {
			if (playerIdx == myPlayerIndex) {
				continue;
			}

			teamSlot = players.get(playerIdx);
			if (teamSlot.isHuman) {
				cardsRemaining = teamSlot.handCards.size();
			} else {
				// A computer's hand is split across three lists, so its card count is their sum.
				cardsRemaining = teamSlot.pathCards.size()
						+ teamSlot.deadEndCards.size()
						+ teamSlot.actionCards.size();
			}
			panelRow = wrapIndexBackward(playerIdx);

			g.drawString(cardsRemaining + "", 575, (panelRow * 75) + 75, textPaintWhite);

			g.drawImage(Assets.bgCard, 595, (panelRow * 75) + 30);

			g.drawImage(Assets.diamond, 655, (panelRow * 75) + 30);

			g.drawNumber(teamSlot.score, 685, (panelRow * 75) + 45, scorePaint);

			if (roundOver) {
				if (players.get(playerIdx).saboteur) {
					g.drawImage(Assets.saboteurIcon, 595, (panelRow * 75) + 30);
				} else {
					g.drawImage(Assets.diggerIcon, 595, (panelRow * 75) + 30);
				}
			}
		}

		g.drawImage(Assets.diamond, 485, 415);
		g.drawNumber(players.get(myPlayerIndex).score, 515, 430,
				scorePaint);

		if (((roundOver) == false) && (currentPlayer != myPlayerIndex)) {
			g.drawImage(Assets.pointerIcon, 595,
					(wrapIndexBackward(currentPlayer).intValue() * 75) + 30);
		}

		if ((currentPlayer == myPlayerIndex)) {
			g.drawImage(Assets.myTurn, 540, 400);
		}

		g.drawImage(Assets.bgCard, 710, 400);

		g.drawString(drawPile.size() + "", 670, 440, textPaintWhite);

		for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {
			if ((playerIdx != myPlayerIndex)) {

				panelRow = wrapIndexBackward(playerIdx);
				if ((players.get(playerIdx).axeBlocked)) {
					g.drawImage(Assets.noAxeSmall, 655, (panelRow * 75) + 55);
				}
				if ((players.get(playerIdx).trolleyBlocked)) {
					g.drawImage(Assets.noTrolleySmall, 681, (panelRow * 75) + 55);
				}
				if ((players.get(playerIdx).lampBlocked)) {
					g.drawImage(Assets.noLampSmall, 707, (panelRow * 75) + 55);
				}

				g.drawString(players.get(playerIdx).label, 705,
						(panelRow * 75) + 45, labelPaint);

			}
		}

		if ((myPlayerIndex >= 0)) {
			if (players.get(myPlayerIndex).axeBlocked) {
				g.drawImage(Assets.noAxeSmall, 380, 400);
			}
			if ((players.get(myPlayerIndex).trolleyBlocked)) {
				g.drawImage(Assets.noTrolleySmall, 406, 400);
			}
			if (players.get(myPlayerIndex).lampBlocked) {
				g.drawImage(Assets.noLampSmall, 432, 400);
			}
		}
		// While animFrames is below 20, a second copy also stays drawn at the starting point.
		if (moveActive) {

			g.drawImage(movingCard, curX, curY);
			if (animFrames < 20) {
				g.drawImage(movingCard, this.moveFromX, this.moveFromY);
			}
		}

		g.drawRect(highlightX, highlightY, 50, 66, Color.YELLOW);

		g.drawString("Your Role:", 550, 430, textPaintWhite);
		g.drawString(roleLabel, 550, 460, textPaintWhite);

		if (showBanner) {
			for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {

				if ((playerIdx != myPlayerIndex)) {
					player = players.get(playerIdx);
					panelRow = wrapIndexBackward(playerIdx);

					if ((player.roundPoints > 0)) {
						g.drawString("+ " + player.roundPoints, 672, (panelRow * 75) + 25,
								bonusPaint);
					}
				}
			}
			if ((players.get(myPlayerIndex).roundPoints > 0)) {
				g.drawString("+ " + players.get(myPlayerIndex).roundPoints,
						503, 412, bonusPaint);
			}
		}

		if ((endDialogOpen)) {
			if (diggersWon) {
				g.drawImage(Assets.digWin, 150, 100);
			} else {
				g.drawImage(Assets.sabotWin, 150, 100);
			}
			if (okPressed == false) {
				okButton.draw(g);
			}
			for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {
				player = players.get(playerIdx);
				// After OK in the third round, shows final totals with a crown for every top
				// scorer. Otherwise it lists only the winning side's round points.
				if ((roundIndex == 3) && okPressed) {
					g.drawImage(Assets.diamond, 315, (playerIdx * 30) + 158);

					g.drawString("= " + player.score, 345, (playerIdx * 30) + 175,
							dialogPaint);

					computeTopScorers();

					if ((topScorers.contains(playerIdx))) {
						g.drawImage(Assets.crown, 151,
								((playerIdx) * 30) + 155);
					}
				} else {
					if (((diggersWon) && (!player.saboteur))
							|| (!diggersWon && player.saboteur)) {

						g.drawString("+ " + player.roundPoints, 345, (playerIdx * 30)
								+ 175, dialogPaint);

						g.drawImage(Assets.diamond, 315, (playerIdx * 30) + 158);

					}
				}
				g.drawString(players.get(playerIdx).label, 190,
						(playerIdx * 30) + 175, dialogPaint);

			}
		}

		if ((okPressed)) {
			if (waitingForOthers == false) {
				menuButton.draw(g);
				nextButton.draw(g);
			}
		}

		if (waitingForOthers) {
			g.drawString("Waiting for", 400, 300, largePaint);
			g.drawString("others ...", 400, 340, largePaint);
		}
	}

	/**
	 * Result goes to cardPlaced. The cell must carry a marker, every laid neighbour must agree
	 * with the card, at least one must connect, and the computer-only checks must pass. On success
	 * the cell takes the card's flags, markers spread to new open sides, and the connected path is
	 * walked for goals.
	 */
	void tryPlaceCard(int index, final AnimFrame myCard) {
		this.cardPlaced = false;
		Tile cell = this.boardCells.get(index);

		this.setNeighbours(index);

		// An empty neighbour accepts anything. A laid one must have its facing opening equal to
		// the card flag paired with it here.
		if (cell.placeable && (upTile.empty || upTile.bottomOpen == myCard.topOpen)
				&& (downTile.empty || downTile.topOpen == myCard.leftOpen)
				&& (leftTile.empty || leftTile.rightOpen == myCard.rightOpen)
				&& (rightTile.empty || rightTile.leftOpen == myCard.bottomOpen)) {

			// At least one laid neighbour must actually connect, so a card cannot sit alone next
			// to closed sides.
			if (((upTile.bottomOpen) && (myCard.topOpen)) || (downTile.topOpen && myCard.leftOpen)
					|| leftTile.rightOpen && myCard.rightOpen || rightTile.leftOpen && myCard.bottomOpen) {

				if (canPlaceNearGoal(index, myCard)) {

					if (canPlaceAt(cell, myCard)) {
						if (canReachCell(index)) {

							Assets.tuffSound.play();
							cardPlaced = true;
							cell.copyFlags(myCard);

							cell.placeable = false; // remove marker
							// A goal revealed by revealReachedGoals comes through here too. It must
							// not replace the cell the moving card is flying to.
							if (!goalReached) {
								lastPlacedIndex = index;
							}
							removeMarker(currentMarkers, index);
							carrying = false;
							canDrag = false;
							if (!cell.deadEnd) {
								// add markers next to the open sides of the new card
								if (cell.topOpen && upTile.empty) {
									upTile.placeable = true;
									if (!containsMarker(currentMarkers,
											index - 20)) {
										currentMarkers.add(new Placement(
												this, index - 20));
									}
								}
								if (cell.leftOpen && leftTile.empty) {
									leftTile.placeable = true;
									if (!containsMarker(currentMarkers,
											index - 1)) {
										currentMarkers.add(new Placement(this,
												index - 1));
									}
								}
								if (cell.bottomOpen && downTile.empty) {
									downTile.placeable = true;
									if (!containsMarker(currentMarkers,
											index + 20)) {
										currentMarkers.add(new Placement(this,
												index + 20));
									}
								}
								if (cell.rightOpen && rightTile.empty) {
									rightTile.placeable = true;
									if (!containsMarker(currentMarkers,
											index + 1)) {
										currentMarkers.add(new Placement(this,
												index + 1));
									}
								}
							}

							// New markers were appended, so the list is sorted again.
							Collections.sort(currentMarkers,
									new SortByKeyComparator(this));

							cell = this.boardCells.get(index);
							// The neighbour fields are shared by every setNeighbours caller, so
							// they are refreshed for index before the goal test.
							this.setNeighbours(index);

							// Remove markers from goal cells the new card opens onto
							for (int goalCell = 113; goalCell < 200; goalCell += 40) {
								if ((cell.topOpen && upTile.index == goalCell)
										|| (cell.bottomOpen && downTile.index == goalCell)
										|| (cell.leftOpen && leftTile.index == goalCell)
										|| (cell.rightOpen && rightTile.index == goalCell)) {
									this.boardCells.get(goalCell).placeable = false;
									removeMarker(currentMarkers, goalCell);
								}

							}
							// Skipped on the inner call from revealReachedGoals, which would
							// otherwise start the walk again.
							if (!goalReached) {
								this.revealReachedGoals();
							}

						}
					}
				}
			}
		}
	}

	public void handleTouchUp(final TouchEvent touchEvent) {
		if (endDialogOpen == true) {
			if (okPressed == false) {
				okButton.onRelease(touchEvent);
			}
		}

		if (okPressed == true) {
			if (waitingForOthers == false) {
				nextButton.onRelease(touchEvent);
				menuButton.onRelease(touchEvent);
			}
		}

	}

	boolean containsMarker(ArrayList<Placement> list, int index) {
		boolean result = false;
		Placement marker;
		for (int i = 0; i < list.size(); i++) {
			marker = list.get(i);
			if (marker.index == index) {
				result = true;
				break;
			}

		}
		return result;
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Action 1. Works only when the selected card is type 23. The card flies to the goal, and the
	 * arrival lifts the cover for 50 ticks on the acting device. animFrames starts at 20, so a
	 * human move waits less than a computer's.
	 */
	void peekGoal(int index) {
		Tile cell = this.boardCells.get(index);

		if (selectedCard.frame != cardBack) {
			if (selectedCard.zOrder == 23) {
				highlightX = 1000;
				highlightY = 1000;
				carrying = true;
				movingCard = selectedCard.frame;

				moveToX = cell.x + mapOffsetX;
				moveToY = cell.y + mapOffsetY;
				saveOrigin();
				pendingCardType = 23;
				animFrames = 20;
				moveActive = true;
				canDrag = false;
				movingToPlayer = false;
				Assets.peekSound.play();

				peekedGoal = index;
			}
		}
	}

	/**
	 * Pans only while the finger is inside the map window and canDrag holds. Example: down at
	 * (300, 200) with offset (-330, -325), then a move to (320, 190), gives offset (-310, -335).
	 */
	public void handleTouchMove(final TouchEvent touchEvent) {
		if (endDialogOpen == true) {
			if (okPressed == false) {
				okButton.onDrag(touchEvent);
			}
		}

		if (okPressed == true) {
			if (waitingForOthers == false) {
				nextButton.onDrag(touchEvent);
				menuButton.onDrag(touchEvent);
			}
		}

		touchX = touchEvent.x;
		touchY = touchEvent.y;

		deltaX = touchX - pointerX;
		deltaY = touchY - pointerY;

		if (hitsRectObject(touchEvent, mapRect)) {
			if (canDrag) {
				mapOffsetX = deltaX + offsetBaseX;
				mapOffsetY = deltaY + offsetBaseY;
			}
		}

	}

	/**
	 * Applies only to computer diggers. A cell next to a still-covered goal needs the card flag
	 * that tryPlaceCard pairs with the goal's side: 112/152/192 sit left of a goal (bottomOpen),
	 * 114/154/194 right (rightOpen), 93 above 113 (leftOpen) and 213 below 193 (topOpen).
	 */
	boolean canPlaceNearGoal(int index, final AnimFrame myCard) {
		boolean allowed = false;
		boolean goalBelowCovered;
		boolean goalAboveCovered;

		if ((players.get(currentPlayer).saboteur == false)
				&& (roleMode != "player")) {
			if (index == 112 || index == 152 || index == 192) {
				if (coveredGoals.contains(Integer.valueOf(index + 1))) {
					if (!myCard.bottomOpen) {
						allowed = false;
						return allowed;
					}
				}
			}
			if (index == 114 || index == 154 || index == 194) {
				if (coveredGoals.contains(Integer.valueOf(index - 1))) {
					if (!myCard.rightOpen) {
						allowed = false;
						return allowed;
					}
				}
			}
			if (index == 93) {
				if (coveredGoals.contains(Integer.valueOf(index + 20))) {
					if (!myCard.leftOpen) {
						allowed = false;
						return allowed;
					}
				}
			}
			if (index == 213) {
				if (coveredGoals.contains(Integer.valueOf(index - 20))) {
					if (!myCard.topOpen) {
						allowed = false;
						return allowed;
					}
				}
			}
			// Cells 133 and 173 lie between two goals. Example: at 133 with 153 covered, leftOpen
			// (paired with the cell below) passes.
			if (index == 133 || index == 173) {
				goalBelowCovered = coveredGoals.contains(Integer.valueOf(index + 20));
				goalAboveCovered = coveredGoals.contains(Integer.valueOf(index - 20));

				allowed = (goalBelowCovered && myCard.leftOpen) || (goalAboveCovered && myCard.topOpen)
						|| (!goalBelowCovered && !goalAboveCovered);
				return allowed;
			}

			allowed = true;
		} else {
			allowed = true;
		}

		return allowed;
	}

	@Override
	public void backButton() {
		// Ignored while the end dialog is up. Otherwise it closes the network and returns to the
		// main menu.
		if (endDialogOpen == false) {
			try {
				NetState.close();
			} catch (final IOException e) {

				e.printStackTrace();
			}
			game.setScreen(new MainMenuScreen(game));
		}
	}

	/**
	 * Action 2. A player with no blocks may lay the selected card here, starting its flight and
	 * updating the suspicion lists. A rockfall card on any laid cell except start cell 145 instead
	 * flies there to empty it on arrival.
	 */
	void playCardOn(int index) {

		Tile cell = this.boardCells.get(index);

		if (selectedCard.frame != cardBack) {
			goalReached = false;

			if (players.get(currentPlayer).blockCodes.size() == 0) {
				tryPlaceCard(index, selectedCard);

				if (cardPlaced) {
					highlightX = 1000;
					highlightY = 1000;

					movingCard = (selectedCard.frame);
					moveToX = cell.x + mapOffsetX;
					moveToY = cell.y + mapOffsetY;
					saveOrigin();

					animFrames = 20;
					moveActive = true;

					// Dead-end placements go to the front of dangerCells, and tryRockfall scans
					// from the front, so the newest one is considered first.
					if (selectedCard.locked) {
						dangerCells.add(0, Integer.valueOf(index));
					} else {
						if (selectedCard.locked == false) {
							safeCells.add(Integer.valueOf(index));
						}
					}
					placedIndices.add(Integer.valueOf(index));

					// Each player moves into likelySaboteurs at most once, and leaves freeIndices
					// on their first placement.
					if ((selectedCard.locked) && (likelySaboteurs.contains(currentPlayer) == false)) {

						likelySaboteurs.add(Integer.valueOf(currentPlayer));

						if (likelyDiggers.contains(currentPlayer)) {
							likelyDiggers.remove(Integer.valueOf(currentPlayer));
						} else {
							if (freeIndices.contains(currentPlayer)) {
								freeIndices.remove(Integer.valueOf(currentPlayer));
							}
						}
					} else {
						if ((selectedCard.locked == false) && (freeIndices.contains(currentPlayer))) {
							likelyDiggers.add(Integer.valueOf(currentPlayer));
							freeIndices.remove(Integer.valueOf(currentPlayer));
						}
					}
				}
			}

			if ((selectedCard.zOrder == 24) && (cell.empty == false)) {
				if (index != 145) {
					highlightX = 1000;
					highlightY = 1000;
					carrying = true;
					movingCard = selectedCard.frame;

					moveToX = cell.x + mapOffsetX;
					moveToY = cell.y + mapOffsetY;
					saveOrigin();

					pendingCardType = 24;
					animFrames = 20;
					moveActive = true;
					canDrag = false;
					movingToPlayer = false;
					// The cell leaves every tracking list now, though it is only emptied when the
					// card lands.
					rockfallCell = index;

					if (dangerCells.contains(index)) {
						dangerCells.remove(Integer.valueOf(index));
					}
					if (safeCells.contains(index)) {
						safeCells.remove(Integer.valueOf(index));
					}
					if (placedIndices.contains(index)) {
						placedIndices.remove(Integer.valueOf(index));
					}
				}
			}
		}
	}

	/**
	 * Saboteurs may play anywhere. Others need an opening toward an empty neighbour on the
	 * side of the target: column 13, rows 5-9, or targetCol/targetRow once a goal has been
	 * uncovered. For example, a cell in column 8 passes with a right opening into an empty right
	 * cell.
	 */
	boolean opensTowardGoal(int index, AnimFrame cardFrame) {
		boolean result;
		Tile cell;

		if (players.get(currentPlayer).saboteur) {
			result = true;

		} else {
			setNeighbours(index);

			cell = this.boardCells.get(index);

			if (targetSet == false) {
				result = ((cell.column < 13) && cardFrame.bottomOpen && rightTile.empty)
						|| ((cell.column > 13) && cardFrame.rightOpen && leftTile.empty)
						|| ((cell.row < 9) && cardFrame.leftOpen && downTile.empty)
						|| ((cell.row > 5) && cardFrame.topOpen && upTile.empty);
			} else {
				result = ((cell.column < targetCol) && cardFrame.bottomOpen && rightTile.empty)
						|| ((cell.column > targetCol) && cardFrame.rightOpen && leftTile.empty)
						|| ((cell.row < targetRow) && cardFrame.leftOpen && downTile.empty)
						|| ((cell.row > targetRow) && cardFrame.topOpen && upTile.empty);
			}
		}
		return result;
	}

	/**
	 * Builds one round and raises roundIndex: buttons, fresh lists, deck, board, start card and
	 * goal covers. The host then publishes the shuffled orders for clients. Play cannot start
	 * until dealCards runs on action 99.
	 */
	public void initBoard() {
		int i;
		roundIndex++;
		this.bannerTicks = 0;
		this.endTimer = 0;
		this.startTimer = 0;

		okButton = new TouchButton(this, 1, Assets.endOk);
		okButton.updateBounds(400, 305);
		nextButton = new TouchButton(this, 2, Assets.endNext);
		nextButton.updateBounds(400, 305);
		menuButton = new TouchButton(this, 3, Assets.endMenu);
		menuButton.updateBounds(400, 245);

		this.restartButton = new TouchButton(this, 4, Assets.endRestart);
		this.restartButton.updateBounds(400, 305);

		initLists();

		playerCount = NetState.playerTotal;

		frameCounter = 0;
		stepDelay = 30;
		cardBack = Assets.blackCard;
		lastDirection = "";
		this.roleMode = "";
		sidebarText = "";
		extraText = "";

		speed = Assets.speed;

		if (speed == Quality.low) {
			this.stepDelay = 60;
		} else {
			if (speed == Quality.medium) {
				this.stepDelay = 35;
			} else {
				this.stepDelay = 10;
			}
		}
		boardCells = new ArrayList<Tile>();
		mapOffsetX = -330;
		mapOffsetY = -325;

		walkIndex = 145;
		lastPicked = -1;
		targetPlayer = -1;
		comTimer = 0;
		peekTicks = 0;
		animFrames = 0;
		curX = 430;
		curY = 400;
		moveStep = 15;
		maxWidth = 700;
		bannerY = 700;
		discardIndex = -1;
		highlightX = 1000;
		highlightY = 1000;
		selectedHandIndex = -1;
		firstQueued = -1;
		secondQueued = -1;
		thirdQueued = -1;

		roleLabel = "";
		roleName = "";
		sideName = "";

		selectedCard = new AnimFrame();
		mapRect = new Bounds(10, 10, 550, 380);
		sideRect = new Bounds(850, 160, 80, 130);

		deckRect = new Bounds(700, 400, 50, 66);

		ownBlocksRect = new Bounds(380, 400, 75, 33);
		rowBlocksRect = new Bounds(710, 0, 55, 33);
		sideTopRect = new Bounds(10, 50, 40, 70);
		sideMidRect = new Bounds(10, 150, 40, 40);
		sideLowRect = new Bounds(10, 200, 40, 40);
		titleRect = new Bounds(180, 10, 170, 50);

		yesRect = new Bounds(300, 15, 70, 30);
		noRect = new Bounds(400, 15, 70, 30);

		// Seats are rebuilt each round, so tickNetwork restores scores from saveScores after
		// calling this.
		for (i = 0; i < playerCount; i++) {
			players.add(new TeamSlot());
		}

		for (i = 0; i < 3; i++) {
			goalCards.add(new AnimFrame());
		}

		// Goal cells stay listed in coveredGoals while covered. revealReachedGoals treats reaching
		// one of them as finding a goal.
		coveredGoals.add(Integer.valueOf(113));
		coveredGoals.add(Integer.valueOf(153));
		coveredGoals.add(Integer.valueOf(193));

		// 69 cards in all: path types 0 to 6 five times each, dead ends 7 to 15 once each, action
		// types 20, 21, 22, 24, 25, 26 and 27 three times each, and 4 peek cards.
		for (i = 0; i < 69; i++) {
			deckCards.add(new AnimFrame());
		}

		for (i = 0; i < 28; i++) {
			cardTemplates.add(new AnimFrame());
		}

		// The first 16 slots take type = slot index. Types 0 to 6 get false as the last
		// setOpenings argument and types 7 to 15 get true.
		for (i = 0; i < 16; i++) {
			AnimFrame cardFrame = this.deckCards.get(i);
			cardFrame.frame = Assets.frameImages[i];
			cardFrame.uprightFrame = Assets.frameImages[i];
			cardFrame.turnedFrame = Assets.turnedFrameImages[i];
			cardFrame.zOrder = i;
		}
		this.deckCards.get(0).setOpenings(0, 1, 0, 1, false);
		this.deckCards.get(1).setOpenings(0, 1, 1, 1, false);
		this.deckCards.get(2).setOpenings(1, 0, 1, 1, false);
		this.deckCards.get(3).setOpenings(1, 0, 0, 1, false);
		this.deckCards.get(4).setOpenings(0, 0, 1, 1, false);
		this.deckCards.get(5).setOpenings(1, 1, 1, 1, false);
		this.deckCards.get(6).setOpenings(1, 0, 1, 0, false);

		this.deckCards.get(7).setOpenings(0, 1, 0, 0, true);
		this.deckCards.get(8).setOpenings(0, 1, 0, 1, true);
		this.deckCards.get(9).setOpenings(1, 0, 0, 0, true);
		this.deckCards.get(10).setOpenings(1, 0, 1, 0, true);
		this.deckCards.get(11).setOpenings(0, 1, 1, 1, true);
		this.deckCards.get(12).setOpenings(0, 1, 1, 0, true);
		this.deckCards.get(13).setOpenings(0, 0, 1, 1, true);
		this.deckCards.get(14).setOpenings(1, 1, 1, 1, true);
		this.deckCards.get(15).setOpenings(1, 1, 1, 0, true);

		this.deckCards.get(37).frame = Assets.axe;
		this.deckCards.get(37).zOrder = 20;

		this.deckCards.get(38).frame = Assets.lamp;
		this.deckCards.get(38).zOrder = 21;
		this.deckCards.get(39).frame = Assets.trolley;
		this.deckCards.get(39).zOrder = 22;
		this.deckCards.get(40).frame = Assets.noAxe;
		this.deckCards.get(40).locked = true;
		this.deckCards.get(40).zOrder = 25;

		this.deckCards.get(41).frame = Assets.noLamp;
		this.deckCards.get(41).locked = true;
		this.deckCards.get(41).zOrder = 26;

		this.deckCards.get(42).frame = Assets.noTrolley;
		this.deckCards.get(42).locked = true;
		this.deckCards.get(42).zOrder = 27;

		this.deckCards.get(43).frame = Assets.collapse;
		this.deckCards.get(43).zOrder = 24;

		this.deckCards.get(44).frame = Assets.peek;
		this.deckCards.get(44).zOrder = 23;

		// Slots 16 to 36 and 62 to 68 copy open types 0 to 6. Slots 45 to 58 copy the seven action
		// cards at 37 to 43.
		for (i = 0; i < 7; i++) {
			this.deckCards.get(i).copyTo(this.deckCards
					.get(i + 16));
			this.deckCards.get(i).copyTo(this.deckCards
					.get(i + 23));
			this.deckCards.get(i).copyTo(this.deckCards
					.get(i + 30));
			this.deckCards.get(i).copyTo(this.deckCards
					.get(i + 62));
			this.deckCards.get(i + 37)
					.copyTo(this.deckCards.get(i + 37 + 8));
			this.deckCards.get(i + 37)
					.copyTo(this.deckCards.get(i + 15 + 37));
		}

		for (i = 0; i < 3; i++) {
			this.deckCards.get(44).copyTo(this.deckCards
					.get(i + 59));
		}

		for (i = 37; i < 62; i++) {
			this.deckCards.get(i).isAction = true;
		}

		// Tile(x, y, column, row), with x = column * 50 + 150 and y = row * 66 + 30.
		for (int h = 0; h < 15; h++) {

			for (int w = 0; w < 20; w++) {
				this.boardCells.add(new Tile(w * 50 + 150, h * 66 + 30, w, h));

			}
		}

		for (i = 0; i < this.boardCells.size(); i++) {
			this.boardCells.get(i).index = i;
			this.boardCells.get(i).frame = this.cardBack;
		}
		boardEdge.empty = false;

		// The start card joins the board through placeCard, so it gets markers on all four sides.
		// It is then dropped from safeCells so it can never be picked for removal.
		placeCard(145, deckCards.get(5));
		safeCells.remove(Integer.valueOf(145));

		this.canDrag = true;

		Collections.sort(currentMarkers, new SortByKeyComparator(this));

		// Set after placeCard so the start image replaces the copied card image.
		this.boardCells.get(145).frame = Assets.startPlayer;

		// Goal types 100 to 102. Only type 100, the gold, ends the round when reached.
		goalCards.get(0).frame = Assets.getGold;
		goalCards.get(0).setOpenings(1, 1, 1, 1, false);
		goalCards.get(0).zOrder = 100;

		goalCards.get(1).frame = Assets.getStone1;
		goalCards.get(1).setOpenings(0, 1, 1, 0, false);
		goalCards.get(1).zOrder = 101;

		goalCards.get(2).frame = Assets.getStone2;
		goalCards.get(2).setOpenings(1, 1, 0, 0, false);
		goalCards.get(2).zOrder = 102;

		goalOrder.add(Integer.valueOf(0));
		goalOrder.add(Integer.valueOf(1));
		goalOrder.add(Integer.valueOf(2));

		Collections.shuffle(goalOrder);

		// One panel row per other player. With 4 players the loop stops below 175, giving y = 20,
		// 95 and 170.
		int startY = 20;
		int stopY = ((playerCount - 2) * 75) + 25;
		for (i = startY; i < stopY; i += 75) {
			opponentSlots.add(new Point2(this, 595, i));
		}

		for (i = 0; i < playerCount; i++) {
			playerOrder.add(Integer.valueOf(i));
		}

		Collections.shuffle(playerOrder);

		for (i = 0; i < playerCount; i++) {
			freeIndices.add(Integer.valueOf(i));
		}

		roleName = "Saboteur";
		selectedCard.frame = cardBack;

		// One entry per deck card, so cardOrder holds 69 types.
		for (AnimFrame card : deckCards) {
			cardOrder.add(Integer.valueOf(card.zOrder));
		}

		// cardTemplates is indexed by card type. After these copies, cardTemplates[t] holds a card
		// of type t for every type cardOrder can contain (0-15 and 20-27). Slots 16-19 are never
		// looked up, because no card carries those types.
		for (i = 0; i < 20; i++) {
			deckCards.get(i).copyTo(cardTemplates.get(i));
		}
		deckCards.get(37).copyTo(cardTemplates.get(20));
		deckCards.get(38).copyTo(cardTemplates.get(21));
		deckCards.get(39).copyTo(cardTemplates.get(22));
		deckCards.get(44).copyTo(cardTemplates.get(23));
		deckCards.get(43).copyTo(cardTemplates.get(24));
		deckCards.get(40).copyTo(cardTemplates.get(25));
		deckCards.get(41).copyTo(cardTemplates.get(26));
		deckCards.get(42).copyTo(cardTemplates.get(27));

		Collections.shuffle(cardOrder);

		// Clients take these orders in tickNetwork on action 88, so every device deals the same
		// cards.
		if (NetState.hosting) {
			for (i = 0; i < 69; i++) {
				NetState.deckOrder[i] = cardOrder.get(i);
			}
			for (i = 0; i < 3; i++) {
				NetState.goalOrder[i] = goalOrder.get(i);
			}
			for (i = 0; i < this.playerCount; i++) {
				NetState.saboteurOrder.add(playerOrder.get(i));
			}

			cardsReady = true;
			NetState.phase = NetState.ROUND_DEAL;
		}

	}

	/**
	 * Action 5. A second tap on the same slot turns a path card over. The flight origin is set to
	 * the card on our own turn, or to the player's panel row otherwise.
	 */
	void selectHandCard(int i) {
		AnimFrame myCard = players.get(currentPlayer).handCards
				.get(i);

		if (selectedHandIndex == i) {
			if (selectedCard.isAction == false) {
				selectedCard.toggle();
				Assets.reverseSound.play();
			} else {
				Assets.pickSound.play();
			}
		} else {
			Assets.pickSound.play();
		}
		selectedHandIndex = i;

		if (currentPlayer == myPlayerIndex) {
			highlightX = myCard.offsetX;
			highlightY = myCard.offsetY;
			curX = myCard.offsetX;
			curY = myCard.offsetY;

		} else {
			curX = 595;
			curY = wrapIndexBackward(currentPlayer).intValue() * 75 + 30;
			highlightX = 1000;
			highlightY = 1000;

		}

		selectedCard = myCard;
		selectedCardSlot = i;
	}

	/**
	 * Each round starts from new, empty lists, with every flag reset.
	 */
	void initLists() {
		topScorers = new ArrayList<Integer>();
		cardTemplates = new ArrayList<AnimFrame>();
		deckCards = new ArrayList<AnimFrame>();
		drawPile = new ArrayList<AnimFrame>();
		goalCards = new ArrayList<AnimFrame>();
		dealtGoals = new ArrayList<AnimFrame>();
		currentMarkers = new ArrayList<Placement>();
		queueCells = new ArrayList<Integer>();
		visited = new ArrayList<Integer>();
		safeCells = new ArrayList<Integer>();
		coveredGoals = new ArrayList<Integer>();
		spareList = new ArrayList();
		likelySaboteurs = new ArrayList<Integer>();
		likelyDiggers = new ArrayList<Integer>();
		freeIndices = new ArrayList<Integer>();
		dangerCells = new ArrayList<Integer>();
		candidates = new ArrayList<Integer>();
		spareFrameList = new ArrayList();
		playerOrder = new ArrayList<Integer>();
		placedIndices = new ArrayList<Integer>();
		cardOrder = new ArrayList<Integer>();
		moveList = new ArrayList();
		goalOrder = new ArrayList<Integer>();
		pathDirs = new ArrayList<String>();
		opponentSlots = new ArrayList<Point2>();
		playerMoves = new ArrayList();
		players = new ArrayList<TeamSlot>();
		sendCardsPending = true;
		sendingCards = true;
		firstRound = true;
		cardsReady = false;
		netSyncPending = false;
		showBanner = false;
		cardPlaced = false;
		spareFlag = false;
		scanDone = false;
		roleRevealed = false;
		peeking = false;
		targetSet = false;
		forcePlaced = false;
		actionTaken = false;
		goalReached = false;
		endDialogOpen = false;
		moveActive = false;
		hasDrawn = false;
		swapFlag = false;
		extraFlag = false;
		idleFlag = false;
		carrying = false;
		cardFlagValue = false;
		movingToPlayer = false;
		roundOver = false;
		endPending = false;
		touchedCard = false;
		fourOrSixPlayers = false;
		okPressed = false;
		waitingForOthers = false;
		sidebarSelected = false;
		roundEndPending = false;
		canDrag = true;
	}

	/**
	 * A hostile card can only be given to a player who does not already hold its type. The type is
	 * recorded in blockCodes immediately; the flag is set when the card arrives.
	 */
	void blockPlayer(int idx) {
		if (selectedCard.isAction) {
			if (selectedCard.locked) {
				if (players.get(idx).blockCodes.contains(selectedCard.zOrder) == false) {
					highlightX = 1000;
					highlightY = 1000;
					movingToPlayer = true;
					cardFlagValue = true;
					pendingCardType = selectedCard.zOrder;

					// A card given to ourselves flies to our status area at (400, 400). Otherwise
					// it flies to that player's panel anchor.
					if (idx == myPlayerIndex) {
						startMove(selectedCard.frame, idx, 400, 400);
					} else {
						Point2 handPoint = opponentSlots.get(wrapIndexBackward(idx));
						startMove(selectedCard.frame, idx, handPoint.x,
								handPoint.y);
					}
					animFrames = 20;
					Assets.blockSound.play();
					players.get(idx).blockCodes
							.add(Integer.valueOf(selectedCard.zOrder));
				}
			}

		}

	}

	/**
	 * A repair card must match a type the target holds, and it removes that type from blockCodes.
	 */
	void repairPlayer(int idx) {
		if (selectedCard.isAction) {
			if (selectedCard.locked == false) {
				if (players.get(idx).blockCodes.contains(selectedCard.zOrder)) {
					highlightX = 1000;
					highlightY = 1000;
					movingToPlayer = true;
					cardFlagValue = false;
					pendingCardType = selectedCard.zOrder;
					if (idx == myPlayerIndex) {
						startMove(selectedCard.frame, idx, 400, 400);
					} else {
						// Repairs to an opponent land at x 675, over that row's status icons.
						Point2 handPoint = opponentSlots.get(wrapIndexBackward(idx));
						startMove(selectedCard.frame, idx, 675,
								handPoint.y);
					}
					animFrames = 20;
					Assets.healSound.play();
					players.get(idx).blockCodes
							.remove(Integer.valueOf(selectedCard.zOrder));
				}
			}

		}

	}

	public void dismissDialog() {
		// ProcessQueueTask is queued on the Android UI thread, not run on the game thread.
		GameActivity.activity.runOnUiThread(new ProcessQueueTask(this));
	}

	/**
	 * Runs on action 99 with the shared order. Human seats are marked isHuman; the rest play as
	 * computers.
	 */
	public void dealCards() {
		// Every seat starts as a numbered computer, and seats 0 to NetState.lastJoinedSeat of
		// seatOrder are then marked human.
		for (int i = 0; i < this.playerCount; i++) {
			players.get(i).label = "Computer " + i;
		}
		for (int i = 0; i <= NetState.lastJoinedSeat; i++) {
			int idx = NetState.seatOrder.get(i);

			players.get(idx).isHuman = true;
			players.get(idx).label = NetState.seatLabels[i];

		}

		myPlayerIndex = NetState.mySlot;

		players.get(myPlayerIndex).label = "You";

		// Player 0 always opens, and roleMode starts as "player".
		currentPlayer = 0;
		roleMode = "player";

		for (int i = 0; i < 3; i++) {
			AnimFrame goalCard = new AnimFrame();
			goalCards.get(goalOrder.get(i)
					.intValue()).copyTo(goalCard);

			dealtGoals.add(goalCard);
		}

		boardCells.get(113)
				.copyFlags(dealtGoals.get(0));
		boardCells.get(153)
				.copyFlags(dealtGoals.get(1));
		boardCells.get(193)
				.copyFlags(dealtGoals.get(2));

		boardCells.get(113).frame = dealtGoals
				.get(0).frame;
		boardCells.get(153).frame = dealtGoals
				.get(1).frame;
		boardCells.get(193).frame = dealtGoals
				.get(2).frame;

		// Goals stay marked empty, so neighbour checks treat them as free and the path can reach
		// them. placeable = false keeps them out of direct play until revealReachedGoals allows
		// it.
		boardCells.get(113).empty = true;
		boardCells.get(153).empty = true;
		boardCells.get(193).empty = true;

		boardCells.get(113).placeable = false;
		boardCells.get(153).placeable = false;
		boardCells.get(193).placeable = false;

		// Every pile card is a fresh copy of the template for its type, so changes made in play,
		// like turning a card over, stay with that card.
		for (int i = 0; i < 69; i++) {
			AnimFrame myCard = new AnimFrame();
			cardTemplates.get(cardOrder.get(i)
					.intValue()).copyTo(myCard);

			drawPile.add(myCard);
		}

		// Hostile action cards drop from types 25-27 to 20-22. A blocking card and the card that
		// lifts it then share one type number, which is what blockCodes.contains, blockCodes.remove
		// and setBlockFlag compare.
		for (AnimFrame currentCard : drawPile) {
			if (currentCard.zOrder >= 25) {
				currentCard.zOrder -= 5;
			}
		}

		// The first shuffled player, plus a second one with more than 4 players, becomes a
		// saboteur.
		int idx = playerOrder.get(0).intValue();

		players.get(idx).saboteur = true;

		if (playerCount > 4) {
			int idx2 = playerOrder.get(1).intValue();
			players.get(idx2).saboteur = true;

		}
		if (playerCount == 4 || playerCount == 6) {
			fourOrSixPlayers = true;
		}

		roleLabel = "Digger";
		if (players.get(myPlayerIndex).saboteur) {
			roleLabel = "Saboteur";
		}

		// Dealt in blocks: player i takes pile positions i * 6 to i * 6 + 5. The loop below then
		// drops those playerCount * 6 cards from the front.
		for (int i = 0; i < playerCount; i++) {
			for (int cardIdx = 0; cardIdx < 6; cardIdx++) {
				AnimFrame myCard = drawPile.get((i * 6)
						+ cardIdx);
				players.get(i).handCards.add(myCard);

			}
		}

		for (int i = 0; i < playerCount; i++) {
			if (players.get(i).isHuman == false) {
				players.get(i).sortHandCards();
			}

		}

		for (int cardIdx = 0; cardIdx < playerCount * 6; cardIdx++) {
			drawPile.remove(0);
		}

		for (int i = 0; i < playerCount; i++) {
			if (players.get(i).isHuman == false) {
				Collections.sort(players.get(i).pathCards,
						new SortByZOrderComparator(this));
			}

		}
		refreshHand();

		NetState.actionApplied = true;
		cardsDealt = true;

	}

	/**
	 * A side past the board's edge gets boardEdge, a laid tile closed on every side, so no card
	 * opens off the board and no row runs on into the next.
	 */
	void setNeighbours(int index) {
		upTile = tileAt(index - 20);
		downTile = tileAt(index + 20);
		leftTile = index % 20 == 0 ? boardEdge : this.boardCells.get(index - 1);
		rightTile = index % 20 == 19 ? boardEdge : this.boardCells.get(index + 1);

	}

	Tile tileAt(int index) {
		return index < 0 || index >= boardCells.size() ? boardEdge : this.boardCells.get(index);
	}

	/**
	 * Finds the highest score, keeping the first holder on ties, then adds every player with that
	 * score, so tied players all get a crown.
	 */
	public void computeTopScorers() {
		int topScore = players.get(0).score;
		int topIdx = 0;
		for (int i = 1; i < playerCount; i++) {
			if (players.get(i).score > players
					.get(topIdx).score) {
				topScore = players.get(i).score;
				topIdx = i;

			}
		}
		for (int i = 0; i < playerCount; i++) {
			if (players.get(i).score == topScore) {
				topScorers.add(Integer.valueOf(i));
			}
		}
	}

	/**
	 * Empties a cell on rockfall arrival and clears its openings. Markers of empty neighbours it
	 * used to open onto are dropped unless another laid card still opens onto them. On human turns
	 * the cell gets a marker again: at the front with priority sortKey 0 if it held an open card,
	 * otherwise by sorted order.
	 */
	void releaseCell(int index) {
		Tile cell = this.boardCells.get(index);

		boolean unmerged = false;
		int upPath;
		int downPath;
		int leftPath;
		int rightPath;

		if (cell.deadEnd == false) {
			unmerged = true;
		}

		cell.empty = true;
		cell.frame = cardBack;
		cell.placeable = true;

		this.setNeighbours(index);

		upPath = -1;
		downPath = -1;
		leftPath = -1;
		rightPath = -1;

		if (cell.topOpen == true) {
			if (upTile.empty) {
				upPath = index - 20;
			}
		}
		if (cell.bottomOpen == true) {
			if (downTile.empty) {
				downPath = index + 20;
			}
		}
		if (cell.leftOpen == true) {
			if (leftTile.empty) {
				leftPath = index - 1;
			}
		}
		if (cell.rightOpen == true) {
			if (rightTile.empty) {
				rightPath = index + 1;
			}
		}
		cell.topOpen = false;
		cell.bottomOpen = false;
		cell.rightOpen = false;
		cell.leftOpen = false;
		// -1 means that side had no empty neighbour to check.
		if (upPath > 0) {
			if (!hasOpenNeighbour(upPath)) {
				removeMarker(currentMarkers, upPath);
			}
		}
		if (downPath > 0) {

			if (!hasOpenNeighbour(downPath)) {
				removeMarker(currentMarkers, downPath);

			}
		}
		if (leftPath > 0) {
			if (!hasOpenNeighbour(leftPath)) {
				removeMarker(currentMarkers, leftPath);
			}
		}
		if (rightPath > 0) {
			if (!hasOpenNeighbour(rightPath)) {
				removeMarker(currentMarkers, rightPath);
			}
		}
		// Computer turns skip this, because tryRockfall has already added the marker.
		if (roleMode == "player") {
			if (unmerged) {
				currentMarkers.add(0, new Placement(this, index));
				currentMarkers.get(0).sortKey = 0;
			} else {
				currentMarkers.add(new Placement(this, index));
				Collections.sort(currentMarkers, new SortByKeyComparator(this));
			}
		}
	}

	/**
	 * Action 3, tapping the deck. Throws away the selected card without playing it, and does
	 * nothing when no card is selected.
	 */
	void cancelMove() {
		if (selectedCard.frame != cardBack) {
			highlightX = 1000;
			highlightY = 1000;
			endTurn();
			Assets.discardSound.play();

			NetState.actionApplied = true;

			if (NetState.hosting) {
				netSyncPending = true;
			}
		}
	}

	/**
	 * Points the computer's aim at the given cell and recomputes every non-priority marker's key
	 * for it. Priority markers (sortKey 0) keep their key and stay at the front after the sort.
	 */
	void updateAndSortMarkers(int index) {
		Tile cell = this.boardCells.get(index);

		this.targetCol = cell.column;
		this.targetRow = cell.row;
		this.targetSet = true;

		for (Placement currentMarker : currentMarkers) {
			if ((currentMarker.sortKey != 0)) {
				currentMarker.computeSortKey();
			}
		}

		Collections.sort(currentMarkers, new SortByKeyComparator(this));
	}

	/**
	 * Repairs our own status with the selected card when blockCodes holds its type.
	 */
	void repairSelf() {
		TeamSlot teamSlot = players.get(currentPlayer);
		if ((teamSlot.blockCodes.contains(selectedCard.zOrder))) {
			if (!selectedCard.locked) {
				highlightX = 1000;
				highlightY = 1000;
				cardFlagValue = false;
				movingToPlayer = true;
				pendingCardType = selectedCard.zOrder;
				if (currentPlayer == myPlayerIndex) {
					startMove(selectedCard.frame, currentPlayer,
							380, 400);
				} else {
					Point2 handSlot = opponentSlots.get(wrapIndexBackward(currentPlayer));
					startMove(selectedCard.frame, currentPlayer,
							675, handSlot.y);
				}
				animFrames = 20;
				Assets.healSound.play();
				teamSlot.blockCodes.remove(Integer.valueOf(selectedCard.zOrder));
			}
		}
	}

	/**
	 * The target moves to the next covered goal. When none is left, targetCol and targetRow keep
	 * their last values.
	 */
	void uncoverGoal(int index) {
		coveredGoals.remove(Integer.valueOf(index));

		if (coveredGoals.size() > 0) {
			this.updateAndSortMarkers(coveredGoals.get(0).intValue());
		}
	}

	/**
	 * Runs the round's network handshake each tick: the host posts 88 ten ticks after cards are
	 * ready, clients load the shared orders, the host then posts 99 to deal, and after a shared 79
	 * the next round starts.
	 */
	public void tickNetwork() {
		int i;
		if (sendingCards && cardsReady && NetState.hosting) {
			this.startTimer++;
			// Ten ticks pass after cardsReady before action 88 goes out.
			if (this.startTimer > 9) {
				this.startTimer = 0;
				sendingCards = false;
				NetState.postAction(88, 0);
				NetState.actionApplied = true;
				debugStatus = "sent 88";
			}
		}

		// Clients replace their own shuffles with the host's orders, so dealCards gives the same
		// result everywhere.
		if (sendCardsPending && NetState.inAction == 88) {
			if (NetState.seatAssigned && NetState.awaitingDeck == false) {

				cardOrder.clear();
				goalOrder.clear();
				playerOrder.clear();
				for (int idx = 0; idx < 69; idx++) {
					cardOrder.add(NetState.deckOrder[idx]);
				}
				for (int idx = 0; idx < 3; idx++) {
					goalOrder.add(NetState.goalOrder[idx]);

				}

				for (int idx = 0; idx < playerCount; idx++) {
					playerOrder.add(NetState.saboteurOrder.get(idx));
				}

				NetState.actionApplied = true;
				sendCardsPending = false;
				debugStatus = " get cards ";
			}
		}

		if (netSyncPending && NetState.hosting && NetState.stepComplete) {
			NetState.postAction(9, 1);
			netSyncPending = false;
		}

		if (NetState.actionWaiting) {
			this.syncNetwork();
			NetState.actionWaiting = false;

		}

		// Repeats on each tick while outAction is still 88 and the step is complete.
		if (NetState.hosting && NetState.outAction == 88) {
			if (NetState.stepComplete) {
				NetState.postAction(99, 0);
			}
		}

		// Clients take the round points the host published in revealReachedGoals.
		if (NetState.scoresSent && NetState.seatAssigned && NetState.awaitingScores == false) {
			for (i = 0; i < playerCount; i++) {
				players.get(i).roundPoints = NetState.roundScores.get(i);

			}
		}

		if (NetState.stepComplete) {
			if (NetState.outAction == 99 || NetState.inAction == 99) {
				if (NetState.hosting)
					NetState.phase = NetState.ROUND_UPDATE;
			}

			if (NetState.outAction == 79 && NetState.inAction == 79) {
				roundEndPending = true;

			}
		}

		if (NetState.inAction == 79 && NetState.outAction == 79) {
			NetState.actionApplied = true;
		}

		if (roundEndPending) {
			endTimer++;
			// The round is torn down six ticks after both sides have seen action 79.
			if (endTimer > 5) {
				endTimer = 0;
				roundEndPending = false;
				NetState.resetRound();
				if (this.roundIndex < 3) {
					initBoard();
					for (i = 0; i < this.playerCount; i++) {
						players.get(i).score = saveScores.get(i);
					}
					return;
				}
				game.setScreen(new SaboteurScene(game)); // finished three rounds
			}
		}
	}

	/**
	 * Uses the type numbers after dealCards, where 20 is the axe, 21 the lamp and 22 the trolley.
	 * Any other type changes nothing.
	 */
	void setBlockFlag(int idx) {
		if (pendingCardType == 20) {
			players.get(idx).axeBlocked = cardFlagValue;
		} else {
			if (pendingCardType == 21) {
				players.get(idx).lampBlocked = cardFlagValue;
			} else {
				if (pendingCardType == 22) {
					players.get(idx).trolleyBlocked = cardFlagValue;
				}
			}
		}
	}

	int absValue(int v) {
		int result;
		result = v;
		if (result < 0) {
			result *= -1;
		}
		return result;
	}

	/**
	 * Applies one action, either our own (isOwnAction) or one received. Codes 1-7 are touches from
	 * handleTouch, 9 passes the turn, 11-16 replay a computer move, and 99 deals. The host copies
	 * each received action into its outgoing slot so it is relayed onward, except 79.
	 */
	public void syncNetwork() {
		// Reads the action from the outgoing slot for our own actions and from the incoming slot
		// otherwise.
		int netAction;
		int netIdx;

		if (NetState.isOwnAction) {
			netAction = NetState.outAction;
			netIdx = NetState.outIndex;
		} else {
			netAction = NetState.inAction;
			netIdx = NetState.inIndex;
			if (netAction != 79) {
				if (NetState.hosting) {
					NetState.outAction = NetState.inAction;
					NetState.outIndex = NetState.inIndex;
				}
			}
		}

		// On clients, every action except the turn pass starts with clear placement flags, as the
		// host's computer turn does before each move.
		if (NetState.seatAssigned && netAction != 9) {
			cardPlaced = false;
			forcePlaced = false;
			goalReached = false;
		}

		if (netAction == 1) {
			peekGoal(netIdx);
		} else if (netAction == 2) {
			playCardOn(netIdx);
		} else if (netAction == 3) {
			cancelMove();
		} else if (netAction == 4) {
			repairSelf();
		} else if (netAction == 5) {
			selectHandCard(netIdx);
		} else if (netAction == 6) {
			blockPlayer(netIdx);
		} else if (netAction == 7) {
			repairPlayer(netIdx);
		} else if (netAction == 9) {
			nextPlayer();
		}

		// computer moves are replayed on the connected client
		if (NetState.seatAssigned) {

			if (netAction == 11) {
				tryPlayHand();
			}

			if (netAction == 12) {
				tryRepairSelf();
			}

			if (netAction == 13) {
				tryRepairOther();
			}

			if (netAction == 14) {
				tryBlockOther();
			}

			if (netAction == 15) {
				tryRockfall();
			}

			if (netAction == 16) {
				discardHeadCard();

			}
		}

		if (netAction == 99) {
			dealCards();
		}

		// A move that started an animation reports completion on arrival instead. The codes listed
		// report in their own methods or do not report here at all.
		if (moveActive == false && netAction != 9 && netAction != 16 && netAction != 88 && netAction != 99 && netAction != 79) {
			NetState.actionApplied = true;
		}

		if (NetState.isOwnAction == false) {
			NetState.localStep++;
		}

	}

	int indexOfMarker(int index) {
		int result = -1;
		for (int i = 0; i < this.currentMarkers.size(); i++) {
			if (this.currentMarkers.get(i).index == index) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Runs once per update before touches: banner timer, network, out-of-cards round end,
	 * animation steps, host computer turns and the peek timer.
	 */
	public void tick() {
		if (showBanner) {
			bannerTicks++;
			if (bannerTicks > 60) {
				bannerTicks = 0;
				showBanner = false;

			}
		}

		tickNetwork();

		if (this.endPending) { // no cards left: the saboteurs win
			roundEnded = true;
			Assets.roundCounter++;
			if (Assets.roundCounter % 2 == 0) {
				this.gameEndedFlag = true;
			}
			roundOver = true;
			endDialogOpen = true;
			this.roleName = "Saboteur";
			diggersWon = false;
			Assets.endGameSound.play();
			// Every saboteur scores 3, or 4 with 4 or 6 players.
			int scoreVal = 3;
			if (fourOrSixPlayers == true) {
				scoreVal = 4;
			}
			for (int i2 = 0; i2 < playerCount; i2++) {
				TeamSlot slot = players.get(i2);
				if (slot.saboteur) {
					slot.roundPoints = scoreVal;
				}
			}
			endPending = false;
		}
		if (endDialogOpen == false) {
			// Animation and computer turns pause while the end dialog is open.
			if (moveActive) {
				animFrames++;
				if (animFrames >= stepDelay) {
					moveCursorTowardsTarget();
					animFrames = stepDelay;
				}
			}

			if (NetState.hosting) {
				// Computer moves are chosen only on the host. Clients replay them from codes 11 to
				// 16 in syncNetwork.
				if (roleMode == "com" && NetState.stepComplete && netSyncPending == false) {
					comTimer++;
				}
				if (comTimer >= (stepDelay + 10) && NetState.stepComplete) {
					cardPlaced = false;
					forcePlaced = false;
					goalReached = false;
					actionTaken = false;
					TeamSlot teamSlot = players
							.get(currentPlayer);

					// First try to lift one of our own blocks. Then the order differs by side:
					// saboteurs place before a rockfall, and others try a rockfall first.
					// actionTaken stops the chain after the first success.
					tryRepairSelf();

					if (teamSlot.saboteur == false) {
						if (actionTaken == false) {
							tryRockfall();
						}
						if (actionTaken == false && teamSlot.blockCodes.size() == 0) {
							tryPlayHand();
						}
					} else {
						if (actionTaken == false && teamSlot.blockCodes.size() == 0) {
							tryPlayHand();
						}
						if (actionTaken == false && safeCells.size() > 2) {
							tryRockfall();
						}
					}

					if (actionTaken == false && safeCells.size() > 3) {
						tryBlockOther();
					}

					if (actionTaken == false) {
						tryRepairOther();
					}

					if (actionTaken == false) {
						discardHeadCard();
					}

					comTimer = 0;
				}
			}

			if (peeking) {
				peekTicks++;
				canDrag = false;
				if (peekTicks == 50) {
					// Only the acting device lifted it; back in its place, so every device keeps
					// the same list.
					if (currentPlayer == myPlayerIndex) {
						coveredGoals.add(Integer.valueOf(this.peekedGoal));
						Collections.sort(coveredGoals);
					}
					peekTicks = 0;
					canDrag = true;
					NetState.actionApplied = true;

					if (NetState.hosting) {
						netSyncPending = true;
					}
					peeking = false;
				}
			}
		}
	}

	/**
	 * Lays out the local hand left to right at x = i * 51 + 50 and y = 400, so slot 2 sits at 152.
	 * It must run after any change to the local hand.
	 */
	void refreshHand() {
		int i = 0;
		while (true) {
			if (i < players.get(myPlayerIndex).handCards.size()) {
				AnimFrame myCard = players
						.get(myPlayerIndex).handCards.get(i);

				myCard.setOffset(i * 51 + 50, 400);
				i++;
				continue;
			}
			break;
		}
	}

	/**
	 * Applies only on computer turns, and not to priority markers (sortKey 0). It fails when any
	 * laid card lies more than 3 columns right of the target. Example: a card in column 12 rules
	 * out column 8, since 12 - 8 = 4.
	 */
	boolean canReachCell(int index) {
		boolean result = true;

		int mIdx = this.indexOfMarker(index);
		if (roleMode != "player") {
			if ((mIdx < 0) || ((currentMarkers.get(mIdx).sortKey != 0))) {
				Tile currentCell = this.boardCells.get(index);
				Tile activeCell;
				for (int i = 0; i < placedIndices.size(); i++) {

					int activeIndex = placedIndices.get(i)
							.intValue();

					activeCell = this.boardCells.get(activeIndex);

					if (activeCell.column - currentCell.column > 3) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Draws for a computer player. Action cards go to actionCards and hostile path cards to
	 * deadEndCards. Other path cards go into pathCards in ascending type order: for types
	 * [1,4,6], a drawn 4 goes to index 1 and a drawn 7 is appended.
	 */
	void drawIntoHand() {
		TeamSlot teamSlot = players.get(currentPlayer);
		ArrayList<AnimFrame> pathCards = teamSlot.pathCards;

		if (this.drawPile.size() > 0) {
			AnimFrame myCard = this.drawPile.get(0);
			if (myCard.isAction) {
				teamSlot.actionCards.add(myCard);
			} else {
				if (myCard.locked == false) {
					// Inserts before the first card of equal or higher type. If none is found, the
					// check below appends the card.
					for (int i = 0; i < pathCards.size(); i++) {
						if (myCard.zOrder <= pathCards.get(i).zOrder) {
							pathCards.add(i, myCard);
							break;
						}
					}
					if (pathCards.size() > 0) {
						if (myCard.zOrder > pathCards
								.get(pathCards.size() - 1).zOrder) {
							pathCards.add(myCard);
						}

					} else {
						// An empty list just takes the card.
						pathCards.add(myCard);
					}
				} else {
					teamSlot.deadEndCards.add(myCard);
				}
			}
			this.drawPile.remove(0);
		}
	}

	/**
	 * Used by digger rockfalls. It fails when any laid card lies more than 2 columns right of the
	 * candidate, so only cells near the front are cleared. Example: front at column 10, candidate
	 * at column 7, fails.
	 */
	boolean isCloserCheck(int index) {
		boolean result = true;

		Tile currentCell = this.boardCells.get(index);
		int activeIndex;
		Tile activeCell;

		for (int i = 0; i < placedIndices.size(); i++) {
			activeIndex = placedIndices.get(i);

			activeCell = this.boardCells.get(activeIndex);

			if (activeCell.column - currentCell.column > 2) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Draws for a human hand, and does nothing on an empty pile.
	 */
	void drawCardFromDeck() {

		if (this.drawPile.size() > 0) {
			AnimFrame myCard = this.drawPile
					.get(0);

			players.get(currentPlayer).handCards.add(myCard);

			this.drawPile.remove(0);
		}
	}

	/**
	 * True when some neighbour that is not a dead end opens toward this cell, using the same side
	 * flags as the marker code.
	 */
	boolean hasOpenNeighbour(int index) {
		setNeighbours(index);

		return (leftTile.rightOpen && !leftTile.deadEnd)
				|| (upTile.bottomOpen && !upTile.deadEnd)
				|| (rightTile.leftOpen && !rightTile.deadEnd)
				|| (downTile.topOpen && !downTile.deadEnd);

	}

	// Walks the connected path from the start card and reveals any goal card it reaches.
	void revealReachedGoals() {
		walkIndex = 145;
		Tile cell;
		scanDone = false;
		goalReached = false;
		int step;
		int openSides;
		String stepDirection;

		queueCells.clear();
		pathDirs.clear();
		visited.clear();
		lastDirection = "";
		// A depth-first walk: the first open side (up, down, left, right) is followed, and other
		// open sides are queued together with their direction. It ends when the path stops and the
		// queue is empty.
		while (scanDone == false) {
			cell = this.boardCells.get(walkIndex);

			setNeighbours(walkIndex);

			// lastDirection stops the walk from stepping straight back where it came from.
			// Dead-end neighbours are never entered.
			if ((cell.topOpen) && (upTile.deadEnd == false) && (lastDirection != "down")) {
				step = -20;
				stepDirection = "up";
				openSides = 1;
			} else {
				openSides = 0;
				stepDirection = "";
				step = 0;
			}
			if ((cell.bottomOpen) && (downTile.deadEnd == false)) {
				if (lastDirection != "up") {
					openSides++;
					if (step == 0) {
						step = 20;
						stepDirection = "down";

					} else {
						queueCells.add(Integer.valueOf(walkIndex + 20));
						pathDirs.add("down");
					}
				}
			}
			if ((cell.leftOpen) && (leftTile.deadEnd == false)) {
				if (lastDirection != "right") {
					openSides++;
					if (step == 0) {
						step = -1;
						stepDirection = "left";

					} else {
						queueCells.add(Integer.valueOf(walkIndex - 1));
						pathDirs.add("left");
					}
				}
			}
			if ((cell.rightOpen) && (rightTile.deadEnd == false)) {
				if (lastDirection != "left") {
					openSides++;
					if (step == 0) {
						stepDirection = "right";
						step = 1;

					} else {
						queueCells.add(Integer.valueOf(walkIndex + 1));
						pathDirs.add("right");
					}
				}
			}

			visited.add(Integer.valueOf(walkIndex));

			// A step into a visited cell is dropped, so the walk takes the next queued branch
			// instead.
			if (visited.contains(walkIndex + step)) {
				openSides = 0;
			}
			if (openSides > 0) {
				walkIndex += step;
				lastDirection = stepDirection;
			} else {
				if (queueCells.size() > 0) {
					walkIndex = queueCells.get(0);
					queueCells.remove(0);
					lastDirection = pathDirs.get(0);
					pathDirs.remove(0);
				} else {
					scanDone = true;

				}
			}

			// Landing on a goal that is still covered reveals it. goalSlot maps 113, 153 and 193 to
			// 0, 1 and 2.
			if (!visited.contains(walkIndex)) {

				for (int i = 0; i < coveredGoals.size(); i++) {
					int goalCell = coveredGoals.get(i).intValue();
					int goalSlot;

					if (walkIndex == goalCell) {
						goalReached = true;
						this.boardCells.get(goalCell).placeable = true;
						goalSlot = (goalCell - 113) / 40;
						// Finding the type 100 goal ends the round. The finder scores 3 with
						// chance 2/3, otherwise 2. Every other inactive player gets that same
						// amount with chance 2/3, otherwise one less. The host publishes the
						// scores, and a client reads them back through NetState.roundScores.
						if (dealtGoals.get(goalSlot).zOrder == 100) {
							diggersWon = true;
							roundOver = true;
							int finder = currentPlayer;
							randomValue = random.nextInt(3);
							int scoreCount;
							if (randomValue > 0) {
								scoreCount = 3;
							} else {
								scoreCount = 2;
							}

							players.get(finder).roundPoints = scoreCount;

							for (int i2 = 0; i2 < playerCount; i2++) {

								TeamSlot aPlayer = players.get(i2);

								if ((aPlayer.saboteur == false)
										&& (i2 != finder)) {

									randomValue = random.nextInt(3);
									if (randomValue > 0) {
										aPlayer.roundPoints = scoreCount;
									} else {
										aPlayer.roundPoints = scoreCount - 1;
									}
								}
							}
							if (NetState.hosting) {

								for (int i3 = 0; i3 < playerCount; i3++) {
									NetState.roundScores.add(players.get(i3).roundPoints);
								}

								NetState.phase = NetState.ROUND_SCORES;
							}

						}

						// The inner call clears cardPlaced and may fail if the goal's openings
						// clash with its neighbours. Setting cardPlaced true afterwards keeps the
						// outer card counted as placed.
						tryPlaceCard(goalCell, dealtGoals.get(goalSlot));
						cardPlaced = true;

						if (firstQueued < 0) {
							firstQueued = goalCell;
						} else if (secondQueued < 0) {
							secondQueued = goalCell;
						} else if (thirdQueued < 0) {
							thirdQueued = goalCell;
						}
					}
				}
			}
		}
	}

	/**
	 * Tries the first five markers at most, in sorted order. For each one, every playable card is
	 * tried as dealt and then turned over: a digger uses pathCards, a saboteur deadEndCards.
	 * Non-priority markers also need a card that opens toward the goal. The first card placed
	 * flies from the player's panel to lastPlacedIndex and ends the method.
	 */
	void tryPlayHand() {
		int maxMarkers = 5;
		int markerLimit = 0;
		int markerSize = currentMarkers.size();
		cardPlaced = false;

		if (markerSize > 5) {
			markerLimit = maxMarkers;
		} else {
			markerLimit = markerSize;
		}

		TeamSlot teamSlot = players.get(currentPlayer);

		if (teamSlot.saboteur == false) {
			playableCards = teamSlot.pathCards;
		} else {
			playableCards = teamSlot.deadEndCards;
		}
		int targetIdx;

		for (int mIdx = 0; mIdx < markerLimit; mIdx++) {
			for (int i = 0; i < playableCards.size(); i++) {
				AnimFrame card = playableCards.get(i);
				targetIdx = currentMarkers.get(mIdx).index;

				if (currentMarkers.get(mIdx).sortKey == 0) {
					tryPlaceCard(targetIdx, card);
					if (cardPlaced == false) {
						// A failed turned-over attempt is turned back, so the card stays as dealt.
						card.toggle();
						tryPlaceCard(targetIdx, card);
						if (cardPlaced == false) {
							card.toggle();
						}
					}
				} else {
					if (opensTowardGoal(targetIdx, card)) {
						tryPlaceCard(targetIdx, card);
					}

					if (cardPlaced == false) {

						card.toggle();
						if (opensTowardGoal(targetIdx, card)) {
							tryPlaceCard(targetIdx, card);
						}

						if (cardPlaced == false) {
							card.toggle();
						}
					}

				}
				// On success the host posts 11, and clients replay this method on their identical
				// state.
				if (cardPlaced || forcePlaced) {
					if (NetState.hosting) {
						NetState.actionSent = true;
						NetState.postAction(11, 1);
					}

					movingCard = card.frame;

					curX = 595;
					curY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;

					moveToX = boardCells.get(lastPlacedIndex).x + mapOffsetX;
					moveToY = boardCells.get(lastPlacedIndex).y + mapOffsetY;

					saveOrigin();

					animFrames = 0;

					moveActive = true;

					playableCards.remove(i);
					actionTaken = true;
					placedIndices.add(Integer.valueOf(targetIdx));

					if (teamSlot.saboteur) {
						dangerCells.add(0, Integer.valueOf(targetIdx));
					} else {
						if (teamSlot.saboteur == false) {
							safeCells.add(Integer.valueOf(targetIdx));
						}
					}

					// likelySaboteurs collects players who placed as saboteurs and likelyDiggers
					// those who placed as diggers. A player leaves freeIndices on their first
					// placement and moves from likelyDiggers to likelySaboteurs at most once.
					if ((teamSlot.saboteur) && (likelySaboteurs.contains(currentPlayer) == false)) {
						likelySaboteurs.add(Integer.valueOf(currentPlayer));

						if (likelyDiggers.contains(currentPlayer)) {
							likelyDiggers.remove(Integer.valueOf(currentPlayer));
						} else {
							if (freeIndices.contains(currentPlayer)) {
								freeIndices.remove(Integer.valueOf(currentPlayer));
							}
						}
					} else {
						if ((teamSlot.saboteur == false) && (freeIndices.contains(currentPlayer))) {
							likelyDiggers.add(Integer.valueOf(currentPlayer));
							freeIndices.remove(Integer.valueOf(currentPlayer));
						}
					}

					break;
				}
			}

			if (cardPlaced || forcePlaced) {
				return;
			}
		}

	}

	/**
	 * Looks for the first held block, in blockCodes order, that has a matching repair card, and
	 * sends that card flying to the player's own status icons at x 675.
	 */
	void tryRepairSelf() {

		TeamSlot teamSlot = players.get(currentPlayer);
		boolean found = false;
		if (teamSlot.blockCodes.size() > 0) {

			for (int hIdx = 0; hIdx < teamSlot.blockCodes.size(); hIdx++) {
				for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
					AnimFrame card = teamSlot.actionCards.get(rIdx);
					if (card.locked == false) {
						if (card.zOrder == teamSlot.blockCodes.get(hIdx).intValue()) {
							if (NetState.hosting) {
								NetState.actionSent = true;
								NetState.postAction(12, 1);
							}

							Assets.healSound.play();
							movingToPlayer = true;
							cardFlagValue = false;
							pendingCardType = card.zOrder;

							curX = 595;
							curY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
							animFrames = 0;
							startMove(teamSlot.actionCards.get(rIdx).frame, currentPlayer, 675, wrapIndexBackward(currentPlayer).intValue() * 75 + 30);

							teamSlot.blockCodes.remove(Integer.valueOf(card.zOrder));
							actionTaken = true;
							teamSlot.actionCards.remove(rIdx);
							found = true;
							break;
						}

					}

				}
				if (found) {
					return;

				}
			}
		}
	}

	/**
	 * Repairs the target's first block that one of this player's repair cards matches, using the
	 * first matching card.
	 */
	void tryRepairOther() {
		boolean found = false;
		int foundIdx = -1;
		TeamSlot teamSlot = players.get(currentPlayer);
		AnimFrame card;
		// One target for every card, so the client, which takes the host's target because
		// pickRandomNonEmptyTarget drew from this device's own Random, picks the same card.
		pickRandomNonEmptyTarget();
		if (NetState.seatAssigned) {
			targetPlayer = NetState.inIndex;
		}
		for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
			card = teamSlot.actionCards.get(rIdx);
			if (card.locked == false) {
				if (targetPlayer >= 0) {
					if (players.get(targetPlayer).blockCodes.contains(card.zOrder)) {
						if (NetState.hosting) {
							NetState.actionSent = true;
							NetState.postAction(13, targetPlayer);
						}

						Assets.healSound.play();

						movingToPlayer = true;
						cardFlagValue = false;
						pendingCardType = card.zOrder;

						curX = 595;
						curY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
						animFrames = 0;

						if (targetPlayer == myPlayerIndex) {
							startMove(teamSlot.actionCards.get(rIdx).frame, targetPlayer, 400, 400);
						} else {
							startMove(teamSlot.actionCards.get(rIdx).frame, targetPlayer, 675, wrapIndexBackward(targetPlayer).intValue() * 75 + 30);

						}

						players.get(targetPlayer).blockCodes.remove(Integer.valueOf(card.zOrder));
						found = true;
						foundIdx = rIdx;
						break;
					}
				}

			}

		}
		if (found) {
			teamSlot.actionCards.remove(foundIdx);
			actionTaken = true;
		}

	}

	/**
	 * Blocks the target with the first hostile card whose type the target does not already hold.
	 */
	void tryBlockOther() {
		boolean found = false;
		int foundIdx = -1;
		AnimFrame card;
		TeamSlot teamSlot = players.get(currentPlayer);
		// As above: one target, and on a client the host's pick replaces the local random one.
		pickRandomTarget();
		if (NetState.seatAssigned) {
			targetPlayer = NetState.inIndex;

		}

		for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
			card = teamSlot.actionCards.get(rIdx);

			if (card.locked) {
				if (targetPlayer >= 0) {
					if (players.get(targetPlayer).blockCodes.contains(card.zOrder) == false) {
						if (NetState.hosting) {
							NetState.actionSent = true;
							NetState.postAction(14, targetPlayer);
						}

						Assets.blockSound.play();
						movingToPlayer = true;
						cardFlagValue = true;
						pendingCardType = card.zOrder;

						curX = 595;
						curY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
						animFrames = 0;

						if (targetPlayer == myPlayerIndex) {
							startMove(teamSlot.actionCards.get(rIdx).frame, targetPlayer, 400, 400);
						} else {
							startMove(teamSlot.actionCards.get(rIdx).frame, targetPlayer, 595, wrapIndexBackward(targetPlayer).intValue() * 75 + 30);

						}

						players.get(targetPlayer).blockCodes.add(Integer.valueOf(card.zOrder));

						found = true;
						foundIdx = rIdx;
						break;

					}
				}
			}

		}
		if (found) {
			teamSlot.actionCards.remove(foundIdx);
			actionTaken = true;
		}

	}

	/**
	 * Saboteurs empty a random cell among safeCells once more than 3 exist, and a priority
	 * marker is added for it. Diggers empty the first dangerCells cell within reach.
	 */
	void tryRockfall() {
		int rockfallSlot = -1;
		int targetIdx = -1;
		boolean found = false;

		TeamSlot teamSlot = players.get(currentPlayer);
		// Only the first type-24 card is used.
		for (int i = 0; i < teamSlot.actionCards.size(); i++) {
			if (teamSlot.actionCards.get(i).zOrder == 24) {
				rockfallSlot = i;
				found = true;
				break;
			}
		}

		if (found) {
			if (teamSlot.saboteur) {
				if (safeCells.size() > 3) {
					randomValue = random.nextInt(safeCells.size());
					if (NetState.hosting) {
						// Clients use the host's index instead of their own draw, so both empty
						// the same cell.
						NetState.outIndex = randomValue;
					}
					if (NetState.seatAssigned) {
						randomValue = NetState.inIndex;
					}
					targetIdx = safeCells.get(randomValue);
					safeCells.remove(randomValue);
					placedIndices.remove(Integer.valueOf(targetIdx));
					currentMarkers.add(0, new Placement(this, targetIdx));
					currentMarkers.get(0).sortKey = 0;
				}
			} else {
				boolean cellFound = false;
				int rIdx = 0;
				if (dangerCells.size() > 0) {
					for (int i = 0; i < dangerCells.size(); i++) {
						if (isCloserCheck(dangerCells.get(i).intValue())) {
							targetIdx = dangerCells.get(i);
							rIdx = i;
							cellFound = true;
							break;
						}

					}
					if (cellFound) {
						dangerCells.remove(rIdx);
						placedIndices.remove(Integer.valueOf(targetIdx));
						currentMarkers.add(new Placement(this, targetIdx));
						Collections.sort(currentMarkers, new SortByKeyComparator(this));
					}
				}
			}

			if (targetIdx >= 0) {
				if (NetState.hosting) {
					NetState.actionSent = true;
					NetState.postAction(15, NetState.outIndex);
				}

				Tile activeCell = boardCells.get(targetIdx);
				curX = 595;
				curY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;

				animFrames = 0;

				movingCard = teamSlot.actionCards.get(rockfallSlot).frame;
				carrying = true;
				moveToX = activeCell.x + mapOffsetX;
				moveToY = activeCell.y + mapOffsetY;
				saveOrigin();

				pendingCardType = 24;
				moveActive = true;
				canDrag = false;
				movingToPlayer = false;
				rockfallCell = targetIdx;
				actionTaken = true;
				teamSlot.actionCards.remove(rockfallSlot);
			}
		}

	}

	/**
	 * Saboteurs throw away their open path cards first, and others their dead-end path cards
	 * first. The turn pass then goes out through netSyncPending.
	 */
	void discardHeadCard() {
		// Posted as 16 before the discard, so clients replay the same choice on their own lists.
		TeamSlot teamSlot = players.get(currentPlayer);
		if (NetState.hosting) {
			NetState.actionSent = true;
			NetState.postAction(16, 1);
		}

		if (teamSlot.saboteur == false) {
			if (teamSlot.deadEndCards.size() > 0) {
				teamSlot.deadEndCards.remove(0);

			} else {
				if (teamSlot.actionCards.size() > 0) {
					teamSlot.actionCards.remove(0);

				} else {
					if (teamSlot.pathCards.size() > 0) {
						teamSlot.pathCards.remove(0);

					}
				}
			}
		} else {
			if (teamSlot.pathCards.size() > 0) {
				teamSlot.pathCards.remove(0);

			} else {
				if (teamSlot.actionCards.size() > 0) {
					teamSlot.actionCards.remove(0);

				} else {
					if (teamSlot.deadEndCards.size() > 0) {
						teamSlot.deadEndCards.remove(0);

					}
				}
			}
		}
		// Draws a replacement. drawIntoHand itself does nothing once drawPile is empty.
		if (deckCards.size() > 0) {
			drawIntoHand();
		}

		NetState.actionApplied = true;
		Assets.discardSound.play();

		if (NetState.hosting) {
			netSyncPending = true;
		}

	}

	/**
	 * selectedCardSlot must still index the card just used in the current player's handCards.
	 */
	void endTurn() {
		// Removes the used card, clears the selection to cardBack, draws a replacement and lays
		// the hand out again.
		players.get(currentPlayer).handCards.remove(selectedCardSlot);
		selectedCard = new AnimFrame();
		selectedCard.frame = cardBack;
		selectedCardSlot = -1;
		drawCardFromDeck();
		refreshHand();
		selectedHandIndex = -1;
	}

	/**
	 * Passes the turn round-robin, from the last seat back to 0, and picks roleMode from the new
	 * seat. If that seat has no cards, endPending makes the next tick end the round as a saboteur
	 * win.
	 */
	void nextPlayer() {
		currentPlayer++;
		if (currentPlayer > playerCount - 1) {
			currentPlayer = 0;
		}

		if (players.get(currentPlayer).isHuman) {
			roleMode = "player";
		} else {
			roleMode = "com";
		}

		TeamSlot teamSlot = players.get(currentPlayer);

		int cardCount = 0;
		if (roleMode == "player") {
			cardCount = teamSlot.handCards.size();
		} else {
			cardCount = teamSlot.pathCards.size() + teamSlot.deadEndCards.size();
			cardCount = teamSlot.actionCards.size() + cardCount;
		}
		if (cardCount == 0) {
			endPending = true;
		}

		NetState.actionApplied = true;
	}

}
