package app.game;

/**
 * A building card from ItemTable.structures: a stack of buildings to place, one used per
 * placement. Phase 100 places an ItemPanel and 101 a Turret, both built from the same row.
 */
public final class Structure extends Entity {

	public Structure(int typeId, int charges) {
		this.typeId = typeId;
		this.charges = charges;
		for (int i = 0; i < ItemTable.structures.length; i++) {
			if (ItemTable.structures[i][0] == typeId) {
				price = ItemTable.structures[i][1];
				nameText = ItemTable.structures[i][2];
				descriptionText = ItemTable.structures[i][3];
				phase = ItemTable.structures[i][4];
				spriteWidth = ItemTable.structures[i][5];
				spriteHeight = ItemTable.structures[i][6];
			}
		}
		spriteWidth = floorToStep(spriteWidth);
		sortKey = 400000 + price;
		stackSize = 50;
		useCount = 1;
		visible = false;
	}

	public final Entity copy() {
		return new Structure(typeId, charges);
	}
}
