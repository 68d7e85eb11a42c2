/*
 * Inventory entity filled in from the ItemTable row whose first column equals the variant id. If
 * several rows match, the last one wins. If none match, the fields keep their defaults. copy
 * builds a fresh instance from the same id and charges, which reads the table again.
 */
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
        nameText = ItemTable.rows[i][2];
        descriptionText = ItemTable.rows[i][3];
        price = ItemTable.rows[i][1];
        phase = ItemTable.rows[i][4];
        spriteWidth = ItemTable.rows[i][5];
        spriteHeight = ItemTable.rows[i][6];
      }
    }

    // The sort key is the price offset by 500000.
    sortKey = 500000 + price;
    stackSize = 500;
    useCount = 1;
    visible = false;
  }

  public final Entity copy()
  {
    return new UnitTemplate(typeId, charges);
  }
}
