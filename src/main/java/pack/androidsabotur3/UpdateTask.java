/*
 * A Runnable that dismisses GameActivity.dialog only while it is showing. The game reference is
 * stored, but run does not read it.
 */
package pack.androidsabotur3;

import com.game.framework.impl.GameActivity;

/* =======================================================================================

Runnable that calls GameActivity.dialog.dismiss() whenever GameActivity.dialog.isShowing() reports true.

========================================================================================== */

class UpdateTask implements Runnable {
  final SaboteurGame game;
 
  UpdateTask(SaboteurGame game) {
    this.game = game;
  }
  
  @Override
  public void run() { if(GameActivity.dialog.isShowing()) {GameActivity.dialog.dismiss();} }

}//class
