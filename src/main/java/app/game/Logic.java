package app.game;

// The tile layer drawn by HG: per cell a ground type, a wall type and a material, built from the TileMap.
public final class Logic {
	// Fill colour of flat ground, per material 0..14.
	public static int[] colors = {
		0x6b8e23, 0x8b7355, 0x808080, 0xc2b280, 0x556b2f, 0x696969, 0xa0522d, 0x2f4f4f,
		0x8fbc8f, 0xbdb76b, 0x778899, 0xcd853f, 0x4682b4, 0x9acd32, 0xd2b48c
	};

	// [0] ground type, [1] wall type, [2] material (low nibble) and zone bits (high nibble).
	public byte[][][] tiles;
	private TileMap map;

	public Logic(TileMap map) {
		this.map = map;
		tiles = new byte[3][map.width][map.height];
	}

	// Ground 1 (flat fill) under every cell; a wall cell gets a wall face, or only its top when a wall lies below it.
	public final void build() {
		for (int x = 0; x < map.width; x++) {
			for (int y = 0; y < map.height; y++) {
				int t = map.tiles[x][y];
				tiles[0][x][y] = 1;
				tiles[1][x][y] = 0;
				if (t / 32 == 2 && t != 72 && t < 94) {
					tiles[1][x][y] = (byte) (map.getEdgeTileClass(x, y + 1) == 2 ? 21 : 1);
				}
			}
		}
	}

	// Gives material m to the cell and to the cells joined to it that are of the same kind (wall or floor).
	public final void fillMaterial(int col, int row, int m) {
		boolean wall = map.getTileClass(col, row) == 2;
		int[] stack = new int[map.width * map.height + 1];
		boolean[] seen = new boolean[map.width * map.height];
		int n = 0;
		stack[n++] = col * map.height + row;
		seen[col * map.height + row] = true;
		while (n > 0) {
			int c = stack[--n];
			int x = c / map.height;
			int y = c % map.height;
			tiles[2][x][y] = (byte) (tiles[2][x][y] & 0xF0 | m & 0xF);
			for (int d = 0; d < 4; d++) {
				int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
				int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
				if (nx < 0 || ny < 0 || nx >= map.width || ny >= map.height) continue;
				int k = nx * map.height + ny;
				if (!seen[k] && (map.getTileClass(nx, ny) == 2) == wall) {
					seen[k] = true;
					stack[n++] = k;
				}
			}
		}
	}

	public final byte groundAt(int col, int row) {
		return inside(col, row) ? tiles[0][col][row] : 0;
	}

	public final byte wallAt(int col, int row) {
		return inside(col, row) ? tiles[1][col][row] : 0;
	}

	// Outside the map: 15 (void).
	public final byte materialAt(int col, int row) {
		return inside(col, row) ? tiles[2][col][row] : 15;
	}

	private boolean inside(int col, int row) {
		return col >= 0 && row >= 0 && col < map.width && row < map.height;
	}
}
