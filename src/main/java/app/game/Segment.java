/*
 * A node at a fixed x, y that holds its Edge list plus cost and parent fields for a search.
 * addItem sets hasMarked once a marked edge is added; removeMarked drops those edges and clears
 * the flag.
 */
package app.game;

import java.util.Vector;

public final class Segment {
   public int x;
   public int y;
   public Vector edges;
   public int gCost;
   public int hCost;
   public int fCost;
   public Edge parent;
   public boolean endpoint;
   public boolean hasMarked;

   public Segment(int x, int y) {
      this.x = x;
      this.y = y;
      this.endpoint = false;
      this.hasMarked = false;
      this.edges = new Vector();
   }

   public final void addItem(Edge edge) {
      this.edges.addElement(edge);
      if(edge.marked) {
         this.hasMarked = true;
      }

   }

   public final void removeMarked() {
      for(int index = 0; index < this.edges.size(); ++index) {
         if(((Edge)this.edges.elementAt(index)).marked) {
            this.edges.removeElementAt(index);
            // Stepping back keeps the edge that slides into the freed slot from being skipped.
            --index;
         }
      }

      this.hasMarked = false;
   }
}
