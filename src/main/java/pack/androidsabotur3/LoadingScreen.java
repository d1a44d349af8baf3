package pack.androidsabotur3;

/**
 * Loads every image and sound in its first update, then switches to the main menu. Drawing uses
 * Assets.splashImage, which is not loaded here.
 */
public class LoadingScreen extends com.a.a.k {
  public LoadingScreen(com.a.a.c app) {
    super(app);
  }

  /**
   * Appends ".mp3", so callers pass names without the extension.
   */
  public com.a.a.l loadSound(String fName) {
    return a.a().a(fName+".mp3");
  }
  
  @Override
  public void a() { }

  @Override
  public void a(float delta) {
    
	com.a.a.d g = a.c();
	// These defaults are overwritten every time this update runs.
	Assets.playerCount = 5; 
    Assets.quality = Quality.medium; Assets.soundOn = true;
    Assets.selectedIndex = 0;
    
    // Every image is loaded at a fixed size. helpImage is 1160 tall, which gives ScrollScreen its
    // 680 of scroll range.
    Assets.hostEmptyBackground = g.a("hostempty.jpg", 800f, 480f);
    Assets.menuBackground = g.a("menu2.jpg", 800f, 480f); // main menu background image
    Assets.helpImage = g.a("helpins.jpg", 800f, 1160f); // help / instructions image
    
    Assets.goldPath = g.a("goldpath.jpg", 50f, 66f);
    Assets.canBeFilled = g.a("canbefilledimg.png", 50f, 66f); 
    Assets.blackCard = g.a("black.png", 50f, 66f);
    Assets.bgCard = g.a("bgcard.jpg", 50f, 66f);
    
    Assets.noAxe = g.a("noaxe.png", 50f, 66f);
    Assets.noLamp = g.a("nolamp.png", 50f, 66f); 
    Assets.noTrolley = g.a("notrolley.png", 50f, 66f);
    
    // These reuse the same files at half the card size, 25 by 33.
    Assets.noAxeSmall = g.a("noaxe.png", 25f, 33f);
    Assets.noLampSmall = g.a("nolamp.png", 25f, 33f);
    Assets.noTrolleySmall = g.a("notrolley.png", 25f, 33f);
    
    Assets.axe = g.a("axe.png", 50f, 66f);
    Assets.lamp = g.a("lamp.png", 50f, 66f);
    Assets.trolley = g.a("trolley.png", 50f, 66f);
    
    Assets.collapse = g.a("collapse.jpg", 50f, 66f);
    Assets.peek = g.a("peek.png", 50f, 66f);
    Assets.getGold = g.a("getgold.png", 50f, 66f);
    Assets.getStone1 = g.a("getstone1.png", 50f, 66f);
    Assets.getStone2 = g.a("getstone2.png", 50f, 66f);
    
    // Loads q1 to q16 and w1 to w16, so both arrays need at least 16 entries.
    for(int i = 0; i < 16; i++) {
      Assets.qCards[i] = g.a("q"+(i+1)+".png", 50f, 66f);
      Assets.wCards[i] = g.a("w"+(i+1)+".png", 50f, 66f);
    }//for
    
    Assets.startPlayer = g.a("startp.png", 50f, 66f);
    
    // menu1 to menu4 share one size, and each held version adds the "b" suffix. Entry 4 uses a
    // different size.
    for(int i = 0; i < 4; i++) { // menu buttons
      Assets.menuButtons[i] = g.a("menu"+(i+1)+".png", 181f, 63f);
      Assets.menuButtonsHeld[i] = g.a("menu"+(i+1)+"b.png", 181f, 63f);
    }//for 
    Assets.menuButtons[4] = g.a("menu5.png", 123f, 70f);
    Assets.menuButtonsHeld[4] = g.a("menu5b.png", 123f, 70f);
    
    Assets.loadBar = g.a("loadbar.png", 556f, 36f);
    Assets.loadBarFill = g.a("loadbarct2.png", 560f, 40f);
    Assets.loadScreen = g.a("loadsc.jpg", 800f, 480f);
    
    Assets.startButton = g.a("startm.png", 120f, 60f);
    Assets.startButtonHeld = g.a("startmb.png", 120f, 60f); 
    
    Assets.selectScreen = g.a("selectsc.jpg", 340f, 45f);
    Assets.serverImageA = g.a("server1.jpg", 340f, 70f);
    Assets.serverImageB = g.a("server2.jpg", 340f, 70f);
    Assets.clientImageA = g.a("client1.jpg", 340f, 70f);
    Assets.clientImageB = g.a("client2.jpg", 340f, 70f);
    Assets.enterIp = g.a("enteripad.jpg", 340f, 45f);
    Assets.joinButton = g.a("join1.png", 120f, 50f);
    Assets.joinButtonHeld = g.a("join2.png", 120f, 50f);
    
    Assets.blurBackground = g.a("bgblur.png", 800f, 480f); 
    Assets.rectOval = g.a("rectoval.png", 112f, 45f);
    Assets.rectOvalNarrow = g.a("rectovaln.png", 35f, 40f);
    Assets.scrollBar = g.a("rbar.png", 180f, 10f);
    Assets.scrollButton = g.a("rbarbutton.png", 18f, 40f);
    
    Assets.endDiggerWin = g.a("enddiggerwin.png", 400f, 250f);
    Assets.endSaboteurWin = g.a("endsaboturwin.png", 400f, 250f);
    Assets.endMenu = g.a("endmenu.png", 130f, 45f);
    Assets.endRestart = g.a("endrestart.png", 130f, 45f);
    
    Assets.backButton = g.a("backbutton.png", 120f, 60f);
    Assets.backButtonHeld = g.a("backbuttonb.png", 120f, 60f);
    
    Assets.startMultip = g.a("startmultip.png", 100f, 45f);
    Assets.startMultipHeld = g.a("startmultipb.png", 100f, 45f);
    
    Assets.cardTypeA = g.a("cards3.jpg", 0, 0, 245, 319, 50, 66);
    Assets.cardTypeB = g.a("cards3.jpg", 245, 0, 490, 319, 50, 66);
    Assets.cardTypeC = g.a("cards3.jpg", 490, 0, 648, 235, 50, 66);
    
	Assets.myTurn = g.a("myturn.png", 120f, 75f);       
    Assets.diamond = g.a("diamond.png", 20f, 20f); 
    Assets.crown = g.a("crown.png", 38f, 28f);  
    Assets.sabotWin = g.a("sabowin.png", 400f, 280f);
    Assets.digWin = g.a("digwin.png", 400f, 280f);
    Assets.endNext = g.a("endnext.png", 130f, 60f);
    Assets.endOk = g.a("endok.png", 130f, 45f);
      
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
  	Assets.clickOnSound = loadSound("sdclickon");
  	Assets.clickReleaseSound = loadSound("sdclickrelease");
  	Assets.diamondSound = loadSound("sddiamond");
    // The screen switch comes last, so every asset above is assigned before this screen is left.
    a.a(new MainMenuScreen(a));
  }

  @Override
  public void b() { }
  
  @Override
  public void b(float delta) { 
    com.a.a.d g = a.c();
    g.a(Assets.splashImage, 0, 0); 
  }

  @Override
  public void c() { }

  @Override
  public void d() { }
  
}//class
