package pack.androidsabotur3;

import android.graphics.Paint;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One round of the game on a 20 by 15 grid of cells, where index = row * 20 + column. Touches are
 * not applied where they happen. They go out through NetState as an action code plus an index, and
 * syncNetwork applies them on every device. Every device must therefore run the same steps on the
 * same lists in the same order.
 */
public class SaboteurScene extends Screen {
	int touchX;
	int touchY;
	int mapOffsetX;
	int mapOffsetY;
	int offsetBaseX;
	int offsetBaseY;
	int limitCol;
	int limitRow;
	int deltaX;
	int deltaY;
	int iconX;
	int iconY;
	int moveFromX;
	int moveFromY;
	int moveToX;
	int moveToY;
	int moveStep;
	int maxWidth;
	int bannerY;
	int lastPlacedIndex;
	int comTimer;
	int pauseTimer;
	int animFrames;
	int currentPlayer;
	int pendingIndex;
	int firstQueued;
	boolean cardFlagValue;
	boolean movingToBoard;
	boolean roundOver;
	boolean roleDialogOpen;
	boolean endPending;
	boolean netSyncPending;
	boolean canDrag;
	boolean touchedCard;
	boolean roleSelectMode;
	boolean waitingForOthers;
	boolean fourOrSixPlayers;
	boolean sidebarSelected;
	boolean roundEndPending;
	boolean sendingCards;
	boolean cardsReady;
	TouchButton redButton;
	TouchButton bottomButton;
	TouchButton topButton;
	TouchButton goldButton;
	ArrayList topScorers;
	boolean roleTextVisible;
	int roleTextTimer;
	int endTimer;
	int startTimer;
	boolean sendCardsPending;
	int secondQueued;
	int thirdQueued;
	int pendingAction;
	int pendingCardIndex;
	int discardIndex;
	int pendingCardType;
	int selectedHandIndex;
	int highlightX;
	int highlightY;
	int myPlayerIndex;
	boolean selectedTarget;
	boolean spareFlag;
	boolean scanDone;
	boolean roleRevealed;
	boolean delayedRemove;
	boolean useLimits;
	boolean forcePlaced;
	boolean actionTaken;
	boolean goalReached;
	boolean moveActive;
	boolean hasDrawn;
	boolean swapFlag;
	boolean extraFlag;
	boolean idleFlag;
	boolean carrying;
	int frameCounter;
	ArrayList savePaths;
	ArrayList blockedCells;
	ArrayList spareList;
	ArrayList teamOneIndices;
	ArrayList teamTwoIndices;
	ArrayList freeIndices;
	ArrayList activeCells;
	ArrayList reservedCells;
	ArrayList candidates;
	ArrayList spareFrameList;
	ArrayList placedIndices;
	ArrayList spareIndices;
	ArrayList cardOrder;
	ArrayList moveList;
	ArrayList roleIndices;
	ArrayList openPaths;
	ArrayList handSlots;
	ArrayList playerMoves;
	ArrayList players;
	boolean firstRound;
	Bounds mapRect;
	Bounds sideRect;
	Bounds computerRect;
	Bounds actionRect;
	Bounds discardRect;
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
	ArrayList boardCells;
	ArrayList deckCards;
	ArrayList roleCards;
	ArrayList dealtRoles;
	ArrayList tempCards;
	ArrayList drawPile;
	ArrayList extraCards;
	ArrayList currentMarkers;
	ArrayList findPaths;
	boolean roundEnded;
	boolean gameEndedFlag;
	boolean isSaboteur;
	int playerCount;
	boolean isHost;
	String statusText;
	String roleMode;
	String sidebarText;
	String roleLabel;
	String roleName;
	String sideName;
	String extraText;
	Image movingCard;
	Image cardBack;
	int randomValue;
	Quality difficulty;
	int stepDelay;
	int walkIndex;
	int selectedCardSlot;
	int pendingRemoveIndex;
	int lastPicked;
	int pointerX;
	int pointerY;
	Random random = new Random();
	int spareValue = 2;
	String debugStatus = "Nil";
	int roundIndex;
	ArrayList saveScores;
	Paint textPaintWhite;
	Paint paintBlackBold;
	Paint paintWhite2;
	Paint paintBlack2;
	Paint smallWhitePaint;
	Paint largePaint;
	Paint cardCountPaint;
	Paint namePaint;
	Paint bonusPaint;

	public SaboteurScene(Game dloop) {
		super(dloop);
		Graphics g = dloop.getGraphics();
		// -16777216 is 0xFF000000, opaque black; -1 is white and -256 is yellow.
		g.clearScreen(-16777216);

		roundIndex = 0;
		saveScores = new ArrayList();
		initBoard();

		textPaintWhite = g.newPaint(20, -1);
		paintBlackBold = g.newPaint(20, -16777216);
		paintWhite2 = g.newPaint(20, -1);
		paintBlack2 = g.newPaint(15, -16777216);
		smallWhitePaint = g.newPaint(20, -1);
		largePaint = g.newPaint(26, -16777216);
		cardCountPaint = g.newPaint(14, -1);
		namePaint = g.newPaint(16, -256);
		bonusPaint = g.newPaint(16, -1);
	}

	/**
	 * Leaves pendingIndex at -1 when no other player is on the chosen list. The host also
	 * publishes the pick for clients.
	 */
	void pickRandomTarget() {
		int playerId;
		pendingIndex = -1;

		if (((TeamSlot) players.get(currentPlayer)).saboteur) {
			copyList(teamOneIndices, candidates);
		} else {
			copyList(teamTwoIndices, candidates);
		}
		candidates.remove(Integer.valueOf(currentPlayer));

		if (candidates.size() > 0) {
			randomValue = random.nextInt(candidates.size());
			playerId = (Integer) candidates.get(randomValue);
			pendingIndex = playerId;
			if (NetState.hosting) {
				NetState.outIndex = pendingIndex;
			}
		}
	}

	/**
	 * Like pickRandomTarget with the lists swapped, keeping only players who carry at least one
	 * status entry.
	 */
	void pickRandomNonEmptyTarget() {
		int i;
		int candidateId;
		pendingIndex = -1;
		if (((TeamSlot) players.get(currentPlayer)).saboteur) {
			copyList(teamTwoIndices, candidates);
		} else {
			copyList(teamOneIndices, candidates);
		}
		candidates.remove(Integer.valueOf(currentPlayer));
		if (candidates.size() > 0) {
			int i2 = candidates.size() - 1;
			while (i2 >= 0) {
				candidateId = (Integer) candidates.get(i2);
				// Walks backwards so that removing by position leaves the unchecked entries in
				// place.
				if (((TeamSlot) players.get(candidateId)).blockCodes.size() == 0) {
					candidates.remove(i2);
				}
				i2--;
			}
			if (candidates.size() > 0) {
				randomValue = random.nextInt(candidates.size());
				i = (Integer) candidates.get(randomValue);
				pendingIndex = i;
				if (NetState.hosting) {
					NetState.outIndex = pendingIndex;
				}
			}
		}
	}

	void saveOrigin() {
		moveFromX = iconX;
		moveFromY = iconY;
	}

	/**
	 * One animation step. Each axis moves by distance / moveStep, at least 2 px in x and 1 px in
	 * y. For example, with moveStep 15 a distance of 300 moves 20 px per step. The direction comes
	 * from the saved origin, not the current position, and the clamps below stop any overshoot at
	 * the target.
	 */
	void moveCursorTowardsTarget() {
		int dx = absValue(iconX - moveToX);
		int dy = absValue(iconY - moveToY);
		if (dx < (moveStep * 2)) {
			dx = moveStep * 2;
		}
		if (dy < moveStep) {
			dy = moveStep;
		}
		if (moveFromX > moveToX) {
			iconX -= dx / moveStep;
		} else {
			iconX += dx / moveStep;
		}
		if (moveFromY > moveToY) {
			iconY -= dy / moveStep;
		} else {
			iconY += dy / moveStep;
		}
		if (moveFromX > moveToX) {
			if (iconX < moveToX) {
				iconX = moveToX;
			}
		} else if (iconX > moveToX) {
			iconX = moveToX;
		}
		if (moveFromY > moveToY) {
			if (iconY < moveToY) {
				iconY = moveToY;
			}
		} else if (iconY > moveToY) {
			iconY = moveToY;
		}
		// On arrival the pending effect is applied. carrying == false means a path card, so its
		// image lands on the board. A type 24 card empties a cell, type 23 lifts a goal cover, and
		// any other type sets a status flag on pendingAction.
		if (iconX == moveToX && iconY == moveToY) {
			if (roundOver) {
				roundEnded = true;
				Assets.roundCounter++;
				// gameEndedFlag is set on every second finished round, counted across scenes
				// through Assets.selectedIndex.
				if (Assets.roundCounter % 2 == 0) {
					this.gameEndedFlag = true;
				}
				roleDialogOpen = true;
				Assets.endGameSound.play();
			}
			if (!carrying) {
				((Tile) boardCells.get(lastPlacedIndex)).frame = movingCard;
				if (goalReached) {
					// Goals uncovered during this move are dropped from blockedCells only now, so
					// their covers stay drawn until the card lands. Zero is never a goal index, so
					// the > 0 tests only skip the -1 slots.
					if (this.thirdQueued > 0) {
						removeBlock(this.thirdQueued);
						this.thirdQueued = -1;
					}
					if (this.secondQueued > 0) {
						removeBlock(this.secondQueued);
						this.secondQueued = -1;
					}
					removeBlock(this.firstQueued);
					this.firstQueued = -1;
				}
			} else if (pendingCardType == 24) {
				revealCell(pendingCardIndex);
				Assets.rockfallSound.play();
			} else {
				// Only the acting device uncovers the goal, so only its player sees it. tick puts
				// the cover back after 50 frames.
				if (pendingCardType == 23) {
					if (currentPlayer == myPlayerIndex) {
						blockedCells.remove(Integer.valueOf(pendingRemoveIndex));
					}
					delayedRemove = true;
				} else {
					setRoleFlag(pendingAction);
				}
			}
			movingCard = cardBack;
			canDrag = true;
			moveActive = false;
			// roleMode is compared by reference, so it must only ever hold these literal strings.
			// A computer turn draws into its sorted lists; a human turn removes the played hand
			// card and draws.
			if (this.roleMode == "com") {
				moveHeadCard();
			} else {
				endTurn();
			}
			// While delayedRemove is set, the send waits for tick to restore the cover.
			if (!delayedRemove) {
				NetState.actionApplied = true;
				if (NetState.hosting) {
					netSyncPending = true;
				}
			}
		}
	}

