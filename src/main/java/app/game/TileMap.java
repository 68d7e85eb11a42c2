package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.HG;

// Holds the level's tile grid and loads its zones and spawn points.
public final class TileMap
{
	public byte[][]tiles;
	public byte width;
	public byte height;
	private QuestBoard zones;
	private PathPlanner spawns;

	public TileMap(int l,QuestBoard m,PathPlanner i)
	{
		zones = m;
		spawns = i;

		loadLevel(l);
	}
	
	public final byte getTile(int x,int y)
	{
		return(tiles[x][y]);
	}

	// Tile class (tile value / 32). Cells just outside the grid take their class from the border tiles next to them.
	public final byte getEdgeTileClass(int x,int y)
	{
		byte t=2;

		if(x >= 0 && y >= 0 && x < width && y < height) t=(byte)(tiles[x][y] / 32);
		else
		{
			if(x == -1 && y > 0)
			{
				if(getEdgeTileClass(0,y) < 2) t=0;
				if(getEdgeTileClass(0,y - 1) == 2) t=0;
			}

			if(x == -1 && y < height - 1)
			{
				if(getEdgeTileClass(0,y) < 2) t=0;
				if(getEdgeTileClass(0,y + 1) == 2) t=0;
			}

			if(x == width && y > 0)
			{
				if(getEdgeTileClass(width - 1,y) < 2) t=0;
				if(getEdgeTileClass(width - 1,y - 1) == 2) t=0;
			}

			if(x == width && y < height - 1)
			{
				if(getEdgeTileClass(width - 1,y) < 2) t=0;
				if(getEdgeTileClass(width - 1,y + 1) == 2) t=0;
			}

			if(y == -1 && x > 0)
			{
				if(getEdgeTileClass(x,0) < 2) t=0;
				if(getEdgeTileClass(x - 1,0) == 2) t=0;
			}

			if(y == -1 && x < width - 1)
			{
				if(getEdgeTileClass(x,0) < 2) t=0;
				if(getEdgeTileClass(x + 1,0) == 2) t=0;
			}

			if(y == height && x > 0)
			{
				if(getEdgeTileClass(x,height - 1) < 2) t=0;
				if(getEdgeTileClass(x - 1,height - 1) == 2) t=0;
			}

			if(y == height && x < width - 1)
			{
				if(getEdgeTileClass(x,height - 1) < 2) t=0;
				if(getEdgeTileClass(x + 1,height - 1) == 2) t=0;
			}
		}

		return(t);
	}

	// Tile class (tile value / 32); anything outside the grid counts as 2.
	public final byte getTileClass(int x,int y)
	{
		byte t=2;
				
		if(x < 0 || y < 0 || x >= width || y >= height) return(t);
		t=(byte)(tiles[x][y] / 32);
		return(t);
	}

	private void loadLevel(int l)
	{
		String level="" + l;
		
		try
		{
			InputStream in=new DataInputStream(GameUtil.openResource("/h4h-" + level + ".m"));
			
			DataInputStream dataIn=new DataInputStream(in);
						
			// Get the x/y sizes.
			width=dataIn.readByte();
			height=dataIn.readByte();
			
			// Prepare to receive the positions of each tile forming the basic level.
			tiles=new byte[width][height];

			// Get the level tiles bytes.
			for(int y=0;y < height;y++)
			{
				for(int x=0;x < width;x++)
				{
					byte b=dataIn.readByte();
					
					// The low bits of a low tile value mark a spawn point for one of the buckets.
					if(b < 64 && b % 8 > 0)
					{
						byte pylon=(byte)(b % 8);
						
						// Remove the spawn part of the byte.
						b -= pylon;
						
                        spawns.buckets[pylon - 1].addElement(new IntPair(x * HG.tileSize + HG.tileSize / 2,y * HG.tileSize + HG.tileSize / 2));
					}

					tiles[x][y]=b;
				}
			}

			// Get the zones.
			for(int z=0;z < 7;z++)
			{
				byte sx=dataIn.readByte();
				
				if(sx == -1) continue;
				
				byte sy=dataIn.readByte();
				byte ex=dataIn.readByte();
				byte ey=dataIn.readByte();
				
				zones.zones[z]=new Zone(sx,sy,ex,ey,z);
			}

			// Close it down.
			dataIn.close();
			in.close();
		}
		catch(IOException exception)
		{
			exception.printStackTrace();
		}		
	}
	
	public final void markBlocked(int x,int y,int w,int h,boolean alt)
	{
		boolean put=true;
		
		if(x == 0 || y == 0 || x + w >= width || y + h >= height) put=false;
		
		// Can the area and its surroundings take the temporary tiles?
		for(int qy=y - 1;qy <= y + h;qy++)
		{
			for(int qx=x - 1;qx <= x + w;qx++)
			{
				if(qx < 0 || qy < 0 || qx >= width || qy >= height) continue;
				
				if(getTileClass(qx,qy) == 2) put=false;
				else if(getTileClass(qx,qy) == 3)
				{
					put=false;
					
					if(alt) tiles[qx][qy]=95;
					else tiles[qx][qy]=94;
				}
			}
		}
		
		for(int qy=0;qy < h;qy++)
		{
			for(int qx=0;qx < w;qx++)
			{
				if(put)
				{
					if(alt) tiles[x + qx][y + qy]=97;
					else tiles[x + qx][y + qy]=96;
				}
				else
				{
					if(alt) tiles[x + qx][y + qy]=95;
					else tiles[x + qx][y + qy]=94;
				}
			}
		}
	}

	public final boolean canStandAt(int x,int y,boolean t,boolean g)
	{
		boolean can=true;
		
		if((getTileClass((x - 6) / HG.tileSize,y / HG.tileSize) == 2 && g == false) || (getTileClass((x - 6) / HG.tileSize,y / HG.tileSize) == 3 && t == false)) can=false;
		if(can == true && ((getTileClass((x + 6) / HG.tileSize,y / HG.tileSize) == 2 && g == false) || (getTileClass((x + 6) / HG.tileSize,y / HG.tileSize) == 3 && t == false))) can=false;
		
		return(can);
	}
	
	// 0 = clear, 1 = blocked, 2 = on a special tile.
	public final int checkTileState(int x,int y)
	{
		int state=0;
		
		if(x <= 0 || y <= 0 || x >= width * HG.tileSize || y >= height * HG.tileSize) state=1;
		else
		{
			state=0;
			
			// Is the tile to the right looking ok?
			if(x + 6 < width * HG.tileSize && (getTileClass((x + 6) / HG.tileSize,y / HG.tileSize) == 2 || getTile((x + 6) / HG.tileSize,y / HG.tileSize) == 96 || getTile((x + 6) / HG.tileSize,y / HG.tileSize) == 94)) state=1;
			
			// How about the tile to the left?
			if(x - 6 > 0 && (getTileClass((x - 6) / HG.tileSize,y / HG.tileSize) == 2 || getTile((x - 6) / HG.tileSize,y / HG.tileSize) == 96 || getTile((x - 6) / HG.tileSize,y / HG.tileSize) == 94)) state=1;
			
			if(getTile(x / HG.tileSize,y / HG.tileSize) == 97 || getTile(x / HG.tileSize,y / HG.tileSize) == 95 || getTile(x / HG.tileSize,y / HG.tileSize) == 72) state=2;
		}
		
		return(state);
	}
}
