/*
 * Sorts AnimFrame objects by ascending zOrder. Both arguments are cast, so anything other than an
 * AnimFrame throws ClassCastException.
 */
package pack.androidsabotur3;

import java.util.Comparator;

/* =======================================================================================

Compares two path cells by their z-order value.

========================================================================================== */

public class ZOrderComparator implements Comparator {
  final SaboteurGame game;
  
  public ZOrderComparator(SaboteurGame game) {
    this.game = game;
  }
  
  public int compareByZ(AnimFrame ani1, AnimFrame ani2) {
    // The sign of the difference decides the order: zOrder 3 against 5 returns -2, which places
    // the first frame earlier.
    return (ani1.zOrder - ani2.zOrder);
  }
  
  @Override public int compare(Object obj1, Object obj2) {
    return(compareByZ((AnimFrame)obj1, (AnimFrame)obj2));
  }
  
}//class
