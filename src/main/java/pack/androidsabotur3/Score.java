package pack.androidsabotur3;

public class Score {
   final SaboteurGame game;
   int score, index;
   
   Score(SaboteurGame game, int n) { 
    this.game = game;  this.index = n; 
    computeScore();
  }
  
  /**
   * The score is the sum of distances from the cell's width and height to the limit column and
   * row. Without limits, only column 13 counts: a width of 10 scores 3.
   */
  void computeScore() {    
    int distX, distY;
    if(!game.limitsSet) {
      distY = 0;
      distX = game.absValue(13 - game.cells.get(index).column);
    } else {
      distY = game.absValue(game.limitRow - game.cells.get(index).row);
      distX = game.absValue(game.limitCol - game.cells.get(index).column);
    }
    score = distX + distY;
  }
  
}//class