	/**
	 * Maps a row slot (0 = first player after us) to a player index. For example, with 5 players
	 * and myPlayerIndex 3, slot 2 gives 6 - 5 = 1. It is valid only for slots below playerCount -
	 * 1.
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

		List touchEvents = game.getInput().getTouchEvents();

		int size = touchEvents.size();
		for (int i = 0; i < size; i++) {
			final TouchEvent touchEvent = (TouchEvent) touchEvents.get(i);

			// Type 1 goes to handleTouchUp and type 2 to handleTouchMove. A press records the
			// pointer and offset that dragging works from. Only the player whose turn it is can
			// send moves, and only once the peer is ready.
			if (touchEvent.type == 0) {
				if (roleDialogOpen && !roleSelectMode) {
					redButton.onPress(touchEvent);
				}
				if (roleSelectMode) {
					if (!waitingForOthers) {
						topButton.onPress(touchEvent);
						bottomButton.onPress(touchEvent);
					}
				}
				pointerX = touchEvent.x;
				pointerY = touchEvent.y;
				offsetBaseX = this.mapOffsetX;
				offsetBaseY = this.mapOffsetY;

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

	void placeCard(int index, final AnimFrame myCard) {
		Tile cell = ((Tile) this.boardCells.get(index));

		cell.copyFrom(myCard);
		cell.placeable = false; // remove marker
		removeMarker(currentMarkers, index);
		setNeighbours(index);

		if (myCard.zOrder < 7) {
			activeCells.add(Integer.valueOf(index));
		} else {
			reservedCells.add(Integer.valueOf(index));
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

	void startMove(final Image animation, final int pendingCardIdx, final int targetX,
			final int targetY) {

		this.pendingAction = pendingCardIdx;
		carrying = true;
		movingCard = animation;
		moveToX = targetX;
		moveToY = targetY;
		saveOrigin();
		canDrag = false;
		moveActive = true;
	}

	/**
	 * Hit tests become action codes that syncNetwork dispatches: 2 for a board cell, 1 for a goal
	 * cell, 3 for the deck icon, 4 for our own status icons, 5 for a hand card, 6 for another
	 * player's row and 7 for the icon area under it.
	 */
	public void handleTouch(TouchEvent touchEvent) {
		Tile cell;
		for (int cellIndex = 0; cellIndex < this.boardCells.size(); cellIndex++) {
			cell = (Tile) this.boardCells.get(cellIndex);
			// Cells outside the visible map frame are ignored, since the side panels cover them.
			if (hitsRectObject(touchEvent, this.mapRect)
					&& hitsRect(touchEvent, cell.x + mapOffsetX, cell.y + mapOffsetY)) {
				NetState.postAction(2, cellIndex);
			}
		}

		// goal cards
		for (int cellIndex = 113; cellIndex <= 193; cellIndex += 40) {
			cell = (Tile) this.boardCells.get(cellIndex);
			if (hitsRect(touchEvent, cell.x + mapOffsetX,
					cell.y + mapOffsetY)) {
				NetState.postAction(1, cellIndex);
			}
		}

		if (hitsRectObject(touchEvent, computerRect)) {
			NetState.postAction(3, 1);
		}

		if (hitsRectObject(touchEvent, actionRect)) {
			NetState.postAction(4, 1);
		}

		ArrayList myCards = new ArrayList();
		myCards = ((TeamSlot) players.get(currentPlayer)).handCards;

		for (int cardIndex = 0; cardIndex < myCards.size(); cardIndex++) {
			AnimFrame card = (AnimFrame) myCards.get(cardIndex);

			if (hitsRect(touchEvent, card.offsetX, card.offsetY)) {
				NetState.postAction(5, cardIndex);
			}
		}
		Point2 handPoint;
		for (int slotIndex = 0; slotIndex < handSlots.size(); slotIndex++) {
			handPoint = (Point2) handSlots.get(slotIndex);

			// discardRect is moved under each row in turn before testing it.
			discardRect.set(655, (slotIndex * 75) + 55, 75, 33);
			if (hitsRect(touchEvent, handPoint.x, handPoint.y)) {
				NetState.postAction(6,
						wrapIndexForward(slotIndex).intValue());
			} else {
				if (hitsRectObject(touchEvent, discardRect)) {
					NetState.postAction(7,
							wrapIndexForward(slotIndex).intValue());
				}
			}
		}
	}

	/**
	 * Removes only the first match; containsMarker keeps each cell listed at most once.
	 */
	void removeMarker(ArrayList blocks, int b) {
		Placement markers;
		for (int i = 0; i < blocks.size(); i++) {
			markers = (Placement) blocks.get(i);
			if (markers.index == b) {
				blocks.remove(i);
				break;
			}
		}
	}

	/**
	 * dst is cleared first, so it ends as an exact copy.
	 */
	void copyList(ArrayList src, ArrayList dst) {
		dst.clear();
		for (Integer val : (ArrayList<Integer>) src) {

			int nextId = val.intValue();
			dst.add(Integer.valueOf(nextId));

		}
	}

