package pack.androidsabotur3;

import com.game.framework.Image;
import com.game.framework.Sound;

public class Assets {
	public static Image startButtonPressed, startButton;
	public static Image playersLabel, plusIcon;
	public static Image selectionHighlight, arrowButton;

	public static Sound pressSound, releaseSound, startSound;

	public static Image imageZ, imageX, imageY;
	public static Image imageA, imageB, imageC, imageD, imageE, imageF, imageG,
			imageH, imageI, imageJ, imageK, imageL, imageM, imageN, imageO,
			imageP;
	public static Image imageW;

	public static Image imageAa, imageAb, imageAc, imageAd, imageAe, imageAf,
			imageAg, imageAh, imageAi, imageAj, imageAk;
	public static Sound soundAl, soundAm, soundAn, soundAo, soundAp, soundAq,
			soundAr, soundAs, soundAt, soundAu;

	public static Image background;
	public static boolean online, connected;
	public static boolean soundOn;
	public static Quality quality;
	public static int playerCount;
	public static int lastChoice;

	public static Image splashImage;

	public static Image smallImageC, smallImageD, smallImageE, smallImageF,
			smallImageG, smallImageH, smallImageI, smallImageJ, smallImageK,
			smallImageL, smallImageM, smallImageN, smallImageO, smallImageP,
			smallImageQ, smallImageR, smallImageS, smallImageT, smallImageU,
			smallImageZ;

	public static Image[] frameImages = new Image[16];
	public static Image[] tileImages = new Image[16];
	public static Image[] cursorImages = new Image[5];
	public static Image[] roleImages = new Image[5];
}
