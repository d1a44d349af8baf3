package pack.androidsabotur3;

import java.util.ArrayList;

public class TeamSlot {
	boolean active;
	boolean ready, dirty, paused, finished;
	String label = "";

	ArrayList<AnimFrame> pending = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> completed = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> queue = new ArrayList<AnimFrame>();
	ArrayList<AnimFrame> reserved = new ArrayList<AnimFrame>();
	ArrayList<Integer> history = new ArrayList<Integer>();

	int score = 0;
	int scoreStep = 0;

	TeamSlot() {
	}

	void sortQueue() {
		for (int i = 0; i < 6; i++) {
			AnimFrame af = ((AnimFrame) queue.get(i));
			if (af.dirty)
				reserved.add(af);
			else if (!af.locked)
				pending.add(af);
			else
				completed.add(af);
		}
		queue.clear();
	}

	void addScore() {
		score += scoreStep;
	}
}
