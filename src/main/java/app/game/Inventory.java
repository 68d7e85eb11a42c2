/*
 * Keeps a list of Slot objects found by id and fills them with cards, flag bits and saved state
 * read from a stream.
 */
package app.game;

import java.io.DataInputStream;
import java.util.Vector;

public final class Inventory {

   public Vector slots;

   public Inventory() {
      slots = new Vector();
   }

   public final void startStage(int i) {
      Slot slot = new Slot(i);
      slots.addElement(slot);
   }

   /**
    * Appends card at cardCount in every slot whose id is i, so cards fill in call order. With flag
    * true the card also gets flag bit 0.
    */
   public final void addEntry(int i, Entity card, boolean flag) {
      for (int j = 0; j < slots.size(); j++) {
         Slot itemslot;
         if ((itemslot = (Slot) slots.elementAt(j)).id == i) {
            itemslot.cards[itemslot.cardCount] = card;
            if (flag) {
               itemslot.setFlag(itemslot.cardCount, 0);
            }

            itemslot.cardCount++;
         }
      }

   }

   /**
    * Sets flag bit 1 on card indices j through k, inclusive, of each slot whose id is i.
    */
   public final void setLimits(int i, int j, int k) {
      for (int l = 0; l < slots.size(); l++) {
         Slot itemslot;
         if ((itemslot = (Slot) slots.elementAt(l)).id == i) {
            for (int index = j; index <= k; index++) {
               itemslot.setFlag(index, 1);
            }
         }
      }

   }

   /**
    * Reads an int record count. Each record holds a slot id, that slot's flag words, a marker byte
    * and, when the marker is 1, two ints passed to ItemList.createItem to build the active card.
    * Any exception ends loading quietly and keeps the records already applied.
    */
   public final void load(DataInputStream d) {
      new ItemList(true, false, this);

      try {
         int i = d.readInt();

         for (int j = 0; j < i; j++) {
            int k = d.readInt();

            // A record's remaining fields are read only when a slot with its id exists.
            for (int l = 0; l < slots.size(); l++) {
               Slot itemslot;
               if ((itemslot = (Slot) slots.elementAt(l)).id == k) {
                  for (int index = 0; index < itemslot.flags.length; index++) {
                     itemslot.flags[index] = d.readInt();
                  }

                  if (d.readByte() == 1) {
                     k = d.readInt();
                     itemslot.activeCard = ItemList.createItem(k, d.readInt());
                  }
               }
            }
         }
      } catch (Throwable e) {
      }

   }
}
