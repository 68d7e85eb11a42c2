/*
 * Ordered list of KeyCount points with a cursor and a done flag. add and addPoint keep lastIndex
 * equal to the size minus one. An empty route counts as finished.
 */
package app.game;

import java.util.Vector;

public final class Route
{
  public Vector steps;
  int cursor;
  int lastIndex;
  boolean done;

  public Route()
  {
    steps = new Vector();
    cursor = 0;
    lastIndex = -1;
    done = false;
  }

  public final void add(KeyCount transition)
  {
    steps.addElement(transition);
    lastIndex += 1;
  }

  public final void addPoint(int node, int count)
  {
    KeyCount transition = new KeyCount(node, count);
    steps.addElement(transition);
    lastIndex += 1;
  }

  public final KeyCount current()
  {
    // Clamps the cursor to the last step. On an empty route the index becomes -1, and elementAt
    // throws.
    return (KeyCount)steps.elementAt(Math.min(cursor, lastIndex));
  }

  public final boolean isFinished() {
    return done | lastIndex == -1;
  }

  public final void addAll(Route other)
  {
    for (int i = 0; i < other.steps.size(); i++)
    {
      KeyCount step = (KeyCount)other.steps.elementAt(i);
      // Copies each step instead of sharing the other route's objects.
      add(new KeyCount(step.key, step.count));
    }
  }

  /**
   * Sums PathFinder.distance between each pair of consecutive steps. Fewer than two steps gives 0.
   */
  public final int totalDistance()
  {
    int total = 0;
    for (int i = 0; i < steps.size() - 1; i++)
    {
      KeyCount a = (KeyCount)steps.elementAt(i);
      KeyCount b = (KeyCount)steps.elementAt(i + 1);
      total += PathFinder.distance(a.key, a.count, b.key, b.count);
    }
    return total;
  }
}
