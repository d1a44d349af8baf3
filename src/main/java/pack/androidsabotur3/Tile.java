package pack.androidsabotur3;

/* =======================================================================================

The Tile class has a constructor which sets its position and bounds.
It has a 'copyFrom' function which sets its frame and properties from an AnimFrame.

========================================================================================== */

public class Tile {
	com.game.framework.Image frame = null;
	boolean visible = true, hovered=false;
	int index, x, y, width, height;
	boolean topOpen, rightOpen, leftOpen, bottomOpen, locked;
	
	  /**
	   * Only sets position and size. The frame stays null and every opening stays false until
	   * copyFrom is called.
	   */
	  Tile(int x, int y, int width, int height) {
	    this.x = x; this.y = y; 
	    this.width = width; this.height = height;
	  }
	  
	  /**
	   * Same as copyFrom except that the current frame is kept. Both methods hide the tile. AnimFrame
	   * names its sides up, down, left, right as topOpen, leftOpen, rightOpen, bottomOpen.
	   */
	  void copyFlags(AnimFrame ani) {
	    visible = false;
	    topOpen = ani.topOpen;  leftOpen = ani.rightOpen;
	    rightOpen = ani.bottomOpen;  bottomOpen = ani.leftOpen;
	    locked = ani.locked;
	  }
	  
	  void copyFrom(AnimFrame ani) {
	    visible = false;
	    frame = ani.frame;
	    topOpen = ani.topOpen;  leftOpen = ani.rightOpen; 
	    rightOpen = ani.bottomOpen; bottomOpen = ani.leftOpen;
	    locked = ani.locked;
	  }
}//class
