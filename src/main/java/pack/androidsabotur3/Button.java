package pack.androidsabotur3;

import com.game.framework.Bounds;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.TouchEvent;

import java.util.ArrayList;

/* =======================================================================================

This class is used to define the basic functions of the buttons.
  Each 'button' is created as an object of this class.
  The action number selects what happens when the button is released.

========================================================================================== */

public class Button {
  final SaboteurGame game;
  Image image; 
  Bounds bounds;   // the bounding rectangle for this button
  int action;
  boolean pressed;

  /**
   * Actions 1 to 4 have effects. Any other value only clears the pressed flag on release.
   */
  public Button(SaboteurGame game, int action, Image image) {
    this.game = game; 
    this.action = action; 
    this.image = image;
  }
  
  /**
   * Must be called before draw or any touch handler, because bounds is null until then. The size
   * comes from the image.
   */
  void setBounds(int x, int y) { bounds = new Bounds(x, y, image.getWidth(), image.getHeight()); }
  
  void draw(Graphics g) {g.drawImage(image, bounds.x,bounds.y);}
 
  void onPress(TouchEvent event) {
    if(game.hitsBounds(event,bounds)) pressed = true;
  }

  /**
   * The action fires only if both the press and the release land inside the bounds.
   */
  void onRelease(TouchEvent event) {
    if(pressed) {
      if(game.hitsBounds(event, bounds)) {
        if(action == 1) {
          // dismissDialog runs only on odd round counts.
          if(game.roundCount % 2 == 1) game.dismissDialog();
          game.okPressed = true; game.showBanner = true;
          Assets.startSound.play();
          for(int i = 0; i < game.playerCount; i++) 
            game.playerStates.get(i).addScore(); 
        } else
        if(action == 2) {
          // Scores are saved before initGame and restored by index afterwards, so they carry into
          // the next round. From round 3 on, a fresh game starts and the scores are dropped.
          ArrayList<Integer> scores = new ArrayList<Integer>();
          for(int i = 0; i < game.playerCount; i++) 
            scores.add(game.playerStates.get(i).score);
          if(game.roundCount < 3) {
            game.initGame(); 
            for(int i = 0; i < game.playerCount; i++) 
              game.playerStates.get(i).score = scores.get(i);
          } else 
            game.game.setScreen(new SaboteurGame(game.game));
        } else
        if(action == 3) {
          game.game.setScreen(new MainMenuScreen(game.game));
        } else
        if(action == 4) {
          game.game.setScreen(new SaboteurGame(game.game));
        }
      }
      pressed = false;
    }
  }

  /**
   * Dragging outside the bounds cancels the press, so a later release does nothing.
   */
  void onLeave(TouchEvent event) {
    if(pressed && !game.hitsBounds(event, bounds)) pressed = false;
  }

}//class
