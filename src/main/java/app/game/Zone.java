package app.game;

import unnamed.HG;

// Marks an event area on the field.
public final class Zone {
  // Pixel bounds for this event.
  private int x0;
  private int y0;
  private int x1;
  private int y1;
  
  public ScriptRunner script;
  
  public boolean active;
  
  // Set when the script asked for the area to be marked.
  public boolean frozen;
  
  public boolean visible;
  public boolean armed;
  public int state;
  public int savedFrame;
  private int index;

  // Builds a zone from tile bounds.
  public Zone(int startX, int startY, int endX, int endY, int idx) {
    this.x0 = startX * HG.tileSize;
    this.y0 = startY * HG.tileSize;
    
    this.x1 = (endX + 1) * HG.tileSize - 1;
    this.y1 = (endY + 1) * HG.tileSize - 1;
    
    this.index = idx;
    this.active = false;
    this.visible = true;
    this.armed = true;
    this.state = 1;
  }
  
  // Attaches the zone's script and sets its initial state.
  public final void reveal(int scriptId, boolean show) {
    this.visible = show;
    
    for (int i = 0; i < ScriptData.table.length; i++) {
      if (ScriptData.table[i][0] == scriptId) {
        this.script = new ScriptRunner(ScriptData.table[i], 1, (this.x0 + this.x1) / 2, (this.y0 + this.y1) / 2);
      }
    }
    
    if (HG.messages.hasMessage(150 + HG.worldId * 7 + this.index) && !show) {
      this.applyState(false);
    } else {
      this.applyState(true);
    }
  }
  
  // Writes the script's flags into the zone's cells of the tile layer.
  public final void applyState(boolean active) {
    this.active = active;
    
    if (this.script != null) {
      ScriptRunner engine = this.script;
      boolean skipping = engine.skipping;
      
      engine.skipping = true;
      int flags = engine.execute();
      engine.skipping = skipping;
      
      this.frozen = false;
      
      if ((flags & 2) > 0 && this.active) {
        flags = this.index + 1 << 4;
        this.frozen = true;
        this.savedFrame = this.script.targetWorld;
      }
      
      for (int y = this.y0 / HG.tileSize; y <= this.y1 / HG.tileSize; y++) {
        for (int x = this.x0 / HG.tileSize; x <= this.x1 / HG.tileSize; x++) {
          HG.tileLayer.tiles[2][x][y] &= 15;
          HG.tileLayer.tiles[2][x][y] |= flags;
        }
      }
    }
  }
  
  // Checks if a position fits in this event's bounds.
  public final boolean contains(int x, int y) {
    if (x >= this.x0 && y >= this.y0 && x <= this.x1 && y <= this.y1) {
      return true;
    } else {
      return false;
    }
  }
}
