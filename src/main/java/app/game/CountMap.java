/*
 * Counts integer keys in a Vector of KeyCount entries searched linearly; increment adds an entry
 * at 1 for a new key or bumps the existing one, and count returns 0 for keys never seen.
 */
package app.game;

import java.util.Vector;

// Counts occurrences per integer key.
public final class CountMap {
    public Vector entries;

    public CountMap() {
        this.entries = new Vector();
    }

    public final void increment(int key) {
        KeyCount e;
        if ((e = this.find(key)) == null) {
            KeyCount newEntry = new KeyCount(key, 1);
            this.entries.addElement(newEntry);
        } else {
            ++e.count;
        }

    }

    public final int count(int key) {
        int result = 0;
        KeyCount kc;
        if ((kc = this.find(key)) != null) {
            result = kc.count;
        }

        return result;
    }

    private KeyCount find(int key) {
        KeyCount result = null;

        for (int i = 0; i < this.entries.size(); ++i) {
            KeyCount kc;
            // The scan keeps going after a match, so the last matching entry is the one returned.
            if ((kc = (KeyCount) this.entries.elementAt(i)).key == key) {
                result = kc;
            }
        }

        return result;
    }
}
