/*
 * Orders AnimFrame objects by ascending zOrder, so a sort puts lower values first; compare casts
 * both arguments to AnimFrame.
 */
package pack.androidsabotur3;

import java.util.Comparator;

public class SortByZOrderComparator implements Comparator {
	final SaboteurScene owner;

	public SortByZOrderComparator(SaboteurScene p) {
		owner = p;
	}

	public int compareItems(AnimFrame a, AnimFrame b) {
		return a.zOrder - b.zOrder;
	}

	public int compare(Object n1, Object n2) {
		return compareItems(((AnimFrame) n1), ((AnimFrame) n2));
	}
}
