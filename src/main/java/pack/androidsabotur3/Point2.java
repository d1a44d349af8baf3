/*
 * A mutable pair of integer coordinates tied to its owning scene.
 */
package pack.androidsabotur3;

public class Point2 {
	int x, y;
	final SaboteurScene owner;
	
	Point2(SaboteurScene p, int px, int py) {
		this.owner = p;
		x = px;
		y = py;
	}
}
