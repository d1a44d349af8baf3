package pack.androidsabotur3;

import com.game.framework.Image;

/* =======================================================================================

The Tile class has a constructor which sets its position, column and row.
It has a 'copyFrom' function which sets its frame and properties from an AnimFrame.

========================================================================================== */

public class Tile {
	Image frame = null;
	boolean empty = true, placeable=false;
	int index, x, y, column, row;
	boolean topOpen, rightOpen, leftOpen, bottomOpen, deadEnd;
	
	  /**
	   * Only sets position, column and row. The frame stays null and every opening stays false until
	   * copyFrom is called.
	   */
	  Tile(int x, int y, int column, int row) {
	    this.x = x; this.y = y; 
	    this.column = column; this.row = row;
	  }
	  
	  /**
	   * Same as copyFrom except that the current frame is kept. Both methods mark the cell as taken.
	   * AnimFrame names its sides up, down, left, right as topOpen, leftOpen, rightOpen, bottomOpen.
	   */
	  void copyFlags(AnimFrame ani) {
	    empty = false;
	    topOpen = ani.topOpen;  leftOpen = ani.rightOpen;
	    rightOpen = ani.bottomOpen;  bottomOpen = ani.leftOpen;
	    deadEnd = ani.locked;
	  }
	  
	  void copyFrom(AnimFrame ani) {
	    empty = false;
	    frame = ani.frame;
	    topOpen = ani.topOpen;  leftOpen = ani.rightOpen; 
	    rightOpen = ani.bottomOpen; bottomOpen = ani.leftOpen;
	    deadEnd = ani.locked;
	  }
}//class
