package pack.androidsabotur3;

import com.game.framework.Image;

/* =======================================================================================

This class holds a path cell's two frames and its openings.
It has a 'toggle' function that rotates the openings and switches to the other frame.

========================================================================================== */

public class AnimFrame {
  Image frame, uprightFrame, turnedFrame; // frames of path cells
  int offsetX, offsetY;
  int zOrder;
  boolean topOpen, rightOpen, bottomOpen, leftOpen, locked, isAction = false; // used to copy grid tiles
  boolean upright = true;    
  
  /**
   * Swaps top with left and right with bottom, then switches to the other frame. For example, a
   * cell open only on top becomes open only on the left. Calling it twice restores both the
   * openings and the frame.
   */
  void toggle() { // rotate openings and switch frames
    boolean tempOpen = topOpen;
    topOpen = leftOpen;
    leftOpen = tempOpen;
    tempOpen = rightOpen;
    rightOpen = bottomOpen;
    bottomOpen = tempOpen;
    if(upright) {
     frame = turnedFrame;
     upright = false;
    } else {
      frame = uprightFrame;
      upright = true;
    }//if 
  }
  
  void setOffset(int x, int y) { offsetX = x; offsetY = y; }
  
  /**
   * Only ever sets sides to true, so a side already open stays open when its argument is 0. Note
   * the argument order: top, right, left, bottom.
   */
  void setOpenings(int t, int r, int l, int b, boolean k) { // open each side whose flag is 1 and set the locked state
    if(t==1)topOpen = true;
    if(r ==1) rightOpen = true;
    if(b ==1) bottomOpen = true;
    if(l ==1) leftOpen = true;
    locked=k;
  }
  
  /**
   * Copies everything except offsetX and offsetY.
   */
  void copyTo(AnimFrame ani) { // copy frame properties to another cell frame
    ani.frame = frame;
    ani.uprightFrame = uprightFrame;
    ani.turnedFrame = turnedFrame;
    ani.zOrder = zOrder;        
    ani.topOpen = topOpen; ani.leftOpen = leftOpen;
    ani.rightOpen = rightOpen;
    ani.bottomOpen = bottomOpen;
    ani.locked = locked;
    ani.upright = upright;
    ani.isAction = isAction;
  }
}//class
