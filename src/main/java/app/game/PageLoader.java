/*
 * Updates each monster in the world's monsters list every frame and hit-tests a point against
 * them. updateAll puts each monster through one of four states: just killed (health gone but not
 * yet dead), dying, alive, or dead. A living monster ages, picks a victim among troop slots,
 * ItemPanel pickups and other monsters, then fires, paths toward it, or falls back to steer's
 * movement for its subtype. A monster is always taken out of world.monsters and world.sprites
 * together, and the loop index steps back after each removal so the next entry is not skipped.
 * findNearest stores its pick in nearestIndex and marks that monster highlighted.
 */
package app.game;

import unnamed.HG;

public final class PageLoader {
   /**
    * Used only in steer's wandering case, to test whether the current spot and a candidate target
    * can be stood on.
    */
   private TileMap tileMap;
   /**
    * Supplies the monsters, sprites and pickups lists; each removal here takes a monster out of
    * both monsters and sprites so the two stay in step.
    */
   private World world;
   private TroopManager troops;
   /**
    * Used when a revived corpse is collected; the kill itself reports through HG.links instead.
    */
   private LinkTable links;
   /**
    * Result of findNearest: an index into world.monsters, or -1 when no monster qualified.
    */
   public int nearestIndex;

   public PageLoader(TileMap tileMap, World world, TroopManager troops, LinkTable links) {
      this.tileMap = tileMap;
      this.world = world;
      this.troops = troops;
      this.links = links;
   }

   /**
    * Deletes each monster whose variant equals tag from both world lists; the index steps back
    * after a removal because the next element shifts into the current slot.
    */
   public final void removeByTag(int tag) {
      for(int index = 0; index < this.world.monsters.size(); ++index) {
         Monster monster;
         if((monster = (Monster)this.world.monsters.elementAt(index)).variant == tag) {
            this.world.monsters.removeElement(monster);
            this.world.sprites.removeElement(monster);
            --index;
         }
      }

   }

   /**
    * Sets active on every monster whose variant equals tag, without changing either list.
    */
   public final void setFlagByTag(int tag, boolean active) {
      for(int index = 0; index < this.world.monsters.size(); ++index) {
         Monster monster;
         if((monster = (Monster)this.world.monsters.elementAt(index)).variant == tag) {
            monster.active = active;
         }
      }

   }

