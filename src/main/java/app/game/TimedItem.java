package app.game;

public final class TimedItem
  extends Entity
{
  public TimedItem(int absX, int absY)
  {
    charges = absY;
    originX = 500;
    visible = false;
    for (int i = 0; i < ItemTable.timedItems.length; i++) {
      if (ItemTable.timedItems[i][0] == absX)
      {
        lastY = ItemTable.timedItems[i][2];
        angle = ItemTable.timedItems[i][3];
        lastX = ItemTable.timedItems[i][1];
        phase = ItemTable.timedItems[i][4];
        spriteWidth = ItemTable.timedItems[i][5];
        spriteHeight = ItemTable.timedItems[i][6];
        originY = ItemTable.timedItems[i][7];
      }
    }
    spriteWidth = floorToStep(spriteWidth);
    typeId = absX;
    baseOffset = 100000 + lastX;
  }
 
  public final Entity copy()
  {
    return new TimedItem(typeId, charges);
  }
}
