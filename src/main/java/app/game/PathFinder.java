/*
 * Builds a visibility graph over a tile map and searches it for walking routes in pixel
 * coordinates. buildOutline must run first. It labels connected tile regions, walks the outline of
 * each block of class-2 tiles to place nodes on tiles just beyond its corners, and then links
 * every pair of nodes that can see each other. findPath adds temporary start and goal nodes, runs
 * an A* search whose frontier insertSorted keeps ordered, removes the temporary edges and nodes
 * again, and hands the result to smoothPath to detour around any obstacle still crossed. The
 * nodes, edges and marks persist between searches, and connectEndpoints extends them later.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class PathFinder
{
	/**
	 * Graph nodes as Segment objects at tile-centre pixel positions; buildOutline and
	 * connectEndpoints add them, and findPath appends and then removes its start and goal.
	 */
	private Vector nodes;
	/**
	 * Every edge connectNodes creates, including findPath's temporary ones, which carry the marked
	 * flag so they can be stripped after the search.
	 */
	private Vector edges;
	/**
	 * A* frontier, kept in ascending fCost order by insertSorted so element 0 is the next node
	 * expanded.
	 */
	private Vector openSet;
	private Vector closedSet;
	/**
	 * Region id per tile, filled by labelRegions; 0 means no flood from a class 0 or 1 tile
	 * reached it.
	 */
	byte[][] regions;
	/**
	 * Per-tile scratch values: the outline walk counts up wall tiles as it leaves them, so nonzero
	 * means traced, and addNode sets floor tiles to -1 so it never puts two nodes on one tile.
	 */
	private byte[][] marks;
	private int height;
	private int width;
	/**
	 * Id that the recursive floodRegion writes; labelRegions sets it before each flood.
	 */
	private byte currentRegion;
	private TileMap grid;
	/**
	 * Unit steps as (x, y) pairs: 0 right, 1 down (y+1), 2 left, 3 up. Direction d's x sits at 2d
	 * and its y at 2d+1, so changing the index by one turns 90 degrees.
	 */
	private static int[] directions = new int[]{1, 0, 0, 1, -1, 0, 0, -1};

	public PathFinder()
	{
		this.nodes = new Vector();
		this.edges = new Vector();
	}

	/**
	 * Reallocates marks and regions for the map, then appends outline nodes and edges; nodes and
	 * edges are not cleared here, so a second call adds to the earlier graph.
	 */
	public final void buildOutline(TileMap map)
	{
		this.grid = map;
		this.height = map.height;
		this.width = map.width;
		marks = new byte[this.width][this.height];
		labelRegions();
		for(int y = 0; y < map.height; y++)
		{
			for(int x = 0; x < map.width; x++)
			{
				// Each untraced class-2 tile starts a new outline walk; tiles reached by an
				// earlier walk have nonzero marks and are skipped.
				if((map.getTileClass(x, y) == 2) && (marks[x][y] == 0))
				{
					int curX = x;
					int curY = y;
					TileMap grid = map;

					int directionIndex = 0;
					int endY = 0;
					int endX = 0;
					boolean complete = false;
					// Corners in order top-left, top-right, bottom-right, bottom-left; a corner
					// stays free only if neither orthogonal neighbour next to it is class 2, e.g.
					// a wall below clears both bottom corners.
					boolean[] freeCorner = new boolean[]{true, true, true, true};

					if(curY < grid.height - 1)
					{
						if(grid.getTileClass(curX, curY + 1) == 2)
						{
							freeCorner[2] = false;
							freeCorner[3] = false;
						}
						// These checks choose the starting heading; each open, untraced neighbour
						// overrides the earlier ones, so right wins over up, left and down.
						if(grid.getTileClass(curX, curY + 1) != 2 && marks[curX][curY + 1] == 0)
							directionIndex = 1;
					}

					if(curX > 0)
					{
						if(grid.getTileClass(curX - 1, curY) == 2)
						{
							freeCorner[0] = false;
							freeCorner[3] = false;
						}
						if(grid.getTileClass(curX - 1, curY) != 2 && marks[curX - 1][curY] == 0)
							directionIndex = 2;
					}

					if(curY > 0)
					{
						if(grid.getTileClass(curX, curY - 1) == 2)
						{
							freeCorner[0] = false;
							freeCorner[1] = false;
						}
						if(grid.getTileClass(curX, curY - 1) != 2 && marks[curX][curY - 1] == 0)
							directionIndex = 3;
					}

					if(curX < grid.width - 1)
					{
						if(grid.getTileClass(curX + 1, curY) == 2)
						{
							freeCorner[1] = false;
							freeCorner[2] = false;
						}
						if(grid.getTileClass(curX + 1, curY) != 2 && marks[curX + 1][curY] == 0)
							directionIndex = 0;
					}

					// Free corners get nodes here because the walk below only places nodes where
					// it turns or reverses.
					if(freeCorner[0])
						addNode(curX - 1, curY - 1);
					if(freeCorner[1])
						addNode(curX + 1, curY - 1);
					if(freeCorner[2])
						addNode(curX + 1, curY + 1);
					if(freeCorner[3])
						addNode(curX - 1, curY + 1);
					//walk along the wall outline, placing nodes next to its corners
					while(!complete)
					{
						int bestScore = -1;
						int bestDirection = directionIndex;
						boolean found = false;
						while(!found)
						{
							// Headings are tried as direction-1, straight, direction+1, then
							// reverse; e.g. heading 0 tries 3, 0, 1, 2. A candidate must be in
							// bounds, class 2 and untraced; after four failures bestScore reaches
							// 3 and the walk ends.
							bestDirection = (4 + directionIndex + bestScore) % 4;
							endX = directions[(bestDirection << 1)];
							endY = directions[((bestDirection << 1) + 1)];
							if((curX + endX >= 0) && (curX + endX < grid.width) && (curY + endY >= 0) && (curY + endY < grid.height) && (grid.getTileClass(curX + endX, curY + endY) == 2))
							{
								if((bestScore == -1) && (marks[(curX + endX)][(curY + endY)] == 0))
									found = true;
								if((bestScore == 0) && (marks[(curX + endX)][(curY + endY)] == 0))
									found = true;
								if((bestScore == 1) && (marks[(curX + endX)][(curY + endY)] == 0))
									found = true;
								if((bestScore == 2) && (marks[(curX + endX)][(curY + endY)] == 0))
									found = true;
							}
							if(!found)
							{
								bestScore++;
								if(bestScore == 3)
									found = true;
							}
						}
						// A turn puts a node outside the bend at current tile plus old heading
						// minus new heading; old 0 and new 3 gives (curX + 1, curY + 1).
						if(bestScore == -1 || bestScore == 1)
							addNode(curX + directions[(directionIndex << 1)] - directions[(bestDirection << 1)], curY + directions[((directionIndex << 1) + 1)] - directions[((bestDirection << 1) + 1)]);
						// Reversing marks a one-tile-wide tip, so nodes go diagonally ahead on
						// both sides; heading 0 gives (curX + 1, curY + 1) and (curX + 1, curY -
						// 1).
						if(bestScore == 2)
						{
							addNode(curX + directions[(directionIndex << 1)] + directions[((directionIndex << 1) + 1)], curY + directions[((directionIndex << 1) + 1)] + directions[(directionIndex << 1)]);
							addNode(curX + directions[(directionIndex << 1)] - directions[((directionIndex << 1) + 1)], curY + directions[((directionIndex << 1) + 1)] - directions[(directionIndex << 1)]);
						}
						// The tile being left is counted as traced, which both the candidate test
						// and the outer scan check.
						if(bestScore == 3)
							complete = true;
						else
							marks[curX][curY] = (byte)(marks[curX][curY] + 1);
						curX += endX;
						curY += endY;
						directionIndex = bestDirection;
					}
				}
			}
		}
		// Each unordered pair is tested once for line of sight, so cost grows with the square of
		// the node count.
		for(int i = 0; i < this.nodes.size(); i++)
		{
			Segment n1 = (Segment)this.nodes.elementAt(i);
			for(int j = i + 1; j < this.nodes.size(); j++)
			{
				Segment n2 = (Segment)this.nodes.elementAt(j);
				connectNodes(n1, n2);
			}
		}
	}

	/**
	 * Seeds a new id, starting at 1, from each unlabelled class 0 or 1 tile, scanning column by
	 * column; floods also spread through class 3 tiles but never start from one.
	 */
	private void labelRegions()
	{
		byte nextID = 0;
		this.regions = new byte[this.width][this.height];
		for(int x = 0; x < this.grid.width; x++)
		{
			for(int y = 0; y < this.grid.height; y++)
				if(((this.grid.getTileClass(x, y) == 1) || (this.grid.getTileClass(x, y) == 0)) && (this.regions[x][y] == 0))
				{
					nextID = (byte)(nextID + 1);
					this.currentRegion = nextID;
					floodRegion(x, y);
				}
		}
	}

	/**
	 * Scanline flood fill: labels the run through (x, y), extending left and right over unlabelled
	 * class 0, 1 or 3 tiles, then recurses once per fillable run in the rows above and below that
	 * span.
	 */
	private void floodRegion(int x, int y)
	{
		int startX = x;
		int endX = x;
		if (this.regions[x][y] != this.currentRegion) {
			this.regions[x][y] = this.currentRegion;
			int i = startX;
			while (i > 0) {
				// Stops at a tile already in this region or of any other class; startX ends as the
				// leftmost filled column.
				if ((this.regions[(i - 1)][y] == this.currentRegion) || ((this.grid.getTileClass(i - 1, y) != 1) && (this.grid.getTileClass(i - 1, y) != 0) && (this.grid.getTileClass(i - 1, y) != 3))) {
					break;
				}
				this.regions[(i - 1)][y] = this.currentRegion;
				i--;
				startX = i;
			}
			i = x;
			while (i < this.grid.width - 1) {
				if ((this.regions[(i + 1)][y] == this.currentRegion) || ((this.grid.getTileClass(i + 1, y) != 1) && (this.grid.getTileClass(i + 1, y) != 0) && (this.grid.getTileClass(i + 1, y) != 3))) {
					break;
				}
				this.regions[(i + 1)][y] = this.currentRegion;
				i++;
				endX = i;
			}
			int startSpanY = -1;
			// j = -1 scans the row above, j = 1 the row below; startSpanY holds the starting
			// column of the current fillable run, or -1 outside a run.
			for (int j = -1; j <= 1; j += 2) {
				for (i = startX; i <= endX; i++) {
					if ((y + j <= this.grid.height - 1) && (y + j >= 0)) {
						if ((this.regions[i][(y + j)] != this.currentRegion) && ((this.grid.getTileClass(i, y + j) == 1) || (this.grid.getTileClass(i, y + j) == 0) || (this.grid.getTileClass(i, y + j) == 3))) {
							if (startSpanY == -1) {
								startSpanY = i;
							}
						} else if (startSpanY >= 0) {
							floodRegion(startSpanY, y + j);
							startSpanY = -1;
						}
					}
				}
				// A run reaching the span's end has no blocking tile after it, so it is flooded
				// here.
				if (startSpanY >= 0) {
					floodRegion(startSpanY, y + j);
				}
				startSpanY = -1;
			}
		}
	}

	/**
	 * Places a node at the pixel centre of tile (col, row) when that tile is on the map, class 0
	 * or 1 and has no node yet, returning whether it did. col = -1 gives a negative centre x and
	 * is refused, so callers may pass off-map neighbours.
	 */
	private boolean addNode(int col, int row)
	{
		int p1x = col * HG.tileSize;
		int p1y = row * HG.tileSize;
		//offset by a half cell
		p1x += HG.tileSize / 2;
		p1y += HG.tileSize / 2;

		boolean created = false;

		// For on-map tiles this recovers col and row; marks -1 then refuses later duplicates.
		int gx = p1x / HG.tileSize;
		int gy = p1y / HG.tileSize;
		if((p1x >= 0) && (gx < this.width) && (p1y >= 0) && (gy < this.height) && ((this.grid.getTileClass(gx, gy) == 0) || (this.grid.getTileClass(gx, gy) == 1)) && (this.marks[gx][gy] >= 0))
		{
			this.nodes.addElement(new Segment(p1x, p1y));
			this.marks[gx][gy] = -1;
			created = true;
		}
		return created;
	}

	/**
	 * Integer Euclidean pixel distance, e.g. (0,0) to (3,4) returns GameUtil.sqrt(25).
	 */
	public static int distance(int p1x, int p1y, int p2x, int p2y)
	{
		return GameUtil.sqrt((p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y));
	}

	/**
	 * Only a clear line, including the mob check, gets an edge. findPath always passes its
	 * endpoint as n1, so every edge it adds is marked.
	 */
	private void connectNodes(Segment n1, Segment n2)
	{
		if(isClear(n1.x, n1.y, n2.x, n2.y, true))
		{
			int edgeLength = distance(n1.x, n1.y, n2.x, n2.y);

			Edge e = new Edge(n1, n2, edgeLength);
			if(n1.endpoint)
				e.marked = true;

			n1.addItem(e);
			n2.addItem(e);

			this.edges.addElement(e);
		}
	}

	/**
	 * Samples about ten points per tile along the longer axis, both ends included, and fails at
	 * the first point canStandAt refuses. With tileSize 32, a 64-pixel run gives splits = 64*10/32
	 * + 1 = 21, sampling i = 0..21.
	 */
	public final boolean isClear(int x1, int y1, int x2, int y2, boolean checkMob)
	{
		boolean result = true;
		int minDistance = Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) * 10 / HG.tileSize;
		int splits = minDistance + 1;
		for(int i = 0; i <= splits; i++)
		{
			int x = x1 + (x2 - x1) * i / splits;
			int y = y1 + (y2 - y1) * i / splits;
			if(!this.grid.canStandAt(x, y, checkMob, false))
			{
				result = false;
				// Setting i to splits ends the loop after this pass.
				i = splits;
			}
		}
		return result;
	}



	public final Route findPath(MapObject mob, int newX, int newY)
	{
		// startX and startY are read after refresh, so an unstandable mob starts from its
		// refreshed position.
		if(!HG.map.canStandAt(mob.posX, mob.posY, false, false))
			mob.refresh();
		int startX = mob.posX;
		int startY = mob.posY;
		int endX = newX;
		int endY = newY;
		PathFinder grid = this;
		Segment openNode = null;
		boolean complete = false;
		boolean foundGoal = false;
		Segment start = null;
		Segment end = null;
		Route route = new Route();
		int realEndX = Math.min(endX, HG.map.width * HG.tileSize - 1 - 6);
		realEndX = Math.max(realEndX, 6);
		if(!grid.isClear(startX, startY, realEndX, endY, true))
		{
			start = new Segment(startX, startY);
			start.endpoint = true;
			grid.nodes.addElement(start);
			// Stopping at size - 1 skips the node just appended.
			for(int i = 0; i < grid.nodes.size() - 1; i++)
			{
				Segment n1 = (Segment)grid.nodes.elementAt(i);
				grid.connectNodes(start, n1);
			}
			end = new Segment(realEndX, endY);
			end.endpoint = true;
			grid.nodes.addElement(end);
			for(int i = 0; i < grid.nodes.size() - 1; i++)
			{
				Segment n1 = (Segment)grid.nodes.elementAt(i);
				grid.connectNodes(end, n1);
			}

			// Fresh open and closed lists per search; start gets g = 0 and a straight-line
			// heuristic.
			grid.openSet = new Vector();
			grid.closedSet = new Vector();
			start.gCost = 0;
			start.hCost = distance(start.x, start.y, end.x, end.y);
			start.fCost = start.gCost + start.hCost;
			insertSorted(grid.openSet, start);

			while(!complete)
			{
				// Expands the lowest-fCost node; closed nodes are never reconsidered.
				openNode = (Segment)grid.openSet.elementAt(0);
				grid.openSet.removeElement(openNode);
				grid.closedSet.addElement(openNode);
				for(int i = 0; i < openNode.edges.size(); i++)
				{
					Edge e = (Edge)openNode.edges.elementAt(i);
					Segment neighbor = e.first;
					if(neighbor == openNode)
						neighbor = e.second;
					if(!grid.closedSet.contains(neighbor))
					{
						int tentativeGCost = openNode.gCost + e.length;
						// New neighbours get a parent edge and costs; open ones change only when
						// this route is shorter, then are removed and reinserted to keep openSet
						// sorted.
						if(!grid.openSet.contains(neighbor))
						{
							neighbor.parent = e;
							neighbor.gCost = openNode.gCost + e.length;
							neighbor.hCost = distance(neighbor.x, neighbor.y, end.x, end.y);
							neighbor.fCost = neighbor.gCost + neighbor.hCost;
							insertSorted(grid.openSet, neighbor);
						}
						else
							if(neighbor.gCost > tentativeGCost)
							{
								neighbor.parent = e;
								neighbor.gCost = openNode.gCost + e.length;
								neighbor.hCost = distance(neighbor.x, neighbor.y, end.x, end.y);
								neighbor.fCost = neighbor.gCost + neighbor.hCost;
								grid.openSet.removeElement(neighbor);
								insertSorted(grid.openSet, neighbor);
							}
					}
				}
				// Ends when the frontier is empty or the goal was just expanded; without the goal
				// the route stays empty.
				if(grid.openSet.size() == 0)
					complete = true;
				if(openNode == end)
				{
					complete = true;
					foundGoal = true;
				}
			}
			if(foundGoal)
				appendPath(route, start, end);
			// Stepping i back after a removal keeps the element shifted into slot i from being
			// skipped; removeMarked then clears the same edges from each node.
			for(int i = 0; i < grid.edges.size(); i++)
			{
				Edge e = (Edge)grid.edges.elementAt(i);
				if(e.marked)
				{
					grid.edges.removeElementAt(i);
					i--;
				}
			}
			for(int i = 0; i < grid.nodes.size(); i++)
			{
				Segment n = (Segment)grid.nodes.elementAt(i);
				if(n.hasMarked)
					n.removeMarked();
			}
			// Dropping the temporary nodes leaves the built graph for the next search.
			grid.nodes.removeElement(start);
			grid.nodes.removeElement(end);
		}
		else
		{
			route.addPoint(startX, startY);
			route.addPoint(realEndX, endY);
		}
		grid.smoothPath(route);
		//smooth out the path to remove jagged corners
		return route;
	}

	/**
	 * For each leg, samples about ten points per tile and, at the first unstandable one, inserts a
	 * detour around the obstacle's corners. canStandAt is called with its last argument true here,
	 * unlike in isClear.
	 */
	private void smoothPath(Route route)
	{
		for(int i = 0; i < route.lastIndex; i++)
		{
			KeyCount p1 = (KeyCount)route.steps.elementAt(i);
			KeyCount p2 = (KeyCount)route.steps.elementAt(i + 1);
			int startX = p1.key;
			int startY = p1.count;
			int endX = p2.key;
			int endY = p2.count;
			int splits = Math.max(Math.abs(startX - endX), Math.abs(startY - endY)) * 10 / HG.tileSize;
			for(int j = 0; j < splits; j++)
			{
				//figure out what points we're checking
				int ti = startX + (endX - startX) * j / splits;
				int tj = startY + (endY - startY) * j / splits;
				if(!grid.canStandAt(ti, tj, false, true))
				{
					// pre is the sample just before the blockage; post advances to a standable
					// sample, then moves one further sample along.
					int pre = j - 1;
					int preX = startX + (endX - startX) * pre / splits;
					int preY = startY + (endY - startY) * pre / splits;
					j++;
					int postX = startX + (endX - startX) * j / splits;
					int postY = startY + (endY - startY) * j / splits;


					while(!grid.canStandAt(postX, postY, false, true))
					{
						postX = startX + (endX - startX) * j / splits;
						postY = startY + (endY - startY) * j / splits;
						j++;
					}
					postX = startX + (endX - startX) * (j + 1) / splits;
					postY = startY + (endY - startY) * (j + 1) / splits;
					// Tile at the midpoint of pre and post; the scans walk out from it to the
					// first standable tile centre in each direction, bounding the obstacle on that
					// row and column.
					int localX = (preX + postX) / (2 * HG.tileSize);
					int localY = (preY + postY) / (2 * HG.tileSize);

					int left = localX;
					while(!grid.canStandAt(left * HG.tileSize + HG.tileSize / 2, localY * HG.tileSize + HG.tileSize / 2, false, true))
						left--;

					int right = localX;
					while(!grid.canStandAt(right * HG.tileSize + HG.tileSize / 2, localY * HG.tileSize + HG.tileSize / 2, false, true))
						right++;

					int top = localY;
					while(!grid.canStandAt(localX * HG.tileSize + HG.tileSize / 2, top * HG.tileSize + HG.tileSize / 2, false, true))
						top--;

					int bottom = localY;
					while(!grid.canStandAt(localX * HG.tileSize + HG.tileSize / 2, bottom * HG.tileSize + HG.tileSize / 2, false, true))
						bottom++;

					KeyCount[] corners = new KeyCount[4];

					// Clockwise: top-left, top-right, bottom-right, bottom-left, each inside the
					// first standable tile, tileSize/10 from the obstacle side plus 6 pixels
					// horizontally; indices adjacent mod 4 are adjacent corners.
					corners[0] = new KeyCount((left + 1) * HG.tileSize - HG.tileSize / 10 - 6, (top + 1) * HG.tileSize - HG.tileSize / 10);
					corners[1] = new KeyCount(right * HG.tileSize + HG.tileSize / 10 + 6, (top + 1) * HG.tileSize - HG.tileSize / 10);
					corners[2] = new KeyCount(right * HG.tileSize + HG.tileSize / 10 + 6, bottom * HG.tileSize + HG.tileSize / 10);
					corners[3] = new KeyCount((left + 1) * HG.tileSize - HG.tileSize / 10 - 6, bottom * HG.tileSize + HG.tileSize / 10);

					int[] corner1Adjacent = new int[4];
					int[] corner2Adjacent = new int[4];
					int count1Adjacent = 0;
					int count2Adjacent = 0;

					//see which corners we can see from each extreme
					for(int k = 0; k < 4; k++)
					{
						// Visibility here ignores mobs.
						if(isClear(preX, preY, (corners[k]).key, (corners[k]).count, false))
						{
							corner1Adjacent[count1Adjacent] = k;
							count1Adjacent++;
						}
						if(isClear(postX, postY, (corners[k]).key, (corners[k]).count, false))
						{
							corner2Adjacent[count2Adjacent] = k;
							count2Adjacent++;
						}
					}

					//drop the nearest visible corners until only two remain
					while (count1Adjacent > 2)
					{
						int bestGap = 99999;
						int loser = -1;
						for (int k = 0; k < count1Adjacent; k++)
						{
							int gap = distance(preX, preY, (corners[corner1Adjacent[k]]).key, (corners[corner1Adjacent[k]]).count);
							if (gap < bestGap)
							{
								loser = k;
								bestGap = gap;
							}
						}
						for (int k = loser; k < count1Adjacent - 1; k++)
							corner1Adjacent[k] = corner1Adjacent[(k + 1)];
						count1Adjacent--;
					}
					while (count2Adjacent > 2)
					{
						int bestGap = 99999;
						int loser = -1;
						for (int k = 0; k < count2Adjacent; k++)
						{
							int gap = distance(postX, postY, (corners[corner2Adjacent[k]]).key, (corners[corner2Adjacent[k]]).count);
							if (gap < bestGap)
							{
								loser = k;
								bestGap = gap;
							}
						}
						for (int k = loser; k < count2Adjacent - 1; k++)
							corner2Adjacent[k] = corner2Adjacent[(k + 1)];
						count2Adjacent--;
					}

					//that's all the corners in view from both locations, now choose the best one

					KeyCount[] pathToTake = new KeyCount[0];
					int shortestPath = 9999999;
					// A corner seen from both pre and post gives the detour pre, corner, post and
					// ends the loop. Otherwise the neighbour corner away from the other
					// pre-visible corner is tried; pivot 0 with other 1 gives dir -1 and pivot2 3,
					// and the shortest such path post can see wins.
					for(int k = 0; k < 2; k++)
					{
						int pivot = corner1Adjacent[k];
						int dir;
						if(corner2Adjacent[0] == pivot || corner2Adjacent[1] == pivot)
						{
							pathToTake = new KeyCount[3];
							pathToTake[0] = new KeyCount(preX, preY);
							pathToTake[1] = new KeyCount((corners[pivot]).key, (corners[pivot]).count);
							pathToTake[2] = new KeyCount(postX, postY);
							k = 2;
						}
						else
						{
							if((pivot + 1) % 4 != corner1Adjacent[(1 - k)])
								dir = 1;
							else
								dir = -1;
							int pathStart = distance(preX, preY, corners[pivot].key, corners[pivot].count);
							int pivot2 = (4 + pivot + dir) % 4;
							pathStart += distance(corners[pivot].key, corners[pivot].count, corners[pivot2].key, corners[pivot2].count);
							// The && short-circuit adds the final leg only when post can see
							// pivot2.
							if((corner2Adjacent[0] == pivot2 || corner2Adjacent[1] == pivot2) && (pathStart += distance((corners[pivot2]).key, (corners[pivot2]).count, postX, postY)) < shortestPath)
							{
								shortestPath = pathStart;
								pathToTake = new KeyCount[4];
								pathToTake[0] = new KeyCount(preX, preY);
								pathToTake[1] = new KeyCount(corners[pivot].key, corners[pivot].count);
								pathToTake[2] = new KeyCount(corners[pivot2].key, corners[pivot2].count);
								pathToTake[3] = new KeyCount(postX, postY);
							}
						}
					}
					//finally, we've got the real path, now insert the quasi-corner points into the original route
					for(int k = 0; k < pathToTake.length; k++)
					{
						route.steps.insertElementAt(pathToTake[k], i + k + 1);
						route.lastIndex += 1;
					}
					// i skips the inserted points so checking resumes after the detour.
					i += pathToTake.length;
				}
			}
		}
	}

	/**
	 * Follows parent edges back to start recursively and adds each point after the recursive call,
	 * giving start-to-goal order.
	 */
	private void appendPath(Route route, Segment start, Segment node)
	{
		if(node != start)
		{
			Edge parentEdge = node.parent;
			if(parentEdge.first != node)
				appendPath(route, start, parentEdge.first);
			else
				appendPath(route, start, parentEdge.second);
		}
		route.addPoint(node.x, node.y);
	}

	/**
	 * Treats x.key and x.count as tile columns and tries nodes two rows above and one row below
	 * the mob's tile row, all four combinations when the columns differ; mobY in row 10 gives rows
	 * 8 and 11.
	 */
	public final void connectEndpoints(KeyCount x, int mobY)
	{
		int nodesAdded = 0;

		//add the nodes
		if(addNode(x.key, mobY / HG.tileSize - 2))
			nodesAdded += 1;
		if(addNode(x.count, mobY / HG.tileSize + 1))
			nodesAdded += 1;

		if(x.key != x.count)
		{
			if(addNode(x.key, mobY / HG.tileSize + 1))
				nodesAdded += 1;
			if(addNode(x.count, mobY / HG.tileSize - 2))
				nodesAdded += 1;
		}

		//connect the added nodes
		for(int i = 0; i < nodesAdded; i++)
		{
			// addNode appends, so the last nodesAdded entries are the new nodes; each links to
			// every node before it, covering each pair once.
			Segment n1 = (Segment)this.nodes.elementAt(this.nodes.size() - nodesAdded + i);
			for(int j = 0; j < this.nodes.size() - nodesAdded + i; j++)
			{
				Segment n2 = (Segment)this.nodes.elementAt(j);
				connectNodes(n1, n2);
			}
		}

		//re-label regions
		labelRegions();
	}

	/**
	 * Inserts s before the first element with fCost at least its own, so among ties the newest
	 * comes first; otherwise s is appended. done prevents a second insert while the loop finishes.
	 */
	private static void insertSorted(Vector v, Segment s)
	{
		boolean done = false;
		int index = 0;
		for(; index < v.size(); index++)
		{
			Segment se = (Segment)v.elementAt(index);
			if((s.fCost <= se.fCost) && (!done))
			{
				v.insertElementAt(s, index);
				done = true;
			}
		}
		if(!done)
			v.addElement(s);
	}
}