   /**
    * Each call takes one HG.frameDelta off the monster timers and ages, so the number of calls
    * sets the pace of the simulation.
    */
   public final void updateAll() {
      for(int index = 0; index < this.world.monsters.size(); ++index) {
         Monster monster = (Monster)this.world.monsters.elementAt(index);
         monster.timerA -= HG.frameDelta;
         monster.timerB -= HG.frameDelta;
         // Runs once per kill: dead is set here, so later frames take the dying or dead branch.
         if(monster.health <= 0 && !monster.dead) {
            monster.displaySprite = monster.spriteD;
            monster.moveDir = 0;
            monster.moveAngle = 0;
            monster.frame = 0;
            monster.dead = true;
            monster.active = true;
            monster.dying = true;
            // Link states 1 and 4 are raised for the kill; collecting the corpse later raises
            // state 2 through this.links.
            HG.links.updateLinkState(this.world, HG.worldId, monster, 1, true);
            HG.links.updateLinkState(this.world, HG.worldId, monster, 4, true);
            HG.killCounts.increment(monster.unitType);
            HG.world.pendingPoints += monster.gold;
            if(monster.rarity == 1) {
               GameUtil.playSound(12);
            }

            if(monster.rarity == 2) {
               GameUtil.playSound(18);
            }

            // A monster with an ammo type gets one such item in slot 0 and launches a projectile
            // from its own position at itself, with a short 200 death time; otherwise it lingers
            // 1000, or 2000 when its container is empty.
            if(monster.ammoType >= 0) {
               monster.activeSlot = 0;
               monster.slots[0] = ItemList.createItem(monster.ammoType, 1);
               Projectile.launch(monster.posX, monster.posY, 0, monster, monster, 1, 6);
               monster.deathDuration = 200;
            } else {
               monster.deathDuration = 1000;
               if(monster.container.items.size() == 0) {
                  monster.deathDuration += 1000;
               }
            }

            monster.deathTimer = monster.deathDuration;
         } else if(monster.dying) {
            if(monster.knockback != 0) {
               monster.advance();
            } else {
               monster.idle();
               monster.tickMove();
            }

            // An empty corpse is removed for good and the index steps back; one still holding
            // items is kept and reset.
            if(monster.deathTimer <= 0) {
               monster.dying = false;
               monster.deathTimer = 0;
               if(monster.container.items.size() == 0) {
                  this.world.monsters.removeElement(monster);
                  this.world.sprites.removeElement(monster);
                  --index;
               } else {
                  monster.reset();
               }
            }
         } else if(!monster.dead) {
            // Stays 100 unless aging lowers it; it also scales how fast the equipped unit's
            // counters drop.
            int speedPercent = 100;
            monster.displaySprite = monster.baseSprite;
            monster.stunTimer -= HG.frameDelta;
            if(monster.stunTimer <= 0) {
               monster.stunned = false;
            }

            if(monster.hasTarget) {
               monster.speed = monster.baseSpeed * Config.speedScale / 100;
            } else {
               monster.speed = monster.baseSpeed;
            }

            // Aging slows the monster down until it stops at 40000
            if(monster.age >= 1 && monster.age < 40000) {
               // Example: age 20000 and speed 100 give 100 * 20000 / 39999 = 50, and speedPercent
               // also comes out as 50.
               monster.speed = monster.speed * (39999 - (monster.age - 1)) / 39999;
               speedPercent = (39999 - (monster.age - 1)) * 100 / 39999;
            }

            if(monster.age >= 40000) {
               monster.speed = 0;
            }

            // From 60000 on the speed stays 0, but speedPercent is fixed at 50 and the monster
            // also hunts other monsters with projectile type 6.
            if(monster.age >= 60000) {
               speedPercent = 50;
            }

            this.world.reorder(monster, monster.advance());
            if(monster.active) {
               // Age decays only while active. Example: frameDelta 50 and speedBonus 0 remove 50 *
               // 2000 * 100 / 10000 = 1000 per frame; speedBonus is divided by 1000 first, so only
               // whole thousands count.
               monster.age -= HG.frameDelta * 2000 * (100 + monster.speedBonus / 1000) / 10000;
               // Clamping at zero also forgets lastTarget.
               if(monster.age < 0) {
                  monster.age = 0;
                  monster.lastTarget = null;
               }

               // Targeting is skipped only while lastTarget is set and age lies between 40000 and
               // 59999.
               if(monster.lastTarget == null || monster.age < 40000 || monster.age >= 60000) {
                  monster.tracker.updateTargets();
                  monster.inRange = false;
                  Actor2 victim = null;
                  int sight = monster.sightRange;
                  int attackRange = 0;
                  int closest = 0;
                  int projectileType = 17;
                  if(monster.actionTarget instanceof Monster) {
                     projectileType = 19;
                  }

                  if(monster.age >= 60000) {
                     projectileType = 6;
                  }

                  // With no UnitType in the active slot, equipped stays null and the action block
                  // at the end is skipped.
                  UnitType equipped = null;
                  if(monster.slots[monster.activeSlot] instanceof UnitType) {
                     equipped = (UnitType)monster.slots[monster.activeSlot];
                     equipped.level -= HG.frameDelta * speedPercent / 100;
                     equipped.baseHp -= HG.frameDelta * speedPercent / 100;
                     // closest starts at attackRange, so a candidate wins by distance only inside
                     // attack range, and each later one must be nearer still. Example: armor 30
                     // with tileSize 16 gives 30 * 16 / 10 = 48.
                     attackRange = equipped.armor * HG.tileSize / 10;
                     closest = attackRange;
                  }

                  if(monster.age < 60000) {
                     // Before age 60000 every slot first drops this monster as its target and gets
                     // it back only if it is still in sight.
                     for(int slot = 0; slot < this.troops.slotCount; ++slot) {
                        if(this.troops.slots[slot].target == monster) {
                           this.troops.slots[slot].target = null;
                        }

                        int distance = PathFinder.distance(monster.posX, monster.posY, this.troops.slots[slot].posX, this.troops.slots[slot].posY);
                        if(this.troops.slots[slot].unlocks[5]) {
                           // Makes the troop seem farther away: pieceLevels[5] of 2 gives 125 + 30
                           // = 155 percent, so 100 becomes 155.
                           distance = distance * (125 + this.troops.slots[slot].pieceLevels[5] * 15) / 100;
                        }

                        // Slots with unlocks[1] never become the victim; they only lock onto the
                        // monster and set inRange.
                        if(this.troops.slots[slot].unlocks[1] && distance < sight) {
                           this.troops.slots[slot].hasTarget = true;
                           this.troops.slots[slot].target = monster;
                           monster.inRange = true;
                        }

                        // Other slots count if they are within closest or sight while the monster
                        // has no actionTarget, or if the slot is the actionTarget.
                        if(!this.troops.slots[slot].unlocks[1] && (monster.actionTarget == null && (distance < closest || distance < sight) || monster.actionTarget == this.troops.slots[slot])) {
                           boolean clear = false;
                           if(HG.pathfinder.isClear(monster.posX, monster.posY, this.troops.slots[slot].posX, this.troops.slots[slot].posY, true)) {
                              clear = true;
                           }

                           // The actionTarget wins regardless of distance or line of sight; a dead
                           // one is not taken and has its path reset instead.
                           if(clear && distance < closest || monster.actionTarget == this.troops.slots[slot]) {
                              if(!this.troops.slots[slot].dead) {
                                 victim = this.troops.slots[slot];
                                 closest = distance;
                              } else {
                                 this.troops.slots[slot].resetPath();
                              }
                           }

                           // Every visible slot within sight adds threat and clears the monster's
                           // path, even if it is not chosen.
                           if(clear && distance < sight) {
                              monster.tracker.addThreat(this.troops.slots[slot], 4, HG.frameDelta);
                              monster.resetPath();
                           }
                        }
                     }

                     for(int flagIndex = 0; flagIndex < this.world.pickups.size(); ++flagIndex) {
                        ReferenceLink link;
                        int distance;
                        // Only ItemPanel entries count, under the same distance, sight and
                        // actionTarget rule as troops.
                        if((link = (ReferenceLink)this.world.pickups.elementAt(flagIndex)) != null && link instanceof ItemPanel && (((distance = PathFinder.distance(monster.posX, monster.posY, link.posX, link.posY)) < closest || distance < sight) && monster.actionTarget == null || monster.actionTarget == link)) {
                           boolean clear = false;
                           if(HG.pathfinder.isClear(monster.posX, monster.posY, link.posX, link.posY, true)) {
                              clear = true;
                           }

                           if(clear && distance < closest || monster.actionTarget == link) {
                              victim = link;
                              closest = distance;
                           }

                           if(clear && distance < sight) {
                              monster.tracker.addThreat(link, 4, HG.frameDelta);
                           }
                        }
                     }

                     if(monster.inRange) {
                        for(int slot = 0; slot < this.troops.slotCount; ++slot) {
                           if(this.troops.slots[slot].target == monster) {
                              this.troops.slots[slot].hasTarget = true;
                           }
                        }
                     }
                  }

                  // Other monsters are candidates only when actionTarget is a Monster or age has
                  // reached 60000; a rival must be visible, alive and nearer than the current
                  // closest.
                  if(monster.actionTarget instanceof Monster || monster.age >= 60000) {
                     for(int other = 0; other < this.world.monsters.size(); ++other) {
                        Monster rival;
                        int distance;
                        if((rival = (Monster)this.world.monsters.elementAt(other)) != null && rival != monster && (distance = PathFinder.distance(monster.posX, monster.posY, rival.posX, rival.posY)) < closest) {
                           boolean clear = false;
                           if(HG.pathfinder.isClear(monster.posX, monster.posY, rival.posX, rival.posY, true)) {
                              clear = true;
                           }

                           if(clear && distance < closest && !rival.dead) {
                              victim = rival;
                              closest = distance;
                           }
                        }
                     }
                  }

                  // Acts only after both counters of the equipped unit have run out; they are then
                  // clamped at 0.
                  if(equipped != null && equipped.baseHp <= 0 && equipped.level <= 0) {
                     equipped.baseHp = 0;
                     equipped.level = 0;
                     if(victim != null) {
                        if(closest < attackRange) {
                           // fire runs and hasTarget is cleared only when launch succeeds. A
                           // victim at or beyond attackRange can only be the actionTarget, and an
                           // unlocked monster paths to it.
                           if(Projectile.launch(monster.posX, monster.posY, 0, monster, victim, closest, projectileType)) {
                              monster.fire();
                              monster.hasTarget = false;
                           }
                        } else if(!monster.locked) {
                           monster.target = victim;
                           monster.order = 2;
                           monster.route = new Route();
                           monster.route = HG.pathfinder.findPath(monster, victim.posX, victim.posY);
                           monster.startRoute();
                        }
                     } else if(monster.speed > 0) {
                        this.steer(monster);
                     }
                  }
               }
            }
         } else if(monster.dead) {
            if(monster.knockback != 0) {
               monster.advance();
            } else {
               monster.tickMove();
            }

            if(monster.revived) {
               boolean troopNearby = false;

               for(int slot = 0; slot < this.troops.slotCount; ++slot) {
                  // A living troop within two thirds of a tile on both axes counts; with tileSize
                  // 24 the bound is 48 / 3 = 16. Setting slot to slotCount ends the loop at the
                  // first match.
                  if(!this.troops.slots[slot].dead && Math.abs(this.troops.slots[slot].posX - monster.posX) < (HG.tileSize << 1) / 3 && Math.abs(this.troops.slots[slot].posY - monster.posY) < (HG.tileSize << 1) / 3) {
                     troopNearby = true;
                     slot = this.troops.slotCount;
                  }
               }

               // Collecting the corpse moves its container to the party, gives its items to the
               // troops, raises link state 2 and removes the monster from both lists.
               if(troopNearby) {
                  HG.party.addPanel(0);
                  Board.showMessage();
                  HG.party.addContainer(monster.container);
                  HG.party.shiftPanels();
                  this.troops.takeItems(monster.container);
                  this.links.updateLinkState(this.world, HG.worldId, monster, 2, true);
                  this.world.monsters.removeElement(monster);
                  this.world.sprites.removeElement(monster);
                  GameUtil.playSound(16);
                  --index;
               }
            }
         }
      }

   }

