/*
 * Orders Score objects by ascending score, so the smallest distance comes first. compare casts
 * both arguments to Score.
 */
package pack.androidsabotur3;

import java.util.Comparator;

public class ScoreComparator implements Comparator {
  final SaboteurGame game;
  
   public ScoreComparator(SaboteurGame game) {
    this.game = game;
  }
  
   public int compareByScore(Score s1, Score s2) {
    return (s1.score - s2.score);
  }
  
  @Override public int compare(Object o1, Object o2) {
    return(compareByScore((Score)o1, (Score)o2));
  } 
}
