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
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Actor2 extends MapObject {

    public int spriteD;
    public int baseSprite;
    public int spriteId;
    public int spriteA;
    public int spriteB;
    public int spriteC;
    public int slotIndex;
    /**
     * Behaviour selector read by checkTargets and moveStep: 0 means no target, 1 approaches
     * without striking, 2, 4, 5 and 6 strike with a slot, 3 starts action 1 when the path ends, 7
     * walks to a point, 8 and 9 start actions 3 and 5, and 10 starts action 1 on a Pickup.
     */
    public int order;
    /**
     * May hold a Creature, a Pickup or a Point, and checkTargets branches on which one it is; any
     * other object only makes checkTargets return true.
     */
    public Object actionTarget;
    public Actor2 target;
    public ReferenceLink panel;
    public Actor2 lastTarget;
    public int age;
    public int speedBonus;
    public int gold;
    public int baseSpeed;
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
    public int lastX;
    public int lastY;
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
    public int deathTimer;
    /**
     * draw and updateDelayed measure elapsed time as lastHitTime - spawnTime, which grows because
     * spawnTime is lowered by HG.delta on each updateDelayed call.
     */
    public int deathDuration;
    public Route route;
    public boolean active;
    public boolean dead;
    public boolean highlighted;
    public boolean canMove = true;
    public boolean stunned;
    public int stunTimer;
    public boolean ranged;
    public int bonusHp;
    public int health;
    public int maxHealth;
    public int bonusMp;
    public int mana;
    public int manaMax;
    public ItemList container;
    public HealthItem[] healthSlots;
    public Entity[] slots;
    public int activeSlot;
    public int manaFlash;
    public int hpFlash;
    /**
     * While flashTime is positive, moveStep gives back recoil hit points per 1000 units of
     * HG.delta.
     */
    public int recoil;
    public int flashTime;
    public int actionType;
    public boolean actionActive;
    public Object actionObject;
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
    // dying: death animation running; hasTarget: hurrying to a target; state, prevState: team;
    // hp, manaNow: the values the bars show; secondary, primary: cached slot items
    public boolean dying, hasTarget, dirty;
    public int animCounter, state, prevState, hp, manaNow;
    public Entity secondary, primary;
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
    public boolean advance() {
        tickBars();
        // positions are kept in pixels plus a 1/1000 remainder
        lastX = (posX * 1000) + subX;
        // targetX/Y keep the position from before this step, while before_x/y receive only the
        // velocity displacement, so a difference between the two later means the creature moved
        // this frame and gives the direction it moved.
        lastY = (posY * 1000) + subY;
        int off = 0;
        boolean result = false;
        int before_x = lastX;
        int before_y = lastY;
        // A dead creature falls: knockback drops by 20 * scale each frame down to -2000 * scale,
        // and once z goes below 0 it lands at z = 0 and stops.
        if (dead) {
            knockback -= (20 * HG.tileSize);
            if (knockback < (-2000 * HG.tileSize)) {
                knockback = -2000 * HG.tileSize;
            }
            if (height < 0) {
                knockback = 0;
                height = 0;
            }
        } else if (flashTime > 0) {

            // Healing over time, for example recoil 300 and delta 50 gives 15 hp; cooldown is
            // refreshed only while hp is still under the cap.
            flashTime -= HG.frameDelta;
            health += ((HG.frameDelta * recoil) / 1000);

            if (health > maxHealth) {
                health = maxHealth;
            } else {
                hpFlash = 200;
            }
        }
        // Displacement is velocity * delta / 100 thousandths, so velX 250 with delta 40 moves 100
        // thousandths (0.1 px).
        int tempX = (velX * HG.frameDelta) / 100;
        int tempY = (velY * HG.frameDelta) / 100;
        int tempKB = (knockback * HG.frameDelta) / 100;
        if ((tempX != 0) || (tempY != 0) || (tempKB != 0)) {
            subX += tempX;
            subY += tempY;
            subZ += tempKB;
            before_x += tempX;
            before_y += tempY;
            moving = false;
            // Whole pixels carry into x, y and z and the remainder stays in sub; Java division
            // truncates toward zero, so subX -1500 gives x - 1 and subX -500.
            posX += (subX / 1000);
            posY += (subY / 1000);
            height += (subZ / 1000);
            subX %= 1000;
            subY %= 1000;
            subZ %= 1000;
        }
        if (hasPath == true) {
            int passedX = 0;
            int passedY = 0;
            if (route != null) {
                KeyCount npt = route.current();
                int dirX = npt.key - posX;
                int dirY = npt.count - posY;
                // a waypoint counts as reached once the velocity has carried us past it
                if (speed > 0) {
                    if ((posX >= npt.key) && (velX > 0)) {
                        passedX = 1;
                    }
                    if ((posX <= npt.key) && (velX < 0)) {
                        passedX = 1;
                    }
                    if ((posY >= npt.count) && (velY > 0)) {
                        passedY = 1;
                    }
                    if ((posY <= npt.count) && (velY < 0)) {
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
                        posX = npt.key;
                        posY = npt.count;
                        if (route.cursor == route.lastIndex) {
                            route.done = true;
                        } else if (route.cursor < route.lastIndex) {
                            route.cursor++;
                        }
                        // At the end of the path, walking stops unless state 2 can find a fresh
                        // path, with more than one point, to a living Enemy it was chasing.
                        if (route.isFinished()) {
                            result = false;
                            if (order == 3) {
                                setAction(1, actionTarget, false);
                                order = 0;
                            }
                            if (order == 2
                                    && target != null
                                    && ((target instanceof Monster)
                                    && (target.dead == false))) {
                                Monster enemy = (Monster) target;
                                route = new Route();
                                route = HG.pathfinder.findPath(this, target.posX, target.posY);
                                if (route.steps.size() > 1) {
                                    order = 2;
                                    actionTarget = enemy;
                                    target = enemy;
                                    checkTargets();
                                    startRoute();
                                    result = true;
                                }
                            }
                        } else {
                            npt = route.current();
                            dirX = npt.key - posX;
                            dirY = npt.count - posY;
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
                        velX = ((dirX * speedFallback) * HG.tileSize) / (HG.tileHeight * 1000);
                        velY = ((dirY * speedFallback) * HG.tileSize) / (HG.tileHeight * 1000);
                    } else {
                        velX = 0;
                        velY = 0;
                    }
                }
            }
            // clearPath also zeroes velocity, so stopping here halts the creature on the next
            // step.
            if (!result) {
                resetPath();
            }
        }
        moveDir = 0;
        if (moving == true) {
            // The attack pose uses rightFrame for weapon type 1 and leftFrame for type 0, and
            // stays on standFrame for other types or when the slot is not a Sprite.
            displaySprite = baseSprite;
            Entity slot = slots[activeSlot];
            if (slot instanceof UnitType) {
                switch (((UnitType) slot).speed) {
                    case 1:
                        displaySprite = spriteB;
                        break;

                    case 0:
                        displaySprite = spriteC;
                        break;
                }
            }
            attackTimer -= HG.frameDelta;
            moveDir = 0;
            if (hoverHeight > 0) {
                off = GameUtil.sin(((HG.worldTime % 2048) / 4));
                height = hoverHeight + ((off << 2) / 65536);
            }
            moveAngle = angleTo(aimX, aimY);
            // If the whole attack would end on its first tick (the duration is no more than one
            // delta), the timer is held at 1 so the pose shows for at least one frame.
            if ((attackTimer + HG.frameDelta == attackDuration) && (attackTimer <= 0)) {
                attackTimer = 1;
            }
            if (attackTimer <= 0) {
                moving = false;
                displaySprite = baseSprite;
            } else {
                // The frame is the elapsed fraction of the attack times the frame count, for
                // example duration 400, timer 100 and 4 frames give frame 3.
                moveDir = ((attackDuration - attackTimer) * (GameUtil.frameValue(displaySprite, 2))) / attackDuration;
            }
        } else {
            // When standing still it cycles every 512 time units through standFrame and then the
            // idle frames: with 3 idle frames, off is 4, and time 1300 gives slot 2, which is idle
            // frame 1.
            if ((before_x == lastX) && (before_y == lastY)) {
                displaySprite = baseSprite;
                if (baseSprite == spriteId) {
                    moveDir = 0;
                } else {
                    off = 1 + GameUtil.frameValue(spriteId, 2);
                    moveDir = (HG.worldTime % (off << 9)) / 512;
                    if (moveDir > 0) {
                        moveDir--;
                        displaySprite = spriteId;
                    }
                }
                animCounter = 0;
            } else {
                displaySprite = spriteA;
                // Progress is 10 times the larger per-axis move in thousandths, and one frame
                // lasts 100000, so the walk frame advances once per 10 pixels travelled.
                animCounter += (Math.max(Math.abs(before_x - lastX), Math.abs(before_y - lastY))) * 10;
                animCounter %= 100 * (GameUtil.frameValue(displaySprite, 2)) * 1000;
                moveDir = animCounter / 100000;
                moveAngle = angleTo(before_x - lastX, before_y - lastY);
            }
            // A hovering living creature ignores the walk distance and loops moveFrame on time at
            // 512 units per frame while bobbing on z.
            if ((dead == false) && (hoverHeight > 0)) {
                displaySprite = spriteA;
                moveDir = (HG.worldTime % ((GameUtil.frameValue(displaySprite, 2)) << 9)) / 512;
                off = GameUtil.sin(((HG.worldTime % 2048) / 4));
                height = hoverHeight + ((off << 2) / 65536);
            }
        }
        // Packs the frame into frameCode for draw; the return that follows is true when y
        // decreased this step.
        frame = frameFor(moveDir, moveAngle, displaySprite);
        if (lastY > before_y) {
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
        if (actionTarget == null) {
            order = 0;
            target = null;
        }
        if (actionTarget instanceof Actor2) {
            Actor2 e = (Actor2) actionTarget;
            Object en = null;
            // A dead target is dropped and state becomes 0, so none of the state checks below fire
            // for it.
            if (e.dead) {
                actionTarget = null;
                target = null;
                order = 0;
                res = false;
            }
            if (((order == 2) || (order == 5)) || ((order == 4) || (order == 6))
                    || ((order == 8) || (order == 9))) {
                // State 2 switches to a ready slot and falls back to state 1 when no slot is
                // ready.
                if (order == 2) {
                    prepare();
                    if (!ranged) {
                        order = 1;
                    }
                }
                if ((order == 5) || (order == 4)) {
                    activeSlot = 1;
                }
                if (((order == 2) || (order == 5)) || ((order == 4) || (order == 6))) {
                    if (order == 6) {
                        selectHealSlot();
                    }
                    // Striking is allowed only when the slot's delay and charge are both at or
                    // below 0; reach is range * scale / 10, so range 30 at scale 2 gives 6.
                    UnitType a = slots[activeSlot] instanceof UnitType ? (UnitType) slots[activeSlot] : null;
                    if (a != null) {
                        if ((a.baseHp <= 0) && (a.level <= 0)) {
                            combat = true;
                        }
                        range = (a.armor * HG.tileSize) / 10;
                        distance = PathFinder.distance(e.posX, e.posY, posX, posY);
                    } else {
                        combat = false;
                    }
                }
                // States 8 and 9 use fixed reaches of scale / 2 and scale, with no slot involved.
                if (order == 8) {
                    range = (5 * HG.tileSize) / 10;
                    distance = PathFinder.distance(e.posX, e.posY, posX, posY);
                    combat = true;
                    target = null;
                }
                if (order == 9) {
                    range = (10 * HG.tileSize) / 10;
                    distance = PathFinder.distance(e.posX, e.posY, posX, posY);
                    combat = true;
                }
                // Within reach and with line of sight the walk ends here, whether or not a strike
                // or an action follows.
                if ((distance < range) && HG.pathfinder.isClear(e.posX, e.posY, posX, posY, true)) {
                    res = false;
                    if (route != null) {
                        route.done = true;
                    }
                    if (combat == true) {
                        if (((order == 2) || (order == 5)) || ((order == 4) || (order == 6))) {
                            // State 2 strikes with chance 102 and the others with 127; a failed
                            // strike drops to state 1, and a hit restarts the slot's timer from
                            // its period and clears its charge (slash and alias are the same
                            // object).
                            int chance = 127;
                            if (order == 2) {
                                chance -= 25;
                            }
                            if (!Projectile.launch(posX, posY, 0, this, e, range, chance)) {
                                order = 1;
                            } else if (slots[activeSlot] != null) {
                                UnitType slash = (UnitType) slots[activeSlot];
                                UnitType alias = slash;
                                slash.baseHp = slash.baseDamage;
                                alias.level = 0;
                            }
                        }
                        if (order == 8) {
                            setAction(3, actionTarget, false);

                        }
                        if (order == 9) {
                            res = false;
                            if (route != null) {
                                route.done = true;
                            }
                            setAction(5, actionTarget, false);

                        }
                    }
                }
            }
            // State 1 only closes in: it stops within 2 * scale when the target is visible and
            // never strikes.
            if (order == 1) {
                range = (20 * HG.tileSize) / 10;
                if (PathFinder.distance(e.posX, e.posY, posX, posY) < range && HG.pathfinder.isClear(e.posX, e.posY, posX, posY, true)) {
                    res = false;
                    if (route != null) {
                        route.done = true;
                    }
                }
                target = null;
            }
        }
        if (actionTarget instanceof Actor) {
            Actor pickup = (Actor) actionTarget;
            if (order == 10) {
                // A Pickup is used from up to 4 * scale away, and only in state 10.
                int reach = (40 * HG.tileSize) / 10;
                if ((PathFinder.distance(pickup.posX, pickup.posY, posX, posY) < reach)
                        && HG.pathfinder.isClear(pickup.posX, pickup.posY, posX, posY, true)) {
                    res = false;
                    if (route != null) {
                        route.done = true;
                    }
                    setAction(1, actionTarget, false);
                }
                target = null;
            }
        }
        if (actionTarget instanceof KeyCount) {
            KeyCount ret = (KeyCount) actionTarget;
            if (order == 7) {
                // In state 7 the creature walks to the Point, then moves homeEntity onto it and
                // starts action 2 with homeEntity as the target.
                int reach = (5 * HG.tileSize) / 10;
                if ((PathFinder.distance(ret.key, ret.count, posX, posY) < reach)
                        && HG.pathfinder.isClear(ret.key, ret.count, posX, posY, true)) {
                    res = false;
                    if (route != null) {
                        route.done = true;
                    }
                    panel.posX = ret.key;
                    panel.posY = ret.count;
                    setAction(2, panel, false);
                }
                target = null;
            }
        }
        return res;
    }

    /**
     * Rebuilds the hp and mp maxima while keeping their percentages: hp 50 of 200 is 25%, so
     * maxAttack 400 plus one stat with hpBonus 1 gives maximum 1400 and hp 100 + 250 = 350. A
     * maximum of 0 counts as full, and a living creature never ends at 0 hp.
     */
    public final void refreshStats() {
        int tempHP = 100;
        int tempMP = 100;
        if (maxHealth > 0) {
            tempHP = (health * 100) / maxHealth;
        }
        if (manaMax > 0) {
            tempMP = (mana * 100) / manaMax;
        }
        maxHealth = bonusHp;
        manaMax = bonusMp;
        health = ((bonusHp * tempHP) / 100);
        mana = ((bonusMp * tempMP) / 100);
        for (int k = 0; k < 3; k++) {
            if (healthSlots[k] != null) {
                health += ((healthSlots[k].health * 1000 * tempHP) / 100);
                maxHealth += healthSlots[k].health * 1000;
                mana += ((healthSlots[k].power * 1000 * tempMP) / 100);
                manaMax += healthSlots[k].power * 1000;
            }
        }
        if (health > maxHealth) {
            health = maxHealth;
        }
        if (mana > manaMax) {
            mana = manaMax;
        }
        if ((dead == false) && (health == 0)) {
            health = 1;
        }
    }

    // the bars show hp and manaNow; they catch up with health and mana once a change's flash ends
    public final void tickBars() {
        if ((hpFlash -= HG.frameDelta) <= 0) hp = health;
        if ((manaFlash -= HG.frameDelta) <= 0) manaNow = mana;
    }

    // clears the maxima, so the next refreshStats fills hp and mp
    public final void resetStats() {
        maxHealth = manaMax = 0;
    }

    public final void startDying() {
        // deathTimer is only set here; dying stops the walk bob on the weapon in draw.
        stunTimer = 4000;
        stunned = true;
    }

    /**
     * Maps a vector to 0 (+x), 1 (-x), 2 (+y) or 3 (-y); ties go to the y axis, so (-5, 5) gives
     * 2, and (0, 0) gives 0.
     */
    public static int angleTo(int i, int j) {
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
    public static int frameFor(int frameIndex, int direction, int motion) {
        return (Math.min(frameIndex, GameUtil.frameValue(motion, 2) - 1)) + ((Math.min(direction, GameUtil.frameValue(motion, 3) - 1)) << 4);
    }

    /**
     * Uses the active Sprite's range scaled by scale / 10, and 0 without one.
     */
    public final int getRange() {
        int dmg = 0;
        if ((slots != null) && (slots[activeSlot] instanceof UnitType)) {
            dmg = ((UnitType) slots[activeSlot]).armor * HG.tileSize / 10;
        }
        return dmg;
    }

    /**
     * Ignored unless the creature is active; damage is scaled by the source, for example
     * damage 5, difficulty 1000 and an Enemy of tier 2 give 5 * 1000 * 120 / 100 = 6000.
     */
    public final void takeHit(Creep hit) {
        if (active) {
            int damage;
            if (hit.owner instanceof Monster) {
                Monster e = (Monster) hit.owner;
                damage = (hit.damage * HG.frameDelay) * (100 + 10 * e.tier) / 100;
            } else if ((hit.owner instanceof ReferenceLink) || (hit.owner instanceof GameState)) {
                damage = hit.damage * (2000 - HG.frameDelay);
            } else {
                damage = hit.damage * 1000;
            }
            // Hits of kind 2, and kind 1 on a Monster, only show popups, start this creature's
            // healing flash and let every living active Enemy with a non-empty memory record the
            // source; they return without any hp loss.
            if (((hit.special == 2)) || ((hit.special == 1) && (hit.target instanceof ItemPanel))) {
                if (hit.target instanceof Actor2) {
                    Actor2 e = (Actor2) hit.target;
                    if (!e.dead) {
                        HG.objectMap.addTimed(new FloatingText2(e.posX, e.posY + 1, e.height, 0));
                        HG.objectMap.addTimed(new FloatingText2(e.posX - 12, e.posY + 1, e.height, 200));
                        HG.objectMap.addTimed(new FloatingText2(e.posX + 12, e.posY + 1, e.height, 200));
                        flashTime = 1000;
                        recoil = hit.damage * e.maxHealth / 100;
                        GameUtil.playSound(11);

                        for (int k = 0; k < HG.objectMap.monsters.size(); k++) {
                            Monster m = (Monster) HG.objectMap.monsters.elementAt(k);
                            if ((m.dead == false) && (m.active)) {
                                if (m.tracker.targets.size() > 0) {
                                    m.tracker.addThreat(hit.owner, 1, hit.damage * 1000);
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
                if (hit.special == 1) {
                    int threat = 0;
                    int gain = 0;
                    int sourceBonus = hit.owner.speedBonus;
                    if (hit.owner instanceof GameState) {
                        GameState h = (GameState) hit.owner;
                        threat = 40000 + 20000 * (h.healthSlots[0].power + h.pieceLevels[0]);
                    }
                    if (hit.owner instanceof Monster) {
                        threat = 59999;
                    }
                    if ((gain = GameUtil.limit(threat - sourceBonus)) > age) {
                        age = gain;
                    }
                    age += (HG.frameDelta * 1500 * (100 + speedBonus / 1000)) / 10000;
                    lastTarget = hit.owner;
                    damage = 0;
                }
                GameState h;
                if ((hit.target instanceof GameState) && (h = (GameState) hit.target).unlocks[0]) {
                    if (damage > 0) {
                        h.startDying();

                    }
                    // For a Hero with skills[0], mp pays part of the hit: damage 6000 at skill level 2
                    // drains 2400 mp and reduces damage by 1500 to 4500, but only when mp exceeds the
                    // drain.
                    int drain = (damage * 40 + h.pieceLevels[0] * 5) / 100;
                    if (h.mana > drain) {
                        h.mana -= drain;
                        damage -= (damage * 25 + h.pieceLevels[0] * 10) / 100;
                    }
                    h.manaFlash = 200;
                }
                // The Enemy target's memory records the source under category 1 for an Enemy, 2
                // for an Npc and 0 for a Hero.
                if (hit.target instanceof Monster) {
                    Monster e = (Monster) hit.target;
                    if (hit.owner instanceof Monster) {
                        e.tracker.addThreat(hit.owner, 1, damage);
                    }
                    if (hit.owner instanceof ReferenceLink) {
                        e.tracker.addThreat(hit.owner, 2, damage);
                    }
                    if (hit.owner instanceof GameState) {
                        e.tracker.addThreat(hit.owner, 0, damage);
                    }
                    if (damage > 0) {
                        e.startDying();
                    }
                }
                health -= damage;
                if (damage > 0) {
                    hpFlash = 200;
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
                    int dx = Math.abs(hit.target.posX - hit.owner.posX);
                    if (hit.target.posY - hit.owner.posY > dx) {
                        side = -1;
                    }
                    HG.objectMap.addTimed(new FloatingText(posX, posY + side, this, 0, 0));
                }
            }
        }
    }

    public final void resetPath() {
        hasPath = false;
        route = null;
        velX = 0;
        velY = 0;
    }

    public final void prepare() {
        int k = activeSlot;
        int foundIndex = -1;
        // Checks the active slot, then the other one, then the active one again, for example 1, 0,
        // 1; the first ready slot is taken, and setting u to 2 ends the loop.
        for (int u = 0; u <= 2; u++) {
            int w = (k + u) % 2;
            if (slots[w] != null) {
                if (slots[w].isWeapon()) {
                    foundIndex = w;
                    u = 2;
                }
            }
        }
        if (foundIndex >= 0) {
            activeSlot = foundIndex;
            ranged = true;
        } else {
            ranged = false;
        }
    }

    /**
     * The last of slots 0 and 1 with useType 50 becomes active; activeSlot stays as it was when
     * neither has that useType.
     */
    public final void selectHealSlot() {
        for (int k = 0; k < 2; k++) {
            if (slots[k] != null) {
                int kind = slots[k].phase;

                if (kind == 50) {
                    activeSlot = k;
                }
            }
        }
    }

    /**
     * An empty path is dropped; hasPath is only ever set true here, never cleared.
     */
    public void startRoute() {
        if (route != null) {
            if (route.steps.size() > 0) {
                hasPath = true;
            } else {
                route = null;
            }
        }
    }

    /**
     * Starts timed action t on target and sets actionDelay by type and target; when the delay ends
     * up 0 the action completes at once through finishAction.
     */
    public final void setAction(int t, Object target, boolean direct) {
        actionType = t;
        actionObject = target;
        actionActive = true;
        moveDir = 0;
        if (target instanceof MapObject) {
            MapObject e = (MapObject) target;
            moveAngle = angleTo(e.posX - posX, e.posY - posY);
        }
        frame = frameFor(moveDir, moveAngle, displaySprite);
        if (this instanceof GameState) {
            GameState he = (GameState) this;
            Object o = null;
            he.unlocks[1] = false;
        }
        switch (t) {
            case 1:
                // For a locked Pickup the delay is 1000, or 2500 when the player's inventory holds
                // an item of the key's typeId; for an unlocked one the later checks override the
                // earlier ones, so special wins over large, which wins over trapped.
                if (target instanceof Actor) {
                    Actor m = (Actor) target;
                    if (m.idle) {
                        actionDelay = 1000;
                        if (m.target != null) {
                            for (int k = 0; k < HG.world.frontRoute.items.size(); k++) {
                                if (((Entity) HG.world.frontRoute.items.elementAt(k)).typeId == m.target.typeId) {
                                    actionDelay = 2500;
                                }
                            }
                        }
                    } else {
                        actionDelay = 0;
                        if (m.hasAttack) {
                            actionDelay = 1000;
                            GameUtil.playSound(21);

                        }
                        if (m.isAreaEffect) {
                            actionDelay = 2000;
                        }
                        if (m.isGroupLeader) {
                            actionDelay = 500;
                        }
                    }
                }

                break;

            case 2:
                if (target instanceof ItemPanel) {
                    actionDelay = 4000;
                }
                if (target instanceof Turret) {
                    actionDelay = 2000;
                }
                break;

            case 3:
                if (target instanceof ItemPanel) {
                    actionDelay = 3000;
                }
                if (target instanceof Turret) {
                    actionDelay = 3000;
                }
                break;

            case 4:
                if (HG.world.allIdle) {
                    actionDelay = 1500;
                } else {
                    actionDelay = 3000;
                }
                // Action 4 only sets a delay and stays inactive, so nothing completes it here.
                actionActive = false;
                break;

            case 5:
                if (target instanceof Monster) {
                    // Action 5 clears actionType and the delay, so the finishAction call that
                    // follows does nothing for it.
                    actionType = 0;
                    actionDelay = 0;
                    Monster e = (Monster) target;
                    if (HG.world.allIdle) {
                        HG.world.castSpell(e.rarity, e.posX, e.posY);
                    } else {
                        HG.party.addPanel(0);
                        HG.party.addTextDefault(GameUtil.getString(467), 2);
                        HG.party.shiftPanels();
                    }
                }
                break;
        }
        if ((this instanceof GameState) && (((GameState) this).unlocks[4])) {
            // A Hero's skills[4] shortens every delay: level 2 gives 60%, so 3000 becomes 1800.
            int percent = 80 - 10 * ((GameState) this).pieceLevels[4];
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
                if (actionObject instanceof Actor) {
                    Actor m = (Actor) actionObject;
                    boolean wasLocked = m.idle;
                    m.update(HG.map, HG.world, HG.objectMap, HG.pathfinder, HG.links, true);
                    // A Pickup that this activation unlocked is used again at once with no delay;
                    // that nested call already resets actionType, so the reset below is skipped.
                    if ((wasLocked) && (m.idle == false)) {
                        setAction(1, m, true);
                        resetAction = false;
                    }
                    if (m.isGroupLeader) {
                        if (!HG.messages.hasMessage(113)) {
                            HG.messages.showMessage(113);

                        }
                    }
                }
                break;

            case 2:
                if (actionObject != null) {
                    // actionTarget is removed from the world and its gold becomes an ItemStack; if
                    // the inventory refuses it, the first of slots 0 and 1 holding that typeId is
                    // emptied.
                    ReferenceLink m = (ReferenceLink) actionObject;
                    HG.objectMap.register(m);
                    Structure s = new Structure(m.itemType, 1);
                    Object o = null;
                    if (!HG.world.frontRoute.removeAmount(s, 1)) {
                        for (int k = 0; k < 2; k++) {
                            if (slots[k] != null) {
                                if (slots[k].typeId == s.typeId) {
                                    slots[k] = null;
                                    k = 0 + 2;
                                }
                            }
                        }
                    }
                    HG.party.addPanel(0);
                    HG.party.addTextDefault(GameUtil.getString(490), 2);
                    HG.party.shiftPanels();
                    GameUtil.playSound(25);
                }
                break;

            case 3:
                if (actionObject instanceof ReferenceLink) {
                    ReferenceLink m = (ReferenceLink) actionObject;
                    Structure s = new Structure(m.itemType, 1);
                    boolean capt = false;
                    // When this creature owns the Npc, the stack goes into the first empty slot,
                    // slot 0 always and slot 1 only when the owner's skills[4] is set; otherwise
                    // it goes to the player's inventory.
                    if (m.owner == this) {
                        for (int k = 0; k < 2; k++) {
                            if (m.owner.slots[k] == null) {
                                GameState he = (GameState) m.owner;
                                if ((k == 0) || ((k == 1) && (he.unlocks[4]))) {
                                    m.owner.slots[k] = s;
                                    capt = true;
                                    k = 0 + 2;
                                }
                            }
                        }
                    }
                    if (!capt) {
                        HG.world.frontRoute.add(s);

                    }
                    HG.objectMap.pickups.removeElement(m);
                    HG.objectMap.sprites.removeElement(m);
                    HG.party.addPanel(0);
                    HG.party.addTextDefault(GameUtil.getString(464), 2);
                    HG.party.shiftPanels();
                    GameUtil.playSound(16);
                }
                break;
        }
        if (resetAction) {
            actionType = 0;
        }
    }

    public final void tickMove() {
        // Fires only on the call where the elapsed time first passes 700: with delta 50, an
        // elapsed time of 730 triggers and the next call (780) does not.
        if ((((deathDuration - deathTimer) > 700)) && (((deathDuration - deathTimer - HG.frameDelta) <= 700))) {
            lift();
            if (slotIndex > 0) {
                // push the creature down until the spot above it is free
                while (!HG.map.canStandAt(posX, (posY - baseOffset) - 28, false, false)) {
                    posY += 4;
                    HG.objectMap.reorder(this, false);
                }
            }
        }
        deathTimer -= HG.frameDelta;
    }

    public final void lift() {
        // Lifting and landing both change elevation and then ask the world to re-sort this entity
        // in its layers.
        offsetY = -HG.tileSize;
        HG.objectMap.reorder(this, true);
    }

    public final void land() {
        offsetY = 0;
        HG.objectMap.reorder(this, false);
    }

    public final void spawnEffect() {
        // Case 1 and 2 spawn an explosion and five sparks with growing spread and lifetime, and
        // case 3 spawns 12 bullets alternating between y + 1 and y - 1.
        if (effectType > 0) {
            switch (effectType) {
                case 1:
                case 2:
                    HG.objectMap.addTimed(new ParticleSpawner(posX, posY + 1));
                    for (int k = 0; k < 5; k++) {
                        HG.objectMap.addTimed(new FloatingText2(posX, posY, (HG.tileSize / 2) * k, 200 + k * 200));
                    }
                    break;

                case 3:
                    for (int k = 0; k < 12; k++) {
                        HG.objectMap.addTimed(new FloatingText(posX, posY + 1 - ((k % 2) << 1), this, (k * 25) + 50, k + 2));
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
            s.writeInt(posX);
            s.writeInt(posY);
            s.writeInt(height);
            s.writeInt(velX);
            s.writeInt(velY);
            if (hasPath == true) {
                s.writeByte(1);
            } else {
                s.writeByte(0);
            }
            if (route != null) {
                s.writeByte(1);
                try {
                    s.writeInt(route.cursor);
                    s.writeInt(route.lastIndex);
                    if (route.done) {
                        s.writeByte(1);
                    } else {
                        s.writeByte(0);
                    }
                    for (int k = 0; k <= route.lastIndex; k++) {
                        KeyCount p = (KeyCount) route.steps.elementAt(k);
                        s.writeInt(p.key);
                        s.writeInt(p.count);
                    }
                } catch (Throwable _ex) {
                }
            } else {
                s.writeByte(0);
            }
            s.writeInt(health);
            s.writeInt(mana);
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
            posX = s.readInt();
            posY = s.readInt();
            height = s.readInt();
            velX = s.readInt();
            velY = s.readInt();
            if (s.readByte() == 1) {
                hasPath = true;
            } else {
                hasPath = false;
            }
            if (s.readByte() == 1) {
                route = new Route();
                try {
                    route.cursor = s.readInt();
                    int last = s.readInt();
                    if (s.readByte() == 1) {
                        route.done = true;
                    } else {
                        route.done = false;
                    }
                    for (int k = 0; k <= last; k++) {
                        route.addPoint(s.readInt(), s.readInt());
                    }
                } catch (Throwable _ex) {
                }
            } else {
                route = null;
            }
            health = s.readInt();
            mana = s.readInt();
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
        drawBase(g, screenX, screenY, screenShakeY);

        if (!dead) {
            for (int k = 0; k < 4; k++) {
                switch (DIR_SLOT[moveAngle][k]) {
                    case 3:
                        int dx = 0;
                        int dy = 0;
                        if (moving == true) {
                            Entity slot = slots[activeSlot];
                            int attack_type = 2;
                            if (slot instanceof UnitType) {
                                attack_type = ((UnitType) slot).speed;
                            }
                            dx = DEATH_OFFSET[attack_type][(moveAngle << 1) + 0];
                            dy = DEATH_OFFSET[attack_type][(moveAngle << 1) + 1];
                        } else {
                            dx = OFFSET_Y[moveAngle][(moveDir << 1) + 0];
                            dy = OFFSET_Y[moveAngle][(moveDir << 1) + 1];

                        }
                        // The level layer uses image id level, with frame direction << 4, centred
                        // on the body width.
                        GameUtil.drawFrame(g, ((posX - screenX) + 8) - (GameUtil.imageWidth(displaySprite) / 2) + ((dx << 2) / 4), ((posY - screenY) - height + screenShakeY + baseOffset) - 8 - GameUtil.spriteHeight(displaySprite) + ((dy << 2) / 4), slotIndex, moveAngle << 4, 0x10 | 0x4);

                        break;

                    case 1:
                        GameUtil.drawFrame(g, posX - screenX, (posY - screenY) - height + screenShakeY + baseOffset, displaySprite, frame, 0x20 | 0x1);

                        break;

                    case 0:
                        // Shadow image 99, or 100 for a Monster.
                        int shadowFrame = 99;
                        if (this instanceof ItemPanel) {
                            shadowFrame = 100;
                        }
                        GameUtil.drawFrame(g, posX - screenX, ((posY - screenY) + screenShakeY + baseOffset), shadowFrame, 0, 0x20 | 0x1);

                        break;

                    case 2:
                        int t = -1;

                        Entity slot = slots[activeSlot];
                        if (slot instanceof UnitType) {
                            UnitType w = (UnitType) slot;
                            // Weapon type 0, 1 or 2 selects a base frame set, plus 3 per variant,
                            // and directions 2 and 3 use the next sets; a negative variant hides
                            // the weapon, and an inactive creature always shows set 176 with
                            // variant 0.
                            switch (w.speed) {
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
                            weaponType = w.speed;
                            weap_frame = w.flags;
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
                            switch (moveAngle) {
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
                            dx = (FRAME_TABLE[weaponType][weap_frame][(moveAngle << 1) + 0] << 2) / 4;
                            dy = (FRAME_TABLE[weaponType][weap_frame][(moveAngle << 1) + 1] << 2) / 4;
                            // The walk bob from OFFSET_X applies only when the creature is neither
                            // dying nor hovering and is using an animation other than stand or
                            // idle.
                            if ((stunned == false) && (hoverHeight == 0)) {
                                if ((displaySprite != baseSprite) && (displaySprite != spriteId)) {
                                    int dxd = (OFFSET_X[moveAngle][(moveDir << 1) + 0] << 2) / 4;
                                    int dyd = (OFFSET_X[moveAngle][(moveDir << 1) + 1] << 2) / 4;
                                    dx += dxd;
                                    dy += dyd;

                                }
                            }
                            // The attack frame is 1 plus the elapsed fraction of the remaining
                            // frames: duration 400, timer 200 and 5 frames give frame 3, capped at
                            // the last frame.
                            if (moving) {
                                frame_index = (1
                                        + ((attackDuration - attackTimer) * (GameUtil.frameValue(t, 2) - 1) / attackDuration));

                            }
                            variant = Math.min(GameUtil.frameValue(t, 2) - 1, frame_index)
                                    + (variant << 4);
                            GameUtil.drawFrame(g, (posX - screenX) - (GameUtil.imageWidth(displaySprite) / 2) + dx, ((posY - screenY) - height + screenShakeY + baseOffset) - GameUtil.spriteHeight(displaySprite) + dy, t, variant, 0x10 | 0x4);

                        }
                        break;

                }
            }
        }
        if (dead == true) {
            // Death frames change with elapsed time: 0 up to 200, 1 up to 700 and 2 after, capped
            // by deathFrame's count; the shadow rises 4 pixels per step.
            int wait = 0;
            int t = deathDuration - deathTimer;
            if ((t > 200) && (t <= 700)) {
                wait = 1;
            }
            if (t > 700) {
                wait = 2;
            }
            wait = Math.min(wait, GameUtil.frameValue(spriteD, 2) - 1);
            GameUtil.drawFrame(g, posX - screenX, ((posY - screenY) - height + screenShakeY + baseOffset) - (((wait << 1) << 2) / 2), 99, 0, 0x20 | 0x1);

            GameUtil.drawFrame(g, posX - screenX, (posY - screenY) - height + screenShakeY + baseOffset, spriteD, wait, 0x20 | 0x1);

            // The level + 1 layer sits 8 pixels higher at wait 0 and in place at wait 1, then
            // switches to frame 1, 12 pixels lower.
            if (slotIndex > 0) {
                if (wait < 2) {
                    GameUtil.drawFrame(g, posX - screenX + 8 - (GameUtil.imageWidth(displaySprite) / 2), (posY - screenY - height + screenShakeY + baseOffset) - GameUtil.spriteHeight(displaySprite)
                            + ((((wait - 1) << 2) << 2) / 2), slotIndex + 1, 0, 0x10 | 0x4);

                } else {
                    GameUtil.drawFrame(g, posX - screenX + 8 - (GameUtil.imageWidth(displaySprite) / 2), (posY - screenY - height + screenShakeY + baseOffset) - GameUtil.spriteHeight(displaySprite)
                            + 12, slotIndex + 1, 1, 0x10 | 0x4);

                }
            }
        }
    }
}
