package pack.androidsabotur3;

import android.view.View;
import android.widget.Toast;

import com.game.framework.impl.GameActivity;

/**
 * Shown when hosting starts: a long toast, and the name field is hidden.
 */
class ShowWaitingTask implements Runnable {
	final MainMenuScreen screen;
	ShowWaitingTask(MainMenuScreen owner) {
		screen = owner;
	}

	@Override
	public void run() {
		Toast.makeText(GameActivity.activity, "Waiting for players...", Toast.LENGTH_LONG).show();
		GameActivity.playerNameInput.setVisibility(View.GONE);
	}

}
