/*
 * Shows the help image as a page that scrolls vertically. Dragging moves it directly, and a quick
 * release flings it with a speed that decays. scrollY stays between -680 and 0, where -680 is the
 * 1160-high image minus the 480 screen height. A gray scroll bar appears on touch and hides after
 * more than 50 idle frames.
 */
package pack.androidsabotur3;

import android.graphics.Color;
import android.graphics.Paint;

import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;

import java.util.List;

public class ScrollScreen extends Screen {
	
	boolean showScrollbar, flinging, dragging;
	int offsetY, barHeight, scrollY, dragStartY, anchor, scrollStart, 
	moveCount, dragDelta, velocity, dragTicks, idleFrames;	
	double scale;
	Paint labelPaint;
	
	public ScrollScreen(Game app) {
		super(app);
		app.getGraphics().clearScreen(Color.BLACK);
	   
		offsetY = 0;
	    scrollY = 0;
	    anchor = 0;
	    barHeight = 198;
	    // Maps scroll distance to bar travel: 680 / (480 - 198) is about 2.41 after rounding. At
	    // scrollY -680, the bar top sits near 282, so its bottom reaches the screen's bottom edge.
	    scale = (1160 - 480) / (double)(480 - barHeight);
	    scale = round2(scale);
	    moveCount = 0;
	    idleFrames = 0;
	    velocity = 0;
		  
		labelPaint = new Paint();
		labelPaint.setTextSize(32f);
		labelPaint.setColor(Color.YELLOW);	 	   		  
	}//constructor

  public double round2(double d) {
    return Math.round(d * 100d) / 100d;
  }//round2
  
	@Override
	public void pause() {
	}

	@Override
	public void update(float delta) {
			
	  updateScroll();

	  List<TouchEvent> events = game.getInput().getTouchEvents();
	  int len = events.size();
	  
	  for(int i = 0; i < len; i++) {
	       TouchEvent ev = events.get(i);
	       if(ev.type == 0) {
	         dragStartY = ev.y;
	         scrollStart = scrollY;
	         moveCount = 1;
	         dragDelta = 0;
	         dragTicks = 1;
	         dragging = true;
	         showScrollbar = true;
	       }//if 
	       if(ev.type == 1) {
	         dragging = false;
	         // Uses the average pixels per tick, reversed and doubled, with integer division. For
	         // example, dragDelta -60 over 10 ticks gives 12. A fling starts only when the drag
	         // lasted under 15 ticks.
	         velocity = (dragDelta / dragTicks) * -2;
	         if(dragTicks < 15) flinging = true;
	       }//if
	       if(ev.type == 2) {
	         moveCount++;
	         dragDelta = ev.y - dragStartY;
	         scrollY = (ev.y - dragStartY) + scrollStart;
	         if(scrollY < -680) scrollY = -680;
	         if(scrollY > 0) scrollY = 0;
	       }//if
	  }//for      
	}

	@Override
	public void resume() {
	}

	@Override
	public void paint(float delta) {		
		Graphics g = game.getGraphics();
		g.drawImage(Assets.helpImage, 0, offsetY+scrollY);       
		if(showScrollbar) { 
			int y = -(int)(scrollY / scale);
			g.fillRect(793, y, 5, barHeight, Color.GRAY);	
		}//if
	}

	@Override
	public void dispose() {
	}

	@Override
	public void backButton() {
	    game.setScreen(new MainMenuScreen(game));

	}
	
	/**
	 * Each frame, velocity moves one step toward zero before it is applied: 12 moves the page by
	 * 11, then 10, and so on. Hitting either limit clamps scrollY and stops the fling.
	 */
	public void updateScroll() {
		if(dragging) dragTicks++;
	    if(flinging) {
	    	if(velocity > 0) { velocity--; scrollY -= velocity; }
	    	else if(velocity < 0) { velocity++; scrollY -= velocity; }
	        else if(velocity == 0) flinging = false;
	    }//if
	    if(scrollY < -680) { scrollY = -680; flinging = false; }
	    if(scrollY > 0) { scrollY = 0; flinging = false; }
	    if(showScrollbar) {
	    	if(!dragging) {
	    		idleFrames++;
	    		if(idleFrames > 50) { // hide the scroll bar
	    			if(!flinging) { showScrollbar = false; idleFrames = 0;  }
	    		}//if
	    	}//if
	    }//if
	}//updateScroll
}//class
