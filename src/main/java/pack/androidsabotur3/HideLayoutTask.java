/*
 * When posted to the UI thread, this task hides the activity's progress view; ServerConnectThread
 * posts it once its socket opens.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class HideLayoutTask implements Runnable {
	final ServerConnectThread owner;

	HideLayoutTask(final ServerConnectThread serverconnectthread) {
		super();
		owner = serverconnectthread;
	}

	public void run() {
		GameActivity.progressView.setVisibility(View.GONE);
	}
}
