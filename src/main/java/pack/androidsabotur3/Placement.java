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
		
		if (!owner.useLimits) {
			w = owner.absValue((13 - ((Tile) owner.boardCells.get(index)).column));
		} else {
			h = owner.absValue((owner.limitRow - ((Tile) owner.boardCells.get(index)).row));
			w = owner.absValue((owner.limitCol - ((Tile) owner.boardCells.get(index)).column));
		}
		sortKey = w + h;		
	}
}
