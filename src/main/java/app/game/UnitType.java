/*
 * Builds an item type from the ItemTable.tiles row whose first column equals typeId, then derives
 * sort key, stack size and reward rate.
 */
package app.game;

public final class UnitType extends Entity {

	public int armor;
	public int rank;
	public int cost;
	public int minReward;
	public int maxReward;
	public int baseDamage;
	public int baseHp;
	public int attackRange;
	public int interval;
	public int count;
	public int killCount;
	public int maxLevel;
	public int level;
	public int speed;
	public int flags;

	public UnitType( int typeId, int charges ) {
		this.typeId = typeId;
		this.charges = charges;
		// Every row is scanned and the last match wins; with no match the stats stay 0.
		for ( int i = 0; i < ItemTable.tiles.length; i++ ) {
			if ( ItemTable.tiles[ i ][ 0 ] == typeId ) {
				nameText = ItemTable.tiles[ i ][ 2 ];
				descriptionText = ItemTable.tiles[ i ][ 3 ];
				price = ItemTable.tiles[ i ][ 1 ];
				phase = ItemTable.tiles[ i ][ 4 ];
				spriteWidth = ItemTable.tiles[ i ][ 5 ];
				spriteHeight = ItemTable.tiles[ i ][ 6 ];
				armor = ItemTable.tiles[ i ][ 7 ];
				rank = ItemTable.tiles[ i ][ 9 ];
				cost = ItemTable.tiles[ i ][ 8 ];
				minReward = ItemTable.tiles[ i ][ 10 ];
				maxReward = ItemTable.tiles[ i ][ 11 ];
				attackRange = ItemTable.tiles[ i ][ 13 ];
				baseDamage = ItemTable.tiles[ i ][ 12 ];
				interval = ItemTable.tiles[ i ][ 14 ];
				count = ItemTable.tiles[ i ][ 15 ];
				maxLevel = ItemTable.tiles[ i ][ 16 ];
				speed = ItemTable.tiles[ i ][ 17 ];
				flags = ItemTable.tiles[ i ][ 18 ];
			}
		}
		spriteWidth = floorToStep( spriteWidth );
		if ( flags == 1 || flags == 2 ) {
			flags = 0;
		}
		// maxLevel is raised to at least baseDamage before level, killCount and baseHp copy their
		// starting values.
		if ( maxLevel < baseDamage ) {
			maxLevel = baseDamage;
		}
		level = maxLevel;
		killCount = count;
		baseHp = baseDamage;
		// E.g. price 1000, armor 5 gives 300000 + 5 + 750 = 300755; phase 50 uses 90000 for the
		// armor term.
		sortKey = 300000 + ( price / 200 ) + armor * 150;
		if ( phase == 50 ) {
			sortKey = 300000 + ( price / 200 ) + 90000;
		}
		stackSize = 1;
		useCount = 0;
		visible = false;
		// useCount 1 is what Creep checks when deciding to clear the firing slot.
		if ( phase == 10 ) {
			stackSize = 50;
			useCount = 1;
		}
		if ( phase == 50 ) {
			stackSize = 50;
			useCount = 1;
		}
	}

	/**
	 * Rebuilt from the table, so only typeId and charges carry over.
	 */
	public final Entity copy() {
		return new UnitType( typeId, charges );
	}

	/**
	 * E.g. rewards 10..20, count 3, maxLevel 50, baseDamage 20 gives 1000 * 45 / 90 = 500.
	 */
	public final int rewardRate() {
		return 1000 * ( ( maxReward + minReward ) / 2 * count )
				/ ( maxLevel + baseDamage * ( count - 1 ) );
	}
}
