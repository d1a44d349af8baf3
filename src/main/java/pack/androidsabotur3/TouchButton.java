/*
 * A tappable image button on the game scene. A press inside its bounds starts a hold, dragging out
 * cancels it, and a release inside runs the action picked by its code. updateBounds must run
 * before any draw or touch, because bounds starts null.
 */
package pack.androidsabotur3;

import com.game.framework.Bounds;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.TouchEvent;

import java.util.ArrayList;

public class TouchButton {
	final SaboteurScene owner;
	int action;
	Image image;
	Bounds bounds;
	boolean pressed;

	public TouchButton(SaboteurScene p, int act, Image img) {
		owner = p;
		action = act;
		image = img;

	}

	void updateBounds(int x, int y) {
		bounds = new Bounds(x, y, image.getWidth(), image.getHeight());
	}

	void draw(Graphics g) {
		g.drawImage(image, bounds.x, bounds.y);
	}

	void onPress(TouchEvent t) {
		if (owner.hitsRectObject(t, bounds))
			pressed = true;
	}

	void onRelease(TouchEvent t) {
		if(pressed) {
			if (owner.hitsRectObject(t, bounds)) {
				// Code 1 adds each player's round points to their score and dismisses the dialog
				// on odd rounds. On the host it also returns the network phase to SYNC_READY.
				if (action == 1) {
					if (owner.roundIndex % 2 == 1)
						owner.dismissDialog();
					owner.okPressed = true;
					owner.showBanner = true;
					Assets.startSound.play();
					for (int i = 0; i < owner.playerCount; i++)
						owner.players.get(i).addScore();
					if (NetState.hosting)
						NetState.phase = NetState.SYNC_READY;
				}
				else if (action == 2) {
					// Code 2 saves every score and posts network action 79 through postAction,
					// which tells the peers a new step exists.
					owner.waitingForOthers = true;
					owner.saveScores = new ArrayList<Integer>();
					for (int i = 0; i < owner.playerCount; i++) {
						owner.saveScores.add((owner.players.get(i).score));
					}
					NetState.postAction(79, 1);
				}
				else if (action == 3)
					owner.game.setScreen(new MainMenuScreen(owner.game));
				else if (action == 4)
					owner.game.setScreen(new SaboteurScene(owner.game));
			}
			pressed = false;
		}
	}

	void onDrag(TouchEvent t) {
		if (pressed)
			if (!owner.hitsRectObject(t, bounds))
				pressed = false;
	}
}
