package pack.androidsabotur3;

public class Score {
   final SaboteurGame game;
   int score, index;
   
   Score(SaboteurGame game, int n) { 
    this.game = game;  this.index = n; 
    computeScore();
  }
  
  /**
   * The score is the sum of distances from the cell's column and row to the target column and
   * row. Without a target, only column 13 counts: column 10 scores 3.
   */
  void computeScore() {    
    int distX, distY;
    if(!game.targetSet) {
      distY = 0;
      distX = game.absValue(13 - game.cells.get(index).column);
    } else {
      distY = game.absValue(game.targetRow - game.cells.get(index).row);
      distX = game.absValue(game.targetCol - game.cells.get(index).column);
    }
    score = distX + distY;
  }
  
}//class
