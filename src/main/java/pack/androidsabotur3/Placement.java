/*
 * Scores a board cell by Manhattan distance to the scene's target, or by column distance from 13
 * when no target is set. A lower key means a closer cell.
 */
package pack.androidsabotur3;

public class Placement {
	final SaboteurScene owner;
	int index, sortKey;

	Placement(SaboteurScene p, int i) {
		owner = p;
		index = i;
		computeSortKey();
	}

	void computeSortKey() {		
		int h = 0, w;
		
		if (!owner.targetSet) {
			w = owner.absValue((13 - owner.boardCells.get(index).column));
		} else {
			h = owner.absValue((owner.targetRow - owner.boardCells.get(index).row));
			w = owner.absValue((owner.targetCol - owner.boardCells.get(index).column));
		}
		sortKey = w + h;		
	}
}
