/*
 * Per-player state: role, blocked tools, the hand sorted by card kind, and a running score.
 */
package pack.androidsabotur3;

import java.util.ArrayList;

public class TeamSlot {
	boolean saboteur;
	boolean lampBlocked, isHuman, trolleyBlocked, axeBlocked;
	String label = "";

	ArrayList<AnimFrame> pathCards = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> deadEndCards = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> handCards = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> actionCards = new ArrayList<AnimFrame>();
	ArrayList<Integer> blockCodes = new ArrayList<Integer>();

	int score = 0;
	int roundPoints = 0;

	TeamSlot() {
	}

	/**
	 * Splits the first six hand cards by kind, appending them to the three lists, then empties the
	 * hand. A hand with fewer than six cards throws.
	 */
	void sortHandCards() {
		for (int i = 0; i < 6; i++) {
			AnimFrame af = handCards.get(i);
			if (af.isAction)
				actionCards.add(af);
			else if (!af.locked)
				pathCards.add(af);
			else
				deadEndCards.add(af);
		}
		handCards.clear();
	}

	/**
	 * Calling this twice in one round counts that round twice.
	 */
	void addScore() {
		score += roundPoints;
	}
}
