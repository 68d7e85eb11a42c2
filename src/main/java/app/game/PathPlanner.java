/*
 * Turns the unordered points gathered in seven buckets into ordered routes. Callers fill the
 * buckets and then call buildRoutes, which empties every non-empty bucket. Each route starts at an
 * open end where one exists and then keeps moving to the nearest remaining point in clear sight,
 * and isLoop records whether an open end was found.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class PathPlanner {
	public Vector[] buckets;
	public IntPair[][] routes;
	public boolean[] isLoop;

	public PathPlanner() {
		this.buckets = new Vector[7];
		this.routes = new IntPair[7][];
		this.isLoop = new boolean[7];

		for (int index = 0; index < 7; ++index) {
			this.buckets[index] = new Vector();
		}
	}

	public final void buildRoutes() {
		for (int index = 0; index < 7; ++index) {
			int left = 0;

			if (this.buckets[index].size() > 0) {
				IntPair[] tmp = new IntPair[this.buckets[index].size()];

				for (int step = 0; step < tmp.length; step++) {
					IntPair orig = (IntPair)this.buckets[index].elementAt(step);
					tmp[step] = new IntPair(orig.x, orig.y);
				}

				// With one or two points no open end is searched for, so the route starts at the
				// first point and is marked as a loop.
				if (tmp.length <= 2) {
					this.isLoop[index] = true;

					left = 0;
				}

				if (tmp.length > 2) {
					this.isLoop[index] = true;

					// A point with exactly one visible neighbour is an open end of the route
					for (int i = 0; i < tmp.length; ++i) {
						int neighbors = 0;

						for (int j = 0; j < tmp.length; ++j) {
							if (i != j && HG.pathfinder.isClear(tmp[i].x, tmp[i].y, tmp[j].x, tmp[j].y, false)) {
								++neighbors;
							}
						}

						if (neighbors == 1) {
							this.isLoop[index] = false;
							left = i;
						}
					}
				}

				this.routes[index] = new IntPair[tmp.length];

				// tmp keeps the bucket's order, so left indexes the same point in the bucket.
				IntPair first = (IntPair)this.buckets[index].elementAt(left);
				this.routes[index][0] = new IntPair(first.x, first.y);
				this.buckets[index].removeElementAt(left);

				int used = 1;
				int closest;
				IntPair complex = null;
				// base is always the last point placed and used counts the points placed so far,
				// so the route array is exactly full when the bucket runs empty.
				for (IntPair base = this.routes[index][0]; this.buckets[index].size() > 0; base = this.routes[index][used++]) {
					closest = 99999999;
					complex = null;

					for (int next = 0; next < this.buckets[index].size(); ++next) {
						IntPair spare = (IntPair)this.buckets[index].elementAt(next);
						int dist = 0;

						if (HG.pathfinder.isClear(base.x, base.y, spare.x, spare.y, true) && (dist = PathFinder.distance(base.x, base.y, spare.x, spare.y)) < closest) {
							closest = dist;
							complex = spare;
						}
					}

					// No point in clear sight: the route goes on to the first one left.
					if (complex == null) {
						complex = (IntPair)this.buckets[index].elementAt(0);
					}
					this.routes[index][used] = new IntPair(complex.x, complex.y);
					this.buckets[index].removeElement(complex);
				}
			}
		}
	}
}
