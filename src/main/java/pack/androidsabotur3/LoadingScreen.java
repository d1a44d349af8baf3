/*
 * Loads the images and sounds the game uses into static Assets fields in a single update call,
 * resets a few Assets settings, and then hands control to MainMenuScreen. Each image is scaled to
 * a fixed size as it is created, so drawing code elsewhere can rely on those sizes. Card images
 * are 50 by 66 and full-screen images 800 by 480. paint draws Assets.splashImage while this screen
 * is shown.
 */
package pack.androidsabotur3;

import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Screen;
import com.game.framework.Sound;

public class LoadingScreen extends Screen {
  public LoadingScreen(Game app) {
    super(app);
  }

  /**
   * Appends the extension before asking the game's audio for a Sound, so callers pass only the
   * base name: "sdtuff" loads "sdtuff.mp3".
   */
  public Sound loadSound(String fName) {
    return game.getAudio().createSound(fName+".mp3");
  }
  
  @Override
  public void pause() { }

  @Override
  public void update(float delta) {
    
	Graphics g = game.getGraphics();
	// These settings are written here on the way to the main menu, so they hold their starting
	// values before any menu screen can change them.
	Assets.playerCount = 5; 
    Assets.speed = Quality.medium; Assets.soundOn = true;
    Assets.roundCounter = 0;
    
    // Full-screen images are created at 800 by 480. The help image is 1160 high because
    // ScrollScreen scrolls through it.
    Assets.hostEmptyBackground = g.newImage("hostempty.jpg", 800f, 480f);
    Assets.background = g.newImage("menu2.jpg", 800f, 480f); // main menu background image
    Assets.helpImage = g.newImage("helpins.jpg", 800f, 1160f); // help / instructions image
    
    // Card-sized images share the 50 by 66 size, so they line up when drawn on the same grid.
    Assets.goldPath = g.newImage("goldpath.jpg", 50f, 66f);
    Assets.canBeFilled = g.newImage("canbefilledimg.png", 50f, 66f); 
    Assets.blackCard = g.newImage("black.png", 50f, 66f);
    Assets.bgCard = g.newImage("bgcard.jpg", 50f, 66f);
    
    Assets.noAxe = g.newImage("noaxe.png", 50f, 66f);
    Assets.noLamp = g.newImage("nolamp.png", 50f, 66f); 
    Assets.noTrolley = g.newImage("notrolley.png", 50f, 66f);
    
    // The same three files are loaded a second time at half size, 25 by 33, which gives separate
    // Image objects from the full-size ones above.
    Assets.noAxeSmall = g.newImage("noaxe.png", 25f, 33f);
    Assets.noLampSmall = g.newImage("nolamp.png", 25f, 33f);
    Assets.noTrolleySmall = g.newImage("notrolley.png", 25f, 33f);
    
    Assets.axe = g.newImage("axe.png", 50f, 66f);
    Assets.lamp = g.newImage("lamp.png", 50f, 66f);
    Assets.trolley = g.newImage("trolley.png", 50f, 66f);
    
    Assets.collapse = g.newImage("collapse.jpg", 50f, 66f);
    Assets.peek = g.newImage("peek.png", 50f, 66f);
    Assets.getGold = g.newImage("getgold.png", 50f, 66f);
    Assets.getStone1 = g.newImage("getstone1.png", 50f, 66f);
    Assets.getStone2 = g.newImage("getstone2.png", 50f, 66f);
    
    // Fills 16 matching pairs: index i of frameImages and index i of turnedFrameImages come from
    // files numbered i+1. For example, i = 0 loads q1.png and w1.png. Both arrays need at least 16
    // slots.
    for(int i = 0; i < 16; i++) {
      Assets.frameImages[i] = g.newImage("q"+(i+1)+".png", 50f, 66f);
      Assets.turnedFrameImages[i] = g.newImage("w"+(i+1)+".png", 50f, 66f);
    }//for
    
    Assets.startPlayer = g.newImage("startp.png", 50f, 66f);
    
    // Indexes 0 to 3 come from this loop at 181 by 63, each with a held version from the same name
    // plus "b". Index 4 is loaded separately below at 123 by 70, so both arrays need at least five
    // slots.
    for(int i = 0; i < 4; i++) { // menu buttons
      Assets.menuButtons[i] = g.newImage("menu"+(i+1)+".png", 181f, 63f);
      Assets.menuButtonsHeld[i] = g.newImage("menu"+(i+1)+"b.png", 181f, 63f);
    }//for 
    Assets.menuButtons[4] = g.newImage("menu5.png", 123f, 70f);
    Assets.menuButtonsHeld[4] = g.newImage("menu5b.png", 123f, 70f);
    
    // The bar and its fill are given different sizes, 556 by 36 and 560 by 40.
    Assets.loadBar = g.newImage("loadbar.png", 556f, 36f);
    Assets.loadBarFill = g.newImage("loadbarct2.png", 560f, 40f);
    Assets.loadScreen = g.newImage("loadsc.jpg", 800f, 480f);
    
    Assets.startButton = g.newImage("startm.png", 120f, 60f);
    Assets.startButtonPressed = g.newImage("startmb.png", 120f, 60f); 
    
    Assets.selectScreen = g.newImage("selectsc.jpg", 340f, 45f);
    Assets.serverImageA = g.newImage("server1.jpg", 340f, 70f);
    Assets.serverImageB = g.newImage("server2.jpg", 340f, 70f);
    Assets.clientImageA = g.newImage("client1.jpg", 340f, 70f);
    Assets.clientImageB = g.newImage("client2.jpg", 340f, 70f);
    Assets.enterIp = g.newImage("enteripad.jpg", 340f, 45f);
    Assets.joinButton = g.newImage("join1.png", 120f, 50f);
    Assets.joinButtonHeld = g.newImage("join2.png", 120f, 50f);
    
    Assets.blurBackground = g.newImage("bgblur.png", 800f, 480f); 
    Assets.valueButton = g.newImage("rectoval.png", 112f, 45f);
    Assets.countBox = g.newImage("rectovaln.png", 35f, 40f);
    Assets.sliderBar = g.newImage("rbar.png", 180f, 10f);
    Assets.sliderKnob = g.newImage("rbarbutton.png", 18f, 40f);
    
    Assets.endDiggerWin = g.newImage("enddiggerwin.png", 400f, 250f);
    Assets.endSaboteurWin = g.newImage("endsaboturwin.png", 400f, 250f);
    Assets.endMenu = g.newImage("endmenu.png", 130f, 45f);
    Assets.endRestart = g.newImage("endrestart.png", 130f, 45f);
    
    Assets.backButton = g.newImage("backbutton.png", 120f, 60f);
    Assets.backButtonHeld = g.newImage("backbuttonb.png", 120f, 60f);
    
    Assets.startMultip = g.newImage("startmultip.png", 100f, 45f);
    Assets.startMultipHeld = g.newImage("startmultipb.png", 100f, 45f);
    
    // The three icons are cut from different regions of one sheet, chosen by the four coordinates,
    // and each region is then scaled to 50 by 66.
    Assets.saboteurIcon = g.newImage("cards3.jpg", 0, 0, 245, 319, 50, 66);
    Assets.diggerIcon = g.newImage("cards3.jpg", 245, 0, 490, 319, 50, 66);
    Assets.pointerIcon = g.newImage("cards3.jpg", 490, 0, 648, 235, 50, 66);
    
	Assets.myTurn = g.newImage("myturn.png", 120f, 75f);       
    Assets.diamond = g.newImage("diamond.png", 20f, 20f); 
    Assets.crown = g.newImage("crown.png", 38f, 28f);  
    Assets.sabotWin = g.newImage("sabowin.png", 400f, 280f);
    Assets.digWin = g.newImage("digwin.png", 400f, 280f);
    Assets.endNext = g.newImage("endnext.png", 130f, 60f);
    Assets.endOk = g.newImage("endok.png", 130f, 45f);
      
    // Each sound goes through loadSound, so only base names appear here.
    Assets.tuffSound = loadSound("sdtuff");
  	Assets.rockfallSound = loadSound("sdrockfall");
  	Assets.blockSound = loadSound("sdblock");
  	Assets.healSound = loadSound("sdheal");
  	Assets.pickSound = loadSound("sdpick");
  	Assets.reverseSound = loadSound("sdreverse");
  	Assets.discardSound = loadSound("sddiscard");
  	Assets.discardSound2 = loadSound("sddiscard2");
  	Assets.endGameSound = loadSound("sdendgame");
  	Assets.peekSound = loadSound("sdpeek");
  	Assets.pressSound = loadSound("sdclickon");
  	Assets.releaseSound = loadSound("sdclickrelease");
  	Assets.startSound = loadSound("sddiamond");
    // The screen switch comes last, so MainMenuScreen and every later screen find all of these
    // Assets fields already assigned.
    game.setScreen(new MainMenuScreen(game));
  }

  @Override
  public void resume() { }
  
  @Override
  public void paint(float delta) { 
    Graphics g = game.getGraphics();
    g.drawImage(Assets.splashImage, 0, 0); 
  }

  @Override
  public void dispose() { }

  @Override
  public void backButton() { }
  
}//class
