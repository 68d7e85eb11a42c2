package app.game;

public final class UnitTemplate extends Entity
{
  public UnitTemplate(int variantId, int xp)
  {
    typeId = variantId;
    charges = xp;

    for (int i = 0; i < ItemTable.rows.length; i++)
    {
      if (ItemTable.rows[i][0] == variantId)
      {
        lastY = ItemTable.rows[i][2];
        angle = ItemTable.rows[i][3];
        lastX = ItemTable.rows[i][1];
        phase = ItemTable.rows[i][4];
        spriteWidth = ItemTable.rows[i][5];
        spriteHeight = ItemTable.rows[i][6];
      }
    }

    baseOffset = 500000 + lastX;
    originX = 500;
    originY = 1;
    visible = false;
  }

  public final Entity copy()
  {
    return new UnitTemplate(typeId, charges);
  }
}