   /**
    * Plans movement for a monster with no victim, by subtype: 1 walks a patrol route, 0 returns to
    * tileX, tileY when it strays, 2 wanders to a random point, 3 chases world slot 0. A locked
    * monster is never given a route here.
    */
   private void steer(Monster monster) {
      if(monster.subtype == 1 && !monster.locked) {
         PathPlanner planner = HG.planner;
         int startX = monster.posX;
         int startY = monster.posY;
         // -1 allows any route; otherwise only the route the monster last patrolled is searched.
         byte routeIndex = monster.patrolRoute;
         int bestRoute = -1;
         int bestPoint = 0;
         int bestDistance = 99999;

         // Pick the closest reachable point on the allowed patrol routes
         for(int route = 0; route < 7; ++route) {
            if((routeIndex == -1 || routeIndex == route) && planner.routes[route] != null) {
               for(int point = 0; point < planner.routes[route].length; ++point) {
                  int distance;
                  // bestDistance starts at 99999, so a point that far or farther is never picked;
                  // if no point is clear, bestRoute stays -1.
                  if(HG.pathfinder.isClear(startX, startY, planner.routes[route][point].x, planner.routes[route][point].y, true) && (distance = PathFinder.distance(startX, startY, planner.routes[route][point].x, planner.routes[route][point].y)) < bestDistance) {
                     bestDistance = distance;
                     bestRoute = route;
                     bestPoint = point;
                  }
               }
            }
         }

         KeyCount nearest = new KeyCount(bestRoute, bestPoint);
         int start = nearest.count;
         // A negative key means no patrol point was reachable; the else branch clears patrolDir
         // and paths back to tileX, tileY.
         if(nearest.key >= 0) {
            monster.route = new Route();
            if(monster.patrolDir == 0) {
               monster.patrolDir = 1;
            }

            // On a looped route the direction is kept and the start wraps: going forward from the
            // last point restarts at 0, going back from 0 restarts at the last point.
            if(HG.planner.isLoop[nearest.key]) {
               if(monster.patrolDir == 1 && start == HG.planner.routes[nearest.key].length - 1) {
                  start = 0;
               }

               if(monster.patrolDir == -1 && start == 0) {
                  start = HG.planner.routes[nearest.key].length - 1;
               }
            } else {
               // On an open route the direction flips on each call but is forced inward at an end.
               // Example: 5 points with patrolDir 1 flips to -1; from point 0 it is set back to 1,
               // so points 0 to 4 follow.
               monster.patrolDir = (byte)(-monster.patrolDir);
               if(monster.patrolDir == 1 && start == HG.planner.routes[nearest.key].length - 1) {
                  monster.patrolDir = -1;
               }

               if(monster.patrolDir == -1 && start == 0) {
                  monster.patrolDir = 1;
               }
            }

            // The route starts at the current position, then lists the points from start to the
            // end in the chosen direction.
            monster.route.addPoint(monster.posX, monster.posY);
            if(monster.patrolDir == 1) {
               for(int point = start; point < HG.planner.routes[nearest.key].length; ++point) {
                  monster.route.addPoint(HG.planner.routes[nearest.key][point].x, HG.planner.routes[nearest.key][point].y);
               }
            }

            if(monster.patrolDir == -1) {
               for(int point = start; point >= 0; --point) {
                  monster.route.addPoint(HG.planner.routes[nearest.key][point].x, HG.planner.routes[nearest.key][point].y);
               }
            }

            // Storing the route limits the next search to it.
            monster.patrolRoute = (byte)nearest.key;
            monster.hasTarget = true;
            monster.startRoute();
         } else {
            monster.patrolDir = 0;
            monster.hasTarget = false;
            monster.route = new Route();
            monster.route = HG.pathfinder.findPath(monster, monster.tileX, monster.tileY);
            monster.startRoute();
         }
      }

      // Paths back only when the position is more than half a tile from tileX, tileY on either
      // axis.
      if(monster.subtype == 0 && (monster.posX < monster.tileX - HG.tileSize / 2 || monster.posY < monster.tileY - HG.tileSize / 2 || monster.posX > monster.tileX + HG.tileSize / 2 || monster.posY > monster.tileY + HG.tileSize / 2) && !monster.locked) {
         monster.route = new Route();
         monster.route = HG.pathfinder.findPath(monster, monster.tileX, monster.tileY);
         monster.startRoute();
      }

      if(monster.subtype == 2 && !monster.locked) {
         // Each axis gets random(10 tiles) minus 5 tiles added to the current position.
         int targetX = monster.posX + GameUtil.random(10 * HG.tileSize) - 5 * HG.tileSize;
         int targetY = monster.posY + GameUtil.random(10 * HG.tileSize) - 5 * HG.tileSize;
         if(targetX > 0 && targetY > 0 && targetX < HG.map.width * HG.tileSize && targetY < HG.map.height * HG.tileSize) {
            if(!this.tileMap.canStandAt(monster.posX, monster.posY, false, false)) {
               monster.refresh();
            }

            // Both the target and the point half a tile above it must be standable, and both the
            // current position and tileX, tileY need a clear line to it.
            if(this.tileMap.canStandAt(targetX, targetY, false, false) && this.tileMap.canStandAt(targetX, targetY - HG.tileSize / 2, false, false) && HG.pathfinder.isClear(monster.posX, monster.posY, targetX, targetY, true) && HG.pathfinder.isClear(monster.tileX, monster.tileY, targetX, targetY, true)) {
               monster.route = new Route();
               monster.route = HG.pathfinder.findPath(monster, targetX, targetY);
               monster.startRoute();
               if(monster.route != null) {
                  monster.hasTarget = true;
               }
            }
         }
      }

      if(monster.subtype == 3 && !monster.locked) {
         if(HG.world.anyAlive) {
            // Chases only when slot 0 and the monster are in the same pathfinder region, indexed
            // by tile; with nobody alive it heads to tileX, tileY instead.
            if(HG.pathfinder.regions[HG.world.slots[0].posX / HG.tileSize][HG.world.slots[0].posY / HG.tileSize] == HG.pathfinder.regions[monster.posX / HG.tileSize][monster.posY / HG.tileSize]) {
               monster.route = new Route();
               monster.route = HG.pathfinder.findPath(monster, HG.world.slots[0].posX, HG.world.slots[0].posY);
               monster.startRoute();
            }
         } else {
            monster.route = new Route();
            monster.route = HG.pathfinder.findPath(monster, monster.tileX, monster.tileY);
            monster.startRoute();
         }
      }

   }

