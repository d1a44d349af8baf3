/*
 * Static shared store of the game's images, sounds and settings that the screens and network
 * classes read and write. Nothing here loads anything, so each field keeps its language default
 * until code elsewhere assigns it.
 */
package pack.androidsabotur3;

import com.game.framework.Image;
import com.game.framework.Sound;

public class Assets {
	public static Image startButtonPressed, startButton;
	public static Image sliderBar, countBox;
	public static Image sliderKnob, valueButton;

	public static Sound pressSound, releaseSound, startSound;

	public static Image hostEmptyBackground, helpImage, goldPath;
	public static Image canBeFilled, blackCard, bgCard, noAxe, noLamp, noTrolley, noAxeSmall,
			noLampSmall, noTrolleySmall, axe, lamp, trolley, collapse, peek, getGold,
			getStone1;
	public static Image getStone2;

	public static Image startPlayer, loadBar, loadBarFill, loadScreen, selectScreen, serverImageA,
			serverImageB, clientImageA, clientImageB, enterIp, joinButton;
	public static Sound tuffSound, rockfallSound, blockSound, healSound, pickSound, reverseSound,
			discardSound, discardSound2, endGameSound, peekSound;

	public static Image background;
	public static boolean online, connected;
	public static boolean soundOn;
	/**
	 * OptionsScreen cycles this speed setting low, medium, fast and back to low.
	 */
	public static Quality speed;
	/**
	 * OptionsScreen sets this from 3 to 6, and a joining device overwrites it with the host's
	 * count. NetState.reset copies it into playerTotal.
	 */
	public static int playerCount;
	public static int roundCounter;

	public static Image splashImage;

	public static Image joinButtonHeld, blurBackground, endDiggerWin, endSaboteurWin,
			endMenu, endRestart, backButton, backButtonHeld, startMultip,
			startMultipHeld, saboteurIcon, diggerIcon, pointerIcon, myTurn,
			diamond, crown, sabotWin, digWin, endNext,
			endOk;

	/**
	 * These arrays are created with fixed lengths of 16 or 5, but every element is null until
	 * filled.
	 */
	public static Image[] frameImages = new Image[16];
	public static Image[] turnedFrameImages = new Image[16];
	public static Image[] menuButtons = new Image[5];
	public static Image[] menuButtonsHeld = new Image[5];
}
