/*
 * Builds a stackable Entity, in stacks of up to 500, from the ItemTable.timedItems row whose id
 * equals absX, which becomes typeId, with absY as the charge count; copy rebuilds one from typeId
 * and charges.
 */
package app.game;

public final class TimedItem
  extends Entity
{
  public TimedItem(int absX, int absY)
  {
    charges = absY;
    stackSize = 500;
    // Being invisible sends it through mergeFrom's removeExpired branch rather than the
    // removeDepleted one.
    visible = false;
    for (int i = 0; i < ItemTable.timedItems.length; i++) {
      if (ItemTable.timedItems[i][0] == absX)
      {
        nameText = ItemTable.timedItems[i][2];
        descriptionText = ItemTable.timedItems[i][3];
        price = ItemTable.timedItems[i][1];
        phase = ItemTable.timedItems[i][4];
        spriteWidth = ItemTable.timedItems[i][5];
        spriteHeight = ItemTable.timedItems[i][6];
        useCount = ItemTable.timedItems[i][7];
      }
    }
    spriteWidth = floorToStep(spriteWidth);
    typeId = absX;
    // In ItemList.add, a new stack goes before the first entry whose sortKey is lower than this
    // one.
    sortKey = 100000 + price;
  }
 
  public final Entity copy()
  {
    return new TimedItem(typeId, charges);
  }
}