   /**
    * Compares squared distances to the point, records the winner in nearestIndex, highlights it
    * and returns a cursor: the given one unless the winner's state picks another. kind 0 accepts
    * any monster; other kinds need that rarity and active set.
    */
   public final int findNearest(int cursor, int x, int y, int kind, boolean precise) {
      // Squared radius: 324 is 18 squared; precise mode doubles the bound but also requires the
      // elliptic test.
      int bestDistance = 324;
      if(precise) {
         bestDistance = 648;
      }

      this.nearestIndex = -1;

      for(int index = 0; index < this.world.monsters.size(); ++index) {
         Monster monster;
         if((monster = (Monster)this.world.monsters.elementAt(index)) != null) {
            monster.highlighted = false;
            boolean inside = false;
            // Elliptic hit area, shifted 6 up and flattened vertically
            if(precise && (monster.posX - x) * (monster.posX - x) + ((monster.posY - monster.baseOffset - y - 6) * (monster.posY - monster.baseOffset - y - 6) << 1) / 3 < 324) {
               inside = true;
            }

            int distance;
            // Precise example: a monster at (100, 100) with baseOffset 10 and the point (110, 84)
            // gives 100 + 0 for the ellipse, so it is inside, and a distance of 100 + 36 = 136,
            // under 648.
            if((!precise || inside) && (distance = (monster.posX - x) * (monster.posX - x) + (monster.posY - monster.baseOffset - y) * (monster.posY - monster.baseOffset - y)) < bestDistance && (kind == 0 || monster.rarity == kind && monster.active)) {
               bestDistance = distance;
               this.nearestIndex = index;
            }
         }
      }

      if(this.nearestIndex >= 0) {
         Monster monster;
         (monster = (Monster)this.world.monsters.elementAt(this.nearestIndex)).highlighted = true;
         // For kind 0 the cursor reflects the dead and inactive states, with bonus choosing
         // between the two inactive cursors; kinds 1 and 2 change it only for a living monster.
         switch(kind) {
         case 0:
            cursor = 3;
            if(monster.dead) {
               cursor = 0;
            }

            if(!monster.active) {
               if(monster.bonus > 0) {
                  cursor = 9;
               } else {
                  cursor = 1;
               }
            }
            break;
         case 1:
            if(!monster.dead) {
               cursor = 5;
            }
            break;
         case 2:
            if(!monster.dead) {
               cursor = 6;
            }
         }
      }

      return cursor;
   }
}
