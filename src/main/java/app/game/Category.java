/*
 * Links a unit group, taken from one GameData.units row, to Cell objects for the cell kinds that
 * row lists; loadLinks feeds each listed kind to addLink, which skips kinds already linked.
 */
package app.game;

import java.util.Vector;

// Unit group with the cells linked to it.
public final class Category {
    public int id;
    private int index;
    public Vector links;

    public Category(int id, int index) {
        this.id = id;
        this.index = index;
        this.links = new Vector();
    }

    public final void loadLinks() {
        // Entry 0 of the row is the group id, so the cell kinds start at index 1.
        for (int i = 1; i < GameData.units[this.index].length; ++i) {
            this.addLink(GameData.units[this.index][i]);
        }

    }

    public final void addLink(int cellKind) {
        boolean found = false;

        int i;
        Cell c;
        for (i = 0; i < this.links.size(); ++i) {
            if ((c = (Cell) this.links.elementAt(i)).kind == cellKind) {
                found = true;
            }
        }

        if (!found) {
            i = 0;

            while (true) {
                if (i >= GameData.cells.length) {
                    break;
                }

                // Each cells row whose first entry matches the kind adds its own Cell.
                if (GameData.cells[i][0] == cellKind) {
                    c = new Cell(cellKind, i);
                    this.links.addElement(c);
                }

                ++i;
            }
        }

    }
}
