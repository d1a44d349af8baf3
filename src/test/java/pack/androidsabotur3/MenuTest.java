/*
 * Robolectric tests of the main menu, the options and the help screen in an 800x480 dp landscape
 * configuration. Each test starts from a fresh launch run until MainMenuScreen appears. The tests
 * tap frame-buffer coordinates and check screen switches, which text fields are shown, option
 * values held in Assets, the help screen's scroll position and whether the process was killed.
 * They save frame-buffer PNGs along the way.
 */
package pack.androidsabotur3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;

import com.game.framework.impl.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The main menu, the options and the help, driven by touches on the game's view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MenuTest extends GameTestSupport {
	MainMenuScreen menu;

	@Before
	public void start() {
		launch();
		menu = framesUntil(MainMenuScreen.class);
	}

	@Test
	public void buttonsShowHeldImageActOnReleaseAndCancelWhenSlidOff() throws Exception {
		// Pressing the help button shows its held image. Sliding off to y 100 and releasing there
		// restores the normal image and opens nothing.
		touch(0, 380, 340);
		assertSame(Assets.menuButtonsHeld[2], menu.buttonImages[2]);
		save("main-menu-help-held");
		touch(2, 380, 100);
		touch(1, 380, 100);
		assertSame(Assets.menuButtons[2], menu.buttonImages[2]);
		assertSame(menu, screen());

		// Both arrays are indexed by button; slot 1 is the multiplayer button, which another test
		// covers, so its entries go unread.
		Class<?>[] opened = { SaboteurGame.class, null, ScrollScreen.class, OptionsScreen.class };
		int[] buttonY = { 190, 0, 340, 415 };
		for (int button : new int[] { 0, 2, 3 }) {
			tap(380, buttonY[button]);
			assertTrue(opened[button].isInstance(screen()));
			// Back must lead to some MainMenuScreen, so the menu is fetched again after the loop.
			back();
			assertTrue(screen() instanceof MainMenuScreen);
		}
		menu = (MainMenuScreen) screen();
		// The exit button ends the app by killing its own process, which ShadowProcess records.
		tap(700, 430);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void multiplayerDialogStepsInAndBackOut() throws Exception {
		// The multiplayer button opens the name dialog, with a default name built from hostPart.
		tap(380, 265);
		assertEquals(View.VISIBLE, GameActivity.playerNameInput.getVisibility());
		assertEquals("Player" + menu.hostPart, GameActivity.playerNameInput.getText().toString());
		// Holding the host choice highlights it. Dragging away clears the highlight, and releasing
		// there leaves NetState not running.
		touch(0, 400, 260);
		assertEquals(menu.highlightColor, menu.serverHighlight);
		save("multiplayer-dialog-server-held");
		touch(2, 400, 100);
		assertEquals(-1, menu.serverHighlight);
		touch(1, 400, 100);
		assertFalse(NetState.running);

		// The join choice swaps the name field for the address field, prefilled with the local
		// network prefix.
		tap(400, 330);
		assertEquals(View.GONE, GameActivity.playerNameInput.getVisibility());
		assertEquals(View.VISIBLE, GameActivity.hostIpInput.getVisibility());
		assertEquals(menu.getNetworkPrefix(menu.localIp), GameActivity.hostIpInput.getText().toString());
		save("multiplayer-host-address");

		// Back from address entry returns to the name dialog. A second back closes that dialog
		// without quitting, and a third back exits.
		back();
		tap(400, 150);
		assertFalse("a release away from both choices chooses nothing", menu.ipEntryOpen);
		assertEquals(View.VISIBLE, GameActivity.playerNameInput.getVisibility());
		assertEquals(View.GONE, GameActivity.hostIpInput.getVisibility());
		back();
		assertEquals(View.GONE, GameActivity.playerNameInput.getVisibility());
		assertFalse(menu.nameDialogOpen);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		back();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void optionsSetPlayersSpeedAndSoundAndKeepThemOnReturn() throws Exception {
		tap(380, 415);
		OptionsScreen options = (OptionsScreen) screen();
		// Pairs of slider x and expected player count. The edges 329/330, 384/385 and 440/441
		// split the slider into counts 3 to 6, with 310 and 480 near its ends.
		int[][] sliderXToCount = { { 310, 3 }, { 329, 3 }, { 330, 4 }, { 384, 4 }, { 385, 5 }, { 440, 5 }, { 441, 6 }, { 480, 6 } };
		for (int[] pair : sliderXToCount) {
			tap(pair[0], 230);
			assertEquals(pair[1], options.playerCount);
		}
		// Dragging from 310 to 400 changes the count while the finger is still down.
		touch(0, 310, 230);
		touch(2, 400, 230);
		assertEquals(5, options.playerCount);
		touch(1, 400, 230);

		// The tap before the first one here hasn't happened, so these three taps give Fast, Low
		// and Medium in turn.
		Quality[] cycle = { Quality.fast, Quality.low, Quality.medium };
		String[] labels = { "Fast", "Low", "Medium" };
		for (int i = 0; i < 3; i++) {
			tap(380, 305);
			assertEquals(cycle[i], Assets.speed);
			assertEquals(labels[i], options.speedLabel);
		}
		// A fourth tap wraps back to Fast, which the started game checks below.
		tap(380, 305);
		tap(380, 405);
		assertFalse(Assets.soundOn);
		assertEquals("OFF", options.soundLabel);
		save("options");

		// Reads the list of played sounds from Robolectric's shadow SoundPool through reflection
		// on the activity's soundPool field.
		List<?> played = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(
				ReflectionHelpers.getField(activity, "soundPool")), "playedSounds");
		int before = played.size();
		// Sound is off, so the explicit play call adds nothing to the played list.
		touch(0, 560, 430);
		Assets.pickSound.play();
		assertEquals(before, played.size());

		// Releasing on the control at 560, 430 returns to the menu and stores the player count in
		// Assets; a new game then picks up both the count and the speed.
		touch(1, 560, 430);
		assertTrue(screen() instanceof MainMenuScreen);
		assertEquals(5, Assets.playerCount);
		tap(380, 190);
		SaboteurGame game = (SaboteurGame) screen();
		assertEquals(5, game.playerCount);
		assertEquals(Quality.fast, game.speed);

		// Turning the Assets flag back on makes the same play call register, which shows that the
		// flag is what silences Sound.play.
		Assets.soundOn = true;
		Assets.pickSound.play();
		assertEquals(before + 1, played.size());
	}

	@Test
	public void helpScrollsWithinItsTravelFlingsAndHidesTheBar() throws Exception {
		tap(380, 340);
		ScrollScreen help = (ScrollScreen) screen();
		// Dragging down from the top leaves the scroll clamped at 0.
		touch(0, 400, 300);
		touch(2, 400, 400);
		assertEquals(0, help.scrollY);
		touch(1, 400, 400);
		// Ten upward steps of 10 pixels move the content by 100, read as -100, with the bar shown.
		touch(0, 400, 400);
		for (int y = 390; y >= 300; y -= 10)
			touch(2, 400, y);
		assertEquals(-100, help.scrollY);
		assertTrue(help.showScrollbar);
		save("help-dragged");
		// Ten still frames before release make the drag long enough that it doesn't fling.
		for (int i = 0; i < 10; i++)
			frame();
		touch(1, 400, 300);
		assertFalse("a drag of 15 ticks or more does not fling", help.flinging);

		// A quick 50-pixel upward drag released at once flings. Scrolling continues on the next
		// frame until the fling settles between -150 and -680.
		touch(0, 400, 300);
		touch(2, 400, 250);
		touch(1, 400, 250);
		assertTrue(help.flinging);
		int afterRelease = help.scrollY;
		frame();
		assertTrue(help.scrollY < afterRelease);
		for (int i = 0; i < 40 && help.flinging; i++)
			frame();
		assertFalse(help.flinging);
		assertTrue(help.scrollY >= -680 && help.scrollY < -150);
		int stopped = help.scrollY;
		// A tap without movement must not start a new fling.
		tap(400, 300);
		frame();
		assertEquals("a tap after a drag does not fling", stopped, help.scrollY);

		// An oversized drag is clamped at -680, the bottom of the travel.
		touch(0, 400, 470);
		touch(2, 400, 0);
		assertEquals(-680, help.scrollY);
		touch(1, 400, 0);
		// After sixty idle frames the scrollbar is hidden.
		for (int i = 0; i < 60; i++)
			frame();
		assertFalse(help.showScrollbar);
		back();
		assertTrue(screen() instanceof MainMenuScreen);
	}
}
