/*
 * Orders Placement objects by ascending sortKey; compare casts both arguments to Placement, so any
 * other type throws ClassCastException.
 */
package pack.androidsabotur3;

import java.util.Comparator;

public class SortByKeyComparator implements Comparator {
	final SaboteurScene owner;

	public SortByKeyComparator(SaboteurScene p) {
		owner = p;
	}

	public int compareItems(Placement c, Placement c2) {
		return c.sortKey - c2.sortKey;
	}

	public int compare(Object n1, Object n2) {
		return compareItems(((Placement) n1), ((Placement) n2));
	}
}
