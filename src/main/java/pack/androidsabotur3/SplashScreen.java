/*
 * On its first update, this screen loads the splash image at 800 by 480 and immediately switches
 * to the loading screen; it draws nothing itself and ignores back presses.
 */
package pack.androidsabotur3;

import com.game.framework.Game;
import com.game.framework.Screen;

public class SplashScreen extends Screen {
	public SplashScreen(Game game) {
		super(game);
	}

	@Override
	public void update(float f) {
		Assets.splashImage = game.getGraphics().newImage("splash2.jpg", 800.0F, 480.0F);
		game.setScreen(new LoadingScreen(game));
	}

	@Override
	public void paint(float f) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void backButton() {
	}
}
