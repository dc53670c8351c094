/*
 * Mutable two-coordinate point that keeps the simplifier passed to its constructor.
 */
package se.lorbevik.icardtc;

public class Point {
	final PolylineSimplifier simplifier;
	
	double x;
	double y;
	
	public Point (PolylineSimplifier polySimple) {
		simplifier = polySimple;
	}
}
