package app.game;

// An edge of the PathFinder graph between two nodes.
public final class Edge {
	public Segment first;
	public Segment second;
	public int length;
	// Set on edges that touch a temporary start or end node; dropped after the search.
	public boolean marked;

	public Edge(Segment first, Segment second, int length) {
		this.first = first;
		this.second = second;
		this.length = length;
	}
}
