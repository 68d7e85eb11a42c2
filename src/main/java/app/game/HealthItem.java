package app.game;

/**
 * An armour card: one piece of armour from ItemTable.healthItems, with health (column 7) and
 * power (column 8). Its phase 0/1/2 picks the armour cell; it never stacks.
 */
public final class HealthItem extends Entity {
	public int health;
	public int power;

	public HealthItem(int typeId) {
		this.typeId = typeId;
		charges = 1;
		for (int i = 0; i < ItemTable.healthItems.length; i++) {
			if (ItemTable.healthItems[i][0] == typeId) {
				price = ItemTable.healthItems[i][1];
				nameText = ItemTable.healthItems[i][2];
				descriptionText = ItemTable.healthItems[i][3];
				phase = ItemTable.healthItems[i][4];
				spriteWidth = ItemTable.healthItems[i][5];
				spriteHeight = ItemTable.healthItems[i][6];
				health = ItemTable.healthItems[i][7];
				power = ItemTable.healthItems[i][8];
			}
		}
		spriteWidth = floorToStep(spriteWidth);
		sortKey = 200000 + price;
		stackSize = 1;
		useCount = 0;
		visible = false;
	}

	public final Entity copy() {
		return new HealthItem(typeId);
	}
}
