package pack.androidsabotur3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Lobby for both host and client. Every frame it copies slots 1 to 5 from NetState and draws them.
 * Slot 0 is drawn from ownLabel, and only the host sees the start button.
 */
public class LobbyScreen extends com.a.a.k {

	com.a.a.j startBounds;
	com.a.a.e startButton;
	boolean hovering, counting;
	String message, ownLabel, mode, ipAddress;
	Activity activity;
	float density;
	Paint titlePaint, textPaint, dimPaint, shadowPaint;
	ArrayList players, slots;
	String[] names;
	int[] positions; 
	boolean ready, connected, leaving;
	int readySlots, selectedIndex, playerSlot, frameCount, tick, countdown;
  
	//Constructor
	public LobbyScreen(com.a.a.c app) {
    
		super(app);
	    density = com.a.a.a.d.h;
	    activity = com.a.a.a.d.j;
	    names = new String[6];
	    positions = new int[6];
	    playerSlot = 1; frameCount=0; tick=0;
	    mode = ""; 
	    leaving = false;
	    // A client keeps this text. The host's message is replaced below.
	    message = "Joining a game created at IP: "+NetState.serverHost;
	    countdown = 0;
	    // On a client, readySlots is instead set from humanCount on every draw.
	    if(NetState.isHost) readySlots = Assets.playerCount;
	    ready = true;
	    startButton = Assets.startButton;
	    selectedIndex = 0;
	    players = new ArrayList();
	    connected = false;
	    ipAddress = "";
	    
	    String inetAddress = "";
      
	    try { // get current ipAddress
          // If no interface qualifies this returns null, and the host message then ends in "null".
          inetAddress = findLocalAddress();
	    } catch(SocketException e) {e.printStackTrace();}
    	
	    if(NetState.isHost) {
	    	mode = "server";
	    	ownLabel = "Player 1 :      You (Host)";
	    	message = "Waiting for players at IP:  "+inetAddress;
	    } else {
	        if(NetState.isClient) {
	        	mode = "client";
	        	ownLabel = "Player 1 :      "+NetState.joinName+" (Joined)";
	        }//if
	    }//if else
      
	    // create slots
	    slots = new ArrayList();
	    startBounds = new com.a.a.j(670, 250, 120, 60);      
      
	    for(int i = 0; i < 6; i++) { 
	    	positions[i] = 0; names[i] = ""; 
	    }//for
	    
	    // initialize computer names
	    if(NetState.isHost) {					 	  
		      // The host resets slots 1 to 5 to "Computer" at x 320. ServerThread moves a slot to
		      // x 190 when a client takes it. Index 0 is never drawn from these arrays.
		      NetState.labels = new String[] {"", "Computer", "Computer",
		                             "Computer", "Computer", "Computer"};
		      NetState.slotX = new int[] {0, 320 , 320, 320, 320, 320};
	    }//if      
      
	    titlePaint = new Paint(); textPaint = new Paint();
	    dimPaint = new Paint(); shadowPaint = new Paint();
	    titlePaint.setAntiAlias(true); textPaint.setAntiAlias(true);
	    dimPaint.setAntiAlias(true);
	    titlePaint.setColor(Color.YELLOW); textPaint.setColor(Color.WHITE);
	    dimPaint.setColor(Color.DKGRAY); shadowPaint.setColor(Color.BLACK); 
	    // Text sizes are divided by density, so they shrink on denser screens.
	    titlePaint.setTextSize(25/density); 
	    textPaint.setTextSize(22/density); dimPaint.setTextSize(22/density); shadowPaint.setTextSize(20/density);
	    titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    dimPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));      
	}//constuctor

  /**
   * Returns the first 4-byte address of an interface that is up, has a hardware address, and is
   * not loopback, virtual or point-to-point. Returns null if there is none.
   */
  private String findLocalAddress() throws SocketException {
    // iterate over every interface
    for(Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
        e.hasMoreElements();) {
      NetworkInterface ni = e.nextElement();
      if(ni.isLoopback() ||
         ni.isVirtual() ||
         !ni.isUp() ||
         ni.isPointToPoint() ||
         ni.getHardwareAddress() == null) continue;
      
      // iterate over every inet address on the device
      for(Enumeration<InetAddress> enumIp = ni.getInetAddresses();
          enumIp.hasMoreElements();) {
        InetAddress inet = enumIp.nextElement();
        // return the first IPv4 address
        if(inet.getAddress().length == 4) return inet.getHostAddress();
      }//for
    }//for
    return null;
  }//findLocalAddress
  
	@Override
	public void a() { }

	@Override
	public void a(float delta) {
	    List<com.a.a.g> events = a.b().a();
	 	int len = events.size();
	 	if(counting) frameCount++;
	 	updateLobby();
	 	for(int i = 0; i < len; i++) {
	 		com.a.a.g event = events.get(i);
	 		// A type 0 event inside the button arms it. A type 1 event while armed starts the
	 		// round on the host only; a client just resets the image. A type 2 event outside the
	 		// button disarms it.
	 		if(event.a == 0 && hitTest(event, startBounds)) { 
	 			hovering = true; startButton = Assets.startButtonHeld; 
	 		}//if
	 		if(event.a == 1 && hovering) {
	 			if(NetState.isHost) {
	 				NetState.onRoundStart(2, 1);
	 			}//if      
	 			startButton = Assets.startButton; hovering = false; 
	 		}//if
	        if(event.a == 2 && hovering && !hitTest(event, startBounds)) { 
	        	startButton = Assets.startButton; hovering = false; 
	        }// if 
	    }//for      
	}

	/**
	 * The comparisons are strict, so a point exactly on an edge counts as outside.
	 */
	boolean hitTest(com.a.a.g p, com.a.a.j bounds) {
		return p.b > bounds.a && p.b < bounds.a + bounds.c &&
	         p.c > bounds.b && p.c < bounds.b + bounds.d;
	}//hitTest

	@Override
	public void b() { }

	@Override
	public void b(float delta) {
		com.a.a.d g = a.c();
		// Slots below readySlots are drawn in white and the rest in gray.
		if(NetState.isClient) readySlots = NetState.humanCount;
	    g.a(Assets.hostEmptyBackground, 0, 0);
	    g.a(message, 170, 153, titlePaint);
	    if(NetState.isClient) ownLabel = "Player 1 :      "+NetState.joinName+" (Host)";
	    g.a(ownLabel, 190, 195, textPaint);
	      
	    for(int i = 1; i < 6; i++) {
	    	names[i] = NetState.labels[i];
	    	positions[i] = NetState.slotX[i];
	    }//for      

	    for(int i = 1; i < 6; i++) {
	    	// Rows are spaced 48 apart from 195, so slot 1 is at y 243 and slot 5 at y 435.
	    	if(i == NetState.myIndex) g.a("Player "+(i+1)+" :      You (Joined)", 
	    			positions[i], (i*48) + 195, textPaint);
	    	else if(i < readySlots)  
	    		g.a(names[i], positions[i], (i*48) + 195, textPaint);
	    	else g.a(names[i], positions[i], (i*48) + 195, dimPaint);
	    }//for

	    if(NetState.isHost) {	      
	    	g.a(startButton, 670, 250);
	    }//if
	}

	@Override
	public void c() { }

	@Override
	public void d() {
		// An IOException on close is only printed, and the main menu still opens.
		try { NetState.close(); } catch (IOException e) { e.printStackTrace(); }
    	a.a(new MainMenuScreen(a));
	}
  
  
	public void updateLobby() {
		if(!ready && NetState.serverStarted) ready = true;
	    if(NetState.refreshPending) {
	    	syncTurn(); NetState.refreshPending = false;
	    }//if
	    // Either side reaching state 2 is enough once everyone is ready.
	    if(NetState.allReady
	            && (NetState.serverState == 2 || NetState.clientState == 2)) {
	    	leaving = true;
	    }//if
	    if(leaving) {// launch game
	    	countdown++;
	    	// countdown counts from 1 and passes 20 on the 21st update, so the game screen opens
	    	// about 21 frames after leaving starts.
	    	if(countdown > 20) {
	    		countdown = 0; leaving = false;
	    		a.a(new SaboteurScene(a));
	    	}//if
	    }//if
	}//updateLobby
  
  /**
   * Reads the server or client fields depending on useServerState. States 5 and 2 both set
   * roundReady. stepCount advances only on the client fields, and ServerThread compares it against
   * targetSteps.
   */
  public void syncTurn() {
	    int master,sub;
	    if(NetState.useServerState) {
	      master = NetState.serverState;
	      sub = NetState.serverSub;
	    } else {
	      master = NetState.clientState;
	      sub = NetState.clientSub;
	    }//if
	    
	    if(master == 5) {
	      NetState.roundReady = true; 
	    } else
	    if(master == 2) NetState.roundReady = true;
	    if(!NetState.useServerState) NetState.stepCount++;
	 }
	  
}//class
