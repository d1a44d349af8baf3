/*
 * Dismisses the activity's dialog if it is showing; a dialog that is already closed is left alone.
 */
package pack.androidsabotur3;

import com.game.framework.impl.GameActivity;

class ProcessQueueTask implements Runnable {
	final SaboteurScene owner;

	ProcessQueueTask(final SaboteurScene saboteurscene) {
		super();
		owner = saboteurscene;
	}

	public void run() {
		if (GameActivity.dialog.isShowing()) {
			GameActivity.dialog.dismiss();
		}
	}
}
