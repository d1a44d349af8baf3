/*
 * Holds an x and y pair together with the owning game.
 */
package pack.androidsabotur3;

public class Point {
  final SaboteurGame game;
  int x,y;
  
  Point(SaboteurGame game, int x, int y) {
    this.game = game; 
    this.x = x;
    this.y = y;
  }
  
}//class
