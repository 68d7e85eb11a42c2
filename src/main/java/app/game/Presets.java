package app.game;

import unnamed.HG;

public final class Presets {
   public static int[][] table = new int[][]{{0, 43, 0, 10000, '\u0064', '\u0064', 60, 63, 59, 61, 62, 22, -1, -1, -1, -1, -1, -1, 0, -1, 0, -1, 0, 10031, 0, 4, 0, 303, 0}, {1, 45, 0, 10000, '\u0064', '\u0064', 60, 63, 59, 61, 62, 24, 0, -1, -1, -1, -1, -1, 0, -1, 0, 10022, 0, -1, 0, 4, 0, 303, '\u0002'}, {2, 46, 0, 10000, '\u0064', '\u0064', 55, 58, 54, 56, 57, 48, 0, 50, 3100, -1, 3200, 10003, 0, -1, 0, -1, 0, -1, 0, 4, 0, 303, 3}, {3, 44, 0, 10000, '\u0064', '\u0064', 55, 58, 54, 56, 57, 46, 0, -1, 3100, -1, -1, 10000, 0, -1, 0, -1, 0, -1, 0, 4, 0, 303, '\u0001'}, {4, 43, 0, 10000, '\u0064', '\u0064', 60, 63, 59, 61, 62, 22, 21, -1, -1, -1, -1, -1, 0, -1, 0, -1, 0, -1, 0, 4, 0, 303, 0}};

   public static void setup(TroopManager troops) {
      troops.spawnUnit(0, HG.tileSize * 20, HG.tileSize << 4);
      troops.frontRoute.add(new UnitTemplate(4000, 500));
      troops.frontRoute.add(new PlayerEntity(15));
      troops.backRoute.add(new Piece(10031));
      troops.backRoute.add(new Piece(10021));
      troops.backRoute.add(new Piece(10022));
      troops.backRoute.add(new Piece(10003));
      troops.backRoute.add(new Piece(10012));
      troops.tally();
   }
}
