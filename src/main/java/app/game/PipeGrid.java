/*
 * Draws a fixed layout of boxes, three per row, joined by lines, for one of two levels. Each
 * layout entry is -1 for an empty cell, or a tile whose low 5 bits hold its number and whose bits
 * 5 to 8 flag links to neighbouring cells. During the first half of every 2000 units of
 * HG.worldTime, the box whose number equals expectedTiles[HG.worldId] is filled with the highlight
 * colour. The constructor derives height from the layout length so callers can place the grid.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Grid of linked tiles; the tile matching the current hint step flashes.
public final class PipeGrid {
    private int width;
    public int height;
    private int rows;
    private int cols;
    private int padding;
    private int level;
    private int cellWidth;
    private int cellHeight;
    private int [][] tileLayouts = new int [][] { {-1, 33, -1, -1, 34, 35, 100, 229, 38, 7, 40, 9, -1, 10, -1}, {-1, 171, -1, 76, 109, 14, 79, 80, 17}};
    private int [] expectedTiles = new int [] { 2, 3, 5, 4, 8, 8, 8, 8, 6, 3, 3, 1, 1, 1, 10, 7, 9, 11, 13, 12, 13, 12, 12, 14, 14, 14, 4, 16, 16, 16, 16, 15, 15, 15, 15, 17, 17};

    public PipeGrid(int level, int width) {
        this.cols = 3;
        // Level 0 has 15 entries, so 5 rows; level 1 has 9 entries, so 3 rows.
        this.rows = this.tileLayouts[level].length / 3;
        this.padding = 3;
        this.cellWidth = width / 5;
        this.cellHeight = 8 * this.padding;
        // Each row takes cellHeight plus twice the padding, 24 + 6 = 30, so 5 rows make 150.
        this.height = this.rows * (this.cellHeight + 2 * this.padding);
        this.width = width;
        this.level = level;
    }

    public final void draw(Graphics graphics, int x, int y) {
        int gridX = 0;

        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                int tile = 0;
                
                // Negative entries leave the cell blank but gridX still advances below.
                if ((tile = this.tileLayouts[this.level][gridX]) >= 0) {
                    int px = x + this.columnX(col);
                    int py = y + this.rowY(row);
                    graphics.setColor(0xd1c05c);
                    
                    // Bits 5..8 mark links to the neighbouring cells.
                    if ((tile & 32) > 0) {
                        // Tile 100 is 64 + 32 + 4: number 4, with lines right and down.
                        graphics.drawLine(px, py, x + this.columnX(col), y + this.rowY(row + 1));
                    }
                    
                    if ((tile & 64) > 0) {
                        graphics.drawLine(px, py, x + this.columnX(col + 1), y + this.rowY(row));
                    }
                    
                    if ((tile & 256) > 0) {
                        graphics.drawLine(px, py, x + this.columnX(col + 1), y + this.rowY(row + 1));
                    }
                    
                    if ((tile & 128) > 0) {
                        graphics.drawLine(px, py, x + this.columnX(col - 1), y + this.rowY(row + 1));
                    }
                    
                    graphics.setColor(0);
                    // The glow only shows in the first 1000 of each 2000 units, and the length
                    // check keeps worldId within expectedTiles.
                    if (HG.worldTime % 2000 < 1000) {
                        boolean glow = HG.worldId < this.expectedTiles.length && (tile & 31) == this.expectedTiles[HG.worldId];
                        
                        if (glow) {
                            graphics.setColor(0xd1c05c);
                        }
                    }
                    
                    graphics.fillRect(px - this.cellWidth / 2, py - this.cellHeight / 2, this.cellWidth, this.cellHeight);
                    graphics.setColor(Overlay.PALETTE[0]);
                    graphics.drawRect(px - this.cellWidth / 2, py - this.cellHeight / 2, this.cellWidth - 1, this.cellHeight - 1);
                    // The shown number drops ten per level: tile 171 at level 1 has low bits 11
                    // and shows 1.
                    GameUtil.drawNumber(graphics, px, py, (tile & 31) - this.level * 10, 3, 293);
                }
                
                gridX++;
            }
        }
    }

    private int columnX(int col) {
        // Column centres: with width 150 and 3 columns, column 1 sits at 50 + 25 = 75.
        return col * this.width / this.cols + this.width / this.cols / 2;
    }

    private int rowY(int row) {
        // Row centres follow the same rule, so with height 150 and 5 rows, row 2 sits at 60 + 15 =
        // 75.
        return row * this.height / this.rows + this.height / this.rows / 2;
    }
}
