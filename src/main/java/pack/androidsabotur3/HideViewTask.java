/*
 * Hides the activity's progress view; it is a Runnable because Android views may only be changed
 * on the UI thread.
 */
package pack.androidsabotur3;

import android.view.View;

import com.game.framework.impl.GameActivity;

class HideViewTask implements Runnable {
	final HotspotMenuScreen owner;

	HideViewTask(final HotspotMenuScreen hotspotmenuscreen) {
		super();
		owner = hotspotmenuscreen;
	}

	public void run() {
		GameActivity.progressView.setVisibility(View.GONE);
	}
}
