/*
 * Draws the top bar: a dark strip and four slots sized by screen width over TroopManager.maxUnits,
 * each filled from the manager's slot data. A slot's frame style depends on its locked, hovered
 * and highlighted flags and on whether building is active; unit kinds get portrait overlays, and
 * filled slots get a badge below them in landscape or beside them in portrait. drawCursors
 * separately chooses which soft-key icons appear in the bottom corners from the global dialog,
 * building, selection, cutscene and menu flags.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Top bar with one slot per unit, plus the soft-key icons at the bottom.
public final class SlotBar {
    private TroopManager items;
    public int barHeight;

    public SlotBar(int height, TroopManager manager) {
        this.barHeight = height;
        this.items = manager;
    }

    public final void draw(Graphics graphics) {
        int slotX;
        int slotWidth;

        graphics.setColor(0x00100e08);
        graphics.fillRect(0, 0, GameUtil.screenWidth, this.barHeight);

        // Four slots are drawn, but their width comes from maxUnits: with maxUnits 4 and a 240
        // pixel screen, slot s starts at s * 60 + 1 and is 58 wide.
        for (int s = 0; s < 4; s++) {
            slotX = s * (GameUtil.screenWidth / TroopManager.maxUnits) + 1;
            slotWidth = GameUtil.screenWidth / TroopManager.maxUnits - 2;
            int slotHeight = this.barHeight;
            // Landscape takes 13 pixels from the height for a badge underneath; portrait takes
            // them from the width for a badge at the side.
            if (!HG.portrait) {
                slotHeight -= 13;
            } else {
                slotWidth = slotWidth - 13;
            }

            boolean isUnit = false;
            if (s < this.items.slotCount) {
                // Kinds 0 and 5 are not treated as units and get no portrait overlays.
                if (this.items.slots[s].kind != 0 && this.items.slots[s].kind != 5) {
                    isUnit = true;
                }

                // A locked slot uses style 2 and never shows overlays, even for a unit kind.
                if (this.items.slots[s].locked) {
                    Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 2, 274);
                    isUnit = false;
                } else if (s == this.items.hoveredSlot) {
                    if (!HG.buildingActive) {
                        Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 1, 274);
                    } else {
                        Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 0, 274);
                    }
                } else {
                    Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 0, 274);
                }

                // While building, a highlighted slot is drawn again in style 1 over its base
                // style.
                if (this.items.slots[s].highlighted && HG.buildingActive) {
                    Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 1, 274);
                }

                GameUtil.drawFrame(graphics, slotX + slotWidth / 2, slotHeight + 1 - 3 - 1, this.items.slots[s].iconId, this.items.slots[s].iconFrame, 33);
                if (this.items.slots[s].upgraded) {
                    // The upgraded marker alternates between two frames every 500 units of
                    // worldTime.
                    GameUtil.drawFrame(graphics, slotX + slotWidth - 3, slotHeight - 3, 273, HG.worldTime % 1000 / 500, 40);
                }

                if (isUnit) {
                    GameUtil.drawFrame(graphics, slotX + slotWidth / 2, 0 + slotHeight / 2, 290, 0, 3);
                    GameUtil.drawFrame(graphics, slotX + slotWidth / 2, 0 + slotHeight / 2, this.items.slots[s].overlayId, this.items.slots[s].overlayFrame, 3);
                    // A negative second overlay id means there is no second overlay.
                    if (this.items.slots[s].secondOverlayId >= 0) {
                        GameUtil.drawFrame(graphics, slotX + slotWidth / 2, 0 + slotHeight / 2, this.items.slots[s].secondOverlayId, this.items.slots[s].secondOverlayFrame, 3);
                    }
                }

                if (!HG.portrait) {
                    Overlay.drawUnitBadge(graphics, slotX, slotHeight + 1, slotWidth, 6, this.items.slots[s], true);
                }

                if (HG.portrait) {
                    Overlay.drawUnitBadge(graphics, slotX + slotWidth + 1, 0, slotHeight, 6, this.items.slots[s], false);
                }

                // Highlighted slots get style 3 on top outside building, or during building only
                // when the pending spawner's mode is 6.
                if (this.items.slots[s].highlighted) {
                    if (!HG.buildingActive) {
                        Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 3, 274);
                    }

                    if (HG.buildingActive && HG.world.pendingSpawner.mode == 6) {
                        Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 3, 274);
                    }
                }
            } else {
                // Slots at or beyond slotCount are drawn as empty style 0 frames.
                Overlay.drawSlot(graphics, slotX, 0, slotWidth, slotHeight, 0, 274);
            }
        }
    }

    public static void drawCursors(Graphics graphics) {
        // -1 means no icon; gameMenu picks the left icon and menuZoom the right, each a frame of
        // sprite 1 drawn over background sprite 2.
        int gameMenu = -1;
        int menuZoom = -1;
        if (!HG.dialogOpen) {
            if (HG.buildingActive) {
                if (HG.world.pendingSpawner != null) {
                    // While building, the right icon shows frame 2 until the pending spawner has a
                    // selection, then frame 1; without a pending spawner neither icon shows.
                    if (HG.world.pendingSpawner.selected == null) {
                        menuZoom = 2;
                    } else {
                        menuZoom = 1;
                    }
                }
            } else if (!HG.needsRedraw && !HG.selecting && !HG.cutsceneActive || HG.scripted) {
                if (HG.scripted) {
                    menuZoom = 1;
                }
            } else {
                if (HG.menuOpen) {
                    // With the menu open the left icon alternates between frames 8 and 7 every 512
                    // units.
                    if (HG.worldTime % 1024 < 512) {
                        gameMenu = 8;
                    } else {
                        gameMenu = 7;
                    }
                } else {
                    gameMenu = 7;
                }

                if (!HG.selecting && !HG.cutsceneActive) {
                    menuZoom = 2;
                } else {
                    menuZoom = 1;
                }
            }
        }

        if (gameMenu >= 0) {
            GameUtil.drawFrame(graphics, 0, GameUtil.screenHeight - GameUtil.spriteHeight(2), 2, 0, 20);
            GameUtil.drawFrame(graphics, 0 + GameUtil.imageWidth(2) / 2, GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, gameMenu, 3);
        }

        if (menuZoom >= 0) {
            GameUtil.drawFrame(graphics, GameUtil.screenWidth - GameUtil.imageWidth(2), GameUtil.screenHeight - GameUtil.spriteHeight(2), 2, 0, 20);
            GameUtil.drawFrame(graphics, GameUtil.screenWidth - GameUtil.imageWidth(2) / 2, GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, menuZoom, 3);
        }
    }
}
