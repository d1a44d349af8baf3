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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SaboteurGame extends Screen
{
	/* Paints */
	Paint countPaint, buttonPaint, darkPaint, textPaint, whitePaint, blackPaint, smallPaint, yellowPaint, bonusPaint;
	public SaboteurGame(Game main)
	{
		super(main);
		Graphics g = main.getGraphics();
		g.clearScreen(Color.BLACK);
		// initGame raises roundCount, so starting it at 0 makes this round number 1; paint shows
		// final totals only when roundCount is 3.
		roundCount = 0;
		initGame();
		// winners is created after initGame, so it is not among the lists initLists rebuilds;
		// computeWinners refills it.
		winners = new ArrayList<Integer>();
		countPaint = g.newPaint(20, Color.WHITE);
		buttonPaint = g.newPaint(20, Color.WHITE);
		darkPaint = g.newPaint(15, Color.BLACK);
		textPaint = g.newPaint(20, Color.BLACK);
		whitePaint = g.newPaint(20, Color.WHITE);
		blackPaint = g.newPaint(26, Color.BLACK);
		smallPaint = g.newPaint(14, Color.WHITE);
		yellowPaint = g.newPaint(16, Color.YELLOW);
		bonusPaint = g.newPaint(16, Color.WHITE);
	}
	/**
	 * One generator shared by the scoring in revealReachedGoals and by the computer's target and
	 * rockfall picks.
	 */
	Random random = new Random();
	
	/**
	 * Records where a flight starts; moveCursorTowardsTarget takes its direction from it, and
	 * paint draws a copy of the card there while sinceAction is below 20. Callers set the cursor,
	 * destX and destY before calling this.
	 */
	void saveOrigin()
	{
		originX = curX;
		originY = curY;
	}
	/**
	 * Moves the cursor one step per call toward destX, destY; each step is the remaining gap
	 * divided by moveSpeed, so the card slows as it closes in. With moveSpeed 15, curX 595 and
	 * destX 300, the gap 295 gives a step of 19 to the left.
	 */
	void moveCursorTowardsTarget()
	{
		int xDist = absValue(curX - destX);
		int yDist = absValue(curY - destY);
		// The floors keep the last steps from being 0: a gap under 30 still moves 2 pixels on x,
		// and a gap under 15 still moves 1 pixel on y.
		if (xDist < moveSpeed * 2)
		{
			xDist = moveSpeed * 2;
		}
		if (yDist < moveSpeed)
		{
			yDist = moveSpeed;
		}
		// Direction comes from the saved origin, not the current position, so the sign of each
		// step stays the same for the whole flight.
		if (originX > destX)
		{
			curX -= xDist / moveSpeed;
		}
		else
		{
			curX += xDist / moveSpeed;
		}
		if (originY > destY)
		{
			curY -= yDist / moveSpeed;
		}
		else
		{
			curY += yDist / moveSpeed;
		}
		// Clamping onto the target lets a step larger than the remaining gap land exactly on it;
		// the arrival test below needs exact equality on both axes.
		if (originX > destX)
		{
			if (curX < destX)
			{
				curX = destX;
			}
		}
		else if (curX > destX)
		{
			curX = destX;
		}
		if (originY > destY)
		{
			if (curY < destY)
			{
				curY = destY;
			}
		}
		else if (curY > destY)
		{
			curY = destY;
		}
		// Arrival is where the carried card takes effect. A path card gets its image on the tile
		// that was set when it was laid. zOrder 24 clears the target cell, zOrder 23 hides the
		// goal marker for a while, and block or repair codes go through setBlockFlag. The turn passes
		// in every case.
		if (curX == destX && curY == destY)
		{
			// revealReachedGoals set gameOverPending when this play reached the gold goal, so
			// landing also ends the round and marks the turn over.
			if (gameOverPending)
			{
				turnEnded = true;
				Assets.roundCounter++;
				// Each even value of the shared Assets.roundCounter sets revealed.
				if (Assets.roundCounter % 2 == 0)
				{
					revealed = true;
				}
				roundOver = true;
				Assets.endGameSound.play();
			}
			// cardHeld is false here only after tryPlaceCard laid a path card; peeks, rockfalls,
			// blocks and repairs all set it true before flying.
			if (!cardHeld)
			{
				Tile cell = cells.get(lastPlacedIndex);
				// The tile already holds the card's flags from tryPlaceCard; only its image waits
				// for the landing.
				cell.frame = heldImage;
				// Goals turned over by this play leave coveredGoals only now, so their markers
				// stay drawn until the card lands. pendingPos2 and pendingPos3 are cleared only
				// when filled, while pendingPos1, which revealReachedGoals fills first, is removed
				// directly.
				if (goalReached)
				{
					if (pendingPos3 > 0)
					{
						removeMarker(pendingPos3);
						pendingPos3 = -1;
					}
					if (pendingPos2 > 0)
					{
						removeMarker(pendingPos2);
						pendingPos2 = -1;
					}
					removeMarker(pendingPos1);
					pendingPos1 = -1;
				}
			}
			else if (actionType == 24)
			{
				releaseCell(rockfallCell);
				Assets.rockfallSound.play();
			}
			else if (actionType == 23)
			{
				coveredGoals.remove((Integer)peekedGoal);
				peeking = true;
			}
			else 
			{
				setBlockFlag(flagTarget);
			}
			// The flight is reset: heldImage goes back to the blank card and touch is enabled
			// again.
			heldImage = defaultImage;
			canTouch = true;
			carryingCard = false;
			// Drawing comes before nextTurn because drawIntoHand fills the lists of currentPlayer;
			// the human's played card leaves the hand through cancelMove, which also draws a
			// replacement.
			if (currentRole == "com")
			{
				drawIntoHand();
			}
			else
			{
				cancelMove();
			}
			// The turn passes on landing, not when the play starts, so the next player cannot act
			// while a card is still flying.
			nextTurn();
		}
	}
	/**
	 * Maps an opponent panel row to a player index, counting from the player after myIndex and
	 * wrapping once. With myIndex 0 and playerCount 4, rows 0, 1 and 2 give players 1, 2 and 3;
	 * inputs from 0 to playerCount - 2 stay in range.
	 */
	public Integer playerAtSlot(int offset)
	{
		int result = myIndex + 1 + offset;
		if (result > playerCount - 1)
		{
			result -= playerCount;
		}
		return result;
	}
	/**
	 * Inverse of playerAtSlot: takes a player index and gives its panel row. With myIndex 0 and
	 * playerCount 4, player 3 gives 3 - 1 = 2, while myIndex itself gives playerCount - 1, one
	 * past the last row.
	 */
	public Integer slotOfPlayer(int offset)
	{
		int result = offset - (myIndex + 1);
		if (result < 0)
		{
			result += playerCount;
		}
		return result;
	}
	@Override
	public void pause() {
		
	}
	@Override
	public void update(float delta)
	{
		// Game logic runs before touch handling each frame, so a computer move and a human touch
		// in the same frame are handled in that order.
		tick();
		List<TouchEvent> events = game.getInput().getTouchEvents();
		int size = events.size();
		for (int i = 0; i < size; i++)
		{
			TouchEvent event = events.get(i);
			// Type 0 is handled as a press, 1 as a release and 2 as a drag.
			if (event.type == 0)
			{
				onPointerDown(event);
			}
			if (event.type == 1)
			{
				onPointerUp(event);
			}
			if (event.type == 2)
			{
				onPointerMove(event);
			}
		}
	}
	@Override
	public void paint(float delta)
	{
		Graphics canvas = game.getGraphics();
		// Layers go back to front: tiles at their panned positions, then the marker over every
		// goal still in coveredGoals, then the highlight on each cell in pendingMoves.
		for (Tile cell : cells)
		{
			canvas.drawImage(cell.frame, cell.x + offsetX, cell.y + offsetY);
		}
		for (int i = 0; i < coveredGoals.size(); i++)
		{
			int idx = coveredGoals.get(i);
			Tile location = cells.get(idx);
			canvas.drawImage(Assets.goldPath, offsetX + location.x, offsetY + location.y);
		}
		for (Score move : pendingMoves)
		{
			Tile target = cells.get(move.index);
			canvas.drawImage(Assets.canBeFilled, target.x + offsetX, target.y + offsetY);
		}
		// The four black bands mask tiles panned outside the yellow board frame at 10, 10, 550 by
		// 380; everything drawn after them sits on top.
		canvas.fillRect(0, 0, 800, 10, Color.BLACK);
		canvas.fillRect(0, 390, 800, 90, Color.BLACK);
		canvas.fillRect(0, 0, 10, 480, Color.BLACK);
		canvas.fillRect(560, 0, 200, 480, Color.BLACK);
		canvas.drawRect(10, 10, 550, 380, Color.YELLOW);
		if (!startPressed)
		{
			canvas.fillBounds(startButtonRect, Color.RED);
			canvas.drawString("Start Game", 210, 40, buttonPaint);
		}
		// The human's cards are drawn where refreshHand placed them.
		for (AnimFrame card : playerStates.get(myIndex).handCards)
		{
			canvas.drawImage(card.frame, card.offsetX, card.offsetY);
		}
		for (int p = 0; p < playerCount; p++)
		{
			if (p != myIndex)
			{
				TeamSlot other = playerStates.get(p);
				// A computer's hand is split over three lists, so its card count is their sum.
				int cardCount = other.pathCards.size() + other.deadEndCards.size() + other.actionCards.size();
				int panelRow = slotOfPlayer(p);
				// Each opponent row is 75 pixels below the last, placed by slotOfPlayer; for row 2
				// the count is drawn at y 225.
				canvas.drawString("" + cardCount, 575, panelRow * 75 + 75, countPaint);
				canvas.drawImage(Assets.bgCard, 595, panelRow * 75 + 30);
				canvas.drawImage(Assets.diamond, 655, panelRow * 75 + 30);
				canvas.drawNumber(other.score, 685, panelRow * 75 + 45, yellowPaint);
				// Opponents' roles are shown only once the gold goal has been reached.
				if (gameOverPending)
				{
					if (playerStates.get(p).saboteur)
					{
						canvas.drawImage(Assets.saboteurIcon, 595, panelRow * 75 + 30);
					}
					else
					{
						canvas.drawImage(Assets.diggerIcon, 595, panelRow * 75 + 30);
					}
				}
			}
		}
		canvas.drawImage(Assets.diamond, 485, 415);
		canvas.drawNumber(this.playerStates.get(myIndex).score, 515, 430, yellowPaint);
		if (!gameOverPending)
		{
			// The pointer marks the row of the computer whose turn it is.
			if (currentPlayer != myIndex && startPressed)
			{
				int index = slotOfPlayer(currentPlayer);
				canvas.drawImage(Assets.pointerIcon, 595, index * 75 + 30);
			}
		}
		if (this.currentPlayer == myIndex && startPressed)
		{
			canvas.drawImage(Assets.myTurn, 540, 400);
		}
		canvas.drawImage(Assets.bgCard, 710, 400);
		canvas.drawString("" + drawPile.size(), 670, 440, countPaint);
		for (int p = 0; p < playerCount; p++)
		{
			if (p != myIndex)
			{
				int index = slotOfPlayer(p);
				if (playerStates.get(p).axeBlocked)
				{
					canvas.drawImage(Assets.noAxeSmall, 655, index * 75 + 55);
				}
				if (playerStates.get(p).trolleyBlocked)
				{
					canvas.drawImage(Assets.noTrolleySmall, 681, index * 75 + 55);
				}
				if (playerStates.get(p).lampBlocked)
				{
					canvas.drawImage(Assets.noLampSmall, 707, index * 75 + 55);
				}
				canvas.drawString(playerStates.get(p).label, 705, index * 75 + 45, smallPaint);
			}
		}
		if (myIndex >= 0)
		{
			if (playerStates.get(myIndex).axeBlocked)
			{
				canvas.drawImage(Assets.noAxeSmall, 380, 400);
			}
			if (playerStates.get(myIndex).trolleyBlocked)
			{
				canvas.drawImage(Assets.noTrolleySmall, 406, 400);
			}
			if (playerStates.get(myIndex).lampBlocked)
			{
				canvas.drawImage(Assets.noLampSmall, 432, 400);
			}
		}
		// A card in flight is drawn at the cursor. Computer plays start sinceAction at 0, so a
		// copy also shows at the origin during their first 20 frames; human plays start at 20 and
		// show no copy.
		if (carryingCard)
		{
			canvas.drawImage(heldImage, curX, curY);
			if (sinceAction < 20)
			{
				canvas.drawImage(heldImage, originX, originY);
			}
		}
		// Plays set highlightX and highlightY to 1000, which parks this frame off the drawn area
		// once a card is used.
		canvas.drawRect(highlightX, highlightY, 50, 66, Color.YELLOW);
		canvas.drawString("Your Role:", 550, 430, countPaint);
		canvas.drawString(roleText, 550, 460, countPaint);
		// Points gained this round show beside each row while showBanner is on; tick turns it off
		// after 61 frames.
		if (showBanner)
		{
			for (int p = 0; p < playerCount; p++)
			{
				if (p != myIndex)
				{
					TeamSlot other = playerStates.get(p);
					int index = slotOfPlayer(p);
					if (other.roundPoints > 0)
					{
						canvas.drawString("+ " + other.roundPoints, 672, index * 75 + 25, bonusPaint);
					}
				}
			}
			if (playerStates.get(myIndex).roundPoints > 0)
			{
				canvas.drawString("+ " + playerStates.get(myIndex).roundPoints, 503, 412, bonusPaint);
			}
		}
		// End dialog: one line per player, 30 pixels apart, under the picture of the winning side.
		if (roundOver)
		{
			if (diggersWon) 
			{
				canvas.drawImage(Assets.digWin, 150, 100);
			}
			else 
			{
				canvas.drawImage(Assets.sabotWin, 150, 100);
			}
			if (!okPressed)
			{
				okButton.draw(canvas);
			}
			for (int p = 0; p < playerCount; p++)
			{
				TeamSlot other = playerStates.get(p);
				// After OK in round 3 each player's total is shown and the top scorers get a
				// crown; computeWinners is rerun for every row.
				if (roundCount == 3 && okPressed)
				{
					canvas.drawImage(Assets.diamond, 315, 158 + p * 30);
					canvas.drawString("= " + other.score, 345, 175 + p * 30, textPaint);
					computeWinners();
					if (winners.contains(p))
					{
						canvas.drawImage(Assets.crown, 151, 155 + p * 30);
					}
				}
				else if (diggersWon && other.saboteur == false || !diggersWon && other.saboteur)
				{
					// Before that, only players on the winning side list their roundPoints.
					canvas.drawString("+ " + other.roundPoints, 345, 175 + p * 30, textPaint);
					canvas.drawImage(Assets.diamond, 315, 158 + p * 30);
				}
				canvas.drawString(playerStates.get(p).label, 190, 175 + p * 30, textPaint);
			}
		}
		// After OK, the menu and next buttons take the OK button's place.
		if (okPressed)
		{
			menuButton.draw(canvas);
			nextButton.draw(canvas);
		}
	}
	@Override
	public void resume() {
		
	}
	/**
	 * One press can trigger several handlers: buttons, Start, a board cell, a goal, the pile, the
	 * own block strip, a hand card and an opponent row are all tested, and touchKind ends as the
	 * last one hit. Everything after the Start test is skipped while canTouch is false.
	 */
	public void onPointerDown(TouchEvent event)
	{
		if (roundOver)
		{
			if (!okPressed)
			{
				okButton.onPress(event);
			}
		}
		if (okPressed)
		{
			nextButton.onPress(event);
			menuButton.onPress(event);
		}
		// The drag anchor and pan start are saved on every press, even with touch disabled, so
		// onPointerMove measures from here.
		anchorX = event.x;
		anchorY = event.y;
		prevOffsetX = offsetX;
		prevOffsetY = offsetY;
		if (hitsBounds(event, startButtonRect) && !startPressed)
		{
			startGame();
			startPressed = true;
		}
		if (!canTouch)
		{
			return;
		}
		// Only presses inside the board frame reach a cell, so a tile panned under the side panel
		// does not take them.
		for (int i = 0; i < cells.size(); i++)
		{
			Tile cell = cells.get(i);
			if (hitsBounds(event, boardRect) && hitsPoint(event, cell.x + offsetX, cell.y + offsetY))
			{
				touchKind = 2;
				touchTarget = i;
				hasTouch = true;
				playOnCell(i);
			}
		}
		// The three goal cells 113, 153 and 193 are tested without the board frame check; peekGoal
		// acts only when a zOrder 23 card is held.
		for (int index = 113; index <= 193; index += 40)
		{
			Tile cell = cells.get(index);
			if (hitsPoint(event, cell.x + offsetX, cell.y + offsetY))
			{
				touchKind = 1;
				touchTarget = index;
				hasTouch = true;
				peekGoal(index);
			}
		}
		// Pressing the pile throws the held card away and passes the turn through finishMove.
		if (hitsBounds(event, deckRect))
		{
			touchKind = 3;
			hasTouch = true;
			finishMove();
		}
		if (hitsBounds(event, ownBlocksRect))
		{
			touchKind = 4;
			hasTouch = true;
			repairSelf();
		}
		// Off the human's turn the list stays empty, so no hand card can be selected.
		ArrayList<AnimFrame> cards = new ArrayList<AnimFrame>();
		if (currentPlayer == myIndex)
		{
			cards = playerStates.get(myIndex).handCards;
		}
		for (int i = 0; i < cards.size(); i++)
		{
			AnimFrame cardImg = cards.get(i);
			if (currentPlayer == myIndex && canTouch && hitsPoint(event, cardImg.offsetX, cardImg.offsetY))
			{
				touchKind = 5;
				touchTarget = i;
				hasTouch = true;
				selectCard(i);
			}
		}
		// Each opponent slot is an opponent row. Touching its point plays the held card on that
		// player. Touching the strip at 655, row * 75 + 55 (rowBlocksRect is moved for each row)
		// removes a code from them.
		for (int slot = 0; slot < opponentSlots.size(); slot++)
		{
			Point point = opponentSlots.get(slot);
			rowBlocksRect.set(655, slot * 75 + 55, 75, 33);
			if (hitsPoint(event, point.x, point.y))
			{
				touchKind = 6;
				int at = playerAtSlot(slot);
				touchTarget = at;
				hasTouch = true;
				blockPlayer(at);
			}
			else if (hitsBounds(event, rowBlocksRect))
			{
				touchKind = 7;
				int at = playerAtSlot(slot);
				touchTarget = at;
				hasTouch = true;
				repairPlayer(at);
			}
		}
	}
	/**
	 * Runs once per frame, before input. A pending round end is scored first; the AI, cursor and
	 * marker timer only run while roundOver is false.
	 */
	public void tick()
	{
		// showBanner stays on for 61 frames, since bannerTicks is reset only once it passes 60.
		if (showBanner)
		{
			bannerTicks++;
			if (bannerTicks > 60)
			{
				bannerTicks = 0;
				showBanner = false;
			}
		}
		// nextTurn sets roundEndPending when the next player has no cards; here the round closes
		// as a saboteur win.
		if (roundEndPending)
		{
			turnEnded = true;
			Assets.roundCounter++;
			if (Assets.roundCounter % 2 == 0)
			{
				revealed = true;
			}
			gameOverPending = true;
			roundOver = true;
			titleText = "Saboteur";
			diggersWon = false;
			Assets.endGameSound.play();
			// All hands are empty: every saboteur scores 4 when twoTeamMode is set,
			// otherwise 3.
			int result = 0;
			if (twoTeamMode)
			{
				result = 4;
			}
			else
			{
				result = 3;
			}
			for (int p = 0; p < playerCount; p++)
			{
				TeamSlot other = playerStates.get(p);
				if (other.saboteur)
				{
					other.roundPoints = result;
				}
			}
			roundEndPending = false;
		}
		// turnIndex counts frames while an ended round waits.
		if (roundOver && turnEnded)
		{
			turnIndex++;
		}
		if (!roundOver)
		{
			// While a card flies, sinceAction counts frames; movement starts once it reaches
			// tickLimit and then runs every frame, because it is held at tickLimit.
			if (carryingCard)
			{
				sinceAction += 1;
				if (sinceAction >= tickLimit)
				{
					moveCursorTowardsTarget();
					sinceAction = tickLimit;
				}
			}
			// idleTicks grows only on a computer turn with touch enabled, which leaves out the
			// frames while a card is in flight.
			if (currentRole == "com" && canTouch && !paused)
			{
				idleTicks++;
			}
			// The computer acts once idleTicks reaches tickLimit + 10, for example after 45 frames
			// when tickLimit is 35. Its attempt flags are cleared, tryRepairSelf runs first, and
			// each later attempt runs only while cardPlayed is still false.
			if (idleTicks >= tickLimit + 10 && !paused)
			{
				moved = false;
				playForced = false;
				goalReached = false;
				cardPlayed = false;
				TeamSlot other = playerStates.get(currentPlayer);
				tryRepairSelf();
				// Diggers try a rockfall before path cards, and saboteurs try path cards first.
				// Either one lays path cards only while its own blockCodes is empty.
				if (!other.saboteur)
				{
					if (!cardPlayed)
					{
						tryRockfall();
					}
					if (!cardPlayed)
					{
						if (other.blockCodes.size() == 0)
						{
							tryPlayHand();
						}
					}
				}
				else
				{
					if (!cardPlayed)
					{
						if (other.blockCodes.size() == 0)
						{
							tryPlayHand();
						}
					}
					if (!cardPlayed)
					{
						// Saboteurs try a rockfall only with more than two safe cells, and
						// tryRockfall itself asks a saboteur for more than three.
						if (safeCells.size() > 2)
						{
							tryRockfall();
						}
					}
				}
				if (!cardPlayed)
				{
					// Blocking another player is tried only once safeCells has more than three
					// entries.
					if (safeCells.size() > 3)
					{
						tryBlockOther();
					}
				}
				if (!cardPlayed)
				{
					tryRepairOther();
				}
				if (!cardPlayed)
				{
					// When nothing could be played the computer discards, which passes the turn at
					// once; otherwise the turn passes when the card lands.
					discardTop();
				}
				idleTicks = 0;
			}
			// A goal marker hidden by a zOrder 23 card stays off for 50 ticks, with touch
			// disabled, and is then put back into coveredGoals.
			if (peeking)
			{
				peekTicks++;
				canTouch = false;
				if (peekTicks == 50)
				{
					coveredGoals.add(peekedGoal);
					peekTicks = 0;
					canTouch = true;
					peeking = false;
				}
			}
		}
	}
	void setBlockFlag(int id)
	{
		// Applies a carried code to player id: 20 sets the axe flag, 21 the lamp flag, 22 the
		// trolley flag, each to actionGranted, which the block paths set true and the repair paths
		// false. Any other code changes nothing.
		if (actionType == 20)
		{
			playerStates.get(id).axeBlocked = actionGranted;
		}
		else if (actionType == 21)
		{
			playerStates.get(id).lampBlocked = actionGranted;
		}
		else if (actionType == 22)
		{
			playerStates.get(id).trolleyBlocked = actionGranted;
		}
	}
	int absValue(int value)
	{
		if (value < 0)
		{
			return value * -1;
		}
		else
		{
			return value;
		}
	}
	void tryPlaceCard(int index, AnimFrame card)
	{
		// moved is cleared first so callers can read it after the call to learn whether the card
		// was laid.
		moved = false;
		Tile cell = cells.get(index);
		setNeighbors(index);
		// An empty neighbour imposes no edge match. Every other neighbour must match the
		// card edge for edge, and at least one open edge must meet an open neighbour. The last
		// three checks only restrict computer players.
		if (cell.placeable
				&& (upCell.empty || upCell.bottomOpen == card.topOpen)
				&& (downCell.empty || downCell.topOpen == card.leftOpen)
				&& (leftCell.empty || leftCell.rightOpen == card.rightOpen)
				&& (rightCell.empty || rightCell.leftOpen == card.bottomOpen)
				&& (upCell.bottomOpen && card.topOpen || downCell.topOpen && card.leftOpen
						|| leftCell.rightOpen && card.rightOpen || rightCell.leftOpen && card.bottomOpen)
				&& canPlaceNearGoal(index, card) && canPlaceCard(cells.get(index), card)
				&& canConnect(index))
		{
			// On success the tile takes the card's flags at once; its image follows on landing.
			Assets.tuffSound.play();
			moved = true;
			cell.copyFlags(card);
			cell.placeable = false;
			// While revealReachedGoals lays a goal card goalReached is true, so lastPlacedIndex
			// keeps the cell of the play that led there.
			if (!goalReached)
			{
				lastPlacedIndex = index;
			}
			removeMoveAt(pendingMoves, index);
			// cardHeld false tells moveCursorTowardsTarget to treat the landing as a path card;
			// canTouch false blocks input until then.
			cardHeld = false;
			canTouch = false;
			// A dead-end card opens no new cells. Each open side facing an empty neighbour makes
			// that neighbour placeable and adds it to pendingMoves once; boardEdge is never empty,
			// so nothing is added off the board or across a row break.
			if (!cell.deadEnd)
			{
				if (cell.topOpen && upCell.empty)
				{
					upCell.placeable = true;
					if (!containsMove(pendingMoves, index - 20))
					{
						pendingMoves.add(new Score(this, index - 20));
					}
				}
				if (cell.leftOpen && leftCell.empty)
				{
					leftCell.placeable = true;
					if (!containsMove(pendingMoves, index - 1))
					{
						pendingMoves.add(new Score(this, index - 1));
					}
				}
				if (cell.bottomOpen && downCell.empty)
				{
					downCell.placeable = true;
					if (!containsMove(pendingMoves, index + 20))
					{
						pendingMoves.add(new Score(this, index + 20));
					}
				}
				if (cell.rightOpen && rightCell.empty)
				{
					rightCell.placeable = true;
					if (!containsMove(pendingMoves, index + 1))
					{
						pendingMoves.add(new Score(this, index + 1));
					}
				}
			}
			// pendingMoves is re-sorted after new cells join, since tryPlayHand tries only its
			// first five entries.
			Collections.sort(pendingMoves, new ScoreComparator(this));
			Tile placed = cells.get(index);
			// The neighbours are read again for the goal test below, which compares their index.
			setNeighbors(index);
			// a goal card that is now reached can no longer be played on
			for (int goal = 113; goal < 200; goal += 40)
			{
				if (placed.topOpen && upCell.index == goal || placed.bottomOpen && downCell.index == goal
						|| placed.leftOpen && leftCell.index == goal || placed.rightOpen && rightCell.index == goal)
				{
					cells.get(goal).placeable = false;
					removeMoveAt(pendingMoves, goal);
				}
			}
			// With goalReached the call comes from revealReachedGoals laying a goal card, so the
			// walk is not restarted from inside itself.
			if (!goalReached)
			{
				revealReachedGoals();
			}
			return;
		}
	}
	public void onPointerUp(TouchEvent event)
	{
		if (roundOver)
		{
			if (!okPressed)
			{
				okButton.onRelease(event);
			}
		}
		if (okPressed)
		{
			nextButton.onRelease(event);
			menuButton.onRelease(event);
		}
	}
	@Override
	public void dispose() {
		
	}
	void peekGoal(int index)
	{
		Tile cell = cells.get(index);
		// Only a held card with zOrder 23 can be flown to a goal cell; on landing it hides that
		// goal's marker for a while.
		if (heldCard.frame != defaultImage && heldCard.zOrder == 23)
		{
			highlightX = 1000;
			highlightY = 1000;
			cardHeld = true;
			heldImage = heldCard.frame;
			destX = cell.x + offsetX;
			destY = cell.y + offsetY;
			saveOrigin();
			actionType = 23;
			// sinceAction 20 means paint draws no copy of the card at its origin.
			sinceAction = 20;
			carryingCard = true;
			canTouch = false;
			actionPending = false;
			Assets.peekSound.play();
			// peekedGoal is read on landing and again when tick puts the marker back.
			peekedGoal = index;
		}
	}
	public void onPointerMove(TouchEvent event)
	{
		if (roundOver)
		{
			if (!okPressed)
			{
				okButton.onLeave(event);
			}
		}
		if (okPressed)
		{
			nextButton.onLeave(event);
			menuButton.onLeave(event);
		}
		pointerX = event.x;
		pointerY = event.y;
		// Dragging pans the board: the new offset is the pan at press time plus the pointer's
		// travel. From offsetX -330 with the press at x 300, a drag to x 340 gives -290.
		deltaX = pointerX - anchorX;
		deltaY = pointerY - anchorY;
		if (hitsBounds(event, boardRect) && canTouch)
		{
			offsetX = deltaX + prevOffsetX;
			offsetY = deltaY + prevOffsetY;
		}
	}
	// A computer digger may only lay a card next to a goal card if it opens towards that goal
	boolean canPlaceNearGoal(int index, AnimFrame card)
	{
		// Saboteurs and the human are never limited here.
		if (playerStates.get(currentPlayer).saboteur || currentPlayer == myIndex)
		{
			return true;
		}
		// As in tryPlaceCard, the card's bottomOpen is matched against the right neighbour,
		// rightOpen against the left, leftOpen against the one below and topOpen against the one
		// above. Cells 112, 152 and 192 sit left of a goal and need the side facing it while that
		// goal is covered.
		if ((index == 112 || index == 152 || index == 192) && coveredGoals.contains(index + 1) && !card.bottomOpen)
		{
			return false;
		}
		if ((index == 114 || index == 154 || index == 194) && coveredGoals.contains(index - 1) && !card.rightOpen)
		{
			return false;
		}
		if (index == 93 && coveredGoals.contains(index + 20) && !card.leftOpen)
		{
			return false;
		}
		if (index == 213 && coveredGoals.contains(index - 20) && !card.topOpen)
		{
			return false;
		}
		// Cells 133 and 173 lie between two goal cells in the goal column.
		if (index != 133 && index != 173)
		{
			return true;
		}
		// Between goals the card must open toward a covered goal below or above, or neither
		// neighbour may be covered; for 133 with 153 covered, a card with leftOpen passes.
		return coveredGoals.contains(index + 20) && card.leftOpen || coveredGoals.contains(index - 20) && card.topOpen
				|| !coveredGoals.contains(index + 20) && !coveredGoals.contains(index - 20);
	}
	/**
	 * The back button leaves for the main menu only while the round is running.
	 */
	@Override
	public void backButton()
	{
		if (!roundOver)
		{
			game.setScreen(new MainMenuScreen(game));
		}
	}
	/**
	 * True when the touch is strictly inside the 50 by 66 box at x, y, the size of a card; a touch
	 * exactly on its edge misses.
	 */
	boolean hitsPoint(TouchEvent event, int x, int y)
	{
		return event.x > x && event.x < x + 50
				&& event.y > y && event.y < y + 66;
	}
	/**
	 * Same strict test against a Bounds rectangle, used for frames, the pile and the block strips.
	 */
	boolean hitsBounds(TouchEvent event, Bounds bounds)
	{
		return event.x > bounds.x && event.x < bounds.x + bounds.width
				&& event.y > bounds.y && event.y < bounds.y + bounds.height;
	}
	boolean canPlaceCard(Tile cell, AnimFrame card)
	{
		// Computers only: every laid cell in the same row and to the right of the target is
		// checked.
		if (currentPlayer != myIndex)
		{
			for (int i = 0; i < laidCells.size(); i++)
			{
				int idx = laidCells.get(i);
				Tile tile = cells.get(idx);
				if (tile.row == cell.row && tile.column > cell.column)
				{
					// Such a laid cell vetoes the move when the cells above and below it are both
					// filled.
					if (!cellAt(idx - 20).empty && !cellAt(idx + 20).empty)
					{
						return false;
					}
					// Otherwise the card needs topOpen while the cell above that laid cell is
					// empty, or leftOpen while the one below is empty; cellAt turns off-grid
					// indices into boardEdge, which counts as filled.
					if (cellAt(idx - 20).empty && card.topOpen || cellAt(idx + 20).empty && card.leftOpen)
					{
					}
					else
					{
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	 * Lays a card at once without any checks; initGame uses it for the start cell. Unlike
	 * tryPlaceCard it records the cell in laidCells and in safeCells or dangerCells itself, and it
	 * leaves touch and the turn alone.
	 */
	void placeCard(int index, AnimFrame card)
	{
		Tile cell = cells.get(index);
		cell.copyFrom(card);
		cell.placeable = false;
		removeMoveAt(pendingMoves, index);
		setNeighbors(index);
		// zOrder 0 to 6 are the seven path shapes set up with false as setOpenings' last argument;
		// every other card goes to dangerCells.
		if (card.zOrder < 7)
		{
			safeCells.add(index);
		}
		else
		{
			dangerCells.add(index);
		}
		laidCells.add(index);
		if (!cell.deadEnd)
		{
			if (cell.topOpen && upCell.empty)
			{
				upCell.placeable = true;
				if (!containsMove(pendingMoves, index - 20))
				{
					pendingMoves.add(new Score(this, index - 20));
				}
			}
			if (cell.leftOpen && leftCell.empty)
			{
				leftCell.placeable = true;
				if (!containsMove(pendingMoves, index - 1))
				{
					pendingMoves.add(new Score(this, index - 1));
				}
			}
			if (cell.bottomOpen && downCell.empty)
			{
				downCell.placeable = true;
				if (!containsMove(pendingMoves, index + 20))
				{
					pendingMoves.add(new Score(this, index + 20));
				}
			}
			if (cell.rightOpen && rightCell.empty)
			{
				rightCell.placeable = true;
				if (!containsMove(pendingMoves, index + 1))
				{
					pendingMoves.add(new Score(this, index + 1));
				}
			}
		}
	}
	/**
	 * For a computer, a move not in pendingMoves, or with a score other than 0, is refused when
	 * any laid cell's column is more than 3 above this cell's.
	 */
	boolean canConnect(int index)
	{
		// pos is -1 when the cell is not in pendingMoves.
		int pos = indexOfMove(index);
		if (currentPlayer != myIndex && (pos < 0 || pendingMoves.get(pos).score != 0))
		{
			Tile cell = cells.get(index);
			for (int i = 0; i < laidCells.size(); i++)
			{
				int idx = laidCells.get(i);
				if (cells.get(idx).column - cell.column > 3)
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}
	/**
	 * Removes only the first entry with this index.
	 */
	void removeMoveAt(ArrayList<Score> list, int index)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).index == index)
			{
				list.remove(i);
				break;
			}
		}
	}
	boolean containsMove(ArrayList<Score> list, int index)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).index == index)
			{
				return true;
			}
		}
		return false;
	}
	// Walks the open path from the start cell and turns over every goal card it reaches
	void revealReachedGoals()
	{
		// The walk restarts from the start cell 145 with an empty queue, no direction and nothing
		// visited; goalReached stays false unless a covered goal is entered.
		walkIndex = 145;
		searchDone = false;
		goalReached = false;
		queueCells.clear();
		pathDirs.clear();
		visited.clear();
		lastDirection = "";
		while (!searchDone)
		{
			Tile cell = cells.get(walkIndex);
			setNeighbors(walkIndex);
			int openSides = 0;
			int step = 0;
			String stepDirection = "";
			// Sides are tried up, down, left, right. The first open side whose neighbour is not a
			// dead end, and which does not lead back the way the walk came, is taken; later ones
			// go on the queue with their direction of travel.
			if (cell.topOpen && !upCell.deadEnd && lastDirection != "down")
			{
				openSides++;
				step = -20;
				stepDirection = "up";
			}
			if (cell.bottomOpen && !downCell.deadEnd && lastDirection != "up")
			{
				openSides++;
				if (step == 0)
				{
					step = 20;
					stepDirection = "down";
				}
				else
				{
					queueCells.add(walkIndex + 20);
					pathDirs.add("down");
				}
			}
			if (cell.leftOpen && !leftCell.deadEnd && lastDirection != "right")
			{
				openSides++;
				if (step == 0)
				{
					step = -1;
					stepDirection = "left";
				}
				else
				{
					queueCells.add(walkIndex - 1);
					pathDirs.add("left");
				}
			}
			if (cell.rightOpen && !rightCell.deadEnd && lastDirection != "left")
			{
				openSides++;
				if (step == 0)
				{
					stepDirection = "right";
					step = 1;
				}
				else
				{
					queueCells.add(walkIndex + 1);
					pathDirs.add("right");
				}
			}
			// visited stops loops: if the chosen step leads to a visited cell, this cell counts as
			// having no way on and the walk resumes from the queue.
			visited.add(walkIndex);
			if (visited.contains(walkIndex + step))
			{
				openSides = 0;
			}
			if (openSides > 0)
			{
				walkIndex += step;
				lastDirection = stepDirection;
			}
			else if (queueCells.size() > 0)
			{
				// A queued branch resumes with the direction it was found in, so it does not turn
				// straight back.
				walkIndex = queueCells.get(0);
				queueCells.remove(0);
				lastDirection = pathDirs.get(0);
				pathDirs.remove(0);
			}
			else
			{
				// The walk ends when there is no way on and the queue is empty.
				searchDone = true;
			}
			// A goal counts only when the walk steps onto it for the first time.
			if (!visited.contains(walkIndex))
			{
				for (int i = 0; i < coveredGoals.size(); i++)
				{
					int index = coveredGoals.get(i);
					if (walkIndex == index)
					{
						goalReached = true;
						// Making the goal placeable lets the tryPlaceCard call below pass its
						// first test.
						cells.get(index).placeable = true;
						// Goal 113 maps to goal slot 0, 153 to 1 and 193 to 2.
						int goalSlot = ((index - 113) / 40);
						// Reaching the goal whose card has zOrder 100 ends the round. The current
						// player scores 3 with chance 2/3, otherwise 2. Every other non-saboteur
						// player gets that value with chance 2/3, or one less.
						if (dealtGoals.get(goalSlot).zOrder == 100)
						{
							diggersWon = true;
							gameOverPending = true;
							int player = currentPlayer;
							// nextInt(3) gives 0, 1 or 2: 0 scores 2, while 1 or 2 score 3.
							randomPick = random.nextInt(3);
							int result = 0;
							if (randomPick > 0)
							{
								result = 3;
							}
							else
							{
								result = 2;
							}
							playerStates.get(player).roundPoints = result;
							for (int p = 0; p < playerCount; p++)
							{
								TeamSlot other = playerStates.get(p);
								if (!other.saboteur && p != player)
								{
									randomPick = random.nextInt(3);
									if (randomPick > 0)
									{
										other.roundPoints = result;
									}
									else
									{
										// With result 3 another digger gets 3 or 2; with result 2
										// it gets 2 or 1.
										other.roundPoints = result - 1;
									}
								}
							}
						}
						// tryPlaceCard runs with goalReached true, so it keeps lastPlacedIndex and
						// does not restart this walk; the goal card is laid only if its edges
						// match the path.
						tryPlaceCard(index, dealtGoals.get(goalSlot));
						// tryPlaceCard cleared moved, so it is set again to keep the play that led
						// here counted as laid.
						moved = true;
						// Up to three turned-over goals are remembered so they can leave
						// coveredGoals when the carried card arrives.
						if (pendingPos1 < 0)
						{
							pendingPos1 = index;
						}
						else if (pendingPos2 < 0)
						{
							pendingPos2 = index;
						}
						else if (pendingPos3 < 0)
						{
							pendingPos3 = index;
						}
					}
				}
			}
		}
	}
	/**
	 * Drops the goal from coveredGoals by value; if any goals stay covered, the first becomes the
	 * computer diggers' target through setTargetGoal.
	 */
	void removeMarker(int index)
	{
		coveredGoals.remove((Integer)index);
		if (coveredGoals.size() > 0)
		{
			setTargetGoal(coveredGoals.get(0));
		}
	}
	/**
	 * Ends the human's use of the selected card: removes it by selectedIndex, swaps heldCard for a
	 * blank so no handler acts until another card is chosen, draws one, lays the hand out again,
	 * and clears selectedTarget so the next selection does not flip a card.
	 */
	void cancelMove()
	{
		playerStates.get(myIndex).handCards.remove(selectedIndex);
		heldCard = new AnimFrame();
		heldCard.frame = defaultImage;
		drawToHand();
		refreshHand();
		selectedTarget = -1;
	}
	/**
	 * False when any laid cell's column exceeds this cell's by more than 2.
	 */
	boolean isNearest(int index)
	{
		// Example: a laid cell in column 9 and a target in column 6 differ by 3, more than 2, so
		// the result is false.
		Tile cell = cells.get(index);
		for (int i = 0; i < laidCells.size(); i++)
		{
			int idx = laidCells.get(i);
			if (cells.get(idx).column - cell.column > 2)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Stores the goal's column and row for canAct and sets targetSet; moves with score 0 keep that
	 * score and the others are scored again before sorting.
	 */
	void setTargetGoal(int index)
	{
		Tile cell = cells.get(index);
		targetCol = cell.column;
		targetRow = cell.row;
		targetSet = true;
		for (Score move : pendingMoves)
		{
			if (move.score != 0)
			{
				move.computeScore();
			}
		}
		Collections.sort(pendingMoves, new ScoreComparator(this));
	}
	/**
	 * Turn order wraps after playerCount - 1. A player with no cards left (handCards for the human,
	 * the three lists for a computer) flags the round end, which tick scores on the next frame.
	 */
	void nextTurn()
	{
		// With playerCount 4, player 3 is followed by player 0.
		currentPlayer += 1;
		if (currentPlayer > playerCount - 1)
		{
			currentPlayer = 0;
		}
		if (currentPlayer == myIndex)
		{
			currentRole = "player";
		}
		else
		{
			currentRole = "com";
		}
		TeamSlot other = playerStates.get(currentPlayer);
		int cardsInHand = 0;
		if (currentPlayer == myIndex)
		{
			cardsInHand = other.handCards.size();
		}
		else
		{
			cardsInHand = other.actionCards.size() + other.pathCards.size() + other.deadEndCards.size();
		}
		if (cardsInHand == 0)
		{
			roundEndPending = true;
		}
	}
	/**
	 * randomPick holds the latest random draw, lastRandomPick keeps the chosen pick in debugMode,
	 * and forcedPlayer replaces the pick while paused.
	 */
	int randomPick, lastRandomPick, forcedPlayer;
	/**
	 * flagTarget is the player index that setBlockFlag receives when the card arrives.
	 */
	void startCarry(Image image, int flagTarget, int x, int y)
	{
		// Callers set sinceAction themselves after this call.
		this.flagTarget = flagTarget;
		cardHeld = true;
		this.heldImage = image;
		destX = x;
		destY = y;
		saveOrigin();
		canTouch = false;
		carryingCard = true;
	}
	/**
	 * The human uses an unlocked card to clear its code from their own blockCodes.
	 */
	void repairSelf()
	{
		TeamSlot other = playerStates.get(myIndex);
		// The held card must be unlocked and carry one of the human's own codes.
		if (other.blockCodes.contains(heldCard.zOrder) && !heldCard.locked)
		{
			highlightX = 1000;
			highlightY = 1000;
			actionGranted = false;
			actionPending = true;
			actionType = heldCard.zOrder;
			if (currentPlayer == myIndex)
			{
				// On the human's turn the card flies to the own block strip at 380, 400.
				startCarry(heldCard.frame, currentPlayer, 380, 400);
			}
			else
			{
				Point location = opponentSlots.get(slotOfPlayer(currentPlayer));
				startCarry(heldCard.frame, currentPlayer, 730, location.y);
			}
			sinceAction = 20;
			Assets.healSound.play();
			// The code leaves blockCodes at once; the flag clears only when setBlockFlag runs on
			// landing.
			other.blockCodes.remove((Integer)heldCard.zOrder);
		}
	}
	/**
	 * A locked action card puts its code on the target, at most once per code. blockCodes changes
	 * at once; setBlockFlag sets the matching flag true only when the card arrives.
	 */
	void blockPlayer(int at)
	{
		if (heldCard.isAction && heldCard.locked)
		{
			if (!playerStates.get(at).blockCodes.contains(heldCard.zOrder))
			{
				highlightX = 1000;
				highlightY = 1000;
				actionPending = true;
				actionGranted = true;
				actionType = heldCard.zOrder;
				if (at == myIndex)
				{
					startCarry(heldCard.frame, at, 400, 400);
				}
				else
				{
					Point location = opponentSlots.get(slotOfPlayer(at));
					startCarry(heldCard.frame, at, location.x, location.y);
				}
				sinceAction = 20;
				Assets.blockSound.play();
				// Adding the code now stops a second card with the same code on this target before
				// the flag shows.
				playerStates.get(at).blockCodes.add(heldCard.zOrder);
			}
		}
	}
	/**
	 * An unlocked action card removes its code from a target that carries it; setBlockFlag clears the
	 * flag on arrival.
	 */
	void repairPlayer(int at)
	{
		if (heldCard.isAction)
		{
			if (!heldCard.locked)
			{
				if (playerStates.get(at).blockCodes.contains(heldCard.zOrder))
				{
					highlightX = 1000;
					highlightY = 1000;
					actionPending = true;
					actionGranted = false;
					actionType = heldCard.zOrder;
					if (at == myIndex)
					{
						startCarry(heldCard.frame, at, 400, 400);
					}
					else
					{
						Point location = opponentSlots.get(slotOfPlayer(at));
						startCarry(heldCard.frame, at, 730, location.y);
					}
					sinceAction = 20;
					Assets.healSound.play();
					playerStates.get(at).blockCodes.remove((Integer)heldCard.zOrder);
				}
			}
		}
	}
	void playOnCell(int index)
	{
		Tile cell = cells.get(index);
		// Nothing happens until a hand card is selected; goalReached is cleared so tryPlaceCard
		// records lastPlacedIndex and may start the goal walk.
		if (heldCard.frame != defaultImage)
		{
			goalReached = false;
			// Path cards can be laid only while the current player's blockCodes is empty.
			if (playerStates.get(currentPlayer).blockCodes.size() == 0)
			{
				tryPlaceCard(index, heldCard);
				if (moved)
				{
					highlightX = 1000;
					highlightY = 1000;
					heldImage = heldCard.frame;
					destX = cell.x + offsetX;
					destY = cell.y + offsetY;
					saveOrigin();
					sinceAction = 20;
					carryingCard = true;
					// Locked cards go to the front of dangerCells, where a digger's tryRockfall
					// looks first.
					if (heldCard.locked)
					{
						dangerCells.add(0, index);
					}
					else if (!heldCard.locked)
					{
						safeCells.add(index);
					}
					laidCells.add(index);
					// Every player starts in freePlayers. Laying an unlocked card moves them to
					// likelyDiggers; laying a locked one moves them to likelySaboteurs and out of
					// the other lists. The target pickers choose from these lists.
					if (heldCard.locked && !likelySaboteurs.contains(currentPlayer))
					{
						likelySaboteurs.add(currentPlayer);
						if (likelyDiggers.contains(currentPlayer))
						{
							likelyDiggers.remove((Integer)currentPlayer);
						}
						else if (freePlayers.contains(currentPlayer))
						{
							freePlayers.remove((Integer)currentPlayer);
						}
					}
					else if (!heldCard.locked)
					{
						if (freePlayers.contains(currentPlayer))
						{
							likelyDiggers.add(currentPlayer);
							freePlayers.remove((Integer)currentPlayer);
						}
					}
				}
			}
			// A zOrder 24 card clears a filled cell other than the start cell. The cell leaves
			// dangerCells, safeCells and laidCells now, and releaseCell empties the tile when the
			// card lands.
			if (heldCard.zOrder == 24 && !cell.empty && index != 145)
			{
				highlightX = 1000;
				highlightY = 1000;
				cardHeld = true;
				heldImage = heldCard.frame;
				destX = cell.x + offsetX;
				destY = cell.y + offsetY;
				saveOrigin();
				actionType = 24;
				sinceAction = 20;
				carryingCard = true;
				canTouch = false;
				actionPending = false;
				rockfallCell = index;
				if (dangerCells.contains(index))
				{
					dangerCells.remove((Integer)index);
				}
				if (safeCells.contains(index))
				{
					safeCells.remove((Integer)index);
				}
				if (laidCells.contains(index))
				{
					laidCells.remove((Integer)index);
				}
			}
		}
	}
	/**
	 * Empties a tile hit by a rockfall when the card lands and trims pendingMoves, removing any
	 * neighbour that only this tile made reachable.
	 */
	void releaseCell(int index)
	{
		Tile cell = cells.get(index);
		// open is read before the tile's side flags are cleared below.
		boolean open = !cell.deadEnd;
		int upIdx = -1, downIdx = -1, leftIdx = -1, rightIdx = -1;
		cell.empty = true;
		cell.frame = defaultImage;
		cell.placeable = true;
		setNeighbors(index);
		// Neighbour indices are saved first because hasOpenSide calls setNeighbors and overwrites
		// upCell and the others.
		if (cell.topOpen && upCell.empty)
		{
			upIdx = index - 20;
		}
		if (cell.bottomOpen && downCell.empty)
		{
			downIdx = index + 20;
		}
		if (cell.leftOpen && leftCell.empty)
		{
			leftIdx = index - 1;
		}
		if (cell.rightOpen && rightCell.empty)
		{
			rightIdx = index + 1;
		}
		// With its sides closed, the tile no longer counts in hasOpenSide for its neighbours.
		cell.topOpen = false;
		cell.bottomOpen = false;
		cell.rightOpen = false;
		cell.leftOpen = false;
		if (upIdx > 0)
		{
			if (!hasOpenSide(upIdx))
			{
				removeMoveAt(pendingMoves, upIdx);
			}
		}
		if (downIdx > 0)
		{
			if (!hasOpenSide(downIdx))
			{
				removeMoveAt(pendingMoves, downIdx);
			}
		}
		if (leftIdx > 0)
		{
			if (!hasOpenSide(leftIdx))
			{
				removeMoveAt(pendingMoves, leftIdx);
			}
		}
		if (rightIdx > 0)
		{
			if (!hasOpenSide(rightIdx))
			{
				removeMoveAt(pendingMoves, rightIdx);
			}
		}
		// On the human's turn the cleared cell goes back into pendingMoves here, while tryRockfall
		// does this itself for computers. An open tile goes to the front with score 0; a dead end
		// is appended and the list sorted.
		if (currentPlayer == myIndex)
		{
			if (open)
			{
				pendingMoves.add(0, new Score(this, index));
				pendingMoves.get(0).score = 0;
			}
			else
			{
				pendingMoves.add(new Score(this, index));
				Collections.sort(pendingMoves, new ScoreComparator(this));
			}
		}
	}
	void finishMove()
	{
		// Only a selected card can be thrown away; the turn passes at once with no flight.
		if (heldCard.frame != defaultImage)
		{
			highlightX = 1000;
			highlightY = 1000;
			cancelMove();
			nextTurn();
			Assets.discardSound.play();
		}
	}
	void selectCard(int target)
	{
		AnimFrame card = playerStates.get(myIndex).handCards.get(target);
		// Selecting the same path card twice flips it with toggle; action cards are never flipped.
		if (selectedTarget == target && !heldCard.isAction)
		{
			heldCard.toggle();
			Assets.reverseSound.play();
		}
		else
		{
			Assets.pickSound.play();
		}
		selectedTarget = target;
		if (currentPlayer == myIndex)
		{
			highlightX = card.offsetX;
			highlightY = card.offsetY;
			curX = card.offsetX;
			curY = card.offsetY;
		}
		else
		{
			curX = 650;
			curY = 30 + (slotOfPlayer(currentPlayer) * 75);
			highlightX = 1000;
			highlightY = 1000;
		}
		// heldCard refers to the card in the hand, so toggle acts on that card itself.
		heldCard = card;
		selectedIndex = target;
	}
	/**
	 * Computer fallback: throws away one card (diggers from deadEndCards first, saboteurs from
	 * pathCards first), draws a replacement when the pile has cards, and passes the turn.
	 */
	void discardTop()
	{
		TeamSlot other = playerStates.get(currentPlayer);
		if (debugMode)
		{
			debugCode = 6;
			touchKind = 22;
		}
		// Diggers discard dead ends first, saboteurs path cards first.
		if (!other.saboteur)
		{
			if (other.deadEndCards.size() > 0)
			{
				other.deadEndCards.remove(0);
			}
			else if (other.actionCards.size() > 0)
			{
				other.actionCards.remove(0);
			}
			else if (other.pathCards.size() > 0)
			{
				other.pathCards.remove(0);
			}
		}
		else
		{
			if (other.pathCards.size() > 0)
			{
				other.pathCards.remove(0);
			}
			else if (other.actionCards.size() > 0)
			{
				other.actionCards.remove(0);
			}
			else if (other.deadEndCards.size() > 0)
			{
				other.deadEndCards.remove(0);
			}
		}
		// drawIntoHand draws from drawPile and does nothing when it is empty.
		if (deckCards.size() > 0)
		{
			drawIntoHand();
		}
		nextTurn();
		Assets.discardSound.play();
	}
	/**
	 * Flags shared by the turn and flight logic: carryingCard is true while a card flies, cardHeld
	 * false at landing means a path card, canTouch gates board and hand input, gameOverPending
	 * marks a gold win and roundEndPending an empty-hand end.
	 */
	boolean moved, turnFlag, playForced, cardPlayed, goalReached, peeking, carryingCard, turnCounter, searchDone, endFlagA, endFlagB, endFlagC, cardHeld, roundFlag, actionGranted, actionPending, gameOverPending, diggersWon, targetSet, roundEndPending, canTouch, startPressed, okPressed, showBanner, twoTeamMode;
	boolean turnEnded, hasTouch, dealt;
	/**
	 * idleTicks times the computer's wait; sinceAction times a flight.
	 */
	int idleTicks, sinceAction;
	/**
	 * pendingPos1 to pendingPos3 hold goals turned over by the current play, or -1; flagTarget and
	 * rockfallCell are read on landing.
	 */
	int peekTicks, currentPlayer, targetPlayer, pendingPos1, pendingPos2, pendingPos3, flagTarget, rockfallCell,
				selectedCardIndex, actionType, selectedTarget, highlightX,
				highlightY, debugCode, myIndex;
	int lastPlacedIndex, bannerTicks;
	boolean roundOver;
	/**
	 * deckCards is the 69-card model deck built in initGame; goalCards holds the three goal faces
	 * before shuffling.
	 */
	ArrayList<AnimFrame> deckCards, goalCards;
	ArrayList<Integer> winners;
	Button okButton, nextButton, menuButton, restartButton;
	
	/**
	 * Builds a fresh round: buttons, empty lists, timing from Assets.speed, the 300 tiles, the
	 * model deck, the start cell, goals and player lists. The constructor calls it, and startGame
	 * later deals from what it builds.
	 */
	public void initGame()
	{
		roundCount++;
		bannerTicks = 0;
		okButton = new Button(this, 1, Assets.endOk);
		okButton.setBounds(400, 305);
		nextButton = new Button(this, 2, Assets.endNext);
		nextButton.setBounds(400, 305);
		menuButton = new Button(this, 3, Assets.endMenu);
		menuButton.setBounds(400, 245);
		restartButton = new Button(this, 4, Assets.endRestart);
		restartButton.setBounds(400, 305);
		// initLists must run first, since everything below adds to the lists it creates.
		initLists();
		playerCount = Assets.playerCount;
		turnIndex = 0;
		tickLimit = 30;
		defaultImage = Assets.blackCard;
		lastDirection = "";
		currentRole = "";
		roleTextOne = "";
		hintText = "";
		speed = Assets.speed;
		// Frames of delay for flights and computer turns: 60 for low, 35 for medium, 20 otherwise;
		// the 30 set above is always replaced.
		if (speed == Quality.low)
		{
			tickLimit = 60;
		}
		else if (speed == Quality.medium)
		{
			tickLimit = 35;
		}
		else
		{
			tickLimit = 20;
		}
		cells = new ArrayList<Tile>();
		// The start cell 145 sits at 400, 492 on the board, so this pan puts it at 70, 167 on
		// screen.
		offsetX = -330;
		offsetY = -325;
		walkIndex = 145;
		focusIndex = -1;
		targetPlayer = -1;
		idleTicks = 0;
		peekTicks = 0;
		sinceAction = 0;
		curX = 430;
		curY = 400;
		moveSpeed = 15;
		boundX = 700;
		boundY = 700;
		selectedCardIndex = -1;
		highlightX = 1000;
		highlightY = 1000;
		selectedTarget = -1;
		pendingPos1 = -1;
		pendingPos2 = -1;
		pendingPos3 = -1;
		roleText = "";
		titleText = "";
		statusText = "";
		heldCard = new AnimFrame();
		boardRect = new Bounds(10, 10, 550, 380);
		rectSide = new Bounds(850, 160, 80, 130);
		deckRect = new Bounds(700, 400, 50, 66);
		ownBlocksRect = new Bounds(380, 400, 75, 33);
		rowBlocksRect = new Bounds(710, 0, 55, 33);
		leftRect = new Bounds(10, 50, 40, 70);
		rect2 = new Bounds(10, 150, 40, 40);
		rect3 = new Bounds(10, 200, 40, 40);
		startButtonRect = new Bounds(180, 10, 170, 50);
		rect4 = new Bounds(300, 15, 70, 30);
		rect5 = new Bounds(400, 15, 70, 30);
		for (int i = 0; i < playerCount; i++)
		{
			// One TeamSlot per player; a player's index is its position in playerStates.
			playerStates.add(new TeamSlot());
		}
		for (int i = 0; i < 3; i++)
		{
			goalCards.add(new AnimFrame());
		}
		// The goal cells are column 13, rows 5, 7 and 9.
		coveredGoals.add(113);
		coveredGoals.add(153);
		coveredGoals.add(193);
		// 69 deck slots; the cards set up below are copied to fill the rest.
		for (int i = 0; i < 69; i++)
		{
			deckCards.add(new AnimFrame());
		}
		for (int i = 0; i < 28; i++)
		{
			cardTemplates.add(new AnimFrame());
		}
		// Cards 0 to 15 are the path shapes, each with zOrder equal to its slot; setOpenings gets
		// false as its last argument for 0 to 6 and true for 7 to 15.
		for (int i = 0; i < 16; i++)
		{
			AnimFrame card = deckCards.get(i);
			card.frame = Assets.frameImages[i];
			card.uprightFrame = Assets.frameImages[i];
			card.turnedFrame = Assets.turnedFrameImages[i];
			card.zOrder = i;
		}
		deckCards.get(0).setOpenings(0, 1, 0, 1, false);
		deckCards.get(1).setOpenings(0, 1, 1, 1, false);
		deckCards.get(2).setOpenings(1, 0, 1, 1, false);
		deckCards.get(3).setOpenings(1, 0, 0, 1, false);
		deckCards.get(4).setOpenings(0, 0, 1, 1, false);
		deckCards.get(5).setOpenings(1, 1, 1, 1, false);
		deckCards.get(6).setOpenings(1, 0, 1, 0, false);
		deckCards.get(7).setOpenings(0, 1, 0, 0, true);
		deckCards.get(8).setOpenings(0, 1, 0, 1, true);
		deckCards.get(9).setOpenings(1, 0, 0, 0, true);
		deckCards.get(10).setOpenings(1, 0, 1, 0, true);
		deckCards.get(11).setOpenings(0, 1, 1, 1, true);
		deckCards.get(12).setOpenings(0, 1, 1, 0, true);
		deckCards.get(13).setOpenings(0, 0, 1, 1, true);
		deckCards.get(14).setOpenings(1, 1, 1, 1, true);
		deckCards.get(15).setOpenings(1, 1, 1, 0, true);
		// Action codes: 20 to 22 go with the axe, lamp and trolley images, 25 to 27 with the
		// locked block cards, 24 with collapse and 23 with peek.
		deckCards.get(37).frame = Assets.axe;
		deckCards.get(37).zOrder = 20;
		deckCards.get(38).frame = Assets.lamp;
		deckCards.get(38).zOrder = 21;
		deckCards.get(39).frame = Assets.trolley;
		deckCards.get(39).zOrder = 22;
		deckCards.get(40).frame = Assets.noAxe;
		deckCards.get(40).locked = true;
		deckCards.get(40).zOrder = 25;
		deckCards.get(41).frame = Assets.noLamp;
		deckCards.get(41).locked = true;
		deckCards.get(41).zOrder = 26;
		deckCards.get(42).frame = Assets.noTrolley;
		deckCards.get(42).locked = true;
		deckCards.get(42).zOrder = 27;
		deckCards.get(43).frame = Assets.collapse;
		deckCards.get(43).zOrder = 24;
		deckCards.get(44).frame = Assets.peek;
		deckCards.get(44).zOrder = 23;
		// Shapes 0 to 6 get four more copies (16 to 36 and 62 to 68) and actions 37 to 43 two more
		// (45 to 58), giving 44 path cards and 25 action cards.
		for (int i = 0; i < 7; i++)
		{
			deckCards.get(i).copyTo(deckCards.get(i + 16));
			deckCards.get(i).copyTo(deckCards.get(i + 23));
			deckCards.get(i).copyTo(deckCards.get(i + 30));
			deckCards.get(i).copyTo(deckCards.get(i + 62));
			deckCards.get(i + 37).copyTo(deckCards.get(i + 45));
			deckCards.get(i + 37).copyTo(deckCards.get(i + 52));
		}
		// Three more peek cards fill 59 to 61, four in all.
		for (int i = 0; i < 3; i++)
		{
			deckCards.get(44).copyTo(deckCards.get(i + 59));
		}
		// Cards 37..61 are exactly the action cards; the isAction flag is how drawIntoHand,
		// blockPlayer and repairPlayer tell them from path cards.
		for (int i = 37; i < 62; i++)
		{
			deckCards.get(i).isAction = true;
		}
		// Tiles go in row order, so index = row * 20 + column; each tile is 50 by 66, starting at
		// 150, 30.
		for (int y = 0; y < 15; y++)
		{
			for (int x = 0; x < 20; x++)
			{
				cells.add(new Tile(x * 50 + 150, y * 66 + 30, x, y));
			}
		}
		for (int i = 0; i < cells.size(); i++)
		{
			cells.get(i).index = i;
			cells.get(i).frame = defaultImage;
		}
		// boardEdge counts as filled, so an open side facing past the board never adds a move.
		boardEdge.empty = false;
		// The start cell is laid with card 5, which is open on every side, through placeCard so
		// that its neighbours become the first pendingMoves. It is then taken out of safeCells, so
		// tryRockfall can never clear it.
		placeCard(145, deckCards.get(5));
		safeCells.remove((Integer)145);
		canTouch = true;
		Collections.sort(pendingMoves, new ScoreComparator(this));
		cells.get(145).frame = Assets.startPlayer;
		// goalCards 0 is the gold goal, zOrder 100, open on all four sides; 101 and 102 are the
		// two stone faces.
		goalCards.get(0).frame = Assets.getGold;
		goalCards.get(0).setOpenings(1, 1, 1, 1, false);
		goalCards.get(0).zOrder = 100;
		goalCards.get(1).frame = Assets.getStone1;
		goalCards.get(1).setOpenings(0, 1, 1, 0, false);
		goalCards.get(1).zOrder = 101;
		goalCards.get(2).frame = Assets.getStone2;
		goalCards.get(2).setOpenings(1, 1, 0, 0, false);
		goalCards.get(2).zOrder = 102;
		// goalOrder is shuffled so startGame lays the three goals in random cells.
		goalOrder.add(0);
		goalOrder.add(1);
		goalOrder.add(2);
		Collections.shuffle(goalOrder);
		// One panel point per opponent, 75 pixels apart: with playerCount 4 the bound is 175,
		// giving y 20, 95 and 170.
		for (int y = 20; y < (playerCount - 2) * 75 + 25; y += 75)
		{
			opponentSlots.add(new Point(this, 595, y));
		}
		for (int i = 0; i < playerCount; i++)
		{
			playerOrder.add(i);
		}
		// The shuffled order decides the roles in startGame.
		Collections.shuffle(playerOrder);
		for (int i = 0; i < playerCount; i++)
		{
			// Everyone starts unclassified; their plays move them into likelyDiggers or
			// likelySaboteurs.
			freePlayers.add(i);
		}
		titleText = "Saboteur";
		heldCard.frame = defaultImage;
		// cardOrder lists the zOrder of each of the 69 cards and is shuffled below; startGame
		// builds the pile from cardTemplates at those values.
		for (AnimFrame card : deckCards)
		{
			cardOrder.add(card.zOrder);
		}
		for (int i = 0; i < 20; i++)
		{
			deckCards.get(i).copyTo(cardTemplates.get(i));
		}
		// Slots 20 to 27 hold one template per action, each at the index equal to its code, so
		// cardOrder values index them directly.
		deckCards.get(37).copyTo(cardTemplates.get(20));
		deckCards.get(38).copyTo(cardTemplates.get(21));
		deckCards.get(39).copyTo(cardTemplates.get(22));
		deckCards.get(44).copyTo(cardTemplates.get(23));
		deckCards.get(43).copyTo(cardTemplates.get(24));
		deckCards.get(40).copyTo(cardTemplates.get(25));
		deckCards.get(41).copyTo(cardTemplates.get(26));
		deckCards.get(42).copyTo(cardTemplates.get(27));
		Collections.shuffle(cardOrder);
	}
	
	/**
	 * Starts the round from the Start button: the human is player 0 and moves first, goals are
	 * laid with their faces covered, the pile is built, roles are chosen, and six cards are dealt
	 * to each player from the front of the pile.
	 */
	public void startGame()
	{
		myIndex = 0;
		playerStates.get(myIndex).isHuman = true;
		playerStates.get(myIndex).label = "Player";
		currentPlayer = myIndex;
		currentRole = "player";
		// Computers are numbered 1, 2 and so on in player order.
		int computerNumber = 1;
		for (int p = 0; p < playerCount; p++)
		{
			if (!playerStates.get(p).isHuman)
			{
				playerStates.get(p).label = "Computer " + computerNumber;
				computerNumber++;
			}
		}
		touchKind = 99;
		// The goals are copied in shuffled order, so dealtGoals.get(i) is the card in goal cell
		// 113 + 40 * i.
		for (int i = 0; i < 3; i++)
		{
			AnimFrame card = new AnimFrame();
			goalCards.get(goalOrder.get(i)).copyTo(card);
			dealtGoals.add(card);
		}
		// Goal cells get the goal's flags and face but stay empty and not placeable, so no card
		// can be laid there and only revealReachedGoals opens them; paint covers the face while
		// the goal is in coveredGoals.
		cells.get(113).copyFlags(dealtGoals.get(0));
		cells.get(153).copyFlags(dealtGoals.get(1));
		cells.get(193).copyFlags(dealtGoals.get(2));
		cells.get(113).frame = dealtGoals.get(0).frame;
		cells.get(153).frame = dealtGoals.get(1).frame;
		cells.get(193).frame = dealtGoals.get(2).frame;
		cells.get(113).empty = true;
		cells.get(153).empty = true;
		cells.get(193).empty = true;
		cells.get(113).placeable = false;
		cells.get(153).placeable = false;
		cells.get(193).placeable = false;
		// Each pile card is a new AnimFrame filled by copyTo from the template cardOrder names, so
		// no two pile entries are the same object.
		for (int i = 0; i < 69; i++)
		{
			AnimFrame card = new AnimFrame();
			cardTemplates.get(cardOrder.get(i)).copyTo(card);
			drawPile.add(card);
		}
		// Block templates are stored at zOrder 25..27 so cardTemplates can be indexed by zOrder.
		// Dropping them by 5 here gives each one the code (20..22) of the matching repair card,
		// which is what blockCodes.contains and setBlockFlag compare.
		for (AnimFrame card : drawPile)
		{
			if (card.zOrder >= 25)
			{
				card.zOrder -= 5;
			}
		}
		// The first shuffled player is a saboteur, and with more than four players the second is
		// too; 4 or 6 players set twoTeamMode, which raises a saboteur win from 3 to 4 points.
		playerStates.get(playerOrder.get(0)).saboteur = true;
		if (playerCount > 4)
		{
			playerStates.get(playerOrder.get(1)).saboteur = true;
		}
		if (playerCount == 4 || playerCount == 6)
		{
			twoTeamMode = true;
		}
		roleText = "Digger";
		if (playerStates.get(myIndex).saboteur)
		{
			roleText = "Saboteur";
		}
		// deal six cards to every player
		for (int p = 0; p < playerCount; p++)
		{
			for (int n = 0; n < 6; n++)
			{
				// Player p takes pile cards p * 6 to p * 6 + 5; they leave the front of the pile
				// once every hand is filled.
				AnimFrame card = drawPile.get(p * 6 + n);
				playerStates.get(p).handCards.add(card);
			}
		}
		for (int p = 0; p < playerCount; p++)
		{
			if (!playerStates.get(p).isHuman)
			{
				playerStates.get(p).sortHandCards();
			}
		}
		for (int i = 0; i < playerCount * 6; i++)
		{
			drawPile.remove(0);
		}
		for (int p = 0; p < playerCount; p++)
		{
			if (!playerStates.get(p).isHuman)
			{
				Collections.sort(playerStates.get(p).pathCards, new ZOrderComparator(this));
			}
		}
		refreshHand();
		dealt = true;
	}
	
	/**
	 * Position of the move for index in pendingMoves, or -1 when absent.
	 */
	int indexOfMove(int index)
	{
		for (int i = 0; i < pendingMoves.size(); i++)
		{
			if (pendingMoves.get(i).index == index)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Saboteurs are never restricted. For diggers the card must open toward the goals: 13, 9 and 5
	 * bound them, since 113, 153 and 193 are column 13, rows 5 to 9. After setTargetGoal, the
	 * remaining goal's column and row take the place of these constants.
	 */
	boolean canAct(int index, AnimFrame card)
	{
		TeamSlot other = playerStates.get(currentPlayer);
		if (other.saboteur)
		{
			return true;
		}
		else
		{
			setNeighbors(index);
			Tile cell = cells.get(index);
			if (!targetSet)
			{
				return (cell.column < 13 && card.bottomOpen && rightCell.empty // right
						|| cell.column > 13 && card.rightOpen && leftCell.empty // left
						|| cell.row < 9 && card.leftOpen && downCell.empty // down
						|| cell.row > 5 && card.topOpen && upCell.empty); // up
			}
			else
			{
				return (cell.column < targetCol && card.bottomOpen && rightCell.empty // right
						|| cell.column > targetCol && card.rightOpen && leftCell.empty // left
						|| cell.row < targetRow && card.leftOpen && downCell.empty // down
						|| cell.row > targetRow && card.topOpen && upCell.empty); // up
			}
		}
	}
	/**
	 * Winners are all players tied with the top score: scores 5, 7, 7 give players 1 and 2.
	 */
	public void computeWinners()
	{
		winners.clear();
		int topScore = playerStates.get(0).score;
		int topPlayer = 0;
		for (int i = 1; i < playerCount; i++)
		{
			if (playerStates.get(i).score > playerStates.get(topPlayer).score)
			{
				topScore = playerStates.get(i).score;
				topPlayer = i;
			}
		}
		for (int i = 0; i < playerCount; i++)
		{
			if (playerStates.get(i).score == topScore)
			{
				winners.add(i);
			}
		}
	}
	/**
	 * A side past the board's edge gets boardEdge, a laid cell closed on every side, so no card
	 * opens off the board and no row runs on into the next. The results go into shared fields, so
	 * any later call overwrites them.
	 */
	void setNeighbors(int index)
	{
		upCell = cellAt(index - 20);
		downCell = cellAt(index + 20);
		leftCell = index % 20 == 0 ? boardEdge : cells.get(index - 1);
		rightCell = index % 20 == 19 ? boardEdge : cells.get(index + 1);
	}
	/**
	 * Any index outside the 300 cells maps to boardEdge, so up and down lookups at the top or
	 * bottom row never fail.
	 */
	Tile cellAt(int index)
	{
		return index < 0 || index >= cells.size() ? boardEdge : cells.get(index);
	}
	/**
	 * True when a neighbour that is not a dead end has its side facing this cell open; it
	 * overwrites the shared neighbour fields.
	 */
	boolean hasOpenSide(int index)
	{
		setNeighbors(index);
		return (leftCell.rightOpen && !leftCell.deadEnd
				|| upCell.bottomOpen && !upCell.deadEnd
				|| rightCell.leftOpen && !rightCell.deadEnd
				|| downCell.topOpen && !downCell.deadEnd);
	}
	/**
	 * Saboteurs target players seen as diggers and diggers target players seen as saboteurs;
	 * targetPlayer stays -1 when no one else is on the list.
	 */
	void pickBlockTarget()
	{
		targetPlayer = -1;
		if (playerStates.get(currentPlayer).saboteur)
		{
			copyList(likelyDiggers, candidates);
		}
		else
		{
			copyList(likelySaboteurs, candidates);
		}
		candidates.remove((Integer)currentPlayer);
		if (candidates.size() > 0)
		{
			randomPick = random.nextInt(candidates.size());
			targetPlayer = candidates.get(randomPick);
			if (debugMode)
			{
				lastRandomPick = targetPlayer;
			}
		}
	}
	/**
	 * Picks from the own camp's list (likelySaboteurs for saboteurs, likelyDiggers for diggers),
	 * never the current player, and only players with some code. Leaves -1 when nobody qualifies.
	 */
	void pickRepairTarget()
	{
		targetPlayer = -1;
		if (playerStates.get(currentPlayer).saboteur)
		{
			copyList(likelySaboteurs, candidates); 
		}
		else
		{
			copyList(likelyDiggers, candidates);
		}
		candidates.remove((Integer)currentPlayer);
		if (candidates.size() > 0)
		{
			// Walking backwards keeps the remaining indices valid while entries are removed.
			for (int i = candidates.size() - 1; i >= 0; i--)
			{
				int idx = candidates.get(i);
				TeamSlot other = playerStates.get(idx);
				if (other.blockCodes.size() == 0)
				{
					candidates.remove(i);
				}
			}
			if (candidates.size() > 0)
			{
				randomPick = random.nextInt(candidates.size());
				targetPlayer = candidates.get(randomPick);
				if (debugMode)
				{
					lastRandomPick = targetPlayer;
				}
			}
		}
	}
	/**
	 * target is cleared first, so it ends as a copy of original.
	 */
	void copyList(ArrayList<Integer> original, ArrayList<Integer> target)
	{
		target.clear();
		for (int value : original)
		{
			target.add(value);
		}
	}
	/**
	 * Draws the top card into the human's hand when the pile has any.
	 */
	void drawToHand()
	{
		if (drawPile.size() > 0)
		{
			AnimFrame card = drawPile.get(0);
			playerStates.get(myIndex).handCards.add(card);
			drawPile.remove(0);
		}
	}
	/**
	 * Sorts a drawn card into the current computer's lists. Action cards go to actionCards and
	 * locked path cards to deadEndCards. Other path cards go into pathCards in ascending zOrder,
	 * ahead of the first equal one. An empty pile draws nothing.
	 */
	void drawIntoHand()
	{
		TeamSlot other = playerStates.get(currentPlayer);
		ArrayList<AnimFrame> hold = other.pathCards;
		if (drawPile.size() > 0)
		{
			AnimFrame card = drawPile.get(0);
			if (!card.isAction)
			{
				if (!card.locked)
				{
					// keep the path cards sorted by zOrder
					for (int i = 0; i < hold.size(); i++)
					{
						if (card.zOrder <= hold.get(i).zOrder)
						{
							hold.add(i, card);
							break;
						}
					}
					// Example: with zOrders 2, 5, 5, 9 a new 5 goes before the first 5, and a new
					// 11 passes the loop and is appended here; a card the loop inserted is never
					// larger than the last, so it is not added twice.
					if (hold.size() > 0)
					{
						if (card.zOrder > hold.get(hold.size() - 1).zOrder)
						{
							hold.add(card);
						}
					}
					else
					{
						hold.add(card);
					}
				}
				else
				{
					other.deadEndCards.add(card);
				}
			}
			else
			{
				other.actionCards.add(card);
			}
			drawPile.remove(0);
		}
	}
	/**
	 * Lays the human's cards out 51 pixels apart from x 50 at y 400, so the fourth card sits at
	 * 203.
	 */
	void refreshHand()
	{
		for (int i = 0; i < playerStates.get(myIndex).handCards.size(); i++)
		{
			playerStates.get(myIndex).handCards.get(i).setOffset(i * 51 + 50, 400);
		}
	}
	/**
	 * Uses an unlocked action card to clear a code from the computer's own blockCodes; only the
	 * first match is played.
	 */
	void tryRepairSelf()
	{
		TeamSlot other = playerStates.get(currentPlayer);
		if (other.blockCodes.size() > 0)
		{
			boolean result = false;
			for (int j = 0; j < other.blockCodes.size(); j++)
			{
				for (int i = 0; i < other.actionCards.size(); i++)
				{
					AnimFrame card = other.actionCards.get(i);
					if (!card.locked)
					{
						if (card.zOrder == other.blockCodes.get(j))
						{
							if (debugMode)
							{
								debugCode = 2;
								touchKind = 22;
							}
							Assets.healSound.play();
							actionPending = true;
							actionGranted = false;
							actionType = card.zOrder;
							// The flight starts from the computer's own row and ends at x 675 in
							// that row.
							curX = 595;
							curY = 30 + (slotOfPlayer(currentPlayer) * 75);
							sinceAction = 0;
							startCarry(card.frame, currentPlayer, 675, (slotOfPlayer(currentPlayer) * 75) + 30);
							other.blockCodes.remove((Integer)card.zOrder);
							cardPlayed = true;
							other.actionCards.remove(i);
							result = true;
							break;
						}
					}
				}
				// Only one card is played per turn, so both loops stop at the first match.
				if (result)
				{
					return;
				}
			}
		}
	}
	/**
	 * Tries the first five pendingMoves with every card of the player's side (pathCards for diggers,
	 * deadEndCards for saboteurs). Each card is tried as it is, then after toggle, and is toggled
	 * back if neither fits. Moves with score 0 skip the canAct filter.
	 */
	void tryPlayHand()
	{
		int size = pendingMoves.size();
		moved = false;
		// Only the first five moves are tried, so their order in pendingMoves decides where a
		// computer plays.
		if (size > 5)
		{
			size = 5;
		}
		TeamSlot other = playerStates.get(currentPlayer);
		if (!other.saboteur)
		{
			playableCards = other.pathCards;
		}
		else
		{
			playableCards = other.deadEndCards;
		}
		for (int i = 0; i < size; i++)
		{
			for (int c = 0; c < playableCards.size(); c++)
			{
				AnimFrame card = playableCards.get(c);
				int index = pendingMoves.get(i).index;
				// A score 0 move is tried without canAct; such moves come from releaseCell and
				// tryRockfall, which put them at the front.
				if (pendingMoves.get(i).score == 0)
				{
					tryPlaceCard(index, card);
					if (!moved)
					{
						card.toggle();
						tryPlaceCard(index, card);
						if (!moved)
						{
							card.toggle();
						}
					}
				}
				else
				{
					if (canAct(index, card))
					{
						tryPlaceCard(index, card);
					}
					if (!moved)
					{
						card.toggle();
						if (canAct(index, card))
						{
							tryPlaceCard(index, card);
						}
						if (!moved)
						{
							card.toggle();
						}
					}
				}
				// tick clears playForced before this runs.
				if (moved || playForced)
				{
					if (debugMode)
					{
						debugCode = 1;
						touchKind = 22;
					}
					// The card flies from the computer's row to lastPlacedIndex, which
					// tryPlaceCard set to this move's cell.
					heldImage = card.frame;
					curX = 595;
					curY = 30 + (slotOfPlayer(currentPlayer) * 75);
					destX = cells.get(lastPlacedIndex).x + offsetX;
					destY = cells.get(lastPlacedIndex).y + offsetY;
					saveOrigin();
					sinceAction = 0;
					carryingCard = true;
					playableCards.remove(c);
					cardPlayed = true;
					laidCells.add(index);
					// A saboteur's card goes to the front of dangerCells and a digger's to
					// safeCells; a saboteur joins likelySaboteurs on its first play, and a digger
					// still in freePlayers joins likelyDiggers.
					if (other.saboteur)
					{
						dangerCells.add(0, index);
					}
					else if (!other.saboteur)
					{
						safeCells.add(index);
					}
					if (other.saboteur && !likelySaboteurs.contains(currentPlayer))
					{
						likelySaboteurs.add(currentPlayer);
						if (likelyDiggers.contains(currentPlayer))
						{
							likelyDiggers.remove((Integer)currentPlayer);
						}
						else if (freePlayers.contains(currentPlayer))
						{
							freePlayers.remove((Integer)currentPlayer);
						}
					}
					else if (!other.saboteur)
					{
						if (freePlayers.contains(currentPlayer))
						{
							likelyDiggers.add(currentPlayer);
							freePlayers.remove((Integer)currentPlayer);
						}
					}
					return;
				}
			}
			if (moved || playForced)
			{
				return;
			}
		}
	}
	/**
	 * Uses an unlocked action card to clear its code from a chosen target who carries it.
	 */
	void tryRepairOther()
	{
		boolean result = false;
		int idx = -1;
		TeamSlot other = playerStates.get(currentPlayer);
		for (int i = 0; i < other.actionCards.size(); i++)
		{
			AnimFrame card = other.actionCards.get(i);
			if (!card.locked)
			{
				// A fresh random target is picked for each unlocked card tried.
				pickRepairTarget();
				if (targetPlayer >= 0)
				{
					if (playerStates.get(targetPlayer).blockCodes.contains(card.zOrder))
					{
						if (debugMode)
						{
							debugCode = 3;
							touchKind = 22;
						}
						// While paused the random pick is replaced by forcedPlayer.
						if (paused)
						{
							targetPlayer = forcedPlayer;
						}
						Assets.healSound.play();
						actionPending = true;
						actionGranted = false;
						actionType = card.zOrder;
						curX = 595;
						curY = 30 + (slotOfPlayer(currentPlayer) * 75);
						sinceAction = 0;
						// The card flies to 400, 400 for the human, otherwise to x 675 in the
						// target's row.
						if (targetPlayer == myIndex)
						{
							startCarry(card.frame, targetPlayer, 400, 400);
						}
						else
						{
							startCarry(card.frame, targetPlayer, 675, (slotOfPlayer(targetPlayer) * 75) + 30);
						}
						playerStates.get(targetPlayer).blockCodes.remove((Integer)card.zOrder);
						result = true;
						idx = i;
						break;
					}
				}
			}
		}
		// The card leaves actionCards after the loop, so the loop index stays valid while it runs.
		if (result)
		{
			other.actionCards.remove(idx);
			cardPlayed = true;
		}
	}
	/**
	 * Scratch list for the target pickers.
	 */
	ArrayList<Integer> candidates;
	/**
	 * Empty cells next to an open side of a laid card, each held as a Score; computers try them in
	 * list order.
	 */
	ArrayList<Score> pendingMoves;
	int touchTarget, touchKind;
	/**
	 * Refers to one of the current computer's own lists, so removing from it removes from that
	 * hand.
	 */
	ArrayList<AnimFrame> playableCards;
	/**
	 * Runs beside queueCells in revealReachedGoals, one direction per queued cell.
	 */
	ArrayList<String> pathDirs;
	/**
	 * Puts a locked action card's code on a target who lacks it, chosen from likelyDiggers for
	 * saboteurs or likelySaboteurs for diggers.
	 */
	void tryBlockOther()
	{
		boolean result = false;
		int idx = -1;
		TeamSlot other = playerStates.get(currentPlayer);
		// Only locked cards are used; a card is skipped when no target is found or the target
		// already carries its code.
		for (int i = 0; i < other.actionCards.size(); i++)
		{
			AnimFrame card = other.actionCards.get(i);
			if (!card.locked)
			{
				continue;
			}
			pickBlockTarget();
			if (targetPlayer >= 0)
			{
				if (playerStates.get(targetPlayer).blockCodes.contains(card.zOrder))
				{
					continue;
				}
			}
			else
			{
				continue;
			}
			if (debugMode)
			{
				debugCode = 4;
				touchKind = 22;
			}
			if (paused)
			{
				targetPlayer = forcedPlayer;
			}
			Assets.blockSound.play();
			actionPending = true;
			actionGranted = true;
			actionType = card.zOrder;
			curX = 595;
			curY = 30 + (slotOfPlayer(currentPlayer) * 75);
			sinceAction = 0;
			if (targetPlayer == myIndex)
			{
				startCarry(card.frame, targetPlayer, 400, 400);
			}
			else
			{
				// A block flies to x 595 in the target's row, or to 400, 400 for the human.
				startCarry(card.frame, targetPlayer, 595, (slotOfPlayer(targetPlayer) * 75) + 30);
			}
			playerStates.get(targetPlayer).blockCodes.add(card.zOrder);
			result = true;
			idx = i;
			break;
		}
		if (result)
		{
			other.actionCards.remove(idx);
			cardPlayed = true;
		}
	}
	/**
	 * Plays the first zOrder 24 card, if any. A saboteur clears a random safe cell once more than
	 * three exist and puts it back at the front of pendingMoves with score 0; a digger clears the
	 * first dangerCells entry that passes isNearest and re-adds it as a normal move. releaseCell
	 * empties the tile when the card lands.
	 */
	void tryRockfall()
	{
		boolean hasRockfall = false;
		int slot = -1;
		int targetCell = -1;
		TeamSlot other = playerStates.get(currentPlayer);
		for (int i = 0; i < other.actionCards.size(); i++)
		{
			if (other.actionCards.get(i).zOrder != 24)
			{
				continue;
			}
			hasRockfall = true;
			slot = i;
			break;
		}
		if (hasRockfall)
		{
			if (other.saboteur)
			{
				if (safeCells.size() > 3)
				{
					randomPick = random.nextInt(safeCells.size());
					if (debugMode)
					{
						lastRandomPick = randomPick;
					}
					if (paused)
					{
						randomPick = forcedPlayer;
					}
					targetCell = safeCells.get(randomPick);
					safeCells.remove(randomPick);
					laidCells.remove((Integer)targetCell);
					pendingMoves.add(0, new Score(this, targetCell));
					pendingMoves.get(0).score = 0;
				}
			}
			else
			{
				if (dangerCells.size() > 0)
				{
					// dangerCells is searched from the front, where locked and saboteur cards are
					// put as they are laid.
					for (int i = 0; i < dangerCells.size(); i++)
					{
						if (isNearest(dangerCells.get(i)))
						{
							targetCell = dangerCells.get(i);
							break;
						}
						else
						{
							targetCell = -1;
						}
					}
					if (targetCell >= 0)
					{
						dangerCells.remove((Integer)targetCell);
						laidCells.remove((Integer)targetCell);
						pendingMoves.add(new Score(this, targetCell));
						Collections.sort(pendingMoves, new ScoreComparator(this));
					}
				}
			}
			if (targetCell >= 0)
			{
				if (debugMode)
				{
					debugCode = 5;
					touchKind = 22;
				}
				Tile cell = cells.get(targetCell);
				curX = 595;
				curY = 30 + (slotOfPlayer(currentPlayer) * 75);
				sinceAction = 0;
				// slot still points at the rockfall card, since actionCards is unchanged until the
				// removal below.
				heldImage = other.actionCards.get(slot).frame;
				cardHeld = true;
				destX = cell.x + offsetX;
				destY = cell.y + offsetY;
				saveOrigin();
				actionType = 24;
				carryingCard = true;
				canTouch = false;
				actionPending = false;
				rockfallCell = targetCell;
				cardPlayed = true;
				other.actionCards.remove(slot);
			}
		}
	}
	/**
	 * laidCells holds cells laid through placeCard, playOnCell or tryPlayHand and not yet cleared;
	 * dangerCells holds the cells a digger's rockfall may clear.
	 */
	ArrayList<Integer> pendingCells, dangerCells, laidCells;
	
	/**
	 * Player index lists by what their plays have shown, shuffled orders for roles, cards and
	 * goals, and queueCells for the walk's pending branches.
	 */
	ArrayList<Integer> likelyDiggers, likelySaboteurs, freePlayers, spareList, extraList, playerOrder, queueCells, cardOrder, goalOrder;
	ArrayList<TeamSlot> playerStates;
	int selectedIndex;
	/**
	 * Creates every round list empty and resets the round flags, with touch enabled.
	 */
	void initLists()
	{
		cardTemplates = new ArrayList<AnimFrame>();
		deckCards = new ArrayList<AnimFrame>();
		drawPile = new ArrayList<AnimFrame>();
		goalCards = new ArrayList<AnimFrame>();
		dealtGoals = new ArrayList<AnimFrame>();
		pendingMoves  = new ArrayList<Score>();
		queueCells = new ArrayList<Integer>();
		visited = new ArrayList<Integer>();
		safeCells = new ArrayList<Integer>();
		coveredGoals = new ArrayList<Integer>();
		pendingCells = new ArrayList<Integer>();
		likelySaboteurs = new ArrayList<Integer>();
		likelyDiggers = new ArrayList<Integer>();
		freePlayers = new ArrayList<Integer>();
		dangerCells = new ArrayList<Integer>();
		candidates = new ArrayList<Integer>();
		spareList = new ArrayList<Integer>();
		playerOrder = new ArrayList<Integer>();
		laidCells = new ArrayList<Integer>();
		cardOrder = new ArrayList<Integer>();
		extraList = new ArrayList<Integer>();
		goalOrder = new ArrayList<Integer>();
		pathDirs = new ArrayList<String>();
		opponentSlots = new ArrayList<Point>();
		spareSlots = new ArrayList<Bounds>();
		playerStates = new ArrayList<TeamSlot>();
		showBanner = false;
		moved = false;
		roundFlag = false;
		searchDone = false;
		turnFlag = false;
		peeking = false;
		targetSet = false;
		playForced = false;
		cardPlayed = false;
		goalReached = false;
		roundOver = false;
		carryingCard = false;
		turnCounter = false;
		endFlagA = false;
		endFlagB = false;
		endFlagC = false;
		cardHeld = false;
		actionGranted = false;
		actionPending = false;
		gameOverPending = false;
		roundEndPending = false;
		startPressed = false;
		twoTeamMode = false;
		okPressed = false;
		canTouch = true;
	}
	int roundCount;
	Bounds boardRect, rectSide, deckRect, ownBlocksRect, rowBlocksRect, 
				leftRect, rect2, rect3, startButtonRect, rect4, rect5;
	int delayTicks = 2;
	int walkIndex;
	/**
	 * Same test as containsMove.
	 */
	boolean containsCell(ArrayList<Score> list, int index)
	{
		boolean result = false;
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).index == index)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Written by setNeighbors and read by its caller right after.
	 */
	Tile upCell, leftCell, rightCell, downCell;
	/**
	 * Tile returned for every neighbour outside the grid; initGame marks it not empty.
	 */
	Tile boardEdge = new Tile(0, 0, -1, -1);
	/**
	 * Cells the goal walk has entered.
	 */
	ArrayList<Integer> visited;
	/**
	 * Posts an UpdateTask for this screen to run on the Android UI thread.
	 */
	public void dismissDialog()
	{
		GameActivity.activity.runOnUiThread(new UpdateTask(this));
	}
	/**
	 * curX, curY is the flying card's position, destX, destY its target and originX, originY its
	 * start; offsetX, offsetY pan the board, and the anchor and prevOffset pairs hold the drag
	 * start.
	 */
	int pointerX, pointerY, curX, curY, destX, destY, offsetX, offsetY, targetCol, targetRow,
		originX, originY, deltaX, deltaY, anchorX, anchorY, prevOffsetX, prevOffsetY,
		moveSpeed, boundX, boundY;
	boolean debugMode;
	/**
	 * safeCells holds cells a saboteur's rockfall may clear; coveredGoals holds goal cells whose
	 * marker is still drawn and that the walk can reveal.
	 */
	ArrayList<Integer> safeCells, coveredGoals;
	ArrayList<Point> opponentSlots;
	ArrayList<Bounds> spareSlots;
	Quality speed;
	boolean revealed;
	ArrayList<Tile> cells;
	
	Image heldImage, defaultImage;
	
	/**
	 * The goals as laid in cells 113, 153 and 193.
	 */
	ArrayList<AnimFrame> dealtGoals;
	
	/**
	 * The human's selected card, or a blank whose frame is defaultImage when none is selected.
	 */
	AnimFrame heldCard;
	
	/**
	 * playerCount comes from Assets.playerCount in initGame; peekedGoal is the goal hidden by the
	 * last peek.
	 */
	int peekedGoal, focusIndex, turnIndex, playerCount;
	boolean paused;
	/**
	 * lastDirection holds the walk's last step as up, down, left or right, or is empty at the
	 * start.
	 */
	String hintText, lastDirection;
	/**
	 * currentRole is "player" on the human's turn and "com" on a computer's.
	 */
	String currentRole, roleText, titleText, statusText, roleTextOne;
	ArrayList<AnimFrame> cardTemplates;
	/**
	 * The shuffled pile, dealt and drawn from index 0.
	 */
	ArrayList<AnimFrame> drawPile;
	/**
	 * Frames to wait before a flight moves, set from the speed setting in initGame.
	 */
	int tickLimit;
}
