/*
 * Four level rows of eight ints, some derived from HG.tileSize.
 */
package app.game;

import unnamed.HG;

public final class Levels {

	public static int[][] levels = {
		{1,-1,101,1,1,HG.tileSize / 3,0,200},
		{2,-1,113,1,1,HG.tileSize / 3,0,0},
		{3,-1,129,3,1,HG.tileSize / 2 - 1,0,0},
		{4,-1,133,2,1,0,HG.tileSize / 2 - 1,200}
	};

}