	/**
	 * Cells and cards are 50 x 66 px. The bounds are exclusive, so a touch exactly on an edge
	 * misses.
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
	 * Computer players only. The card is refused if a placed card further right in the same row
	 * has no empty cell above or below. If one of those is empty, the card must open toward that
	 * same side.
	 */
	boolean canPlaceAt(Tile cell, AnimFrame aRoleCard) {
		Tile compareCell;

		if (this.roleMode == "com") {
			for (int placedIndex = 0; placedIndex < placedIndices.size(); placedIndex++) {

				int placedCellIndex = (Integer) placedIndices.get(placedIndex);
				compareCell = ((Tile) this.boardCells.get(placedCellIndex));
				if (compareCell.row == cell.row && compareCell.column > cell.column) {
					boolean aboveEmpty = tileAt(placedCellIndex - 20).empty;
					boolean belowEmpty = tileAt(placedCellIndex + 20).empty;
					if (!aboveEmpty && !belowEmpty) {
						return false;
					}
					if (!aboveEmpty || !aRoleCard.topOpen) {
						if (!belowEmpty || !aRoleCard.leftOpen) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Inverse of wrapIndexForward: player 1 with myPlayerIndex 3 of 5 gives -3 + 5 = 2, the row
	 * used for drawing.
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
		Image markerImage;
		int playerIdx;
		int handIdx;
		TeamSlot player;
		int cardsRemaining;
		TeamSlot teamSlot;

		for (Tile cell : (ArrayList<Tile>) boardCells) {
			g.drawImage(cell.frame, cell.x + mapOffsetX, cell.y + mapOffsetY);
		}

		for (int i = 0; i < blockedCells.size(); i++) {
			int blockedIndex = (Integer) blockedCells.get(i);
			markerImage = Assets.goldPath;
			g.drawImage(markerImage,
					this.mapOffsetX + ((Tile) this.boardCells.get(blockedIndex)).x,
					((Tile) this.boardCells.get(blockedIndex)).y + this.mapOffsetY);
		}

		for (Placement marker : (ArrayList<Placement>) currentMarkers) {
			Tile cell = ((Tile) this.boardCells.get(marker.index));
			g.drawImage(Assets.canBeFilled, cell.x + this.mapOffsetX,
					cell.y + this.mapOffsetY);
		}

		// These black bands mask board cells outside the 550 x 380 map frame at 10,10.
		g.fillRect(0, 0, 800, 10, -16777216);
		g.fillRect(0, 390, 800, 90, -16777216);
		g.fillRect(0, 0, 10, 480, -16777216);
		g.fillRect(560, 0, 200, 480, -16777216);
		g.drawRect(10, 10, 550, 380, -256);

		if (((TeamSlot) players.get(myPlayerIndex)).handCards.size() > 0) {
			for (AnimFrame hand : (ArrayList<AnimFrame>) ((TeamSlot) players.get(myPlayerIndex)).handCards) {
				g.drawImage(hand.frame, hand.offsetX, hand.offsetY);
			}
		}

		for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {
			if (playerIdx == myPlayerIndex) {
				continue;
			}

			teamSlot = (TeamSlot) players.get(playerIdx);
			// Humans are counted by hand size; computers hold their cards in three lists.
			if (teamSlot.isHuman) {
				cardsRemaining = teamSlot.handCards.size();
			} else {
				cardsRemaining = teamSlot.pathCards.size()
						+ teamSlot.deadEndCards.size()
						+ teamSlot.actionCards.size();
			}
			handIdx = wrapIndexBackward(playerIdx);

			g.drawString(cardsRemaining + "", 575, (handIdx * 75) + 75, textPaintWhite);

			g.drawImage(Assets.bgCard, 595, (handIdx * 75) + 30);

			g.drawImage(Assets.diamond, 655, (handIdx * 75) + 30);

			g.drawNumber(teamSlot.score, 685, (handIdx * 75) + 45, namePaint);

			if (roundOver) {
				if (((TeamSlot) players.get(playerIdx)).saboteur) {
					g.drawImage(Assets.saboteurIcon, 595, (handIdx * 75) + 30);
				} else {
					g.drawImage(Assets.diggerIcon, 595, (handIdx * 75) + 30);
				}
			}
		}

		g.drawImage(Assets.diamond, 485, 415);
		g.drawNumber(((TeamSlot) players.get(myPlayerIndex)).score, 515, 430,
				namePaint);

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

				handIdx = wrapIndexBackward(playerIdx);
				if ((((TeamSlot) players.get(playerIdx)).axeBlocked)) {
					g.drawImage(Assets.noAxeSmall, 655, (handIdx * 75) + 55);
				}
				if ((((TeamSlot) players.get(playerIdx)).trolleyBlocked)) {
					g.drawImage(Assets.noTrolleySmall, 681, (handIdx * 75) + 55);
				}
				if ((((TeamSlot) players.get(playerIdx)).lampBlocked)) {
					g.drawImage(Assets.noLampSmall, 707, (handIdx * 75) + 55);
				}

				g.drawString(((TeamSlot) players.get(playerIdx)).label, 705,
						(handIdx * 75) + 45, cardCountPaint);

			}
		}

		if ((myPlayerIndex >= 0)) {
			if (((TeamSlot) players.get(myPlayerIndex)).axeBlocked) {
				g.drawImage(Assets.noAxeSmall, 380, 400);
			}
			if ((((TeamSlot) players.get(myPlayerIndex)).trolleyBlocked)) {
				g.drawImage(Assets.noTrolleySmall, 406, 400);
			}
			if (((TeamSlot) players.get(myPlayerIndex)).lampBlocked) {
				g.drawImage(Assets.noLampSmall, 432, 400);
			}
		}
		if (moveActive) {

			g.drawImage(movingCard, iconX, iconY);
			// A ghost of the card stays at its start until animFrames reaches 20. Human moves
			// start at 20, so they show no ghost.
			if (animFrames < 20) {
				g.drawImage(movingCard, this.moveFromX, this.moveFromY);
			}
		}

		// A highlight at 1000,1000 is off the 800 x 480 screen, which hides it.
		g.drawRect(highlightX, highlightY, 50, 66, -256);

		g.drawString("Your Role:", 550, 430, textPaintWhite);
		g.drawString(roleLabel, 550, 460, textPaintWhite);

		if (roleTextVisible) {
			for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {

				if ((playerIdx != myPlayerIndex)) {
					player = (TeamSlot) players.get(playerIdx);
					handIdx = wrapIndexBackward(playerIdx);

					if ((player.roundPoints > 0)) {
						g.drawString("+ " + player.roundPoints, 672, (handIdx * 75) + 25,
								bonusPaint);
					}
				}
			}
			if ((((TeamSlot) players.get(myPlayerIndex)).roundPoints > 0)) {
				g.drawString("+ " + ((TeamSlot) players.get(myPlayerIndex)).roundPoints,
						503, 412, bonusPaint);
			}
		}

		if ((roleDialogOpen)) {
			if (isSaboteur) {
				g.drawImage(Assets.digWin, 150, 100);
			} else {
				g.drawImage(Assets.sabotWin, 150, 100);
			}
			if (roleSelectMode == false) {
				redButton.draw(g);
			}
			for (playerIdx = 0; playerIdx < playerCount; playerIdx++) {
				player = (TeamSlot) players.get(playerIdx);
				if ((roundIndex == 3) && roleSelectMode) {
					g.drawImage(Assets.diamond, 315, (playerIdx * 30) + 158);

					g.drawString("= " + player.score, 345, (playerIdx * 30) + 175,
							paintBlackBold);

					computeTopScorers();

					if ((topScorers.contains(playerIdx))) {
						g.drawImage(Assets.crown, 151,
								((playerIdx) * 30) + 155);
					}
				} else {
					if (((isSaboteur) && (!player.saboteur))
							|| (!isSaboteur && player.saboteur)) {

						g.drawString("+ " + player.roundPoints, 345, (playerIdx * 30)
								+ 175, paintBlackBold);

						g.drawImage(Assets.diamond, 315, (playerIdx * 30) + 158);

					}
				}
				g.drawString(((TeamSlot) players.get(playerIdx)).label, 190,
						(playerIdx * 30) + 175, paintBlackBold);

			}
		}

		if ((roleSelectMode)) {
			if (waitingForOthers == false) {
				bottomButton.draw(g);
				topButton.draw(g);
			}
		}

		if (waitingForOthers) {
			g.drawString("Waiting for", 400, 300, largePaint);
			g.drawString("others ...", 400, 340, largePaint);
		}
	}

	void tryPlaceCard(int index, final AnimFrame myCard) {
		this.selectedTarget = false;
		Tile cell = (Tile) this.boardCells.get(index);

		this.setNeighbours(index);

		// Every occupied neighbour must have a matching edge, and at least one edge must actually
		// join. Covered goal cells count as empty but keep their openings, so a card next to one
		// can join it.
		if (cell.placeable && (upTile.empty || upTile.bottomOpen == myCard.topOpen)
				&& (downTile.empty || downTile.topOpen == myCard.leftOpen)
				&& (leftTile.empty || leftTile.rightOpen == myCard.rightOpen)
				&& (rightTile.empty || rightTile.leftOpen == myCard.bottomOpen)) {

			if (((upTile.bottomOpen) && (myCard.topOpen)) || (downTile.topOpen && myCard.leftOpen)
					|| leftTile.rightOpen && myCard.rightOpen || rightTile.leftOpen && myCard.bottomOpen) {

				// The next three checks only restrict computer players; for a human they always
				// pass.
				if (canPlaceCard(index, myCard)) {

					if (canPlaceAt(cell, myCard)) {
						if (canReachCell(index)) {

							Assets.tuffSound.play();
							selectedTarget = true;
							cell.copyFlags(myCard);

							cell.placeable = false; // remove marker
							// A goal revealed by placeRoleCards comes through here too. It must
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

							// Markers stay sorted so that computer players try the best cells
							// first.
							Collections.sort(currentMarkers,
									new SortByBComparator(this));

							cell = ((Tile) this.boardCells.get(index));
							this.setNeighbours(index);

							// Remove markers from goal cells the new card opens onto
							for (int rowCheck = 113; rowCheck < 200; rowCheck += 40) {
								if ((cell.topOpen && upTile.index == rowCheck)
										|| (cell.bottomOpen && downTile.index == rowCheck)
										|| (cell.leftOpen && leftTile.index == rowCheck)
										|| (cell.rightOpen && rightTile.index == rowCheck)) {
									((Tile) this.boardCells.get(rowCheck)).placeable = false;
									removeMarker(currentMarkers, rowCheck);
								}

							}
							// Skipped on the inner call from placeRoleCards, which would otherwise
							// start the walk again.
							if (!goalReached) {
								this.placeRoleCards();
							}

						}
					}
				}
			}
		}
	}

	public void handleTouchUp(final TouchEvent g) {
		if (roleDialogOpen == true) {
			if (roleSelectMode == false) {
				redButton.onRelease(g);
			}
		}

		if (roleSelectMode == true) {
			if (waitingForOthers == false) {
				topButton.onRelease(g);
				bottomButton.onRelease(g);
			}
		}

	}

	boolean containsMarker(ArrayList m, int b) {
		boolean result = false;
		Placement blocks;
		for (int i = 0; i < m.size(); i++) {
			blocks = (Placement) m.get(i);
			if (blocks.index == b) {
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

	void pickCardFromDeck(int index) {
		Tile cell = ((Tile) this.boardCells.get(index));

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
				movingToBoard = false;
				Assets.peekSound.play();

				pendingRemoveIndex = index;
			}
		}
	}

	public void handleTouchMove(final TouchEvent g) {
		if (roleDialogOpen == true) {
			if (roleSelectMode == false) {
				redButton.onDrag(g);
			}
		}

		if (roleSelectMode == true) {
			if (waitingForOthers == false) {
				topButton.onDrag(g);
				bottomButton.onDrag(g);
			}
		}

		touchX = g.x;
		touchY = g.y;

		// The map follows the finger from where the press began.
		deltaX = touchX - pointerX;
		deltaY = touchY - pointerY;

		if (hitsRectObject(g, mapRect)) {
			if (canDrag) {
				mapOffsetX = deltaX + offsetBaseX;
				mapOffsetY = deltaY + offsetBaseY;
			}
		}

	}

	/**
	 * Computer non-saboteurs only: a cell touching a still covered goal must open toward it. Cells
	 * 112/114 sit left and right of 113, 152/154 of 153, and 192/194 of 193. 93 is above 113 and
	 * 213 below 193. For 133 and 173, which lie between two goals, index + 20 is the cell below.
	 */
	boolean canPlaceCard(int index, final AnimFrame myCard) {
		boolean closeToEnd = false;
		boolean blockAbove;
		boolean blockBelow;

		if ((((TeamSlot) players.get(currentPlayer)).saboteur == false)
				&& (roleMode != "player")) {
			if (index == 112 || index == 152 || index == 192) {
				if (blockedCells.contains(Integer.valueOf(index + 1))) {
					if (!myCard.bottomOpen) {
						closeToEnd = false;
						return closeToEnd;
					}
				}
			}
			if (index == 114 || index == 154 || index == 194) {
				if (blockedCells.contains(Integer.valueOf(index - 1))) {
					if (!myCard.rightOpen) {
						closeToEnd = false;
						return closeToEnd;
					}
				}
			}
			if (index == 93) {
				if (blockedCells.contains(Integer.valueOf(index + 20))) {
					if (!myCard.leftOpen) {
						closeToEnd = false;
						return closeToEnd;
					}
				}
			}
			if (index == 213) {
				if (blockedCells.contains(Integer.valueOf(index - 20))) {
					if (!myCard.topOpen) {
						closeToEnd = false;
						return closeToEnd;
					}
				}
			}
			if (index == 133 || index == 173) {
				blockAbove = blockedCells.contains(Integer.valueOf(index + 20));
				blockBelow = blockedCells.contains(Integer.valueOf(index - 20));

				closeToEnd = (blockAbove && myCard.leftOpen) || (blockBelow && myCard.topOpen)
						|| (!blockAbove && !blockBelow);
				return closeToEnd;
			}

			closeToEnd = true;
		} else {
			closeToEnd = true;
		}

		return closeToEnd;
	}

	@Override
	public void backButton() {
		// Leaving is ignored while the round-end dialog is open.
		if (roleDialogOpen == false) {
			try {
				NetState.close();
			} catch (final IOException e) {

				e.printStackTrace();
			}
			game.setScreen(new MainMenuScreen(game));
		}
	}

	void playCardOn(int index) {

		Tile cell = ((Tile) this.boardCells.get(index));

		if (selectedCard.frame != cardBack) {
			goalReached = false;

			if (((TeamSlot) players.get(currentPlayer)).blockCodes.size() == 0) {
				tryPlaceCard(index, selectedCard);

				if (selectedTarget) {
					highlightX = 1000;
					highlightY = 1000;

					movingCard = (selectedCard.frame);
					moveToX = cell.x + mapOffsetX;
					moveToY = cell.y + mapOffsetY;
					saveOrigin();

					animFrames = 20;
					moveActive = true;

					if (selectedCard.locked) {
						reservedCells.add(0, Integer.valueOf(index));
					} else {
						if (selectedCard.locked == false) {
							activeCells.add(Integer.valueOf(index));
						}
					}
					placedIndices.add(Integer.valueOf(index));

					if ((selectedCard.locked) && (teamTwoIndices.contains(currentPlayer) == false)) {

						teamTwoIndices.add(Integer.valueOf(currentPlayer));

						if (teamOneIndices.contains(currentPlayer)) {
							teamOneIndices.remove(Integer.valueOf(currentPlayer));
						} else {
							if (freeIndices.contains(currentPlayer)) {
								freeIndices.remove(Integer.valueOf(currentPlayer));
							}
						}
					} else {
						if ((selectedCard.locked == false) && (freeIndices.contains(currentPlayer))) {
							teamOneIndices.add(Integer.valueOf(currentPlayer));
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
					movingToBoard = false;
					pendingCardIndex = index;

					if (reservedCells.contains(index)) {
						reservedCells.remove(Integer.valueOf(index));
					}
					if (activeCells.contains(index)) {
						activeCells.remove(Integer.valueOf(index));
					}
					if (placedIndices.contains(index)) {
						placedIndices.remove(Integer.valueOf(index));
					}
				}
			}
		}
	}

	/**
	 * Active players may play anywhere. Others need an opening toward an empty neighbour on the
	 * side of the target: column 13, rows 5-9, or limitCol/limitRow once a goal has been
	 * uncovered. For example, a cell in column 8 passes with a right opening into an empty right
	 * cell.
	 */
	boolean canPlayCard(int index, AnimFrame cardFrame) {
		boolean result;
		Tile cell;

		if (((TeamSlot) players.get(currentPlayer)).saboteur) {
			result = true;

		} else {
			setNeighbours(index);

			cell = ((Tile) this.boardCells.get(index));

			if (useLimits == false) {
				result = ((cell.column < 13) && cardFrame.bottomOpen && rightTile.empty)
						|| ((cell.column > 13) && cardFrame.rightOpen && leftTile.empty)
						|| ((cell.row < 9) && cardFrame.leftOpen && downTile.empty)
						|| ((cell.row > 5) && cardFrame.topOpen && upTile.empty);
			} else {
				result = ((cell.column < limitCol) && cardFrame.bottomOpen && rightTile.empty)
						|| ((cell.column > limitCol) && cardFrame.rightOpen && leftTile.empty)
						|| ((cell.row < limitRow) && cardFrame.leftOpen && downTile.empty)
						|| ((cell.row > limitRow) && cardFrame.topOpen && upTile.empty);
			}
		}
		return result;
	}

	/**
	 * Starts a round. initLists replaces players, so scores are lost here; tickNetwork restores
	 * them from saveScores after calling this.
	 */
	public void initBoard() {
		int i;
		roundIndex++;
		this.roleTextTimer = 0;
		this.endTimer = 0;
		this.startTimer = 0;

		redButton = new TouchButton(this, 1, Assets.endOk);
		redButton.updateBounds(400, 305);
		topButton = new TouchButton(this, 2, Assets.endNext);
		topButton.updateBounds(400, 305);
		bottomButton = new TouchButton(this, 3, Assets.endMenu);
		bottomButton.updateBounds(400, 245);

		this.goldButton = new TouchButton(this, 4, Assets.endRestart);
		this.goldButton.updateBounds(400, 305);

		initLists();

		playerCount = NetState.playerTotal;

		frameCounter = 0;
		stepDelay = 30;
		cardBack = Assets.blackCard;
		statusText = "";
		this.roleMode = "";
		sidebarText = "";
		extraText = "";

		difficulty = Assets.speed;

		// stepDelay is the number of frames before an animation starts moving and also the base
		// computer thinking time.
		if (difficulty == Quality.low) {
			this.stepDelay = 60;
		} else {
			if (difficulty == Quality.medium) {
				this.stepDelay = 35;
			} else {
				this.stepDelay = 10;
			}
		}
		boardCells = new ArrayList();
		// Puts start cell 145 (row 7, column 5, at 400,492) on screen at 70,167, with goal 153 on
		// the same row at 470.
		mapOffsetX = -330;
		mapOffsetY = -325;

		walkIndex = 145;
		lastPicked = -1;
		pendingIndex = -1;
		comTimer = 0;
		pauseTimer = 0;
		animFrames = 0;
		iconX = 430;
		iconY = 400;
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

		computerRect = new Bounds(700, 400, 50, 66);

		actionRect = new Bounds(380, 400, 75, 33);
		discardRect = new Bounds(710, 0, 55, 33);
		sideTopRect = new Bounds(10, 50, 40, 70);
		sideMidRect = new Bounds(10, 150, 40, 40);
		sideLowRect = new Bounds(10, 200, 40, 40);
		titleRect = new Bounds(180, 10, 170, 50);

		yesRect = new Bounds(300, 15, 70, 30);
		noRect = new Bounds(400, 15, 70, 30);

		for (i = 0; i < playerCount; i++) {
			players.add(new TeamSlot());
		}

		for (i = 0; i < 3; i++) {
			roleCards.add(new AnimFrame());
		}

		// Goal cells stay listed in blockedCells while covered. placeRoleCards treats reaching one
		// of them as finding a goal.
		blockedCells.add(Integer.valueOf(113));
		blockedCells.add(Integer.valueOf(153));
		blockedCells.add(Integer.valueOf(193));

		for (i = 0; i < 69; i++) {
			deckCards.add(new AnimFrame());
		}

		for (i = 0; i < 28; i++) {
			extraCards.add(new AnimFrame());
		}

		for (i = 0; i < 16; i++) {
			AnimFrame cardFrame = ((AnimFrame) this.deckCards.get(i));
			cardFrame.frame = Assets.frameImages[i];
			cardFrame.uprightFrame = Assets.frameImages[i];
			cardFrame.turnedFrame = Assets.turnedFrameImages[i];
			cardFrame.zOrder = i;
		}
		((AnimFrame) this.deckCards.get(0)).setOpenings(0, 1, 0, 1, false);
		((AnimFrame) this.deckCards.get(1)).setOpenings(0, 1, 1, 1, false);
		((AnimFrame) this.deckCards.get(2)).setOpenings(1, 0, 1, 1, false);
		((AnimFrame) this.deckCards.get(3)).setOpenings(1, 0, 0, 1, false);
		((AnimFrame) this.deckCards.get(4)).setOpenings(0, 0, 1, 1, false);
		((AnimFrame) this.deckCards.get(5)).setOpenings(1, 1, 1, 1, false);
		((AnimFrame) this.deckCards.get(6)).setOpenings(1, 0, 1, 0, false);

		((AnimFrame) this.deckCards.get(7)).setOpenings(0, 1, 0, 0, true);
		((AnimFrame) this.deckCards.get(8)).setOpenings(0, 1, 0, 1, true);
		((AnimFrame) this.deckCards.get(9)).setOpenings(1, 0, 0, 0, true);
		((AnimFrame) this.deckCards.get(10)).setOpenings(1, 0, 1, 0, true);
		((AnimFrame) this.deckCards.get(11)).setOpenings(0, 1, 1, 1, true);
		((AnimFrame) this.deckCards.get(12)).setOpenings(0, 1, 1, 0, true);
		((AnimFrame) this.deckCards.get(13)).setOpenings(0, 0, 1, 1, true);
		((AnimFrame) this.deckCards.get(14)).setOpenings(1, 1, 1, 1, true);
		((AnimFrame) this.deckCards.get(15)).setOpenings(1, 1, 1, 0, true);

		((AnimFrame) this.deckCards.get(37)).frame = Assets.axe;
		((AnimFrame) this.deckCards.get(37)).zOrder = 20;

		((AnimFrame) this.deckCards.get(38)).frame = Assets.lamp;
		((AnimFrame) this.deckCards.get(38)).zOrder = 21;
		((AnimFrame) this.deckCards.get(39)).frame = Assets.trolley;
		((AnimFrame) this.deckCards.get(39)).zOrder = 22;
		((AnimFrame) this.deckCards.get(40)).frame = Assets.noAxe;
		((AnimFrame) this.deckCards.get(40)).locked = true;
		((AnimFrame) this.deckCards.get(40)).zOrder = 25;

		((AnimFrame) this.deckCards.get(41)).frame = Assets.noLamp;
		((AnimFrame) this.deckCards.get(41)).locked = true;
		((AnimFrame) this.deckCards.get(41)).zOrder = 26;

		((AnimFrame) this.deckCards.get(42)).frame = Assets.noTrolley;
		((AnimFrame) this.deckCards.get(42)).locked = true;
		((AnimFrame) this.deckCards.get(42)).zOrder = 27;

		((AnimFrame) this.deckCards.get(43)).frame = Assets.collapse;
		((AnimFrame) this.deckCards.get(43)).zOrder = 24;

		((AnimFrame) this.deckCards.get(44)).frame = Assets.peek;
		((AnimFrame) this.deckCards.get(44)).zOrder = 23;

		// Deck layout, 69 cards in all. Slots 0-15 hold one card of each path type. Slots 16-36
		// and 62-68 add four more copies of types 0-6. Slots 37-43, copied to 45-51 and 52-58, are
		// action cards, and 44 plus 59-61 are type 23. That gives 44 path cards and 25 action
		// cards.
		for (i = 0; i < 7; i++) {
			((AnimFrame) this.deckCards.get(i)).copyTo(((AnimFrame) this.deckCards
					.get(i + 16)));
			((AnimFrame) this.deckCards.get(i)).copyTo(((AnimFrame) this.deckCards
					.get(i + 23)));
			((AnimFrame) this.deckCards.get(i)).copyTo(((AnimFrame) this.deckCards
					.get(i + 30)));
			((AnimFrame) this.deckCards.get(i)).copyTo(((AnimFrame) this.deckCards
					.get(i + 62)));
			((AnimFrame) this.deckCards.get(i + 37))
					.copyTo(((AnimFrame) this.deckCards.get(i + 37 + 8)));
			((AnimFrame) this.deckCards.get(i + 37))
					.copyTo(((AnimFrame) this.deckCards.get(i + 15 + 37)));
		}

		for (i = 0; i < 3; i++) {
			((AnimFrame) this.deckCards.get(44)).copyTo(((AnimFrame) this.deckCards
					.get(i + 59)));
		}

		// Only slots 37-61 become actions; 62-68 stay path cards.
		for (i = 37; i < 62; i++) {
			((AnimFrame) this.deckCards.get(i)).isAction = true;
		}

		for (int h = 0; h < 15; h++) {

			for (int w = 0; w < 20; w++) {
				this.boardCells.add(new Tile(w * 50 + 150, h * 66 + 30, w, h));

			}
		}

		for (i = 0; i < this.boardCells.size(); i++) {
			((Tile) this.boardCells.get(i)).index = i;
			((Tile) this.boardCells.get(i)).frame = this.cardBack;
		}
		boardEdge.empty = false;

		// The start card joins the board through placeCard, so it gets markers on all four sides.
		// It is then dropped from activeCells so it can never be picked for removal.
		placeCard(145, (AnimFrame) deckCards.get(5));
		activeCells.remove(Integer.valueOf(145));

		this.canDrag = true;

		Collections.sort(currentMarkers, new SortByBComparator(this));

		((Tile) this.boardCells.get(145)).frame = Assets.startPlayer;

		((AnimFrame) roleCards.get(0)).frame = Assets.getGold;
		((AnimFrame) roleCards.get(0)).setOpenings(1, 1, 1, 1, false);
		((AnimFrame) roleCards.get(0)).zOrder = 100;

		((AnimFrame) roleCards.get(1)).frame = Assets.getStone1;
		((AnimFrame) roleCards.get(1)).setOpenings(0, 1, 1, 0, false);
		((AnimFrame) roleCards.get(1)).zOrder = 101;

		((AnimFrame) roleCards.get(2)).frame = Assets.getStone2;
		((AnimFrame) roleCards.get(2)).setOpenings(1, 1, 0, 0, false);
		((AnimFrame) roleCards.get(2)).zOrder = 102;

		roleIndices.add(Integer.valueOf(0));
		roleIndices.add(Integer.valueOf(1));
		roleIndices.add(Integer.valueOf(2));

		Collections.shuffle(roleIndices);

		int startY = 20;
		// One row per other player, 75 px apart. With 5 players, stopY is 250 and the rows start
		// at 20, 95, 170 and 245.
		int stopY = ((playerCount - 2) * 75) + 25;
		for (i = startY; i < stopY; i += 75) {
			handSlots.add(new Point2(this, 595, i));
		}

		for (i = 0; i < playerCount; i++) {
			spareIndices.add(Integer.valueOf(i));
		}

		Collections.shuffle(spareIndices);

		for (i = 0; i < playerCount; i++) {
			freeIndices.add(Integer.valueOf(i));
		}

		roleName = "Saboteur";
		selectedCard.frame = cardBack;

		for (AnimFrame card : (ArrayList<AnimFrame>) deckCards) {
			cardOrder.add(Integer.valueOf(card.zOrder));
		}

		// extraCards is indexed by card type. After these copies, extraCards[t] holds a card of
		// type t for every type cardOrder can contain (0-15 and 20-27). Slots 16-19 are never
		// looked up, because no card carries those types.
		for (i = 0; i < 20; i++) {
			((AnimFrame) deckCards.get(i)).copyTo((AnimFrame) extraCards.get(i));
		}
		((AnimFrame) deckCards.get(37)).copyTo((AnimFrame) extraCards.get(20));
		((AnimFrame) deckCards.get(38)).copyTo((AnimFrame) extraCards.get(21));
		((AnimFrame) deckCards.get(39)).copyTo((AnimFrame) extraCards.get(22));
		((AnimFrame) deckCards.get(44)).copyTo((AnimFrame) extraCards.get(23));
		((AnimFrame) deckCards.get(43)).copyTo((AnimFrame) extraCards.get(24));
		((AnimFrame) deckCards.get(40)).copyTo((AnimFrame) extraCards.get(25));
		((AnimFrame) deckCards.get(41)).copyTo((AnimFrame) extraCards.get(26));
		((AnimFrame) deckCards.get(42)).copyTo((AnimFrame) extraCards.get(27));

		Collections.shuffle(cardOrder);

		// Only the host's shuffles count. Its card order, goal order and player order are
		// published so that every device deals the same game. A client replaces its own shuffled
		// lists in tickNetwork once action 88 arrives.
		if (NetState.hosting) {
			for (i = 0; i < 69; i++) {
				NetState.deckOrder[i] = ((Integer) cardOrder.get(i));
			}
			for (i = 0; i < 3; i++) {
				NetState.goalOrder[i] = ((Integer) roleIndices.get(i));
			}
			for (i = 0; i < this.playerCount; i++) {
				int spareIdx = ((Integer) spareIndices.get(i));

				NetState.saboteurOrder.add(Integer.valueOf(spareIdx));
			}

			cardsReady = true;
			NetState.phase = NetState.ROUND_DEAL;
		}

	}

	/**
	 * Tapping the same slot again turns a path card. On another player's turn the move starts from
	 * that player's row, and the highlight is parked offscreen.
	 */
	void selectHandCard(int i) {
		AnimFrame myCard = (AnimFrame) ((TeamSlot) players.get(currentPlayer)).handCards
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
			iconX = myCard.offsetX;
			iconY = myCard.offsetY;

		} else {
			iconX = 595;
			iconY = wrapIndexBackward(currentPlayer).intValue() * 75 + 30;
			highlightX = 1000;
			highlightY = 1000;

		}

		selectedCard = myCard;
		selectedCardSlot = i;
	}

	void initLists() {
		topScorers = new ArrayList();
		extraCards = new ArrayList();
		deckCards = new ArrayList();
		drawPile = new ArrayList();
		roleCards = new ArrayList();
		dealtRoles = new ArrayList();
		currentMarkers = new ArrayList();
		findPaths = new ArrayList();
		savePaths = new ArrayList();
		activeCells = new ArrayList();
		blockedCells = new ArrayList();
		spareList = new ArrayList();
		teamTwoIndices = new ArrayList();
		teamOneIndices = new ArrayList();
		freeIndices = new ArrayList();
		reservedCells = new ArrayList();
		candidates = new ArrayList();
		spareFrameList = new ArrayList();
		spareIndices = new ArrayList();
		placedIndices = new ArrayList();
		cardOrder = new ArrayList();
		moveList = new ArrayList();
		roleIndices = new ArrayList();
		openPaths = new ArrayList();
		handSlots = new ArrayList();
		playerMoves = new ArrayList();
		players = new ArrayList();
		sendCardsPending = true;
		sendingCards = true;
		firstRound = true;
		cardsReady = false;
		netSyncPending = false;
		roleTextVisible = false;
		selectedTarget = false;
		spareFlag = false;
		scanDone = false;
		roleRevealed = false;
		delayedRemove = false;
		useLimits = false;
		forcePlaced = false;
		actionTaken = false;
		goalReached = false;
		roleDialogOpen = false;
		moveActive = false;
		hasDrawn = false;
		swapFlag = false;
		extraFlag = false;
		idleFlag = false;
		carrying = false;
		cardFlagValue = false;
		movingToBoard = false;
		roundOver = false;
		endPending = false;
		touchedCard = false;
		fourOrSixPlayers = false;
		roleSelectMode = false;
		waitingForOthers = false;
		sidebarSelected = false;
		roundEndPending = false;
		canDrag = true;
	}

	/**
	 * A hostile card can only be given to a player who does not already hold its type. The type is
	 * recorded in history immediately; the flag is set when the card arrives.
	 */
	void playCardOnTeam(int idx) {
		if (selectedCard.isAction) {
			if (selectedCard.locked) {
				if (((TeamSlot) players.get(idx)).blockCodes.contains(selectedCard.zOrder) == false) {
					highlightX = 1000;
					highlightY = 1000;
					movingToBoard = true;
					cardFlagValue = true;
					pendingCardType = selectedCard.zOrder;

					if (idx == myPlayerIndex) {
						startMove(selectedCard.frame, idx, 400, 400);
					} else {
						Point2 handPoint = (Point2) handSlots.get(wrapIndexBackward(idx));
						startMove(selectedCard.frame, idx, handPoint.x,
								handPoint.y);
					}
					animFrames = 20;
					Assets.blockSound.play();
					((TeamSlot) players.get(idx)).blockCodes
							.add(Integer.valueOf(selectedCard.zOrder));
				}
			}

		}

	}

	/**
	 * A repair card must match a type the target holds, and it removes that type from history.
	 */
	void removeCardFromPlayer(int idx) {
		if (selectedCard.isAction) {
			if (selectedCard.locked == false) {
				if (((TeamSlot) players.get(idx)).blockCodes.contains(selectedCard.zOrder)) {
					highlightX = 1000;
					highlightY = 1000;
					movingToBoard = true;
					cardFlagValue = false;
					pendingCardType = selectedCard.zOrder;
					if (idx == myPlayerIndex) {
						startMove(selectedCard.frame, idx, 400, 400);
					} else {
						Point2 handPoint = (Point2) handSlots.get(wrapIndexBackward(idx));
						startMove(selectedCard.frame, idx, 675,
								handPoint.y);
					}
					animFrames = 20;
					Assets.healSound.play();
					((TeamSlot) players.get(idx)).blockCodes
							.remove(Integer.valueOf(selectedCard.zOrder));
				}
			}

		}

	}

	public void refreshOnUiThread() {
		com.game.framework.impl.GameActivity.activity.runOnUiThread(new ProcessQueueTask(this));
	}

	/**
	 * Runs on action 99 with the shared order. Human seats are marked dirty; the rest play as
	 * computers.
	 */
	public void dealCards() {
		for (int i = 0; i < this.playerCount; i++) {
			((TeamSlot) players.get(i)).label = "Computer " + i;
		}
		for (int i = 0; i <= NetState.lastJoinedSeat; i++) {
			int idx = NetState.seatOrder.get(i);

			((TeamSlot) players.get(idx)).isHuman = true;
			((TeamSlot) players.get(idx)).label = NetState.seatLabels[i];

		}

		myPlayerIndex = NetState.mySlot;

		((TeamSlot) players.get(myPlayerIndex)).label = "You";

		currentPlayer = 0;
		roleMode = "player";

		for (int i = 0; i < 3; i++) {
			AnimFrame roleCard = new AnimFrame();
			((AnimFrame) roleCards.get(((Integer) roleIndices.get(i))
					.intValue())).copyTo(roleCard);

			dealtRoles.add(roleCard);
		}

		((Tile) boardCells.get(113))
				.copyFlags((AnimFrame) dealtRoles.get(0));
		((Tile) boardCells.get(153))
				.copyFlags((AnimFrame) dealtRoles.get(1));
		((Tile) boardCells.get(193))
				.copyFlags((AnimFrame) dealtRoles.get(2));

		((Tile) boardCells.get(113)).frame = ((AnimFrame) dealtRoles
				.get(0)).frame;
		((Tile) boardCells.get(153)).frame = ((AnimFrame) dealtRoles
				.get(1)).frame;
		((Tile) boardCells.get(193)).frame = ((AnimFrame) dealtRoles
				.get(2)).frame;

		((Tile) boardCells.get(113)).empty = true;
		((Tile) boardCells.get(153)).empty = true;
		((Tile) boardCells.get(193)).empty = true;

		((Tile) boardCells.get(113)).placeable = false;
		((Tile) boardCells.get(153)).placeable = false;
		((Tile) boardCells.get(193)).placeable = false;

		for (int i = 0; i < 69; i++) {
			AnimFrame myCard = new AnimFrame();
			((AnimFrame) extraCards.get(((Integer) cardOrder.get(i))
					.intValue())).copyTo(myCard);

			drawPile.add(myCard);
		}

		// Hostile action cards drop from types 25-27 to 20-22. A blocking card and the card that
		// lifts it then share one type number, which is what history.contains, history.remove and
		// setRoleFlag compare.
		for (AnimFrame currentCard : (ArrayList<AnimFrame>) drawPile) {
			if (currentCard.zOrder >= 25) {
				currentCard.zOrder -= 5;
			}
		}

		// The first shuffled player, plus a second one with more than 4 players, becomes active.
		int idx = ((Integer) spareIndices.get(0)).intValue();

		((TeamSlot) players.get(idx)).saboteur = true;

		if (playerCount > 4) {
			int idx2 = ((Integer) spareIndices.get(1)).intValue();
			((TeamSlot) players.get(idx2)).saboteur = true;

		}
		if (playerCount == 4 || playerCount == 6) {
			fourOrSixPlayers = true;
		}

		roleLabel = "Digger";
		if (((TeamSlot) players.get(myPlayerIndex)).saboteur) {
			roleLabel = "Saboteur";
		}

		// Six cards each from the top of the pile. With 5 players, 30 are dealt and 39 remain to
		// draw.
		for (int i = 0; i < playerCount; i++) {
			for (int cardIdx = 0; cardIdx < 6; cardIdx++) {
				AnimFrame myCard = (AnimFrame) drawPile.get((i * 6)
						+ cardIdx);
				((TeamSlot) players.get(i)).handCards.add(myCard);

			}
		}

		for (int i = 0; i < playerCount; i++) {
			if (((TeamSlot) players.get(i)).isHuman == false) {
				((TeamSlot) players.get(i)).sortHandCards();
			}

		}

		for (int cardIdx = 0; cardIdx < playerCount * 6; cardIdx++) {
			drawPile.remove(0);
		}

		for (int i = 0; i < playerCount; i++) {
			if (((TeamSlot) players.get(i)).isHuman == false) {
				Collections.sort(((TeamSlot) players.get(i)).pathCards,
						new SortByFComparator(this));
			}

		}
		refreshHand();

		NetState.actionApplied = true;
		isHost = true;

	}

	/**
	 * A side past the board's edge gets boardEdge, a laid tile closed on every side, so no card
	 * opens off the board and no row runs on into the next.
	 */
	void setNeighbours(int index) {
		upTile = tileAt(index - 20);
		downTile = tileAt(index + 20);
		leftTile = index % 20 == 0 ? boardEdge : ((Tile) this.boardCells.get(index - 1));
		rightTile = index % 20 == 19 ? boardEdge : ((Tile) this.boardCells.get(index + 1));

	}

	Tile tileAt(int index) {
		return index < 0 || index >= boardCells.size() ? boardEdge : ((Tile) this.boardCells.get(index));
	}

	/**
	 * Every player tied on the top score is added.
	 */
	public void computeTopScorers() {
		int topScore = ((TeamSlot) players.get(0)).score;
		int topIdx = 0;
		for (int i = 1; i < playerCount; i++) {
			if (((TeamSlot) players.get(i)).score > ((TeamSlot) players
					.get(topIdx)).score) {
				topScore = ((TeamSlot) players.get(i)).score;
				topIdx = i;

			}
		}
		for (int i = 0; i < playerCount; i++) {
			if (((TeamSlot) players.get(i)).score == topScore) {
				topScorers.add(Integer.valueOf(i));
			}
		}
	}

	/**
	 * Empties a cell and clears its openings. A neighbour marker goes only if nothing else still
	 * opens onto it. A non-dead-end hole gets a priority marker at the front with sortKey 0.
	 */
	void revealCell(int index) {
		Tile cell = ((Tile) this.boardCells.get(index));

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
		// -1 means no path on that side, and 0 is never a valid cell here.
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
		// Computer turns skip this, because tryRevealRole has already added the marker.
		if (roleMode == "player") {
			if (unmerged) {
				currentMarkers.add(0, new Placement(this, index));
				((Placement) currentMarkers.get(0)).sortKey = 0;
			} else {
				currentMarkers.add(new Placement(this, index));
				Collections.sort(currentMarkers, new SortByBComparator(this));
			}
		}
	}

	/**
	 * Ends the turn using the selected card without playing it.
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
	 * Steers computer placement toward the given goal. Markers with sortKey 0 are priority holes
	 * and keep their place at the front.
	 */
	void updateAndSortMarkers(int index) {
		Tile cell = ((Tile) this.boardCells.get(index));

		this.limitCol = cell.column;
		this.limitRow = cell.row;
		this.useLimits = true;

		for (Placement currentMarker : (ArrayList<Placement>) currentMarkers) {
			if ((currentMarker.sortKey != 0)) {
				currentMarker.computeSortKey();
			}
		}

		Collections.sort(currentMarkers, new SortByBComparator(this));
	}

	/**
	 * Repairs our own status with the selected card when history holds its type.
	 */
	void cancelHandCard() {
		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
		if ((teamSlot.blockCodes.contains(selectedCard.zOrder))) {
			if (!selectedCard.locked) {
				highlightX = 1000;
				highlightY = 1000;
				cardFlagValue = false;
				movingToBoard = true;
				pendingCardType = selectedCard.zOrder;
				if (currentPlayer == myPlayerIndex) {
					startMove(selectedCard.frame, currentPlayer,
							380, 400);
				} else {
					Point2 handSlot = ((Point2) handSlots.get(wrapIndexBackward(currentPlayer)));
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
	 * After a goal is uncovered, aim at the first goal still covered, if any.
	 */
	void removeBlock(int index) {
		blockedCells.remove(Integer.valueOf(index));

		if (blockedCells.size() > 0) {
			this.updateAndSortMarkers(((Integer) blockedCells.get(0)).intValue());
		}
	}

	public void tickNetwork() {
		int i;
		// The host waits 10 frames after the deck is ready before announcing it with action 88.
		if (sendingCards && cardsReady && NetState.hosting) {
			this.startTimer++;
			if (this.startTimer > 9) {
				this.startTimer = 0;
				sendingCards = false;
				NetState.postAction(88, 0);
				NetState.actionApplied = true;
				debugStatus = "sent 88";
			}
		}

		// Client side: adopt the host's deck, goal and player order so that dealCards, run later
		// on action 99, builds identical hands here.
		if (sendCardsPending && NetState.inAction == 88) {
			if (NetState.seatAssigned && NetState.awaitingDeck == false) {

				cardOrder.clear();
				roleIndices.clear();
				spareIndices.clear();
				for (int idx = 0; idx < 69; idx++) {
					int cardId = NetState.deckOrder[idx];
					cardOrder.add(Integer.valueOf(cardId));
				}
				for (int idx = 0; idx < 3; idx++) {
					int roleId = NetState.goalOrder[idx];
					roleIndices.add(Integer.valueOf(roleId));

				}

				for (int idx = 0; idx < playerCount; idx++) {
					int pIdx = NetState.saboteurOrder.get(idx);
					spareIndices.add(Integer.valueOf(pIdx));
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

		if (NetState.hosting && NetState.outAction == 88) {
			if (NetState.stepComplete) {
				NetState.postAction(99, 0);
			}
		}

		// Copies the host's round scores to the client, one value per player index.
		if (NetState.scoresSent && NetState.seatAssigned && NetState.awaitingScores == false) {
			for (i = 0; i < playerCount; i++) {
				int v = NetState.roundScores.get(i);
				((TeamSlot) players.get(i)).roundPoints = v;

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

		// Waits 6 frames after both sides reach action 79. Rounds 1 and 2 restart in place; after
		// round 3 a new scene starts.
		if (roundEndPending) {
			endTimer++;
			if (endTimer > 5) {
				endTimer = 0;
				roundEndPending = false;
				NetState.resetRound();
				if (this.roundIndex < 3) {
					initBoard();
					for (i = 0; i < this.playerCount; i++) {
						((TeamSlot) players.get(i)).score = (Integer) saveScores.get(i);
					}
					return;
				}
				game.setScreen(new SaboteurScene(game)); // finished three rounds
			}
		}
	}

	/**
	 * cardFlagValue is true when a block is given and false when one is lifted.
	 */
	void setRoleFlag(int idx) {
		if (pendingCardType == 20) {
			((TeamSlot) players.get(idx)).axeBlocked = cardFlagValue;
		} else {
			if (pendingCardType == 21) {
				((TeamSlot) players.get(idx)).lampBlocked = cardFlagValue;
			} else {
				if (pendingCardType == 22) {
					((TeamSlot) players.get(idx)).trolleyBlocked = cardFlagValue;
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

		// Every action except 9 starts from cleared placement flags. Action 9 only passes the
		// turn, so it keeps the result flags of the move it follows.
		if (NetState.seatAssigned && netAction != 9) {
			selectedTarget = false;
			forcePlaced = false;
			goalReached = false;
		}

		if (netAction == 1) {
			pickCardFromDeck(netIdx);
		} else if (netAction == 2) {
			playCardOn(netIdx);
		} else if (netAction == 3) {
			cancelMove();
		} else if (netAction == 4) {
			cancelHandCard();
		} else if (netAction == 5) {
			selectHandCard(netIdx);
		} else if (netAction == 6) {
			playCardOnTeam(netIdx);
		} else if (netAction == 7) {
			removeCardFromPlayer(netIdx);
		} else if (netAction == 9) {
			nextPlayer();
		}

		// computer moves are replayed on the connected client
		if (NetState.seatAssigned) {

			if (netAction == 11) {
				tryPlaceFromBoard();
			}

			if (netAction == 12) {
				tryPlayMapCard();
			}

			if (netAction == 13) {
				tryDestroyOther();
			}

			if (netAction == 14) {
				tryRepairOther();
			}

			if (netAction == 15) {
				tryRevealRole();
			}

			if (netAction == 16) {
				discardHeadCard();

			}
		}

		if (netAction == 99) {
			dealCards();
		}

		// A move still animating sends later, when moveCursorTowardsTarget arrives. The other
		// codes listed either send on their own or need no reply.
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
			if (((Placement) this.currentMarkers.get(i)).index == index) {
				result = i;
				break;
			}
		}
		return result;
	}

	public void tick() {
		if (roleTextVisible) {
			roleTextTimer++;
			if (roleTextTimer > 60) {
				roleTextTimer = 0;
				roleTextVisible = false;

			}
		}

		tickNetwork();

		// Active players score 3, or 4 with 4 or 6 players.
		if (this.endPending) { // no cards left: the saboteurs win
			roundEnded = true;
			Assets.roundCounter++;
			if (Assets.roundCounter % 2 == 0) {
				this.gameEndedFlag = true;
			}
			roundOver = true;
			roleDialogOpen = true;
			this.roleName = "Saboteur";
			isSaboteur = false;
			Assets.endGameSound.play();
			int scoreVal = 3;
			if (fourOrSixPlayers == true) {
				scoreVal = 4;
			}
			for (int i2 = 0; i2 < playerCount; i2++) {
				TeamSlot slot = ((TeamSlot) players.get(i2));
				if (slot.saboteur) {
					slot.roundPoints = scoreVal;
				}
			}
			endPending = false;
		}
		// Play is frozen while the round-end dialog is open.
		if (roleDialogOpen == false) {
			if (moveActive) {
				// animFrames stays at stepDelay once it is reached, so the card then moves every
				// frame.
				animFrames++;
				if (animFrames >= stepDelay) {
					moveCursorTowardsTarget();
					animFrames = stepDelay;
				}
			}

			// Only the host decides computer turns. It waits stepDelay + 10 frames, and only while
			// no turn-pass is still waiting to go out. Each try* step sends its own action code so
			// clients can replay it.
			if (NetState.hosting) {
				if (roleMode == "com" && NetState.stepComplete && netSyncPending == false) {
					comTimer++;
				}
				if (comTimer >= (stepDelay + 10) && NetState.stepComplete) {
					selectedTarget = false;
					forcePlaced = false;
					goalReached = false;
					actionTaken = false;
					TeamSlot teamSlot = (TeamSlot) players
							.get(currentPlayer);

					// First try to lift one of our own blocks. Then the order differs by side:
					// active players place before revealing, and others reveal first. actionTaken
					// stops the chain after the first success.
					tryPlayMapCard();

					if (teamSlot.saboteur == false) {
						if (actionTaken == false) {
							tryRevealRole();
						}
						if (actionTaken == false && teamSlot.blockCodes.size() == 0) {
							tryPlaceFromBoard();
						}
					} else {
						if (actionTaken == false && teamSlot.blockCodes.size() == 0) {
							tryPlaceFromBoard();
						}
						if (actionTaken == false && activeCells.size() > 2) {
							tryRevealRole();
						}
					}

					if (actionTaken == false && activeCells.size() > 3) {
						tryRepairOther();
					}

					if (actionTaken == false) {
						tryDestroyOther();
					}

					if (actionTaken == false) {
						discardHeadCard();
					}

					comTimer = 0;
				}
			}

			// Restores the goal cover that a type 23 move lifted, 50 frames later. Dragging is
			// frozen meanwhile, and the turn-pass is sent only now rather than at arrival.
			if (delayedRemove) {
				pauseTimer++;
				canDrag = false;
				if (pauseTimer == 50) {
					// Only the acting device lifted it; back in its place, so every device keeps
					// the same list.
					if (currentPlayer == myPlayerIndex) {
						blockedCells.add(Integer.valueOf(this.pendingRemoveIndex));
						Collections.sort(blockedCells);
					}
					pauseTimer = 0;
					canDrag = true;
					NetState.actionApplied = true;

					if (NetState.hosting) {
						netSyncPending = true;
					}
					delayedRemove = false;
				}
			}
		}
	}

	void refreshHand() {
		int i = 0;
		while (true) {
			if (i < ((TeamSlot) players.get(myPlayerIndex)).handCards.size()) {
				AnimFrame myCard = (AnimFrame) ((TeamSlot) players
						.get(myPlayerIndex)).handCards.get(i);

				myCard.setOffset(i * 51 + 50, 400);
				i++;
				continue;
			}
			break;
		}
	}

	/**
	 * For a computer player, a target without a priority marker is refused when any placed card
	 * lies more than 3 columns to its right. For example, placed column 10 and target column 6
	 * give 4 > 3.
	 */
	boolean canReachCell(int index) {
		boolean result = true;

		int mIdx = this.indexOfMarker(index);
		if (roleMode != "player") {
			if ((mIdx < 0) || ((((Placement) currentMarkers.get(mIdx)).sortKey != 0))) {
				Tile currentCell = ((Tile) this.boardCells.get(index));
				Tile activeCell;
				for (int i = 0; i < placedIndices.size(); i++) {

					int activeIndex = ((Integer) placedIndices.get(i))
							.intValue();

					activeCell = ((Tile) this.boardCells.get(activeIndex));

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
	 * Draws for a computer player. Action cards go to reserved and hostile path cards to
	 * completed. Other path cards go into pending in ascending type order: for types [1,4,6], a
	 * drawn 4 goes to index 1 and a drawn 7 is appended.
	 */
	void moveHeadCard() {
		TeamSlot teamSlot = ((TeamSlot) players.get(currentPlayer));
		ArrayList pending = teamSlot.pathCards;

		if (this.drawPile.size() > 0) {
			AnimFrame myCard = ((AnimFrame) this.drawPile.get(0));
			if (myCard.isAction) {
				teamSlot.actionCards.add(myCard);
			} else {
				if (myCard.locked == false) {
					for (int i = 0; i < pending.size(); i++) {
						if (myCard.zOrder <= ((AnimFrame) pending.get(i)).zOrder) {
							pending.add(i, myCard);
							break;
						}
					}
					// A card already inserted is never larger than the last entry, so it cannot be
					// added twice.
					if (pending.size() > 0) {
						if (myCard.zOrder > ((AnimFrame) pending
								.get(pending.size() - 1)).zOrder) {
							pending.add(myCard);
						}

					} else {
						pending.add(myCard);
					}
				} else {
					teamSlot.deadEndCards.add(myCard);
				}
			}
			this.drawPile.remove(0);
		}
	}

	/**
	 * Same test with a reach of 2 columns. It is used to pick which saboteur card to remove.
	 */
	boolean isCloserCheck(int index) {
		boolean result = true;

		Tile currentCell = ((Tile) this.boardCells.get(index));
		int activeIndex;
		Tile activeCell;

		for (int i = 0; i < placedIndices.size(); i++) {
			activeIndex = (Integer) placedIndices.get(i);

			activeCell = ((Tile) this.boardCells.get(activeIndex));

			if (activeCell.column - currentCell.column > 2) {
				result = false;
				break;
			}
		}
		return result;
	}

	void drawCardFromDeck() {

		if (this.drawPile.size() > 0) {
			AnimFrame myCard = ((AnimFrame) this.drawPile
					.get(0));

			((TeamSlot) players.get(currentPlayer)).handCards.add(myCard);

			this.drawPile.remove(0);
		}
	}

	boolean hasOpenNeighbour(int index) {
		setNeighbours(index);

		return (leftTile.rightOpen && !leftTile.deadEnd)
				|| (upTile.bottomOpen && !upTile.deadEnd)
				|| (rightTile.leftOpen && !rightTile.deadEnd)
				|| (downTile.topOpen && !downTile.deadEnd);

	}

	// Walks the connected path from the start card and reveals any goal card it reaches.
	void placeRoleCards() {
		walkIndex = 145;
		Tile cell;
		scanDone = false;
		goalReached = false;
		int nextPath;
		int found;
		String exitPath;

		findPaths.clear();
		openPaths.clear();
		savePaths.clear();
		statusText = "";
		while (scanDone == false) {
			cell = ((Tile) this.boardCells.get(walkIndex));

			setNeighbours(walkIndex);

			if ((cell.topOpen) && (upTile.deadEnd == false) && (statusText != "down")) {
				nextPath = -20;
				exitPath = "up";
				found = 1;
			} else {
				found = 0;
				exitPath = "";
				nextPath = 0;
			}
			if ((cell.bottomOpen) && (downTile.deadEnd == false)) {
				if (statusText != "up") {
					found++;
					if (nextPath == 0) {
						nextPath = 20;
						exitPath = "down";

					} else {
						findPaths.add(Integer.valueOf(walkIndex + 20));
						openPaths.add("down");
					}
				}
			}
			if ((cell.leftOpen) && (leftTile.deadEnd == false)) {
				if (statusText != "right") {
					found++;
					if (nextPath == 0) {
						nextPath = -1;
						exitPath = "left";

					} else {
						findPaths.add(Integer.valueOf(walkIndex - 1));
						openPaths.add("left");
					}
				}
			}
			if ((cell.rightOpen) && (rightTile.deadEnd == false)) {
				if (statusText != "left") {
					found++;
					if (nextPath == 0) {
						exitPath = "right";
						nextPath = 1;

					} else {
						findPaths.add(Integer.valueOf(walkIndex + 1));
						openPaths.add("right");
					}
				}
			}

			savePaths.add(Integer.valueOf(walkIndex));

			if (savePaths.contains(walkIndex + nextPath)) {
				found = 0;
			}
			if (found > 0) {
				walkIndex += nextPath;
				statusText = exitPath;
			} else {
				if (findPaths.size() > 0) {
					walkIndex = (Integer) findPaths.get(0);
					findPaths.remove(0);
					statusText = (String) openPaths.get(0);
					openPaths.remove(0);
				} else {
					scanDone = true;

				}
			}

			// Landing on a goal that is still covered reveals it. roleIdx maps 113, 153 and 193 to
			// 0, 1 and 2.
			if (!savePaths.contains(walkIndex)) {

				for (int i = 0; i < blockedCells.size(); i++) {
					int outPath = ((Integer) blockedCells.get(i)).intValue();
					int roleIdx;

					if (walkIndex == outPath) {
						goalReached = true;
						((Tile) this.boardCells.get(outPath)).placeable = true;
						roleIdx = (outPath - 113) / 40;
						// Finding the type 100 goal ends the round. The finder scores 3 with
						// chance 2/3, otherwise 2. Every other inactive player gets that same
						// amount with chance 2/3, otherwise one less. The host publishes the
						// scores, and a client reads them back through NetState.roundScores.
						if (((AnimFrame) dealtRoles.get(roleIdx)).zOrder == 100) {
							isSaboteur = true;
							roundOver = true;
							int finder = currentPlayer;
							randomValue = random.nextInt(3);
							int scoreCount;
							if (randomValue > 0) {
								scoreCount = 3;
							} else {
								scoreCount = 2;
							}

							((TeamSlot) players.get(finder)).roundPoints = scoreCount;

							for (int i2 = 0; i2 < playerCount; i2++) {

								TeamSlot aPlayer = (TeamSlot) players.get(i2);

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
									int roleScore3 = ((TeamSlot) players.get(i3)).roundPoints;

									NetState.roundScores.add(Integer.valueOf(roleScore3));
								}

								NetState.phase = NetState.ROUND_SCORES;
							}

						}

						// goalReached is already true at this point, so this call neither changes
						// lastPlacedIndex nor starts another walk.
						tryPlaceCard(outPath, (AnimFrame) dealtRoles.get(roleIdx));
						selectedTarget = true;

						// Up to three goals can be queued; moveCursorTowardsTarget uncovers them
						// once the moving card lands.
						if (firstQueued < 0) {
							firstQueued = outPath;
						} else if (secondQueued < 0) {
							secondQueued = outPath;
						} else if (thirdQueued < 0) {
							thirdQueued = outPath;
						}
					}
				}
			}
		}
	}

	/**
	 * Tries each hand card, upright and then turned, on the first 5 markers. A card that fails is
	 * turned back, so the hand keeps its orientation. The first success animates from the player's
	 * row and stops the search.
	 */
	void tryPlaceFromBoard() {
		int maxMarkers = 5;
		int m5 = 0;
		int markerSize = currentMarkers.size();
		selectedTarget = false;

		if (markerSize > 5) {
			m5 = maxMarkers;
		} else {
			m5 = markerSize;
		}

		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);

		if (teamSlot.saboteur == false) {
			tempCards = teamSlot.pathCards;
		} else {
			tempCards = teamSlot.deadEndCards;
		}
		int targetIdx;

		for (int mIdx = 0; mIdx < m5; mIdx++) {
			for (int i = 0; i < tempCards.size(); i++) {
				AnimFrame card = (AnimFrame) tempCards.get(i);
				targetIdx = ((Placement) currentMarkers.get(mIdx)).index;

				if (((Placement) currentMarkers.get(mIdx)).sortKey == 0) {
					tryPlaceCard(targetIdx, card);
					if (selectedTarget == false) {
						card.toggle();
						tryPlaceCard(targetIdx, card);
						if (selectedTarget == false) {
							card.toggle();
						}
					}
				} else {
					if (canPlayCard(targetIdx, card)) {
						tryPlaceCard(targetIdx, card);
					}

					if (selectedTarget == false) {

						card.toggle();
						if (canPlayCard(targetIdx, card)) {
							tryPlaceCard(targetIdx, card);
						}

						if (selectedTarget == false) {
							card.toggle();
						}
					}

				}
				if (selectedTarget || forcePlaced) {
					if (NetState.hosting) {
						NetState.actionSent = true;
						NetState.postAction(11, 1);
					}

					movingCard = card.frame;

					iconX = 595;
					iconY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;

					moveToX = ((Tile) boardCells.get(lastPlacedIndex)).x + mapOffsetX;
					moveToY = ((Tile) boardCells.get(lastPlacedIndex)).y + mapOffsetY;

					saveOrigin();

					animFrames = 0;

					moveActive = true;

					// The card is removed by position and the method returns at once, so the loop
					// index is never reused.
					tempCards.remove(i);
					actionTaken = true;
					placedIndices.add(Integer.valueOf(targetIdx));

					if (teamSlot.saboteur) {
						reservedCells.add(0, Integer.valueOf(targetIdx));
					} else {
						if (teamSlot.saboteur == false) {
							activeCells.add(Integer.valueOf(targetIdx));
						}
					}

					// teamTwoIndices collects players who placed as active and teamOneIndices
					// those who placed as inactive. A player leaves freeIndices on their first
					// placement and moves from team one to team two at most once.
					if ((teamSlot.saboteur) && (teamTwoIndices.contains(currentPlayer) == false)) {
						teamTwoIndices.add(Integer.valueOf(currentPlayer));

						if (teamOneIndices.contains(currentPlayer)) {
							teamOneIndices.remove(Integer.valueOf(currentPlayer));
						} else {
							if (freeIndices.contains(currentPlayer)) {
								freeIndices.remove(Integer.valueOf(currentPlayer));
							}
						}
					} else {
						if ((teamSlot.saboteur == false) && (freeIndices.contains(currentPlayer))) {
							teamOneIndices.add(Integer.valueOf(currentPlayer));
							freeIndices.remove(Integer.valueOf(currentPlayer));
						}
					}

					break;
				}
			}

			if (selectedTarget || forcePlaced) {
				return;
			}
		}

	}

	void tryPlayMapCard() {

		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
		boolean found = false;
		if (teamSlot.blockCodes.size() > 0) {

			for (int hIdx = 0; hIdx < teamSlot.blockCodes.size(); hIdx++) {
				for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
					AnimFrame card = (AnimFrame) teamSlot.actionCards.get(rIdx);
					if (card.locked == false) {
						if (card.zOrder == ((Integer) teamSlot.blockCodes.get(hIdx)).intValue()) {
							if (NetState.hosting) {
								NetState.actionSent = true;
								NetState.postAction(12, 1);
							}

							Assets.healSound.play();
							movingToBoard = true;
							cardFlagValue = false;
							pendingCardType = card.zOrder;

							iconX = 595;
							iconY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
							animFrames = 0;
							startMove(((AnimFrame) teamSlot.actionCards.get(rIdx)).frame, currentPlayer, 675, wrapIndexBackward(currentPlayer).intValue() * 75 + 30);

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

	void tryDestroyOther() {
		boolean found = false;
		int foundIdx = -1;
		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
		AnimFrame card;
		// One target for every card, so the client, which takes the host's target because
		// pickRandomNonEmptyTarget drew from this device's own Random, picks the same card.
		pickRandomNonEmptyTarget();
		if (NetState.seatAssigned) {
			pendingIndex = NetState.inIndex;
		}
		for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
			card = (AnimFrame) teamSlot.actionCards.get(rIdx);
			if (card.locked == false) {
				if (pendingIndex >= 0) {
					if (((TeamSlot) players.get(pendingIndex)).blockCodes.contains(card.zOrder)) {
						if (NetState.hosting) {
							NetState.actionSent = true;
							NetState.postAction(13, pendingIndex);
						}

						Assets.healSound.play();

						movingToBoard = true;
						cardFlagValue = false;
						pendingCardType = card.zOrder;

						iconX = 595;
						iconY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
						animFrames = 0;

						if (pendingIndex == myPlayerIndex) {
							startMove(((AnimFrame) teamSlot.actionCards.get(rIdx)).frame, pendingIndex, 400, 400);
						} else {
							startMove(((AnimFrame) teamSlot.actionCards.get(rIdx)).frame, pendingIndex, 675, wrapIndexBackward(pendingIndex).intValue() * 75 + 30);

						}

						((TeamSlot) players.get(pendingIndex)).blockCodes.remove(Integer.valueOf(card.zOrder));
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

	void tryRepairOther() {
		boolean found = false;
		int foundIdx = -1;
		AnimFrame card;
		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
		// As above: one target, and on a client the host's pick replaces the local random one.
		pickRandomTarget();
		if (NetState.seatAssigned) {
			pendingIndex = NetState.inIndex;

		}

		for (int rIdx = 0; rIdx < teamSlot.actionCards.size(); rIdx++) {
			card = (AnimFrame) teamSlot.actionCards.get(rIdx);

			if (card.locked) {
				if (pendingIndex >= 0) {
					if (((TeamSlot) players.get(pendingIndex)).blockCodes.contains(card.zOrder) == false) {
						if (NetState.hosting) {
							NetState.actionSent = true;
							NetState.postAction(14, pendingIndex);
						}

						Assets.blockSound.play();
						movingToBoard = true;
						cardFlagValue = true;
						pendingCardType = card.zOrder;

						iconX = 595;
						iconY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;
						animFrames = 0;

						if (pendingIndex == myPlayerIndex) {
							startMove(((AnimFrame) teamSlot.actionCards.get(rIdx)).frame, pendingIndex, 400, 400);
						} else {
							startMove(((AnimFrame) teamSlot.actionCards.get(rIdx)).frame, pendingIndex, 595, wrapIndexBackward(pendingIndex).intValue() * 75 + 30);

						}

						((TeamSlot) players.get(pendingIndex)).blockCodes.add(Integer.valueOf(card.zOrder));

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
	 * Active players empty a random cell among activeCells once more than 3 exist, and a priority
	 * marker is added for it. Inactive players empty the first reservedCells cell within reach.
	 */
	void tryRevealRole() {
		int roleIdx = -1;
		int targetIdx = -1;
		boolean found = false;

		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
		for (int i = 0; i < teamSlot.actionCards.size(); i++) {
			if (((AnimFrame) teamSlot.actionCards.get(i)).zOrder == 24) {
				roleIdx = i;
				found = true;
				break;
			}
		}

		if (found) {
			if (teamSlot.saboteur) {
				if (activeCells.size() > 3) {
					// Random picks differ per device. The host publishes its pick and a client
					// uses the host's value instead.
					randomValue = random.nextInt(activeCells.size());
					if (NetState.hosting) {
						NetState.outIndex = randomValue;
					}
					if (NetState.seatAssigned) {
						randomValue = NetState.inIndex;
					}
					targetIdx = (Integer) activeCells.get(randomValue);
					activeCells.remove(randomValue);
					placedIndices.remove(Integer.valueOf(targetIdx));
					currentMarkers.add(0, new Placement(this, targetIdx));
					((Placement) currentMarkers.get(0)).sortKey = 0;
				}
			} else {
				boolean foundIdx = false;
				int rIdx = 0;
				if (reservedCells.size() > 0) {
					for (int i = 0; i < reservedCells.size(); i++) {
						if (isCloserCheck(((Integer) reservedCells.get(i)).intValue())) {
							targetIdx = (Integer) reservedCells.get(i);
							rIdx = i;
							foundIdx = true;
							break;
						}

					}
					if (foundIdx) {
						reservedCells.remove(rIdx);
						placedIndices.remove(Integer.valueOf(targetIdx));
						currentMarkers.add(new Placement(this, targetIdx));
						Collections.sort(currentMarkers, new SortByBComparator(this));
					}
				}
			}

			if (targetIdx >= 0) {
				if (NetState.hosting) {
					NetState.actionSent = true;
					NetState.postAction(15, NetState.outIndex);
				}

				Tile activeCell = ((Tile) boardCells.get(targetIdx));
				iconX = 595;
				iconY = (wrapIndexBackward(currentPlayer).intValue() * 75) + 30;

				animFrames = 0;

				movingCard = ((AnimFrame) teamSlot.actionCards.get(roleIdx)).frame;
				carrying = true;
				moveToX = activeCell.x + mapOffsetX;
				moveToY = activeCell.y + mapOffsetY;
				saveOrigin();

				pendingCardType = 24;
				moveActive = true;
				canDrag = false;
				movingToBoard = false;
				pendingCardIndex = targetIdx;
				actionTaken = true;
				teamSlot.actionCards.remove(roleIdx);
			}
		}

	}

	/**
	 * Active players throw away their own path cards first, and others their blocking path cards
	 * first. The turn pass then goes out through netSyncPending.
	 */
	void discardHeadCard() {
		TeamSlot teamSlot = (TeamSlot) players.get(currentPlayer);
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
		if (deckCards.size() > 0) {
			moveHeadCard();
		}

		NetState.actionApplied = true;
		Assets.discardSound.play();

		if (NetState.hosting) {
			netSyncPending = true;
		}

	}

	/**
	 * selectedCardSlot must still index the card just used in the current player's queue.
	 */
	void endTurn() {
		((TeamSlot) players.get(currentPlayer)).handCards.remove(selectedCardSlot);
		selectedCard = new AnimFrame();
		selectedCard.frame = cardBack;
		selectedCardSlot = -1;
		drawCardFromDeck();
		refreshHand();
		selectedHandIndex = -1;
	}

	/**
	 * The next player's card count decides whether the round ends for lack of cards.
	 */
	void nextPlayer() {
		currentPlayer++;
		if (currentPlayer > playerCount - 1) {
			currentPlayer = 0;
		}

		if (((TeamSlot) players.get(currentPlayer)).isHuman) {
			roleMode = "player";
		} else {
			roleMode = "com";
		}

		TeamSlot teamSlot = ((TeamSlot) players.get(currentPlayer));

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
