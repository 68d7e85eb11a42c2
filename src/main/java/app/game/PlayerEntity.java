package app.game;

public final class PlayerEntity extends Entity {
   public PlayerEntity(int charges) {
      this.lastY = 311;
      this.angle = 312;
      this.charges = charges;
      this.originX = 999;
      this.originY = 0;
      this.spriteWidth = 288;
      this.spriteHeight = 0;
      this.typeId = 9000;
      this.visible = false;
      this.baseOffset = 600000;
   }

   public final Entity copy() {
      return new PlayerEntity(this.charges);
   }
}
