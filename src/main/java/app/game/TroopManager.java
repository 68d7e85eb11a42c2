/*
 * Keeps the player's party: one unit per preset is built up front in units, and up to maxUnits of
 * them sit in the slots array, whose first slotCount entries are filled. spawnUnit and removeUnit
 * keep that array packed and register or unregister units with the world. planRoutes and
 * moveFormation move the selected units as a group. update runs each frame to tick timers, handle
 * death and revival and fire at targets. awardPoints, tally and the wave and spell starters hand
 * gold, ammo counts and spawners to the rest of the game.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class TroopManager {
	/**
	 * spawnUnit checks slotCount against this, and it sizes slots when each instance is created.
	 */
	public static int maxUnits = 4;
	public Vector units;
	/**
	 * Active party: entries below slotCount are non-null and later entries are null.
	 */
	public GameState[] slots = new GameState[maxUnits];
	public int slotCount = 0;
	/**
	 * Index of the single selected unit, or -1 when selectNext has selected the whole party.
	 */
	public int selectedSlot = -1;
	public int hoveredSlot = -1;
	public ItemList frontRoute;
	public ItemList backRoute;
	public Commandable pendingSpawner;
	public ChapterLoader activeSpell;
	public int[] ammo;
	public int[] maxAmmo;
	public boolean allIdle;
	public boolean anyAlive;
	public int pendingPoints;
	private int idleTimer;
	public World world;

	// Formation offsets (x, y) of each slot around the target tile centre
	private static int[] slotOffsets = new int[] {
		0, -15, -10, -4, 10, 4, 0, 15
	};

	public TroopManager(World world) {
		this.units = new Vector();
		this.world = world;

		// One unit per row of Presets.table, typed by the row's first value; spawnUnit only draws
		// from this pool.
		for (int i = 0; i < Presets.table.length; ++i) {
			this.units.addElement(new GameState(0, Presets.table[i][0]));
		}

		this.frontRoute = new ItemList(true, false, this);
		this.backRoute = new ItemList(false, true, this);
		this.ammo = new int[1];
		this.maxAmmo = new int[1];
	}

	/**
	 * Returns the pooled unit of the given type, placed at x, y, selected and registered with the
	 * world, or null when the party is full, a slot already holds that type, or no pooled unit has
	 * it.
	 */
	public final GameState spawnUnit(int preset, int x, int y) {
		GameState unit = null;
		boolean dup = false;

		// Scans every slot, null ones included, so the duplicate check does not depend on
		// slotCount.
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null && this.slots[i].typeId == preset) {
				dup = true;
			}
		}

		if (this.slotCount < maxUnits && !dup) {
			for (int i = 0; i < this.units.size(); ++i) {
				GameState unit_;
				if ((unit_ = (GameState)this.units.elementAt(i)).typeId == preset) {
					this.slots[this.slotCount] = unit_;
					this.slots[this.slotCount].selected = true;
					this.slots[this.slotCount].posX = x;
					this.slots[this.slotCount].posY = y;
					++this.slotCount;
					this.world.register(unit_);
					unit = unit_;
				}
			}
		}

		return unit;
	}

	/**
	 * Takes the slotted unit of the given type out of the world's hero and sprite lists and shifts
	 * the later slots left, so the array stays packed.
	 */
	public final void removeUnit(int preset) {
		for (int i = 0; i < this.slotCount; ++i) {
			if (this.slots[i].typeId == preset) {
				this.world.heroes.removeElement(this.slots[i]);
				this.world.sprites.removeElement(this.slots[i]);

				for (int i_ = i; i_ < this.slotCount - 1; ++i_) {
					this.slots[i_] = this.slots[i_ + 1];
				}

				this.slots[this.slotCount - 1] = null;
				--this.slotCount;

				// If the removed slot was the selected one, selection moves on through selectNext,
				// which may select the whole party.
				if (this.selectedSlot == i) {
					this.selectNext();
				}
			}
		}
	}

	/**
	 * Converts tile x, y to the tile centre and puts each slot unit at its formation offset around
	 * it; e.g. with tileSize 16, tile (2, 3) gives the centre (40, 56), so slot 1 lands at (30,
	 * 52).
	 */
	public final void moveFormation(int x, int y) {
		int targetX = x * HG.tileSize + HG.tileSize / 2;
		int targetY = y * HG.tileSize + HG.tileSize / 2;

		for (int i = 0; i < this.slotCount; ++i) {
			int dx = targetX + slotOffsets[i << 1] - this.slots[i].posX;
			int dy = targetY  + slotOffsets[(i << 1) + 1] - this.slots[i].posY;

			this.slots[i].posX += dx;
			this.slots[i].posY += dy;

			// reorder gets false when the unit moved down and true otherwise.
			if (dy > 0) {
				HG.objectMap.reorder(this.slots[i], false);
			} else {
				HG.objectMap.reorder(this.slots[i], true);
			}
		}

		// The target marker is kept in screen coordinates by subtracting the view origin.
		HG.targetX = targetX - HG.viewX;
		HG.targetY = targetY - HG.viewY;
	}

	/**
	 * Returns the slot whose own path became the reference, or -1 when no selected unit got a path
	 * of two or more steps. The loop starts at slot departureAngle and wraps around the party, so
	 * departureAngle chooses which unit is tried first.
	 */
	public final int planRoutes(int x, int y, PathFinder finder, int departureAngle) {
		boolean firstUnit = true;
		int refIndex = -1;
		int secondMx = 0;
		int secondMy = 0;
		int refFirstX = 0;
		int refFirstY = 0;
		int refLastX = 0;
		int refLastY = 0;
		int lastMx = 0;
		int lastMy = 0;
		// Starting angle for spreading the end points: a random value plus 60 per departureAngle,
		// folded into 0..359.
		int separation = GameUtil.random(360) + departureAngle * 60;
		separation %= 360;
		for (int i = departureAngle; i < this.slotCount + departureAngle; ++i) {
			int nextUnit = i % this.slotCount;

			if (this.slots[nextUnit].selected) {
				if (firstUnit) {
					// Only a unit in the same region as the destination tile computes the
					// reference path; units in other regions are passed over until one matches.
					if (finder.regions[this.slots[nextUnit].posX / HG.tileSize][this.slots[nextUnit].posY / HG.tileSize] == finder.regions[x / HG.tileSize][y / HG.tileSize]) {
						this.slots[nextUnit].route = new Route();
						this.slots[nextUnit].route = finder.findPath(this.slots[nextUnit], x, y);
						{
							KeyCount mark;

							// Keeps the first, second, second-to-last and last steps of the
							// reference path, so later units can reuse it instead of running the
							// pathfinder again.
							if (this.slots[nextUnit].route.steps.size() > 1) {
								this.slots[nextUnit].startRoute();
								mark = (KeyCount)this.slots[nextUnit].route.steps.elementAt(1);
								secondMx = mark.key;
								secondMy = mark.count;
								mark = (KeyCount)this.slots[nextUnit].route.steps.elementAt(0);
								refFirstX = mark.key;
								refFirstY = mark.count;
								mark = (KeyCount)this.slots[nextUnit].route.steps.elementAt(this.slots[nextUnit].route.steps.size() - 1);
								refLastX = mark.key;
								refLastY = mark.count;
								mark = (KeyCount)this.slots[nextUnit].route.steps.elementAt(this.slots[nextUnit].route.steps.size() - 2);
								lastMx = mark.key;
								lastMy = mark.count;
								refIndex = nextUnit;
								firstUnit = false;
								continue;
							}
						}
					}
				} else {
					// A unit that can see the reference's second step takes the reference path
					// with its own position as the first step. One that only sees the reference
					// start keeps every step after its position, and lastIndex moves up by one.
					// Otherwise the unit gets its own path.
					if (finder.isClear(this.slots[nextUnit].posX, this.slots[nextUnit].posY, secondMx, secondMy, false)) {
						Route stamp = new Route();

						stamp.addAll(this.slots[refIndex].route);
						stamp.steps.removeElementAt(0);
						stamp.steps.insertElementAt(new KeyCount(this.slots[nextUnit].posX, this.slots[nextUnit].posY), 0);
						this.slots[nextUnit].route = stamp;
					} else if (finder.isClear(this.slots[nextUnit].posX, this.slots[nextUnit].posY, refFirstX, refFirstY, false)) {
						Route stamp = new Route();

						stamp.addAll(this.slots[refIndex].route);
						stamp.steps.insertElementAt(new KeyCount(this.slots[nextUnit].posX, this.slots[nextUnit].posY), 0);
						++stamp.lastIndex;
						this.slots[nextUnit].route = stamp;
					} else {
						this.slots[nextUnit].route = new Route();
						this.slots[nextUnit].route = finder.findPath(this.slots[nextUnit], x, y);
					}

					if (this.slots[nextUnit].route == null) {
						continue;
					} else {
						// Spread the end points of the following units around the reference destination
						separation += 60;
						int stepSize = HG.tileSize * 8 / 8;
						boolean ok = false;
						int circles = 0;
						while (!ok) {
							separation += 16;
							if (separation > 512) {
								separation -= 512;
								stepSize += HG.tileSize / 8;
								// Past the map's size no point is left to try: the unit keeps the reference end point.
								if (++circles > (HG.map.width + HG.map.height) * 8) {
									break;
								}
							}
							// Units with order 2 keep their end point within three quarters of
							// getRange().
							if (this.slots[nextUnit].order == 2) {
								stepSize = Math.min(stepSize, this.slots[nextUnit].getRange() * 3 / 4);
							}
							// The candidate lies at radius stepSize and angle separation from the
							// reference end, after the sin and cos products are divided by 65536.
							int vx = stepSize * GameUtil.sin(separation) / 65536;
							int vy = stepSize * GameUtil.cos(separation) / 65536;
							KeyCount v;
							// Candidates on or outside the map edge, measured in pixels, are
							// skipped.
							if ((v = new KeyCount(refLastX + vx, refLastY + vy)).key <= 0 || v.count <= 0 || v.key >= HG.map.width * HG.tileSize || v.count >= HG.map.height * HG.tileSize) {
								continue;
							}
							// A candidate clear of the second-to-last reference step replaces the
							// unit's final step; failing that, a candidate clear of the reference
							// end is appended after it.
							if (finder.isClear(v.key, v.count, lastMx, lastMy, false) && this.slots[nextUnit].route.steps.size() > 1) {
								this.slots[nextUnit].route.steps.removeElementAt(this.slots[nextUnit].route.steps.size() - 1);
								--this.slots[nextUnit].route.lastIndex;
								this.slots[nextUnit].route.add(v);
								ok = true;
								continue;
							}
							if (finder.isClear(v.key, v.count, refLastX, refLastY, false)) {
								this.slots[nextUnit].route.add(v);
								ok = true;
							}
						}
						this.slots[nextUnit].startRoute();
					}
				}
			}
		}
		return refIndex;
	}

	/**
	 * First works out allIdle and anyAlive over the party, then pays out pendingPoints once nobody
	 * is busy, shows hint messages, and counts down while no unit is alive. Finally it moves each
	 * unit through death, dying, action, firing or revival.
	 */
	public final void update() {
		this.anyAlive = false;
		this.allIdle = true;
		for (int i = 0; i < this.slotCount; ++i) {
			if (this.slots[i].busy) {
				this.allIdle = false;
			}
			if (!this.slots[i].dead) {
				this.anyAlive = true;
				// The timer is reset to 2500 while any unit lives, so it only counts down while
				// the whole party is dead.
				this.idleTimer = 2500;
			}
		}
		if (this.allIdle && this.pendingPoints > 0) {
			this.awardPoints(this.pendingPoints, this);
			this.pendingPoints = 0;
			HG.waitingInput = false;
		}
		if (!HG.messages.hasMessage(113) && HG.worldTime >= 210000) {
			HG.messages.showMessage(113);
		}
		if (!HG.messages.hasMessage(119) && HG.worldTime >= 300000) {
			HG.messages.showMessage(119);
		}
		if (!HG.messages.hasMessage(118) && this.slotCount >= 3 && !this.allIdle) {
			HG.messages.showMessage(118);
		}
		if (!this.anyAlive) {
			this.idleTimer -= HG.frameDelta;
			// Once the countdown runs out, pendingSpell is chosen by whether any saved slots
			// exist.
			if (this.idleTimer <= 0) {
				if (SaveManager.savedSlots > 0) {
					HG.pendingSpell = 992;
				} else {
					HG.pendingSpell = 991;
				}
			}
		}
		for (int i = 0; i < this.slotCount; ++i) {
			this.slots[i].tickTimers();
			// On the first frame at zero health the unit is marked dead and dying, drops its
			// targets and starts a 1000 death timer; a slotIndex below 46 plays sound 12,
			// otherwise sound 13.
			if (this.slots[i].health <= 0 && !this.slots[i].dead) {
				this.slots[i].dead = true;
				this.slots[i].moveDir = 0;
				this.slots[i].moveAngle = 0;
				this.slots[i].frame = 0;
				this.slots[i].displaySprite = this.slots[i].spriteD;
				this.slots[i].actionTarget = null;
				this.slots[i].target = null;
				this.slots[i].dying = true;
				this.slots[i].deathTimer = 1000;
				this.slots[i].deathDuration = 1000;
				if (this.slots[i].slotIndex < 46) {
					GameUtil.playSound(12);
				} else {
					GameUtil.playSound(13);
				}
			} else if (this.slots[i].dying) {
				this.slots[i].tickMove();
				if (this.slots[i].deathTimer <= 0) {
					this.slots[i].dying = false;
					this.slots[i].deathTimer = 0;
				}
			} else if (!this.slots[i].dead) {
				this.slots[i].displaySprite = this.slots[i].baseSprite;
				// A unit in the middle of an action faces its action object when that is a
				// MapObject, and it finishes the action once remainDelay drops below 0.
				if (this.slots[i].actionType > 0) {
					this.slots[i].displaySprite = this.slots[i].spriteA;
					this.slots[i].moveDir = 0;
					if (this.slots[i].actionObject instanceof MapObject) {
						MapObject follow;
						this.slots[i].moveAngle = GameState.angleTo((follow = (MapObject)this.slots[i].actionObject).posX - this.slots[i].posX, follow.posY - this.slots[i].posY);
					}
					this.slots[i].frame = GameState.frameFor(this.slots[i].moveDir, this.slots[i].moveAngle, this.slots[i].displaySprite);
					this.slots[i].remainDelay -= HG.frameDelta;
					if (this.slots[i].remainDelay < 0) {
						this.slots[i].finishAction();
					}
				} else {
					if (this.slots[i].route != null && this.slots[i].route.isFinished()) {
						this.slots[i].route = null;
					}
					boolean hasTarget = false;
					UnitType t = null;
					// When the active slot holds a UnitType, its baseHp and level fields count
					// down by frame time and are clamped at 0; a shot is only considered once both
					// have reached 0.
					if (this.slots[i].slots[this.slots[i].activeSlot] != null && this.slots[i].slots[this.slots[i].activeSlot] instanceof UnitType) {
						t = (UnitType)this.slots[i].slots[this.slots[i].activeSlot];
						t.baseHp -= HG.frameDelta;
						t.level -= HG.frameDelta;
						if (t.baseHp <= 0 && t.level <= 0) {
							t.baseHp = 0;
							t.level = 0;
							// An idle unit with no route that can move may fire at will.
							if (this.slots[i].route == null && this.slots[i].canMove) {
								hasTarget = true;
							}
							// Phase 99 needs a living target; phase 50 needs a target that still
							// takes at least one volley by countVolleys.
							if (t.phase == 99) {
								if (this.slots[i].target != null) {
									if (this.slots[i].target.dead) {
										this.slots[i].clearTarget();
									} else {
										hasTarget = true;
									}
								} else {
									this.slots[i].clearTarget();
								}
							}
							if (t.phase == 50) {
								if (this.slots[i].target == null) {
									this.slots[i].clearTarget();
								} else {
									int volleys = countVolleys(this.slots[i].target, t);
									if (volleys >= 1) {
										hasTarget = true;
									} else {
										this.slots[i].target = null;
										this.slots[i].clearTarget();
									}
								}
							}
							if (this.slots[i].target != null && this.slots[i].target.dead) {
								this.slots[i].target = null;
								this.slots[i].actionTarget = null;
								this.slots[i].order = 0;
							}
						}
					}
					// With unlocks[1] set, the unit only fires when its target is a Monster.
					if (!(this.slots[i].target instanceof Monster) && this.slots[i].unlocks[1]) {
						hasTarget = false;
					}
					// The range is t.armor tenths of a tile. Candidates come from slots, pickups
					// or monsters depending on the target's class; a unit with no target takes the
					// nearest active aggro monster in clear sight.
					if (hasTarget) {
						boolean flag = false;
						int bestD = t.armor * HG.tileSize / 10;
						int count = this.world.monsters.size();
						int tFlags = 127;
						Actor2 best = null;
						if (this.slots[i].target instanceof GameState) {
							count = this.slotCount;
						}
						if (this.slots[i].target instanceof ReferenceLink) {
							count = this.world.pickups.size();
						}
						if (this.slots[i].target == null) {
							tFlags = 123;
						}
						for (int j = 0; j < count; ++j) {
							Actor2 test = null;
							if (this.slots[i].target instanceof GameState) {
								test = this.slots[j];
								if (!test.dead && test == this.slots[i].target) {
									flag = true;
								}
							} else if (this.slots[i].target instanceof ReferenceLink) {
								test = (ReferenceLink)this.world.pickups.elementAt(j);
								if (!test.dead && test == this.slots[i].target) {
									flag = true;
								}
							} else if (((Monster)(test = (Monster)this.world.monsters.elementAt(j))).active && !test.dead && (((Monster)test).aggro || test == this.slots[i].target)) {
								flag = true;
								tFlags &= 0x66;
							}
							if (flag) {
								int dist;
								if ((dist = PathFinder.distance(test.posX, test.posY, this.slots[i].posX, this.slots[i].posY)) < bestD && this.slots[i].target == null || test == this.slots[i].target && dist < t.armor * HG.tileSize / 10) {
									if (HG.pathfinder.isClear(test.posX, test.posY, this.slots[i].posX, this.slots[i].posY, true)) {
										bestD = dist;
										best = test;
									}
									// Once the explicit target has been checked, setting j to
									// count ends the scan.
									if (test == this.slots[i].target) {
										j = count;
									}
								}
								flag = false;
							}
						}
						// If Projectile.launch returns false, the unit drops its target and its
						// order becomes 1.
						if (best != null && !Projectile.launch(this.slots[i].posX, this.slots[i].posY, 0, this.slots[i], best, bestD, tFlags)) {
							this.slots[i].clearTarget();
							this.slots[i].order = 1;
						}
					}
					this.world.reorder(this.slots[i], this.slots[i].advance());
				}
			} else if (this.allIdle && this.anyAlive) {
				this.slots[i].health = 1;
				this.slots[i].dead = false;
				this.slots[i].land();
				this.slots[i].moveDir = 0;
				this.slots[i].moveAngle = 2;
				this.slots[i].displaySprite = this.slots[i].spriteA;
				this.slots[i].frame = GameState.frameFor(this.slots[i].moveDir, this.slots[i].moveAngle, this.slots[i].displaySprite);
				if (!HG.messages.hasMessage(112)) {
					HG.messages.showMessage(112);
				}
			}
		}
	}

	/**
	 * slot must index a filled entry; every other slot is deselected.
	 */
	public final void selectSlot(int slot) {
		for (int i = 0; i < this.slotCount; ++i) {
			this.slots[i].selected = false;
		}
		this.slots[slot].selected = true;
	}

	/**
	 * Cycles the selection through 0 to slotCount-1. Past the last slot it selects the whole party
	 * and sets selectedSlot to -1, or wraps to slot 0 when HG.buildingActive is set; e.g. with
	 * three slots it goes -1, 0, 1, 2, all.
	 */
	public final void selectNext() {
		if (this.selectedSlot >= this.slotCount - 1) {
			if (!HG.buildingActive) {
				for (int i = 0; i < this.slotCount; ++i) {
					if (this.slots[i] != null) {
						this.slots[i].selected = true;
					}
				}
				this.selectedSlot = -1;
				return;
			}

			this.selectedSlot = 0;
			this.selectSlot(this.selectedSlot);
			return;
		}

		++this.selectedSlot;
		this.selectSlot(this.selectedSlot);
	}

	/**
	 * Only kind 3 searches. It finds the slot unit nearest x, y by squared distance to its
	 * position raised by baseOffset, within 18*18, or 36*18 when strict. A hit highlights that
	 * unit, records hoveredSlot and returns 4 instead of mode.
	 */
	public final int pickTarget(int mode, int x, int y, int kind, boolean strict) {
		int range = 18 * 18;
		boolean flag = false;
		int targetMode = mode;
		this.hoveredSlot = -1;
		if (strict) {
			range = 36 * 18;
		}
		if (kind == 3) {
			for (int i = 0; i < this.slotCount; ++i) {
				this.slots[i].highlighted = false;
				flag = false;
				// In strict mode the point must also lie within an ellipse slightly below the unit
				if (strict && (this.slots[i].posX - x) * (this.slots[i].posX - x) + ((this.slots[i].posY - this.slots[i].baseOffset - y - 6) * (this.slots[i].posY - this.slots[i].baseOffset - y - 6) << 1) / 3 < 324) {
					flag = true;
				}
				int d;
				if ((!strict || flag) && (d = (this.slots[i].posX - x) * (this.slots[i].posX - x) + (this.slots[i].posY - this.slots[i].baseOffset - y) * (this.slots[i].posY - this.slots[i].baseOffset - y)) < range) {
					range = d;
					this.hoveredSlot = i;
				}
			}
			if (this.hoveredSlot >= 0) {
				this.slots[this.hoveredSlot].highlighted = true;
				targetMode = 4;
			}
		}
		return targetMode;
	}

	/**
	 * Sums the charges of frontRoute items that are a UnitTemplate with phase 0 into ammo[0];
	 * maxAmmo[0] only rises, capped at 1000.
	 */
	public final void tally() {
		for (int i = 0; i < 1; ++i) {
			this.ammo[i] = 0;
			for (int i_ = 0; i_ < this.frontRoute.items.size(); ++i_) {
				Entity item;
				if ((item = (Entity)this.frontRoute.items.elementAt(i_)) instanceof UnitTemplate && item.phase == 0) {
					this.ammo[i] += item.charges;
				}
			}
			if (this.ammo[i] > this.maxAmmo[i]) {
				this.maxAmmo[i] = Math.min(this.ammo[i], 1000);
			}
		}
	}

	public final void takeItems(ItemList source) {
		this.frontRoute.mergeFrom(source);
		this.backRoute.mergeFrom(source);
	}

	/**
	 * Counts volleys of average damage (minReward+maxReward)/2 while the lost-health percentage
	 * exceeds half a volley; e.g. health 40 of 100 is 60 lost, and with damage 20 the test 10 <
	 * 60, 40, 20 passes three times, giving 3.
	 */
	public static int countVolleys(Actor2 u, UnitType t) {
		int volleys = 0;
		int dmg = 100 - u.health * 100 / u.maxHealth;
		int damage = (t.minReward + t.maxReward) / 2;
		while (damage * 50 / 100 < dmg) {
			++volleys;
			dmg -= damage;
		}
		return volleys;
	}

	/**
	 * Adds wPoints as gold to every slot unit and counts the upgrade tiers 1 and 2, above
	 * pieceLevels, that the gold could pay for in each of the four piece slots. A count higher
	 * than before flags the unit as upgraded. It then shows a points panel, plus a task line and a
	 * sound when s is a Task.
	 */
	public final void awardPoints(int wPoints, Object s) {
		for (int idx = 0; idx < this.slotCount; ++idx) {
			this.slots[idx].gold += wPoints;
			int nextXp = 0;
			for (int skill = 0; skill < 4; ++skill) {
				// stash starts from the full gold for each piece, so pieces do not compete; e.g.
				// with gold 50, extras 30 and 40 and level 0, tier 1 costs 30 and leaves 20, tier
				// 2 needs 40, so one tier counts.
				int stash = this.slots[idx].gold;
				Piece item;
				if ((item = this.slots[idx].pieceSlots[skill]) != null) {
					for (int tid = 1; tid < 3; ++tid) {
						int req;
						if (tid > this.slots[idx].pieceLevels[skill] && stash >= (req = item.extras[tid - 1])) {
							stash -= req;
							++nextXp;
						}
					}
				}
			}
			if (nextXp > this.slots[idx].upgradeCount) {
				this.slots[idx].upgradeCount = nextXp;
				this.slots[idx].upgraded = true;
				if (!HG.messages.hasMessage(107)) {
					HG.messages.showMessage(107);
				}
			}
		}
		HG.party.addPanel(0);
		if (s instanceof Task) {
			Task c;
			c = (Task)s;
			HG.party.addText(GameUtil.getString(491) + ": " + GameUtil.getString(c.nameText), 7, 2500);
			GameUtil.playSound(20);
		}
		HG.party.addTextDefault(GameUtil.getString(501) + ": " + wPoints, 2);
		HG.party.shiftPanels();
	}

	/**
	 * Each wave starter stores a new Commandable over a route list, sets buildingActive and clears
	 * needsRedraw. startBackWave first calls selectNext when no single slot is selected.
	 */
	public final void startFrontWave() {
		this.pendingSpawner = new Commandable(this.frontRoute, this, true);
		HG.buildingActive = true;
		HG.needsRedraw = false;
	}

	public final void startBackWave() {
		if (this.selectedSlot < 0) {
			this.selectNext();
		}
		this.pendingSpawner = new Commandable(this.backRoute, this, true);
		HG.buildingActive = true;
		HG.needsRedraw = false;
	}

	public final void startWaveWith(int preset) {
		this.pendingSpawner = new Commandable(this.frontRoute, this, false);
		this.pendingSpawner.start(preset);
		HG.buildingActive = true;
		HG.needsRedraw = false;
	}

	public final void castSpell(int spellType, int x, int y) {
		this.activeSpell = new ChapterLoader(spellType, HG.groups, x, y);
		HG.dialogOpen = true;
		HG.needsRedraw = false;
	}

	/**
	 * Refills the mana and health of living units; dead units keep their values.
	 */
	public final void resetTimers() {
		for (int i = 0; i < this.slotCount; ++i) {
			if (!this.slots[i].dead) {
				this.slots[i].mana = this.slots[i].manaMax;
				this.slots[i].health = this.slots[i].maxHealth;
			}
		}
	}
}
