/*
 * Builds a stackable resource item, up to 500 per stack, copying name, rank, kind, value, icon and
 * cost from the resources table row whose id matches.
 */
package game;

public final class ResourceItem extends Item {

    public ResourceItem(int id, int quantity) {
        this.quantity = quantity;
        maxStack = 500;
        persistent = false;
        // When no row matches these fields keep their defaults; with several matches the last row
        // wins.
        for (int i = 0; i < ItemTable.resources.length; ++i) {
            if (ItemTable.resources[i][0] == id) {
                nameId = ItemTable.resources[i][2];
                descriptionId = ItemTable.resources[i][3];
                rank = ItemTable.resources[i][1];
                kind = ItemTable.resources[i][4];
                value = ItemTable.resources[i][5];
                iconId = ItemTable.resources[i][6];
                cost = ItemTable.resources[i][7];
            }
        }

        // The table value passes through scaleValue before use.
        value = scaleValue(value);
        typeId = id;
        // resources sort after the other item kinds
        sortOrder = 100000 + rank;
    }

    public final Item copy() {
        return new ResourceItem(typeId, quantity);
    }
}
