/*
 * Holds up to ten cards and three flag bits per card. From these it rebuilds an ordered ItemList,
 * plus parallel vectors of each entry's bit 0 and its original card index.
 */
package app.game;

import java.util.Vector;

public final class Slot {

   public int[] flags;
   public Entity[] cards;
   public Entity activeCard;
   public int id;
   public int cardCount;
   public ItemList owner;
   public Vector cardFlags;
   public Vector cardIndices;

   public Slot(int i) {
      id = i;
      cards = new Entity[10];
      cardCount = 0;
      flags = new int[1];
   }

   public final void rebuildCards() {
      owner = new ItemList(true, false, this);
      cardFlags = new Vector();
      cardIndices = new Vector();

       // Cards with flags 0 and 1 set come first
       for (int i = 0; i < 10; i++) {
           if (hasFlag(i, 0) && hasFlag(i, 1) && cards[i] != null) {
               owner.items.addElement(cards[i]);
               cardFlags.addElement(new Boolean(hasFlag(i, 0)));
               cardIndices.addElement(new Integer(i));
           }
       }

      // The second pass takes cards with bit 1 but neither bit 0 nor bit 2. So cardFlags is true
      // for every first-pass entry and false for these, and cards without bit 1 never appear.
      for (int i = 0; i < 10; i++) {
         if (!hasFlag(i, 0) && !hasFlag(i, 2) && hasFlag(i, 1) && cards[i] != null) {
            owner.items.addElement(cards[i]);
            cardFlags.addElement(new Boolean(hasFlag(i, 0)));
            cardIndices.addElement(new Integer(i));
         }
      }

   }

   // Each card uses three bits, ten cards per int
   public final void setFlag(int i, int j) {
      int word = i / 10;
      // The bit position is (i % 10) * 3 + j, so card 4 with flag 1 uses bit 13. Indices 0 to 9
      // use word 0, the only word allocated.
      int k = 1 << i % 10 * 3 + j;
      flags[word] |= k;
   }

   private boolean hasFlag(int i, int j) {
      int word = i / 10;
      int k = 1 << i % 10 * 3 + j;
      return (flags[word] & k) > 0;
   }
}
