/*
 * Lays out and paints a framed, scrollable panel made of one content Row followed by an optional
 * strip of equal-width command buttons. The constructor picks colors, padding and placement from
 * mode 0 or 1 and sizes the Row to the panel width minus the horizontal padding. Each paint call
 * first advances the Row's scroll state unless the game is paused. It then draws the frame, the
 * visible Row entries clipped to the viewport, the scroll arrows, and finally one button per entry
 * in items. Callers position the panel through left and top, and choose the highlighted button
 * through selectedIndex and focused.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ListPanel {

    public int xOffset;
    public int yOffset;
    public int left;
    public int top;

    /**
     * Holds the scrollable body entries; its viewHeight sets the height of the panel box.
     */
    public Row content;
    /**
     * Command objects, each painted as one button under the body; an empty vector draws no button
     * strip.
     */
    public Vector items;

    private int width;
    public int mode;

    public boolean centered;
    public boolean focused;

    /**
     * Starts at 1000 for mode 0 and 201 for mode 1; scrollBy shifts it together with baseTick.
     */
    public int tick;
    private int baseTick;

    /**
     * Half the screen height for mode 0, or 42 pixels above the HUD for mode 1; nothing inside
     * this class reads it.
     */
    public int anchorY;
    /**
     * Index into items of the highlighted button; highlighting also requires focused to be true.
     */
    public int selectedIndex;

    private int paddingX;
    public int paddingY;

    /**
     * A negative value skips the fill, leaving only the border.
     */
    private int fillColor;
    private int borderColor;
    /**
     * A value of 0 or more makes paint draw skinned slots instead of filled and bordered
     * rectangles.
     */
    private int imageIndex;

    public ListPanel(int left, int top, int width, int mode) {
        this.left = left;
        this.top = top;
        this.xOffset = 0;
        this.yOffset = 0;
        this.width = width;
        this.mode = mode;
        this.items = new Vector();
        this.selectedIndex = 0;
        this.focused = true;
        // Modes other than 0 and 1 leave colors, padding and tick at zero, and paint draws no
        // frame for them.
        switch(mode) {
        case 0:
            this.tick = 1000;
            this.fillColor = 1382948;
            this.borderColor = 10529467;
            this.imageIndex = 294;
            this.paddingX = 6;
            this.paddingY = 6;
            this.centered = true;
            this.anchorY = GameUtil.screenHeight / 2;
            break;
        case 1:
            this.tick = 201;
            this.fillColor = 2564879;
            this.borderColor = 14008925;
            this.imageIndex = 295;
            this.paddingX = 6;
            this.paddingY = 6;
            this.centered = false;
            this.anchorY = GameUtil.screenHeight - HG.hudHeight - 30 - 12;
            break;
        }

        // Resets the image index after the switch, so paint uses fillColor and borderColor
        // rectangles.
        this.imageIndex = -1;
        // The body width is the panel width minus padding on both sides, e.g. a 200 pixel panel
        // with padding 6 gives 188.
        this.content = new Row(width - this.paddingX * 2, 0 - this.paddingY * 2);
        this.content.idleX = 0;
        this.content.idleY = 0;
        this.content.contentWidth = width - this.paddingX * 2;
        // Places the arrow column at the body's right edge, moved in by the width of image 302.
        this.content.arrowX = width - this.paddingX * 2 - GameUtil.imageWidth(302);
        // Keeps the starting tick so that scrollBy can move both values while preserving their
        // difference.
        this.baseTick = this.tick;
    }

    /**
     * Only mode 0 panels respond; the same amount is added to both tick and baseTick.
     */
    public final void scrollBy(int amount) {
        if(this.mode == 0) {
            this.baseTick += amount;
            this.tick += amount;
        }

    }

    public final void paint(Graphics graphics) {
        int x = this.left;
        int y = this.top;
        switch(this.mode) {
        case 0:
        case 1:
            if(this.imageIndex >= 0) {
                // The box height is the body's view height plus top and bottom padding.
                Overlay.drawSlot(graphics, x, y, this.width, this.content.viewHeight + this.paddingY * 2, 0, this.imageIndex);
                break;
            }

            if(this.fillColor >= 0) {
                graphics.setColor(this.fillColor);
                graphics.fillRect(x, y, this.width, this.content.viewHeight + this.paddingY * 2);
            }

            graphics.setColor(this.borderColor);
            // Insets the border 2 pixels; subtracting 5 from width and height keeps the right and
            // bottom edges inside the filled box.
            graphics.drawRect(x + 2, y + 2, this.width - 5, this.content.viewHeight - 5 + this.paddingY * 2);
            break;
        }

        Row row = this.content;
        int rowX = x + this.paddingX;
        int rowY = y + this.paddingY;
        // An empty body, with zero content width or height, skips both the scroll update and entry
        // drawing.
        if(row.contentWidth != 0 && row.contentHeight != 0) {
            // While paused, the scroll state is frozen, but entries are still drawn.
            if(!HG.isPaused()) {
                // In mode 0, idleX and idleY count down by one per painted frame.
                if(row.scrollMode == 0) {
                    if(row.contentWidth > row.viewWidth) {
                        if(row.idleX > 0) {
                            row.idleX--;
                        } else {
                            row.scrollX = row.scrollX;
                        }
                    }
                    if(row.idleY > 0) {
                        row.idleY--;
                    } else {
                        row.scrollY = row.scrollY;
                    }
                }
                // smooth scrolling: move halfway towards the target each frame
                if(row.scrollMode == 1) {
                    if(row.targetScrollY < row.scrollY) {
                        int step;
                        // Halving with a minimum step of 1 always reaches the target: moving from
                        // 10 toward 0 gives 5, 3, 2, 1, 0.
                        if((step = (row.scrollY - row.targetScrollY) / 2) == 0) {
                            step = 1;
                        }
                        row.scrollY -= step;
                    }
                    if(row.targetScrollY > row.scrollY) {
                        int step;
                        if((step = (row.targetScrollY - row.scrollY) / 2) == 0) {
                            step = 1;
                        }
                        row.scrollY += step;
                    }
                }
                // Bounds both scroll offsets by content size minus view size on each axis.
                row.scrollX = GameUtil.clamp(row.scrollX, row.contentWidth - row.viewWidth);
                row.scrollY = GameUtil.clamp(row.scrollY, row.contentHeight - row.viewHeight);
                // When smooth scrolling reaches an end, the target is pinned to that end, so it
                // stays within the range the clamp allows.
                if(row.scrollMode == 1) {
                    if(row.scrollY <= 0) {
                        row.targetScrollY = 0;
                    }
                    if(row.scrollY >= row.contentHeight - row.viewHeight) {
                        row.targetScrollY = row.contentHeight - row.viewHeight;
                    }
                }
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            int clipWidth = graphics.getClipWidth();
            // For a body above the screen top, the clip start is moved up to rowY, so the
            // intersection below keeps the body's top.
            if(rowY < 0) {
                clipY = rowY;
            }
            // The viewport is the intersection of the current clip with the body rectangle; if it
            // is empty, nothing is drawn and the clip is left as it was.
            int viewLeft = Math.max(clipX, rowX);
            int viewTop = Math.max(clipY, rowY);
            int viewWidth = Math.min(clipX - rowX + clipWidth, row.viewWidth);
            int viewHeight = Math.min(clipY - rowY + clipHeight, row.viewHeight);
            if(viewWidth > 0 && viewHeight > 0) {
                graphics.setClip(viewLeft, viewTop, viewWidth, viewHeight);
                int scrollY;
                int bottom = (scrollY = row.scrollY) + row.viewHeight;
                // The offset is each entry's top relative to the viewport top, starting at minus
                // the scroll.
                int offset = -scrollY;
                int arrowWidth = GameUtil.imageWidth(row.arrowImage);
                int arrowHeight = GameUtil.spriteHeight(row.arrowImage);
                for(int cell = 0; cell < row.entries.size(); cell++) {
                    Object item = row.entries.elementAt(cell);
                    int[] span = (int[]) row.styles.elementAt(cell);
                    // span[2] is the entry height; entries lying wholly above the viewport only
                    // advance the offset.
                    if(offset + span[2] < 0) {
                        offset += span[2];
                    } else {
                        int itemY = offset + viewTop;
                        if(item instanceof String) {
                            int itemX;
                            int anchor;
                            // Masking with 0xd keeps the HCENTER, LEFT and RIGHT anchor bits of
                            // span[0]: 1 centres (HCENTER|TOP, 17), 8 right-aligns (RIGHT|TOP,
                            // 24), and anything else left-aligns (LEFT|TOP, 20).
                            switch(span[0] & 0xd) {
                            case 1:
                                // When the whole body fits unscrolled, no arrows appear and the
                                // full width is used; otherwise text shifts left to clear the
                                // arrow column. For example, with viewWidth 188 and arrowWidth 10,
                                // the centre moves from 94 to 90.
                                if(row.scrollY <= 0 && row.viewHeight >= row.contentHeight - row.scrollY) {
                                    itemX = viewLeft + viewWidth / 2;
                                } else {
                                    itemX = viewLeft + viewWidth / 2 - arrowWidth / 2 + 1;
                                }
                                anchor = 17;
                                break;
                            case 8:
                                if(row.scrollY <= 0 && row.viewHeight >= row.contentHeight - row.scrollY) {
                                    itemX = viewLeft + viewWidth;
                                } else {
                                    itemX = viewLeft + viewWidth - arrowWidth;
                                }
                                anchor = 24;
                                break;
                            default:
                                itemX = viewLeft;
                                anchor = 20;
                                break;
                            }
                            // span[3] through span[6] are passed to drawText unchanged.
                            GameUtil.drawText(graphics, itemX, itemY, (String) item, span[3], anchor, span[4], span[5], span[6]);
                        }
                        if(item instanceof Integer) {
                            int itemX;
                            int anchor;
                            switch(span[0] & 0xd) {
                            case 1:
                                if(row.scrollY <= 0 && row.viewHeight >= row.contentHeight - row.scrollY) {
                                    itemX = viewLeft + viewWidth / 2;
                                } else {
                                    itemX = viewLeft + viewWidth / 2 - arrowWidth / 2 + 1;
                                }
                                anchor = 17;
                                break;
                            case 8:
                                if(row.scrollY <= 0 && row.viewHeight >= row.contentHeight - row.scrollY) {
                                    itemX = viewLeft + viewWidth;
                                } else {
                                    itemX = viewLeft + viewWidth - arrowWidth;
                                }
                                anchor = 24;
                                break;
                            default:
                                itemX = viewLeft;
                                anchor = 20;
                                break;
                            }
                            // image index in the high 16 bits, frame in the low 16 bits
                            int packed = ((Integer) item).intValue();
                            // For example, a packed value of 196610 draws frame 2 of image 3.
                            GameUtil.drawFrame(graphics, itemX, itemY, packed / 65536, packed & 0xffff, anchor);
                        }
                        if(item instanceof Entity) {
                            ((Entity) item).paint(graphics, viewLeft + viewWidth / 2 - 15, itemY + 1);
                        }
                        if(item instanceof ItemList) {
                            ItemList iconRow = (ItemList) item;
                            // Icons are spaced 31 pixels apart and centred as a group, so four
                            // icons start 62 pixels left of centre.
                            int iconX = viewLeft + viewWidth / 2 - iconRow.items.size() * 31 / 2;
                            for(int icon = 0; icon < iconRow.items.size(); icon++) {
                                ((Entity) iconRow.items.elementAt(icon)).paint(graphics, iconX, itemY + 1);
                                iconX += 31;
                            }
                        }
                        if(item instanceof Element) {
                            ((Element) item).paint(graphics, viewLeft, itemY);
                        }
                        if(item instanceof PipeGrid) {
                            ((PipeGrid) item).draw(graphics, viewLeft, itemY);
                        }
                        // Drawing stops once the running offset passes scrollY plus viewHeight.
                        if((offset += span[2]) > bottom) {
                            break;
                        }
                    }
                }
                // scroll arrows
                if(row.arrowImage != 0) {
                    // Widens the clip to the screen width, so an arrow placed at arrowX may extend
                    // past the body's right edge.
                    graphics.setClip(viewLeft, viewTop, GameUtil.screenWidth, viewHeight);
                    if(row.viewHeight < row.contentHeight) {
                        if(row.scrollY > 0) {
                            // Draws the up arrow (frame 0), anchored BOTTOM|LEFT (36) one arrow
                            // height below the viewport top, only while scrolled down.
                            GameUtil.drawFrame(graphics, viewLeft + row.arrowX, viewTop + arrowHeight, row.arrowImage, 0, 36);
                        }
                        // Draws the down arrow (frame 1) on the viewport's bottom edge while
                        // content remains below.
                        if(row.scrollY + viewHeight < row.contentHeight) {
                            GameUtil.drawFrame(graphics, viewLeft + row.arrowX, viewTop + viewHeight, row.arrowImage, 1, 36);
                        }
                    }
                }
                // Restores the caller's clip, saved before the viewport was set.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

        if(this.items.size() > 0) {
            // The buttons form a 30 pixel strip directly under the panel box.
            int buttonY = y + this.content.viewHeight + (this.paddingY << 1);

            for(int index = 0; index < this.items.size(); ++index) {
                Command command = (Command)this.items.elementAt(index);
                // Integer division spreads the width: a 100 pixel panel with 3 buttons gives x
                // positions 0, 33 and 66 and widths 33, 33 and 34, with the last button taking the
                // remainder.
                int buttonX = index * this.width / this.items.size();
                int buttonWidth = (index + 1) * this.width / this.items.size() - buttonX;
                // Skinned buttons use imageIndex as the frame, and the selected button uses the
                // next frame.
                int frame = this.imageIndex;
                if(this.imageIndex >= 0) {
                    if(this.selectedIndex == index && this.focused) {
                        ++frame;
                    }

                    Overlay.drawSlot(graphics, x + buttonX, buttonY, buttonWidth, 30, 0, frame);
                } else {
                    if(this.fillColor >= 0) {
                        graphics.setColor(this.fillColor);
                        if(this.selectedIndex == index && this.focused) {
                            // A selected, focused button replaces the fill color with a fixed
                            // highlight color.
                            graphics.setColor(8875823);
                        }

                        graphics.fillRect(x + buttonX, buttonY, buttonWidth, 30);
                    }

                    graphics.setColor(this.borderColor);
                    graphics.drawRect(x + buttonX + 2, buttonY + 2, buttonWidth - 5, 25);
                }

                if(command.iconId >= 0 && command.iconFrame >= 0) {
                    // Anchor 3 (HCENTER|VCENTER) centres the icon inside the 30 pixel button.
                    GameUtil.drawFrame(graphics, x + buttonX + buttonWidth / 2, buttonY + 15, command.iconId, command.iconFrame, 3);
                }

                // A negative delay hides the number; otherwise it is drawn centred over the icon.
                if(command.delay >= 0) {
                    GameUtil.drawNumber(graphics, x + buttonX + buttonWidth / 2, buttonY + 15, command.delay, 3, 293);
                }
            }
        }

    }
}
