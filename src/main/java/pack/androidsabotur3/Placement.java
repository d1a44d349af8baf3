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
		
		if (!owner.flipped) {
			w = owner.absValue((13 - ((BoardCell) owner.boardCells.get(index)).width));
		} else {
			h = owner.absValue((owner.selectedRow - ((BoardCell) owner.boardCells.get(index)).height));
			w = owner.absValue((owner.selectedCol - ((BoardCell) owner.boardCells.get(index)).width));
		}
		sortKey = w + h;		
	}
}
