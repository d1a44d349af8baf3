/*
 * Shows the lobby for a networked game: a line with the host's address or the server being joined,
 * the local player's row, and five more rows filled from NetState's shared seat arrays, which
 * ServerThread writes as clients connect. Each update first calls updateLobby, which applies a
 * waiting action through syncTurn. Once the step is complete with action 2, updateLobby counts
 * past 20 updates and then switches to SaboteurScene. On the host, releasing the start button
 * posts action 2. The back button closes the NetState connection and returns to the main menu.
 */
package pack.androidsabotur3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;
import com.game.framework.impl.GameActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class LobbyScreen extends Screen {

	Bounds startBounds;
	Image startButton;
	/**
	 * hovering stays true from a press inside the start button until release or until a drag
	 * leaves it.
	 */
	boolean hovering, counting;
	String message, ownLabel, mode, ipAddress;
	Activity activity;
	float density;
	Paint titlePaint, textPaint, dimPaint, shadowPaint;
	ArrayList players, slots;
	String[] names;
	int[] positions; 
	boolean ready, connected, leaving;
	/**
	 * In paint, rows whose index is below readySlots are drawn in white, and the other rows in
	 * dark gray.
	 */
	int readySlots, selectedIndex, playerSlot, frameCount, tick, countdown;
  
	//Constructor
	public LobbyScreen(Game app) {
    
		super(app);
	    // Text sizes are divided by density: with density 2, the 22 size becomes 11.
	    density = GameActivity.scale;
	    activity = GameActivity.activity;
	    names = new String[6];
	    positions = new int[6];
	    playerSlot = 1; frameCount=0; tick=0;
	    mode = ""; 
	    leaving = false;
	    message = "Joining a game created at IP: "+NetState.serverHost;
	    countdown = 0;
	    // On a client, readySlots is instead set from lastJoinedSeat on every draw.
	    if(NetState.hosting) readySlots = Assets.playerCount;
	    ready = true;
	    startButton = Assets.startButton;
	    selectedIndex = 0;
	    players = new ArrayList();
	    connected = false;
	    ipAddress = "";
	    
	    String inetAddress = "";
      
	    // If getting the address throws a SocketException, inetAddress stays empty and the host's
	    // message ends after the colon.
	    try { // get current ipAddress
          inetAddress = findLocalAddress();
	    } catch(SocketException e) {e.printStackTrace();}
    	
	    if(NetState.hosting) {
	    	mode = "server";
	    	ownLabel = "Player 1 :      You (Host)";
	    	message = "Waiting for players at IP:  "+inetAddress;
	    } else {
	        if(NetState.isClient) {
	        	mode = "client";
	        	ownLabel = "Player 1 :      "+NetState.peerName+" (Joined)";
	        }//if
	    }//if else
      
	    // create slots
	    slots = new ArrayList();
	    startBounds = new Bounds(670, 250, 120, 60);      
      
	    // Index 0 is never filled from NetState, because the local player's row is drawn
	    // separately from ownLabel.
	    for(int i = 0; i < 6; i++) { 
	    	positions[i] = 0; names[i] = ""; 
	    }//for
	    
	    // initialize computer names
	    if(NetState.hosting) {					 	  
		      NetState.seatRowText = new String[] {"", "Computer", "Computer",
		                             "Computer", "Computer", "Computer"};
		      NetState.seatRowX = new int[] {0, 320 , 320, 320, 320, 320};
	    }//if      
      
	    titlePaint = new Paint(); textPaint = new Paint();
	    dimPaint = new Paint(); shadowPaint = new Paint();
	    titlePaint.setAntiAlias(true); textPaint.setAntiAlias(true);
	    dimPaint.setAntiAlias(true);
	    titlePaint.setColor(Color.YELLOW); textPaint.setColor(Color.WHITE);
	    dimPaint.setColor(Color.DKGRAY); shadowPaint.setColor(Color.BLACK); 
	    titlePaint.setTextSize(25/density); 
	    textPaint.setTextSize(22/density); dimPaint.setTextSize(22/density); shadowPaint.setTextSize(20/density);
	    titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    dimPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));      
	}//constuctor

  /**
   * Skips loopback, virtual, down and point-to-point interfaces, as well as any without a hardware
   * address. It returns the first 4-byte (IPv4) address found, or null when none qualifies.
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
	public void pause() { }

	@Override
	public void update(float delta) {
	    List<TouchEvent> events = game.getInput().getTouchEvents();
	 	int len = events.size();
	 	if(counting) frameCount++;
	 	// updateLobby runs before touches are handled, so network changes are applied before this
	 	// frame's input.
	 	updateLobby();
	 	for(int i = 0; i < len; i++) {
	 		TouchEvent event = events.get(i);
	 		if(event.type == 0 && hitTest(event, startBounds)) { 
	 			hovering = true; startButton = Assets.startButtonPressed; 
	 		}//if
	 		// A release is not checked against startBounds, because a drag that leaves the button
	 		// already clears hovering. On a client, a release only restores the button image.
	 		if(event.type == 1 && hovering) {
	 			if(NetState.hosting) {
	 				NetState.postAction(2, 1);
	 			}//if      
	 			startButton = Assets.startButton; hovering = false; 
	 		}//if
	        if(event.type == 2 && hovering && !hitTest(event, startBounds)) { 
	        	startButton = Assets.startButton; hovering = false; 
	        }// if 
	    }//for      
	}

	/**
	 * Uses strict comparisons, so a touch exactly on an edge misses: with bounds.x 670, x = 670 is
	 * outside.
	 */
	boolean hitTest(TouchEvent p, Bounds bounds) {
		return p.x > bounds.x && p.x < bounds.x + bounds.width &&
	         p.y > bounds.y && p.y < bounds.y + bounds.height;
	}//hitTest

	@Override
	public void resume() { }

	@Override
	public void paint(float delta) {
		Graphics g = game.getGraphics();
		// On a client, readySlots and ownLabel are refreshed on every draw, so the labels follow
		// whatever the network thread last stored.
		if(NetState.isClient) readySlots = NetState.lastJoinedSeat;
	    g.drawImage(Assets.hostEmptyBackground, 0, 0);
	    g.drawString(message, 170, 153, titlePaint);
	    if(NetState.isClient) ownLabel = "Player 1 :      "+NetState.peerName+" (Host)";
	    g.drawString(ownLabel, 190, 195, textPaint);
	      
	    for(int i = 1; i < 6; i++) {
	    	names[i] = NetState.seatRowText[i];
	    	positions[i] = NetState.seatRowX[i];
	    }//for      

	    // Rows are spaced 48 apart starting at 195, so row 1 is at 243 and row 5 at 435. The row
	    // matching seatIndex is labelled as the local player, and each row shows player number
	    // i+1.
	    for(int i = 1; i < 6; i++) {
	    	if(i == NetState.seatIndex) g.drawString("Player "+(i+1)+" :      You (Joined)", 
	    			positions[i], (i*48) + 195, textPaint);
	    	else if(i < readySlots)  
	    		g.drawString(names[i], positions[i], (i*48) + 195, textPaint);
	    	else g.drawString(names[i], positions[i], (i*48) + 195, dimPaint);
	    }//for

	    if(NetState.hosting) {	      
	    	g.drawImage(startButton, 670, 250);
	    }//if
	}

	@Override
	public void dispose() { }

	@Override
	public void backButton() {
		// A failed close is only printed, and the main menu is shown either way.
		try { NetState.close(); } catch (IOException e) { e.printStackTrace(); }
    	game.setScreen(new MainMenuScreen(game));
	}
  
  
	public void updateLobby() {
		if(!ready && NetState.serverStarted) ready = true;
	    if(NetState.actionWaiting) {
	    	syncTurn(); NetState.actionWaiting = false;
	    }//if
	    // Either side's action 2 is enough once the step is complete.
	    if(NetState.stepComplete
	            && (NetState.outAction == 2 || NetState.inAction == 2)) {
	    	leaving = true;
	    }//if
	    // countdown rises once per update, so the screen switches on the 21st update after leaving
	    // is set. Resetting both fields first keeps a second switch from starting.
	    if(leaving) {// launch game
	    	countdown++;
	    	if(countdown > 20) {
	    		countdown = 0; leaving = false;
	    		game.setScreen(new SaboteurScene(game));
	    	}//if
	    }//if
	}//updateLobby
  
  /**
   * Reads this device's own action or the received one, depending on isOwnAction. Actions 5 and 2
   * both set actionApplied. localStep advances only for a received action, and ServerThread and
   * ClientThread compare it against remoteStep.
   */
  public void syncTurn() {
	    int action;
	    if(NetState.isOwnAction) {
	      action = NetState.outAction;
	    } else {
	      action = NetState.inAction;
	    }//if
	    
	    // Any action other than 5 or 2 leaves actionApplied as it was.
	    if(action == 5) {
	      NetState.actionApplied = true; 
	    } else
	    if(action == 2) NetState.actionApplied = true;
	    if(!NetState.isOwnAction) NetState.localStep++;
	 }
	  
}//class
