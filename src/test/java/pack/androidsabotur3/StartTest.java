/*
 * Launches the app and steps frames past the splash screen to the main menu, then checks that
 * images, the cursor icon and the start sound loaded with the expected sizes.
 */
package pack.androidsabotur3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.framework.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher activity opens the splash, loads every asset and shows the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest extends GameTestSupport {
	@Test
	public void launchReachesMainMenuWithAssetsLoaded() throws Exception {
		launch();
		assertTrue(screen() instanceof SplashScreen);
		framesUntil(MainMenuScreen.class);
		assertTrue(screen() instanceof MainMenuScreen);
		assertNotNull(Assets.splashImage);
		assertEquals(800, Assets.background.getWidth());
		assertEquals(1160, Assets.helpImage.getHeight());
		// Every entry in each of these four image arrays must be loaded, not just the first.
		for (Image[] images : new Image[][] { Assets.frameImages, Assets.turnedFrameImages, Assets.menuButtons, Assets.menuButtonsHeld })
			for (Image image : images)
				assertNotNull(image);
		assertEquals(50, Assets.pointerIcon.getWidth());
		assertNotNull(Assets.startSound);
		// A screenshot with a non-zero length shows that the main menu has actually drawn.
		assertTrue(save("main-menu").length() > 0);
	}
}
