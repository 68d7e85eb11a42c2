/*
 * Runs the per-frame lifecycle of the world's pickup units and picks the nearest one for
 * selection. findTarget clears and sets the highlighted flag across the pickups list and stores
 * the winner's index in targetIndex. updateUnits walks the same list and moves each unit through
 * live, dying and dead states. Along the way it lets item panels fire at aggressive monsters and
 * turrets react to nearby ones, and it removes dead units from both the pickups and sprites lists.
 */
package app.game;

import unnamed.HG;

/**
  * Per-frame update of the world's units and nearest-target selection.
  */
public final class WorldUpdater {

    private World world;
    public int targetIndex;

    public WorldUpdater(World world) {
        this.world = world;
    }

    /**
      * Marks the closest unit of the requested kind (10 any, 11 item
      * panels, 12 turrets) as selected, if its squared distance is below
      * 324. With preferLow the origin moves down and vertical distance
      * counts less. Returns 8 when a unit was selected, else fallback.
      */
    public final int findTarget(int fallback, int originX, int originY, int itemType, boolean preferLow) {
        // 324 is 18 squared, so only units within 18 pixels can win; ties keep the earlier index
        // because the test is strict.
        int bestDistSq = 324;
        int candidateDistSq = 0;
        if (preferLow) {
            originY += 6;
        }
        targetIndex = -1;
        for (int i = 0; i < world.pickups.size(); i++) {
            ReferenceLink candidate = (ReferenceLink) world.pickups.elementAt(i);
            if (candidate != null) {
                // Units of other kinds are skipped before the reset below, so their highlighted
                // flag is left as it was.
                if (itemType != 10 && !(itemType == 11 && (candidate instanceof ItemPanel)) && !(itemType == 12 && (candidate instanceof Turret))) {
                    continue;
                }
                candidate.highlighted = false;
                if (!preferLow) {
                    int dx = candidate.posX - originX;
                    int dy = (candidate.posY - candidate.baseOffset) - originY;
                    candidateDistSq = (dx * dx) + (dy * dy);
                }
                if (preferLow) {
                    int dx = candidate.posX - originX;
                    int dy = (candidate.posY - candidate.baseOffset) - originY;
                    // Vertical distance weighs two thirds here: dx 10 and dy 12 give 100 + 96 =
                    // 196 instead of 244.
                    candidateDistSq = (dx * dx) + ((dy * dy) << 1) / 3;
                }
                if (candidateDistSq < bestDistSq) {
                    targetIndex = i;
                    bestDistSq = candidateDistSq;
                }
            }
        }
        if (targetIndex >= 0) {
            ((ReferenceLink) world.pickups.elementAt(targetIndex)).highlighted = true;
            fallback = 8;
        }
        return fallback;
    }

    /**
      * Advances every unit one frame: units whose cooldown has run out
      * start dying, dying units count down their timer, active units
      * update their slot and turret checks, and finished units are
      * removed from the world.
      */
    public final void updateUnits() {
        for (int i = 0; i < this.world.pickups.size(); i++) {
            ReferenceLink entry = (ReferenceLink) this.world.pickups.elementAt(i);
            // Branch order drives the lifecycle: a unit at zero health is marked dead and dying
            // together, later frames take the dying branch until its timer runs out, and only then
            // does the final branch remove it.
            if (entry.health <= 0 && !entry.dead) {
                entry.dead = true;
                entry.dying = true;
                entry.deathTimer = 1000;
                entry.deathDuration = 1000;
                if (entry instanceof Turret) {
                    Projectile.launch(entry.posX, entry.posY, 0, entry, entry, 1, 6);
                }
            } else if (entry.dying) {
                entry.deathTimer -= HG.frameDelta;
                if (entry.deathTimer <= 0) {
                    entry.dying = false;
                    entry.deathTimer = 0;
                }
            } else if (!entry.dead) {
                this.world.reorder(entry, entry.advance());
                if (entry.active) {
                    entry.duration -= HG.frameDelta;
                    if (entry instanceof ItemPanel && (entry.slots[entry.activeSlot] instanceof UnitType)) {
                        UnitType carrier = (UnitType) entry.slots[entry.activeSlot];
                        carrier.baseHp -= HG.frameDelta;
                        carrier.level -= HG.frameDelta;
                        // Both carrier timers must have run down before the panel looks for a
                        // target; they are then clamped at zero.
                        if (carrier.baseHp <= 0 && carrier.level <= 0) {
                            carrier.baseHp = 0;
                            carrier.level = 0;
                            // Search radius in pixels: armor 30 with tileSize 16 gives 48; each
                            // closer monster with a clear line shrinks the radius, so the nearest
                            // one wins.
                            int bestDist = (carrier.armor * HG.tileSize) / 10;
                            Monster best = null;
                            for (int j = 0; j < this.world.monsters.size(); j++) {
                                Monster candidate = (Monster) this.world.monsters.elementAt(j);
                                if (!(candidate == null || candidate.dead || !candidate.active || !candidate.aggro)) {
                                    int dst = PathFinder.distance(entry.posX, entry.posY, candidate.posX, candidate.posY);
                                    if (dst < bestDist && HG.pathfinder.isClear(entry.posX, entry.posY, candidate.posX, candidate.posY, true)) {
                                        bestDist = dst;
                                        best = candidate;
                                    }
                                }
                            }
                            if (best != null) {
                                Projectile.launch(entry.posX, entry.posY, 0, entry, best, bestDist, 6);
                            }
                        }
                    }
                    if (entry instanceof Turret) {
                        boolean occupied = false;
                        Turret turret = (Turret) entry;
                        for (int j = 0; j < this.world.monsters.size(); j++) {
                            Monster candidate = (Monster) this.world.monsters.elementAt(j);
                            if (!(candidate == null || candidate.dead || !candidate.active)) {
                                int dst = PathFinder.distance(entry.posX, entry.posY, candidate.posX, candidate.posY);
                                // Range uses the same tenths-of-a-tile scale; any active monster
                                // in range with a clear line is enough, aggro or not.
                                if (dst < (turret.range * HG.tileSize) / 10 && HG.pathfinder.isClear(entry.posX, entry.posY, candidate.posX, candidate.posY, true)) {
                                    occupied = true;
                                }
                            }
                        }
                        if (occupied) {
                            // Negative health makes the next frame's first branch mark the turret
                            // dead and launch its projectile.
                            entry.health = -1;
                        }
                    }
                }
            } else if (entry.dead) {
                this.world.pickups.removeElement(entry);
                this.world.sprites.removeElement(entry);
                // Stepping back keeps the element that slid into index i from being skipped.
                i--;
            }
        }
    }
}
