/*
 * Runs one movable creature: it moves it in fixed-point steps, walks it along a path, checks what
 * it is aiming at, runs timed interactions, takes hits, recomputes its stats, saves its state and
 * draws it. Each frame, moveStep adds the velocity to the position, moves along the path and calls
 * checkTargets at each step to learn whether to keep walking, then picks the animation frame that
 * draw later renders. checkTargets, applyHit and finishAction change the shared state, target,
 * path and action fields, and setAction starts timed actions whose countdown is kept in
 * remainDelay. save and load must read and write the same fields in the same order, and the same
 * holds for the saveExtra and loadExtra hooks.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Creature extends Entity {

    public int deathFrame;
    public int standFrame;
    public int idleFrame;
    public int moveFrame;
    public int rightFrame;
    public int leftFrame;
    public int level;
    /**
     * Behaviour selector read by checkTargets and moveStep: 0 means no target, 1 approaches
     * without striking, 2, 4, 5 and 6 strike with a slot, 3 starts action 1 when the path ends, 7
     * walks to a point, 8 and 9 start actions 3 and 5, and 10 starts action 1 on a Pickup.
     */
    public int state;
    /**
     * May hold a Creature, a Pickup or a Point, and checkTargets branches on which one it is; any
     * other object only makes checkTargets return true.
     */
    public Object target;
    public Creature lastTarget;
    public Entity homeEntity;
    public Creature attacker;
    public int exp;
    public int bonus;
    public int gold;
    public int speedBase;
    public int reserve;
    public int speed;
    /**
     * Velocity in thousandths of a pixel per 100 units of HG.delta; it is set only by the path
     * logic, cleared by clearPath and kept across save and load.
     */
    private int velX;
    private int velY;
    /**
     * Vertical velocity in the same units, added into subZ and z; it only falls and is clamped
     * while the creature is dead.
     */
    public int knockback;
    public int aimX;
    public int aimY;
    public int targetX;
    public int targetY;
    public int hoverHeight;
    public boolean hasPath;
    /**
     * While true the creature plays its attack pose, with attackTimer counting down from
     * attackDuration; any displacement in moveStep clears it.
     */
    public boolean moving;
    public boolean attacking;
    public int attackTimer;
    public int attackDuration;
    public int spawnTime;
    /**
     * draw and updateDelayed measure elapsed time as lastHitTime - spawnTime, which grows because
     * spawnTime is lowered by HG.delta on each updateDelayed call.
     */
    public int lastHitTime;
    public Path path;
    public boolean active;
    public boolean dead;
    public boolean visible;
    public boolean canMove = true;
    public boolean dying;
    public int deathTimer;
    public boolean hasTarget;
    public int maxAttack;
    public int hp;
    public int maxHpTotal;
    public int maxMp;
    public int mp;
    public int maxMpTotal;
    public Inventory inventory;
    public Stats[] stats;
    public Slot[] slots;
    public int activeSlot;
    public int frameCounter;
    public int cooldown;
    /**
     * While flashTime is positive, moveStep gives back recoil hit points per 1000 units of
     * HG.delta.
     */
    public int recoil;
    public int flashTime;
    public int actionType;
    public boolean actionActive;
    public Object actionTarget;
    public int actionDelay;
    /**
     * Countdown copy of actionDelay, set by setAction; applyHit can stretch it back toward
     * actionDelay.
     */
    public int remainDelay;
    /**
     * One-shot effect request, used up and reset to 0 by spawnEffect.
     */
    public int effectType;
    /**
     * Draw order of the four layers for each direction: 0 shadow, 1 body, 2 weapon, 3 the level
     * layer, so direction 3 draws the weapon before the body.
     */
    private static int[][] DIR_SLOT = {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 2, 3, 1}};
    /**
     * Weapon offsets indexed as [weaponType][variant][direction * 2 + axis], where axis 0 is x and
     * axis 1 is y.
     */
    private static int[][][] FRAME_TABLE = {

        {{12, 4, -20, 4, -4, 0, 20, -12}, {12, 4, -20, 4, -4, 0, 20, -12}, {12, 4, -20, 4, -4, 0, 20, -12}, {24, 16, -8, 16, 4, 16, 16, 0}},

        {{20, 16, -16, 16, 0, 8, 16, -8}, {20, 16, -16, 16, 0, 8, 16, -8}, {20, 16, -16, 16, 0, 8, 16, -8}, {24, 16, 0, 16, 12, 24, 12, 24}, {24, 16, 0, 16, 12, 24, 12, 24}},

        {{24, 16, -8, 16, 4, 16, 16, 0}},};
    /**
     * Per-frame bob for the weapon while walking, indexed [direction][frame * 2 + axis], so frame
     * must stay below 4.
     */
    private static int[][] OFFSET_X = {{-2, 0, 0, 0, 2, 0, 0, 0}, {2, 0, 0, 0, -2, 0, 0, 0}, {0, -2, 0, 0, 0, 2, 0, 0}, {0, 2, 0, 0, 0, -2, 0, 0}};
    /**
     * Per-frame offset of the level layer when not attacking, indexed like OFFSET_X.
     */
    private static int[][] OFFSET_Y = {{0, 0, -1, 0, 0, 0, -1, 0}, {0, 0, 1, 0, 0, 0, 1, 0}, {0, 0, 0, -1, 0, 0, 0, -1}, {0, 0, 0, -1, 0, 0, 0, -1}};
    /**
     * Offset of the level layer during an attack, indexed [attack type][direction * 2 + axis],
     * where the attack type is the weapon type or 2 without a Sprite slot.
     */
    private static int[][] DEATH_OFFSET = {{1, 0, -1, 0, 0, 1, 0, -1}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};

    static {
        int[] offsets = {0, -1, 0, 1};
    }

    // Moves the creature, follows its path and picks the animation frame;
    // returns true when the velocity carried it upwards this frame.
    public boolean moveStep() {
        // positions are kept in pixels plus a 1/1000 remainder
        targetX = (x * 1000) + subX;
        // targetX/Y keep the position from before this step, while before_x/y receive only the
        // velocity displacement, so a difference between the two later means the creature moved
        // this frame and gives the direction it moved.
        targetY = (y * 1000) + subY;
        int off = 0;
        boolean result = false;
        int before_x = targetX;
        int before_y = targetY;
        // A dead creature falls: knockback drops by 20 * scale each frame down to -2000 * scale,
        // and once z goes below 0 it lands at z = 0 and stops.
        if (dead) {
            knockback -= (20 * HG.scale);
            if (knockback < (-2000 * HG.scale)) {
                knockback = -2000 * HG.scale;
            }
            if (z < 0) {
                knockback = 0;
                z = 0;
            }
        } else if (flashTime > 0) {

            // Healing over time, for example recoil 300 and delta 50 gives 15 hp; cooldown is
            // refreshed only while hp is still under the cap.
            flashTime -= HG.delta;
            hp += ((HG.delta * recoil) / 1000);

            if (hp > maxHpTotal) {
                hp = maxHpTotal;
            } else {
                cooldown = 200;
            }
        }
        // Displacement is velocity * delta / 100 thousandths, so velX 250 with delta 40 moves 100
        // thousandths (0.1 px).
        int tempX = (velX * HG.delta) / 100;
        int tempY = (velY * HG.delta) / 100;
        int tempKB = (knockback * HG.delta) / 100;
        if ((tempX != 0) || (tempY != 0) || (tempKB != 0)) {
            subX += tempX;
            subY += tempY;
            subZ += tempKB;
            before_x += tempX;
            before_y += tempY;
            moving = false;
            // Whole pixels carry into x, y and z and the remainder stays in sub; Java division
            // truncates toward zero, so subX -1500 gives x - 1 and subX -500.
            x += (subX / 1000);
            y += (subY / 1000);
            z += (subZ / 1000);
            subX %= 1000;
            subY %= 1000;
            subZ %= 1000;
        }
        if (hasPath == true) {
            int passedX = 0;
            int passedY = 0;
            if (path != null) {
                Point npt = path.current();
                int dirX = npt.x - x;
                int dirY = npt.y - y;
                // a waypoint counts as reached once the velocity has carried us past it
                if (speed > 0) {
                    if ((x >= npt.x) && (velX > 0)) {
                        passedX = 1;
                    }
                    if ((x <= npt.x) && (velX < 0)) {
                        passedX = 1;
                    }
                    if ((y >= npt.y) && (velY > 0)) {
                        passedY = 1;
                    }
                    if ((y <= npt.y) && (velY < 0)) {
                        passedY = 1;
                    }
                }
                // checkTargets returns false once the target is in reach or gone, and then the
                // path is dropped at the end of this block.
                result = checkTargets();
                if (result) {
                    // A waypoint counts as reached on each axis either when it was passed or when
                    // that axis is already aligned; the creature then snaps onto it and moves to
                    // the next index, or is marked finished at the last index.
                    if (((passedX != 0) || (dirX == 0)) && ((passedY != 0) || (dirY == 0))) {
                        x = npt.x;
                        y = npt.y;
                        if (path.index == path.last) {
                            path.finished = true;
                        } else if (path.index < path.last) {
                            path.index++;
                        }
                        // At the end of the path, walking stops unless state 2 can find a fresh
                        // path, with more than one point, to a living Enemy it was chasing.
                        if (path.isDone()) {
                            result = false;
                            if (state == 3) {
                                setAction(1, target, false);
                                state = 0;
                            }
                            if (state == 2
                                    && lastTarget != null
                                    && ((lastTarget instanceof Enemy)
                                    && (lastTarget.dead == false))) {
                                Enemy enemy = (Enemy) lastTarget;
                                path = new Path();
                                path = HG.pathFinder.findPath(this, lastTarget.x, lastTarget.y);
                                if (path.points.size() > 1) {
                                    state = 2;
                                    target = enemy;
                                    lastTarget = enemy;
                                    checkTargets();
                                    refreshPath();
                                    result = true;
                                }
                            }
                        } else {
                            npt = path.current();
                            dirX = npt.x - x;
                            dirY = npt.y - y;
                        }
                    }
                    // The larger axis gets the full speed and the other is scaled in proportion:
                    // with dir (30, 10), speed 4, scale and timeScale 1, speedFallback is 133,
                    // which gives velX 3 and velY 1 after truncation.
                    if ((dirX != 0) || (dirY != 0)) {
                        int speedFallback = 0;
                        if (Math.abs(dirX) > Math.abs(dirY)) {
                            speedFallback = (speed * 1000) / Math.abs(dirX);
                        } else {
                            speedFallback = (speed * 1000) / Math.abs(dirY);
                        }
                        velX = ((dirX * speedFallback) * HG.scale) / (HG.timeScale * 1000);
                        velY = ((dirY * speedFallback) * HG.scale) / (HG.timeScale * 1000);
                    } else {
                        velX = 0;
                        velY = 0;
                    }
                }
            }
            // clearPath also zeroes velocity, so stopping here halts the creature on the next
            // step.
            if (!result) {
                clearPath();
            }
        }
        frame = 0;
        if (moving == true) {
            // The attack pose uses rightFrame for weapon type 1 and leftFrame for type 0, and
            // stays on standFrame for other types or when the slot is not a Sprite.
            animation = standFrame;
            Slot slot = (Slot) slots[activeSlot];
            if (slot instanceof Sprite) {
                switch (((Sprite) slot).weaponType) {
                    case 1:
                        animation = rightFrame;
                        break;

                    case 0:
                        animation = leftFrame;
                        break;
                }
            }
            attackTimer -= HG.delta;
            frame = 0;
            if (hoverHeight > 0) {
                off = Resources.sin(((HG.time % 2048) / 4));
                z = hoverHeight + ((off << 2) / 65536);
            }
            direction = directionOf(aimX, aimY);
            // If the whole attack would end on its first tick (the duration is no more than one
            // delta), the timer is held at 1 so the pose shows for at least one frame.
            if ((attackTimer + HG.delta == attackDuration) && (attackTimer <= 0)) {
                attackTimer = 1;
            }
            if (attackTimer <= 0) {
                moving = false;
                animation = standFrame;
            } else {
                // The frame is the elapsed fraction of the attack times the frame count, for
                // example duration 400, timer 100 and 4 frames give frame 3.
                frame = ((attackDuration - attackTimer) * (Resources.frameInfo(animation, 2))) / attackDuration;
            }
        } else {
            // When standing still it cycles every 512 time units through standFrame and then the
            // idle frames: with 3 idle frames, off is 4, and time 1300 gives slot 2, which is idle
            // frame 1.
            if ((before_x == targetX) && (before_y == targetY)) {
                animation = standFrame;
                if (standFrame == idleFrame) {
                    frame = 0;
                } else {
                    off = 1 + Resources.frameInfo(idleFrame, 2);
                    frame = (HG.time % (off << 9)) / 512;
                    if (frame > 0) {
                        frame--;
                        animation = idleFrame;
                    }
                }
                animCounter = 0;
            } else {
                animation = moveFrame;
                // Progress is 10 times the larger per-axis move in thousandths, and one frame
                // lasts 100000, so the walk frame advances once per 10 pixels travelled.
                animCounter += (Math.max(Math.abs(before_x - targetX), Math.abs(before_y - targetY))) * 10;
                animCounter %= 100 * (Resources.frameInfo(animation, 2)) * 1000;
                frame = animCounter / 100000;
                direction = directionOf(before_x - targetX, before_y - targetY);
            }
            // A hovering living creature ignores the walk distance and loops moveFrame on time at
            // 512 units per frame while bobbing on z.
            if ((dead == false) && (hoverHeight > 0)) {
                animation = moveFrame;
                frame = (HG.time % ((Resources.frameInfo(animation, 2)) << 9)) / 512;
                off = Resources.sin(((HG.time % 2048) / 4));
                z = hoverHeight + ((off << 2) / 65536);
            }
        }
        // Packs the frame into frameCode for draw; the return that follows is true when y
        // decreased this step.
        frameCode = spriteFrame(frame, direction, animation);
        if (targetY > before_y) {
            return true;
        }
        return false;
    }

    /**
     * Returns true while walking should go on and false when the target died or came within reach
     * and sight, in which case it also marks the path finished and may strike or start an action;
     * a null target resets the state and returns true.
     */
    public final boolean checkTargets() {
        boolean res = true;
        boolean combat = false;
        int range = 0;
        int distance = 0;
        if (target == null) {
            state = 0;
            lastTarget = null;
        }
        if (target instanceof Creature) {
            Creature e = (Creature) target;
            Object en = null;
            // A dead target is dropped and state becomes 0, so none of the state checks below fire
            // for it.
            if (e.dead) {
                target = null;
                lastTarget = null;
                state = 0;
                res = false;
            }
            if (((state == 2) || (state == 5)) || ((state == 4) || (state == 6))
                    || ((state == 8) || (state == 9))) {
                // State 2 switches to a ready slot and falls back to state 1 when no slot is
                // ready.
                if (state == 2) {
                    selectSlot();
                    if (!hasTarget) {
                        state = 1;
                    }
                }
                if ((state == 5) || (state == 4)) {
                    activeSlot = 1;
                }
                if (((state == 2) || (state == 5)) || ((state == 4) || (state == 6))) {
                    if (state == 6) {
                        selectHealSlot();
                    }
                    // Striking is allowed only when the slot's delay and charge are both at or
                    // below 0; reach is range * scale / 10, so range 30 at scale 2 gives 6.
                    Sprite a = (Sprite) slots[activeSlot];
                    if (a != null) {
                        if ((a.delay <= 0) && (a.charge <= 0)) {
                            combat = true;
                        }
                        range = (a.range * HG.scale) / 10;
                        distance = Geometry.distance(e.x, e.y, x, y);
                    } else {
                        combat = false;
                    }
                }
                // States 8 and 9 use fixed reaches of scale / 2 and scale, with no slot involved.
                if (state == 8) {
                    range = (5 * HG.scale) / 10;
                    distance = Geometry.distance(e.x, e.y, x, y);
                    combat = true;
                    lastTarget = null;
                }
                if (state == 9) {
                    range = (10 * HG.scale) / 10;
                    distance = Geometry.distance(e.x, e.y, x, y);
                    combat = true;
                }
                // Within reach and with line of sight the walk ends here, whether or not a strike
                // or an action follows.
                if ((distance < range) && HG.pathFinder.canSee(e.x, e.y, x, y, true)) {
                    res = false;
                    if (path != null) {
                        path.finished = true;
                    }
                    if (combat == true) {
                        if (((state == 2) || (state == 5)) || ((state == 4) || (state == 6))) {
                            // State 2 strikes with chance 102 and the others with 127; a failed
                            // strike drops to state 1, and a hit restarts the slot's timer from
                            // its period and clears its charge (slash and alias are the same
                            // object).
                            int chance = 127;
                            if (state == 2) {
                                chance -= 25;
                            }
                            if (!Collider.strike(x, y, 0, this, e, range, chance)) {
                                state = 1;
                            } else if (slots[activeSlot] != null) {
                                Sprite slash = (Sprite) slots[activeSlot];
                                Sprite alias = slash;
                                slash.timer = slash.period;
                                alias.charge = 0;
                            }
                        }
                        if (state == 8) {
                            setAction(3, target, false);

                        }
                        if (state == 9) {
                            res = false;
                            if (path != null) {
                                path.finished = true;
                            }
                            setAction(5, target, false);

                        }
                    }
                }
            }
            // State 1 only closes in: it stops within 2 * scale when the target is visible and
            // never strikes.
            if (state == 1) {
                range = (20 * HG.scale) / 10;
                if (Geometry.distance(e.x, e.y, x, y) < range && HG.pathFinder.canSee(e.x, e.y, x, y, true)) {
                    res = false;
                    if (path != null) {
                        path.finished = true;
                    }
                }
                lastTarget = null;
            }
        }
        if (target instanceof Pickup) {
            Pickup pickup = (Pickup) target;
            if (state == 10) {
                // A Pickup is used from up to 4 * scale away, and only in state 10.
                int reach = (40 * HG.scale) / 10;
                if ((Geometry.distance(pickup.x, pickup.y, x, y) < reach)
                        && HG.pathFinder.canSee(pickup.x, pickup.y, x, y, true)) {
                    res = false;
                    if (path != null) {
                        path.finished = true;
                    }
                    setAction(1, target, false);
                }
                lastTarget = null;
            }
        }
        if (target instanceof Point) {
            Point ret = (Point) target;
            if (state == 7) {
                // In state 7 the creature walks to the Point, then moves homeEntity onto it and
                // starts action 2 with homeEntity as the target.
                int reach = (5 * HG.scale) / 10;
                if ((Geometry.distance(ret.x, ret.y, x, y) < reach)
                        && HG.pathFinder.canSee(ret.x, ret.y, x, y, true)) {
                    res = false;
                    if (path != null) {
                        path.finished = true;
                    }
                    homeEntity.x = ret.x;
                    homeEntity.y = ret.y;
                    setAction(2, homeEntity, false);
                }
                lastTarget = null;
            }
        }
        return res;
    }

    /**
     * Rebuilds the hp and mp maxima while keeping their percentages: hp 50 of 200 is 25%, so
     * maxAttack 400 plus one stat with hpBonus 1 gives maximum 1400 and hp 100 + 250 = 350. A
     * maximum of 0 counts as full, and a living creature never ends at 0 hp.
     */
    public final void recalcStats() {
        int tempHP = 100;
        int tempMP = 100;
        if (maxHpTotal > 0) {
            tempHP = (hp * 100) / maxHpTotal;
        }
        if (maxMpTotal > 0) {
            tempMP = (mp * 100) / maxMpTotal;
        }
        maxHpTotal = maxAttack;
        maxMpTotal = maxMp;
        hp = ((maxAttack * tempHP) / 100);
        mp = ((maxMp * tempMP) / 100);
        for (int k = 0; k < 3; k++) {
            if (stats[k] != null) {
                hp += ((stats[k].hpBonus * 1000 * tempHP) / 100);
                maxHpTotal += stats[k].hpBonus * 1000;
                mp += ((stats[k].mpBonus * 1000 * tempMP) / 100);
                maxMpTotal += stats[k].mpBonus * 1000;
            }
        }
        if (hp > maxHpTotal) {
            hp = maxHpTotal;
        }
        if (mp > maxMpTotal) {
            mp = maxMpTotal;
        }
        if ((dead == false) && (hp == 0)) {
            hp = 1;
        }
    }

    public final void startDying() {
        // deathTimer is only set here; dying stops the walk bob on the weapon in draw.
        deathTimer = 4000;
        dying = true;
    }

    /**
     * Maps a vector to 0 (+x), 1 (-x), 2 (+y) or 3 (-y); ties go to the y axis, so (-5, 5) gives
     * 2, and (0, 0) gives 0.
     */
    public static int directionOf(int i, int j) {
        int k = 0;
        if (Math.abs(i) > Math.abs(j)) {
            if (i > 0) {
                k = 0;
            }
            if (i < 0) {
                k = 1;
            }
        } else {
            if (j > 0) {
                k = 2;
            }
            if (j < 0) {
                k = 3;
            }
        }
        return k;
    }

    /**
     * Packs frame and direction as frame + (direction << 4), each clamped to the animation's
     * counts, so frame 5 of 4 frames in direction 2 gives 3 + 32 = 35.
     */
    public static int spriteFrame(int frameIndex, int direction, int motion) {
        return (Math.min(frameIndex, Resources.frameInfo(motion, 2) - 1)) + ((Math.min(direction, Resources.frameInfo(motion, 3) - 1)) << 4);
    }

    /**
     * Uses the active Sprite's range scaled by scale / 10, and 0 without one.
     */
    public final int getDamage() {
        int dmg = 0;
        if ((slots != null) && (slots[activeSlot] instanceof Sprite)) {
            dmg = ((Sprite) slots[activeSlot]).range * HG.scale / 10;
        }
        return dmg;
    }

    /**
     * Ignored unless the creature is active; t2 is the damage scaled by the source, for example
     * damage 5, difficulty 1000 and an Enemy of tier 2 give 5 * 1000 * 120 / 100 = 6000.
     */
    public final void applyHit(Hit hit) {
        if (active) {
            int t3 = hit.damage;
            int t2;
            if (hit.source instanceof Enemy) {
                Enemy e = (Enemy) hit.source;
                t2 = (t3 * HG.difficulty) * (100 + 10 * e.tier) / 100;
            } else if ((hit.source instanceof Npc) || (hit.source instanceof Hero)) {
                t2 = t3 * (2000 - HG.difficulty);
            } else {
                t2 = t3 * 1000;
            }
            // Hits of kind 2, and kind 1 on a Monster, only show popups, start this creature's
            // healing flash and let every living active Enemy with a non-empty memory record the
            // source; they return without any hp loss.
            if (((hit.kind == 2)) || ((hit.kind == 1) && (hit.target instanceof Monster))) {
                if (hit.target instanceof Creature) {
                    Creature e = (Creature) hit.target;
                    if (!e.dead) {
                        HG.world.add(new Popup(e.x, e.y + 1, e, 0));
                        HG.world.add(new Popup(e.x - 12, e.y + 1, e, 200));
                        HG.world.add(new Popup(e.x + 12, e.y + 1, e, 200));
                        flashTime = 1000;
                        recoil = hit.damage * e.maxHpTotal / 100;
                        Resources.playSound(11);

                        for (int k = 0; k < HG.world.enemies.size(); k++) {
                            Enemy m = (Enemy) HG.world.enemies.elementAt(k);
                            if ((m.dead == false) && (m.active)) {
                                if (m.memory.entries.size() > 0) {
                                    m.memory.record(hit.source, 1, hit.damage * 1000);
                                }
                            }
                        }
                    }
                    return;
                }
            } else {
                // Any other kind 1 hit raises exp to at least the limited threat minus the
                // source's bonus, adds delta * 1500 * (100 + bonus / 1000) / 10000 (750 for delta
                // 50 and bonus 0), remembers the attacker and deals no damage.
                if (hit.kind == 1) {
                    int threat = 0;
                    int gain = 0;
                    int sourceBonus = hit.source.bonus;
                    if (hit.source instanceof Hero) {
                        Hero h = (Hero) hit.source;
                        threat = 40000 + 20000 * (h.gear[0].power + h.gearBonus[0]);
                    }
                    if (hit.source instanceof Enemy) {
                        threat = 59999;
                    }
                    if ((gain = Resources.limit(threat - sourceBonus)) > exp) {
                        exp = gain;
                    }
                    exp += (HG.delta * 1500 * (100 + bonus / 1000)) / 10000;
                    attacker = hit.source;
                    t2 = 0;
                }
                Hero h;
                if ((hit.target instanceof Hero) && (h = (Hero) hit.target).skills[0]) {
                    if (t2 > 0) {
                        h.startDying();

                    }
                    // For a Hero with skills[0], mp pays part of the hit: t2 6000 at skill level 2
                    // drains 2400 mp and reduces t2 by 1500 to 4500, but only when mp exceeds the
                    // drain.
                    int drain = (t2 * 40 + h.skillLevels[0] * 5) / 100;
                    if (h.mp > drain) {
                        h.mp -= drain;
                        t2 -= (t2 * 25 + h.skillLevels[0] * 10) / 100;
                    }
                    h.frameCounter = 200;
                }
                // The Enemy target's memory records the source under category 1 for an Enemy, 2
                // for an Npc and 0 for a Hero.
                if (hit.target instanceof Enemy) {
                    Enemy e = (Enemy) hit.target;
                    if (hit.source instanceof Enemy) {
                        e.memory.record(hit.source, 1, t2);
                    }
                    if (hit.source instanceof Npc) {
                        e.memory.record(hit.source, 2, t2);
                    }
                    if (hit.source instanceof Hero) {
                        e.memory.record(hit.source, 0, t2);
                    }
                    if (t2 > 0) {
                        e.startDying();
                    }
                }
                hp -= t2;
                if (t2 > 0) {
                    cooldown = 200;
                    if (actionType > 0) {
                        if (actionActive) {
                            if (actionType != 2) {
                                // A running timed action other than type 2 has its remaining delay
                                // moved halfway back toward the full delay, so 400 of 2000 becomes
                                // 1200.
                                remainDelay = (remainDelay + actionDelay) / 2;
                            }
                        }
                    }
                    // The Bullet spawns one pixel below this creature, or one pixel above when the
                    // target is further below the source than it is across.
                    int side = 1;
                    int dx = Math.abs(hit.target.x - hit.source.x);
                    if (hit.target.y - hit.source.y > dx) {
                        side = -1;
                    }
                    HG.world.add(new Bullet(x, y + side, this, 0, 0));
                }
            }
        }
    }

    public final void clearPath() {
        hasPath = false;
        path = null;
        velX = 0;
        velY = 0;
    }

    public final void selectSlot() {
        int k = activeSlot;
        int foundIndex = -1;
        // Checks the active slot, then the other one, then the active one again, for example 1, 0,
        // 1; the first ready slot is taken, and setting u to 2 ends the loop.
        for (int u = 0; u <= 0 + 2; u++) {
            int w = (k + u) % 2;
            if (slots[w] != null) {
                if ((slots[w]).isReady()) {
                    foundIndex = w;
                    u = 0 + 2;
                }
            }
        }
        if (foundIndex >= 0) {
            activeSlot = foundIndex;
            hasTarget = true;
        } else {
            hasTarget = false;
        }
    }

    /**
     * The last of slots 0 and 1 with useType 50 becomes active; activeSlot stays as it was when
     * neither has that useType.
     */
    public final void selectHealSlot() {
        for (int k = 0; k < 2; k++) {
            if (slots[k] != null) {
                int kind = slots[k].useType;

                if (kind == 50) {
                    activeSlot = k;
                }
            }
        }
    }

    /**
     * An empty path is dropped; hasPath is only ever set true here, never cleared.
     */
    public void refreshPath() {
        if (path != null) {
            if (path.points.size() > 0) {
                hasPath = true;
            } else {
                path = null;
            }
        }
    }

    /**
     * Starts timed action t on target and sets actionDelay by type and target; when the delay ends
     * up 0 the action completes at once through finishAction.
     */
    public final void setAction(int t, Object target, boolean direct) {
        actionType = t;
        actionTarget = target;
        actionActive = true;
        frame = 0;
        if (target instanceof Entity) {
            Entity e = (Entity) target;
            direction = directionOf(e.x - x, e.y - y);
        }
        frameCode = spriteFrame(frame, direction, animation);
        if (this instanceof Hero) {
            Hero he = (Hero) this;
            Object o = null;
            he.skills[1] = false;
        }
        switch (t) {
            case 1:
                // For a locked Pickup the delay is 1000, or 2500 when the player's inventory holds
                // an item of the key's typeId; for an unlocked one the later checks override the
                // earlier ones, so special wins over large, which wins over trapped.
                if (target instanceof Pickup) {
                    Pickup m = (Pickup) target;
                    if (m.locked) {
                        actionDelay = 1000;
                        if (m.key != null) {
                            for (int k = 0; k < HG.player.inventory.items.size(); k++) {
                                if (((Slot) HG.player.inventory.items.elementAt(k)).typeId == m.key.typeId) {
                                    actionDelay = 2500;
                                }
                            }
                        }
                    } else {
                        actionDelay = 0;
                        if (m.trapped) {
                            actionDelay = 1000;
                            Resources.playSound(21);

                        }
                        if (m.large) {
                            actionDelay = 2000;
                        }
                        if (m.special) {
                            actionDelay = 500;
                        }
                    }
                }

                break;

            case 2:
                if (target instanceof Monster) {
                    actionDelay = 4000;
                }
                if (target instanceof Projectile) {
                    actionDelay = 2000;
                }
                break;

            case 3:
                if (target instanceof Monster) {
                    actionDelay = 3000;
                }
                if (target instanceof Projectile) {
                    actionDelay = 3000;
                }
                break;

            case 4:
                if (HG.player.autoMode) {
                    actionDelay = 1500;
                } else {
                    actionDelay = 3000;
                }
                // Action 4 only sets a delay and stays inactive, so nothing completes it here.
                actionActive = false;
                break;

            case 5:
                if (target instanceof Enemy) {
                    // Action 5 clears actionType and the delay, so the finishAction call that
                    // follows does nothing for it.
                    actionType = 0;
                    actionDelay = 0;
                    Enemy e = (Enemy) target;
                    if (HG.player.autoMode) {
                        HG.player.engage(e.kind, e.x, e.y);
                    } else {
                        HG.messages.reset(0);
                        HG.messages.addText(Resources.text(467), 2);
                        HG.messages.show();
                    }
                }
                break;
        }
        if ((this instanceof Hero) && (((Hero) this).skills[4])) {
            // A Hero's skills[4] shortens every delay: level 2 gives 60%, so 3000 becomes 1800.
            int percent = 80 - 10 * ((Hero) this).skillLevels[4];
            actionDelay = (actionDelay * percent) / 100;
        }
        if (direct) {
            actionDelay = 0;
        }
        remainDelay = actionDelay;
        if (actionDelay == 0) {
            finishAction();
        }
    }

    public final void finishAction() {
        boolean resetAction = true;
        switch (actionType) {
            case 1:
                if (actionTarget instanceof Pickup) {
                    Pickup m = (Pickup) actionTarget;
                    boolean wasLocked = m.locked;
                    m.activate(HG.map, HG.player, HG.world, HG.pathFinder, HG.scripts, true);
                    // A Pickup that this activation unlocked is used again at once with no delay;
                    // that nested call already resets actionType, so the reset below is skipped.
                    if ((wasLocked) && (m.locked == false)) {
                        setAction(1, m, true);
                        resetAction = false;
                    }
                    if (m.special) {
                        if (!HG.achievements.has(113)) {
                            HG.achievements.unlock(113);

                        }
                    }
                }
                break;

            case 2:
                if (actionTarget != null) {
                    // actionTarget is removed from the world and its gold becomes an ItemStack; if
                    // the inventory refuses it, the first of slots 0 and 1 holding that typeId is
                    // emptied.
                    Npc m = (Npc) actionTarget;
                    HG.world.remove(m);
                    ItemStack s = new ItemStack(m.gold, 1);
                    Object o = null;
                    if (!HG.player.inventory.tryAdd(s, 1)) {
                        for (int k = 0; k < 2; k++) {
                            if (slots[k] != null) {
                                if (slots[k].typeId == s.typeId) {
                                    slots[k] = null;
                                    k = 0 + 2;
                                }
                            }
                        }
                    }
                    HG.messages.reset(0);
                    HG.messages.addText(Resources.text(490), 2);
                    HG.messages.show();
                    Resources.playSound(25);
                }
                break;

            case 3:
                if (actionTarget instanceof Npc) {
                    Npc m = (Npc) actionTarget;
                    ItemStack s = new ItemStack(m.gold, 1);
                    boolean capt = false;
                    // When this creature owns the Npc, the stack goes into the first empty slot,
                    // slot 0 always and slot 1 only when the owner's skills[4] is set; otherwise
                    // it goes to the player's inventory.
                    if (m.owner == this) {
                        for (int k = 0; k < 2; k++) {
                            if (m.owner.slots[k] == null) {
                                Hero he = (Hero) m.owner;
                                if ((k == 0) || ((k == 1) && (he.skills[4]))) {
                                    m.owner.slots[k] = s;
                                    capt = true;
                                    k = 0 + 2;
                                }
                            }
                        }
                    }
                    if (!capt) {
                        HG.player.inventory.add(s);

                    }
                    HG.world.drops.removeElement(m);
                    HG.world.entities.removeElement(m);
                    HG.messages.reset(0);
                    HG.messages.addText(Resources.text(464), 2);
                    HG.messages.show();
                    Resources.playSound(16);
                }
                break;
        }
        if (resetAction) {
            actionType = 0;
        }
    }

    public final void updateDelayed() {
        // Fires only on the call where the elapsed time first passes 700: with delta 50, an
        // elapsed time of 730 triggers and the next call (780) does not.
        if ((((lastHitTime - spawnTime) > 700)) && (((lastHitTime - spawnTime - HG.delta) <= 700))) {
            lift();
            if (level > 0) {
                // push the creature down until the spot above it is free
                while (!HG.map.isFree(x, (y - drawOffset) - 28, false, false)) {
                    y += 4;
                    HG.world.relayer(this, false);
                }
            }
        }
        spawnTime -= HG.delta;
    }

    public final void lift() {
        // Lifting and landing both change elevation and then ask the world to re-sort this entity
        // in its layers.
        elevation = -HG.scale;
        HG.world.relayer(this, true);
    }

    public final void land() {
        elevation = 0;
        HG.world.relayer(this, false);
    }

    public final void spawnEffect() {
        // Case 1 and 2 spawn an explosion and five sparks with growing spread and lifetime, and
        // case 3 spawns 12 bullets alternating between y + 1 and y - 1.
        if (effectType > 0) {
            switch (effectType) {
                case 1:
                case 2:
                    HG.world.add(new Explosion(x, y + 1));
                    for (int k = 0; k < 5; k++) {
                        HG.world.add(new Spark(x, y, (HG.scale / 2) * k, 200 + k * 200));
                    }
                    break;

                case 3:
                    for (int k = 0; k < 12; k++) {
                        HG.world.add(new Bullet(x, y + 1 - ((k % 2) << 1), this, (k * 25) + 50, k + 2));
                    }
                    break;
            }
            effectType = 0;
        }
    }

    /**
     * Layout: x, y, z, velX, velY, a hasPath byte, a path flag byte, then index, last, a finished
     * byte and last + 1 points, then hp, mp and the subclass data; any exception is swallowed and
     * leaves the stream partly written.
     */
    public final void save(DataOutputStream s) {
        try {
            s.writeInt(x);
            s.writeInt(y);
            s.writeInt(z);
            s.writeInt(velX);
            s.writeInt(velY);
            if (hasPath == true) {
                s.writeByte(1);
            } else {
                s.writeByte(0);
            }
            if (path != null) {
                s.writeByte(1);
                try {
                    s.writeInt(path.index);
                    s.writeInt(path.last);
                    if (path.finished) {
                        s.writeByte(1);
                    } else {
                        s.writeByte(0);
                    }
                    for (int k = 0; k <= path.last; k++) {
                        Point p = (Point) path.points.elementAt(k);
                        s.writeInt(p.x);
                        s.writeInt(p.y);
                    }
                } catch (Throwable _ex) {
                }
            } else {
                s.writeByte(0);
            }
            s.writeInt(hp);
            s.writeInt(mp);
            saveExtra(s);
        } catch (Throwable _ex) {
        }

    }

    /**
     * Reads the layout written by save in the same order; a failure part way through is swallowed,
     * so the fields read before it keep their new values.
     */
    public final void load(DataInputStream s) {
        try {
            x = s.readInt();
            y = s.readInt();
            z = s.readInt();
            velX = s.readInt();
            velY = s.readInt();
            if (s.readByte() == 1) {
                hasPath = true;
            } else {
                hasPath = false;
            }
            if (s.readByte() == 1) {
                path = new Path();
                try {
                    path.index = s.readInt();
                    int last = s.readInt();
                    if (s.readByte() == 1) {
                        path.finished = true;
                    } else {
                        path.finished = false;
                    }
                    for (int k = 0; k <= last; k++) {
                        path.add(s.readInt(), s.readInt());
                    }
                } catch (Throwable _ex) {
                }
            } else {
                path = null;
            }
            hp = s.readInt();
            mp = s.readInt();
            loadExtra(s);
        } catch (Throwable _ex) {
        }

    }

    /**
     * Hooks for subclasses to add data after hp and mp; each override must read exactly what the
     * matching write produced.
     */
    public void saveExtra(DataOutputStream s) {
    }

    public void loadExtra(DataInputStream s) {
    }

    /**
     * Draws the ground layer first, then for a living creature its four layers in DIR_SLOT order;
     * a dead one gets a raised shadow, a death frame and the level layer.
     */
    public void draw(Graphics g, int screenX, int screenY, int screenShakeY) {
        int weaponType = 0, weap_frame = 0;
        drawUnder(g, screenX, screenY, screenShakeY);

        if (!dead) {
            for (int k = 0; k < 4; k++) {
                switch (DIR_SLOT[direction][k]) {
                    case 3:
                        int dx = 0;
                        int dy = 0;
                        if (moving == true) {
                            Slot slot = (Slot) slots[activeSlot];
                            int attack_type = 2;
                            if (slot instanceof Sprite) {
                                attack_type = ((Sprite) slot).weaponType;
                            }
                            dx = DEATH_OFFSET[attack_type][(direction << 1) + 0];
                            dy = DEATH_OFFSET[attack_type][(direction << 1) + 1];
                        } else {
                            dx = OFFSET_Y[direction][(frame << 1) + 0];
                            dy = OFFSET_Y[direction][(frame << 1) + 1];

                        }
                        // The level layer uses image id level, with frame direction << 4, centred
                        // on the body width.
                        Resources.drawFrame(g, ((x - screenX) + 8) - (Resources.frameWidth(animation) / 2) + ((dx << 2) / 4), ((y - screenY) - z + screenShakeY + drawOffset) - 8 - Resources.frameHeight(animation) + ((dy << 2) / 4), level, direction << 4, 0x10 | 0x4);

                        break;

                    case 1:
                        Resources.drawFrame(g, x - screenX, (y - screenY) - z + screenShakeY + drawOffset, animation, frameCode, 0x20 | 0x1);

                        break;

                    case 0:
                        // Shadow image 99, or 100 for a Monster.
                        int shadowFrame = 99;
                        if (this instanceof Monster) {
                            shadowFrame = 100;
                        }
                        Resources.drawFrame(g, x - screenX, ((y - screenY) + screenShakeY + drawOffset), shadowFrame, 0, 0x20 | 0x1);

                        break;

                    case 2:
                        int t = -1;

                        Slot slot = slots[activeSlot];
                        if (slot instanceof Sprite) {
                            Sprite w = (Sprite) slot;
                            // Weapon type 0, 1 or 2 selects a base frame set, plus 3 per variant,
                            // and directions 2 and 3 use the next sets; a negative variant hides
                            // the weapon, and an inactive creature always shows set 176 with
                            // variant 0.
                            switch ((int) w.weaponType) {
                                case 0:
                                    t = 149;
                                    break;

                                case 1:
                                    t = 161;
                                    break;

                                case 2:
                                    t = 176;
                                    break;
                            }
                            weaponType = w.weaponType;
                            weap_frame = w.variant;
                            if (weap_frame < 0) {
                                t = -1;
                            } else {
                                t += weap_frame * 3;
                                if ((active == false) && (t >= 0)) {
                                    t = 176;
                                    weaponType = 2;
                                    weap_frame = 0;
                                }
                            }
                        } else {
                            weaponType = 2;
                            weap_frame = 0;
                            t = 176;
                        }
                        if (t >= 0) {
                            int frame_index = 0;
                            int variant = 0;
                            switch (direction) {
                                case 1:
                                    variant++;
                                    break;

                                case 2:
                                    t++;
                                    break;

                                case 3:
                                    t += 2;
                                    break;
                            }
                            dx = (FRAME_TABLE[weaponType][weap_frame][(direction << 1) + 0] << 2) / 4;
                            dy = (FRAME_TABLE[weaponType][weap_frame][(direction << 1) + 1] << 2) / 4;
                            // The walk bob from OFFSET_X applies only when the creature is neither
                            // dying nor hovering and is using an animation other than stand or
                            // idle.
                            if ((dying == false) && (hoverHeight == 0)) {
                                if ((animation != standFrame) && (animation != idleFrame)) {
                                    int dxd = (OFFSET_X[direction][(frame << 1) + 0] << 2) / 4;
                                    int dyd = (OFFSET_X[direction][(frame << 1) + 1] << 2) / 4;
                                    dx += dxd;
                                    dy += dyd;

                                }
                            }
                            // The attack frame is 1 plus the elapsed fraction of the remaining
                            // frames: duration 400, timer 200 and 5 frames give frame 3, capped at
                            // the last frame.
                            if (moving) {
                                frame_index = (1
                                        + ((attackDuration - attackTimer) * (Resources.frameInfo(t, 2) - 1) / attackDuration));

                            }
                            variant = Math.min(Resources.frameInfo(t, 2) - 1, frame_index)
                                    + (variant << 4);
                            Resources.drawFrame(g, (x - screenX) - (Resources.frameWidth(animation) / 2) + dx, ((y - screenY) - z + screenShakeY + drawOffset) - Resources.frameHeight(animation) + dy, t, variant, 0x10 | 0x4);

                        }
                        break;

                }
            }
        }
        if (dead == true) {
            // Death frames change with elapsed time: 0 up to 200, 1 up to 700 and 2 after, capped
            // by deathFrame's count; the shadow rises 4 pixels per step.
            int wait = 0;
            int t = lastHitTime - spawnTime;
            if ((t > 200) && (t <= 700)) {
                wait = 1;
            }
            if (t > 700) {
                wait = 2;
            }
            wait = Math.min(wait, Resources.frameInfo(deathFrame, 2) - 1);
            Resources.drawFrame(g, x - screenX, ((y - screenY) - z + screenShakeY + drawOffset) - (((wait << 1) << 2) / 2), 99, 0, 0x20 | 0x1);

            Resources.drawFrame(g, x - screenX, (y - screenY) - z + screenShakeY + drawOffset, deathFrame, wait, 0x20 | 0x1);

            // The level + 1 layer sits 8 pixels higher at wait 0 and in place at wait 1, then
            // switches to frame 1, 12 pixels lower.
            if (level > 0) {
                if (wait < 2) {
                    Resources.drawFrame(g, x - screenX + 8 - (Resources.frameWidth(animation) / 2), (y - screenY - z + screenShakeY + drawOffset) - Resources.frameHeight(animation)
                            + ((((wait - 1) << 2) << 2) / 2), level + 1, 0, 0x10 | 0x4);

                } else {
                    Resources.drawFrame(g, x - screenX + 8 - (Resources.frameWidth(animation) / 2), (y - screenY - z + screenShakeY + drawOffset) - Resources.frameHeight(animation)
                            + 12, level + 1, 1, 0x10 | 0x4);

                }
            }
        }
    }
}
