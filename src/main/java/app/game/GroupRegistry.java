/*
 * Keeps one Category per GameData.units row, keyed by the row's first entry, and passes link
 * changes to categories by that id. updateAll fills every category's links from the table;
 * notifyGroup and removeFromGroup then add or drop one cell kind on every category whose id
 * matches.
 */
package app.game;

import java.util.Vector;

// Holds one category per unit group and manages their cell links.
public final class GroupRegistry {
    public Vector groups = new Vector();

    public GroupRegistry() {
        for (int i = 0; i < GameData.units.length; ++i) {
            Category g = new Category(GameData.units[i][0], i);
            this.groups.addElement(g);
        }

    }

    public final void updateAll() {
        for (int i = 0; i < this.groups.size(); ++i) {
            ((Category) this.groups.elementAt(i)).loadLinks();
        }

    }

    public final void notifyGroup(int cellKind, int group) {
        for (int i = 0; i < this.groups.size(); ++i) {
            Category g;
            if ((g = (Category) this.groups.elementAt(i)).id == group) {
                g.addLink(cellKind);
            }
        }

    }

    public final void removeFromGroup(int cellKind, int group) {
        for (int i = 0; i < this.groups.size(); ++i) {
            Category g;
            if ((g = (Category) this.groups.elementAt(i)).id == group) {
                int ck = cellKind;
                Category gg = g;
                int j = 0;

                while (true) {
                    if (j >= gg.links.size()) {
                        gg.links.size();
                        break;
                    }

                    if (((Cell) gg.links.elementAt(j)).kind == ck) {
                        // j is stepped back after a removal so the element that shifted into slot
                        // j is checked too, which removes every link of that kind.
                        gg.links.removeElementAt(j--);
                    }

                    ++j;
                }
            }
        }

    }
}
