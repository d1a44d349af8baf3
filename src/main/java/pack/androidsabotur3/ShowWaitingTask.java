package pack.androidsabotur3;

import android.widget.Toast;

import com.game.framework.impl.GameActivity;

/**
 * Shown when hosting starts: a long toast (duration 1 is Toast.LENGTH_LONG), and the name field is
 * hidden.
 */
class ShowWaitingTask implements Runnable {
	final MainMenuScreen screen;
	ShowWaitingTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		Toast.makeText(GameActivity.activity, "Waiting for players...", 1).show();
		GameActivity.playerNameInput.setVisibility(8);
	}

}
