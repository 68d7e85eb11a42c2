/*
 * An Entity whose constructor sets fixed text, sprite, stack and sort values and takes only the
 * charge count; copy returns a new one with the same charges.
 */
package app.game;

public final class PlayerEntity extends Entity {
   public PlayerEntity(int charges) {
      this.nameText = 311;
      this.descriptionText = 312;
      this.charges = charges;
      this.stackSize = 999;
      this.useCount = 0;
      this.spriteWidth = 288;
      this.spriteHeight = 0;
      this.typeId = 9000;
      this.visible = false;
      this.sortKey = 600000;
   }

   public final Entity copy() {
      return new PlayerEntity(this.charges);
   }
}
