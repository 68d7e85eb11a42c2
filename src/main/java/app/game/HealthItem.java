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
				lastX = ItemTable.healthItems[i][1];
				lastY = ItemTable.healthItems[i][2];
				angle = ItemTable.healthItems[i][3];
				phase = ItemTable.healthItems[i][4];
				spriteWidth = ItemTable.healthItems[i][5];
				spriteHeight = ItemTable.healthItems[i][6];
				health = ItemTable.healthItems[i][7];
				power = ItemTable.healthItems[i][8];
			}
		}
		spriteWidth = floorToStep(spriteWidth);
		baseOffset = 200000 + lastX;
		originX = 1;
		originY = 0;
		visible = false;
	}

	public final Entity copy() {
		return new HealthItem(typeId);
	}
}
