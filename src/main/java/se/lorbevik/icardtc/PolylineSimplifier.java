/*
 * Reduces a list of Point objects by recursive splitting. A run keeps only its first and last
 * points when every interior point lies within epsilon of the segment between them; otherwise it
 * is split at the farthest point and each half is handled the same way. perpendicularDistance
 * measures distance to the segment, not to the infinite line. Its scratch fields and depth counter
 * are instance state, so concurrent calls on one instance overwrite each other's values.
 */
package se.lorbevik.icardtc;

import java.util.ArrayList;
import java.util.List;

public class PolylineSimplifier {
	
	private double dx1,dy1,dx2,dy2,dot, lengthSquared,projectedY,projectedX;
	
	int recursionCount = 0;

	public double perpendicularDistance(Point p, Point d1, Point d2) {
		dx1 = p.x - d1.x;
		dy1 = p.y - d1.y;
		dx2 = d2.x - d1.x;
		dy2 = d2.y - d1.y;
	
		dot = dx1*dx2 + dy1*dy2;
		lengthSquared = dx2*dx2 + dy2*dy2;
	 

		// lp is the projection's position along d1 to d2 as a fraction, 0 at d1 and 1 at d2; for
		// example, p=(1,1), d1=(0,0) and d2=(2,0) give dot 2, lengthSquared 4, lp 0.5, projection
		// (1,0) and distance 1.
		double lp = dot/lengthSquared;
	
		// When d1 equals d2, lengthSquared is 0 and lp is NaN or infinite, so the equality test
		// sends that case to d1.
		if (lp < 0.0 || (d1.x == d2.x && d1.y == d2.y)) {
			projectedX = d1.x;
			projectedY = d1.y;
		} else if (lp > 1.0) {
			projectedX = d2.x;
			projectedY = d2.y;
		} else {
			projectedX = d1.x + lp*dx2;
			projectedY = d1.y + lp*dy2;
		}
	
		double dx = p.x - projectedX;
		double dy = p.y - projectedY;
	
		return Math.sqrt(dx*dx + dy*dy);
	}
	
	private double distance;
	
	public ArrayList simplify(ArrayList coordinates, double epsilon) {
		recursionCount++;
		
		// The counter holds the recursion depth, back at 0 once a top-level call returns. Past
		// 150, input comes back unsimplified.
		if (recursionCount > 150 || coordinates.size() < 3) {
			recursionCount--;
			return coordinates;
		}
	
		Point first = (Point) coordinates.get(0);
		Point last = (Point) coordinates.get(coordinates.size() - 1);

	
		int index = -1;
		double dist = 0;

		// Only interior points are scanned; index stays -1 when none lies farther than 0 from the
		// segment.
		for (int i = 1; i < coordinates.size() - 1; i++) {
			distance = perpendicularDistance((Point) coordinates.get(i), first, last);

			if (distance > dist) {
				dist = distance;
				index = i;
			}
		}
	
		if (dist > epsilon) {
			ArrayList firstHalf;
			ArrayList secondHalf;
			List helpList;
			
			// The split point goes into both halves. It is dropped from firstHalf below so it appears
			// once when the halves are joined.
			helpList = coordinates.subList(0, index + 1);
			firstHalf = new ArrayList(helpList);

			helpList = coordinates.subList(index, coordinates.size());
			secondHalf = new ArrayList(helpList);
		
			firstHalf = simplify(firstHalf, epsilon);
			secondHalf = simplify(secondHalf, epsilon);

			helpList = firstHalf.subList(0, firstHalf.size()-1);
			coordinates = new ArrayList(helpList);
			coordinates.addAll(secondHalf);
			
		} else {
			// All interior points are within epsilon, so only the two endpoints remain.
			coordinates = new ArrayList();
			coordinates.add(first);
			coordinates.add(last);
		}

		recursionCount--;
		return coordinates;
	}

}
