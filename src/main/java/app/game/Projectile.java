/*
 * Handles shots. tryAttack decides whether an Actor2 may fire the unit in its active slot, pays
 * the costs and spawns a Creep aimed at the target. update advances every Creep in the world each
 * tick. When a Creep's hp reaches zero, update applies its hit once, either to its direct target
 * or to every monster, pickup and building in its splash radius with a clear line. It then spawns
 * explosion effects and removes the Creep on a later tick once deathLeft has run out.
 */
package app.game;

import unnamed.HG;

public final class Projectile {

   private World world;

   public Projectile(World world) {
      this.world = world;
   }

   /**
    * Returns true only when a Creep was spawned. A UnitType fires if the shared resource check
    * passes and its interval fits in actor.mana, while a Structure always fires. The chosen delay,
    * 200 by default, becomes the actor's delay and timer.
    */
   public static boolean launch(int x, int y, int height, Actor2 actor, MapObject target, int distance, int hitMask) {
      boolean result = false;
      boolean fired = false;
      boolean allowed = true;
      int cost = 0;
      int percent = 100;
      int delay = 200;
      if (actor.slots[actor.activeSlot] instanceof UnitType) {
         UnitType unit = (UnitType) actor.slots[actor.activeSlot];
         int resource = -1;
         // Kinds 10 to 13 each use one unit of HG.world.ammo[0]. Other kinds use no shared
         // resource.
         if (unit.phase == 10 || unit.phase == 11 || unit.phase == 12 || unit.phase == 13) {
            resource = 0;
            cost = 1;
         }

         if (unit.phase == 10) {
            delay = 300;
         }

         if (unit.phase == 12) {
            delay = 50;
         }

         if (unit.phase == 11) {
            delay = 150;
         }

         // Nothing is paid or placed for a shot whose interval the actor's mana cannot cover.
         if (unit.interval > actor.mana) {
            allowed = false;
         }

         if (actor instanceof GameState) {
            GameState state = (GameState) actor;
            if (allowed && resource >= 0) {
               if (HG.world.ammo[resource] >= cost) {
                  HG.world.ammo[resource] -= cost;
                  HG.world.frontRoute.consumeItem(new UnitTemplate(4000, cost));
                  int upgradeCost;
                  // The optional upgrade costs 2000 - 250 * variant[2] from state.mana and cuts
                  // damage and level to 85 - 5 * variant[2] percent. With variant 2 that is 1500
                  // paid for 75 percent. It is taken only when the shot's interval is left over.
                  if (state.unlocks[2] && (upgradeCost = 2000 + state.pieceLevels[2] * -250) + unit.interval <= state.mana) {
                     state.mana -= upgradeCost;
                     percent = 100 - (15 + state.pieceLevels[2] * 5);
                  }

                  // Warn when the resource drops to one of the rounded thresholds
                  if (HG.world.ammo[resource] < HG.world.maxAmmo[resource] / 3) {
                     // Thresholds are tenths of the maximum for steps 3 down to 0. Those above 5
                     // are rounded down to a multiple of 10 up to 100 and to a multiple of 50
                     // above that, so maxAmmo 200 gives 60, 40, 20 and 0. Only the first exact
                     // match shows a message, and then step = -1 ends the loop.
                     for (int step = 3; step >= 0; step--) {
                        int threshold;
                        if ((threshold = HG.world.maxAmmo[resource] * step / 10) > 5 && threshold <= 30) {
                           threshold -= threshold % 10;
                        }

                        if (threshold > 30 && threshold <= 100) {
                           threshold -= threshold % 10;
                        }

                        if (threshold > 100) {
                           threshold -= threshold % 50;
                        }

                        if (HG.world.ammo[resource] == threshold) {
                           HG.party.addPanel(0);
                           if (step > 0) {
                              HG.party.addTextDefault(new StringBuffer().append(GameUtil.getString(462)).append(": ").append(threshold).toString(), 2);
                           } else {
                              HG.party.addTextDefault(GameUtil.getString(461), 2);
                           }

                           HG.party.shiftPanels();
                           step = -1;
                        }
                     }
                  }
               } else {
                  // HG.waitingInput stops the out-of-resource message from repeating on every
                  // failed attempt.
                  if (!HG.waitingInput) {
                     HG.party.addPanel(0);
                     HG.party.addTextDefault(GameUtil.getString(461), 2);
                     HG.party.shiftPanels();
                     HG.waitingInput = true;
                  }

                  allowed = false;
               }
            }

            if (allowed) {
               state.placeUnit(unit.speed, unit.flags, -1, -1, 2);
            }
         }

         // By this point a GameState has already paid the shared resource and called placeUnit.
         // Here actor.mana pays the unit's interval.
         if (allowed && unit.interval <= actor.mana) {
            fired = true;
            actor.mana -= unit.interval;
            // Damage is scaled by percent on every shot. The level is rescaled only when killCount
            // counts down to zero and is reloaded from count, so a count of 3 rescales on every
            // third shot.
            unit.baseHp = unit.baseDamage * percent / 100;
            unit.killCount--;
            if (unit.killCount <= 0) {
               unit.killCount = unit.count;
               unit.level = unit.maxLevel * percent / 100;
            }

            switch (unit.phase) {
               case 0: // '\0'
                  GameUtil.playSound(7);
                  break;

               case 10: // '\n'
               case 11: // '\013'
               case 13: // '\r'
                  GameUtil.playSound(8);
                  break;

               case 12: // '\f'
                  GameUtil.playSound(9);
                  break;

               default:
                  break;
            }
         }
      }

      if (actor.slots[actor.activeSlot] instanceof Structure) {
         fired = true;
      }

      // dx and dy store the vector from the new Creep to the target at the moment of launch.
      if (fired) {
         Creep creep = new Creep(x, y, 0, actor, target, distance, hitMask);
         HG.objectMap.register(creep);
         actor.moving = true;
         actor.attackDuration = delay;
         actor.attackTimer = actor.attackDuration;
         actor.aimX = target.posX - creep.posX;
         actor.aimY = target.posY - creep.posY;
         result = true;
      }

      return result;
   }

   /**
    * Walks world.creeps by index. A creep with hp above zero only moves and is reordered. A dead
    * creep resolves its impact on the pass that sets finished to true, and is removed on a later
    * pass once deathLeft is zero or less.
    */
   public final void update() {
      for (int i = 0; i < world.creeps.size(); i++) {
         Creep creep;
         boolean flag = (creep = (Creep) world.creeps.elementAt(i)).update();
         world.reorder(creep, flag);
         if (creep.hp > 0) {
            continue;
         }

         if (!creep.finished) {
            creep.finished = true;
            // With no splash radius but a target, only a live Actor2 target takes the hit, and
            // only if directHit is set. Every other case takes the splash branch, where being the
            // creep's target also qualifies regardless of distance.
            if (creep.splashRadius <= 0 && creep.hasTarget) {
               Actor2 victim;
               if (creep.target != null && creep.hit && creep.target instanceof Actor2 && (victim = (Actor2) creep.target).health > 0) {
                  victim.takeHit(creep);
               }
            } else {
               // In the splash branch, hitMask works as a bit mask of what the blast affects: 1
               // buildings, 2 airborne monsters, 4 ground monsters, 8 Turret pickups and 16
               // ItemPanel pickups. Every victim also needs a clear line from the impact point.
               for (int j = 0; j < world.monsters.size(); j++) {
                  Monster monster = (Monster) world.monsters.elementAt(j);
                  if ((PathFinder.distance(creep.posX, creep.posY, monster.posX, monster.posY) < creep.splashRadius || monster == creep.target) && monster != null && monster.health > 0 && monster.active && ((monster.boosted && (creep.hitMask & 2) > 0) || (!monster.boosted && (creep.hitMask & 4) > 0)) && HG.pathfinder.isClear(creep.posX, creep.posY, monster.posX, monster.posY, true)) {
                     monster.takeHit(creep);
                  }
               }

               for (int k = 0; k < world.pickups.size(); k++) {
                  ReferenceLink link = (ReferenceLink) world.pickups.elementAt(k);
                  if ((PathFinder.distance(creep.posX, creep.posY, link.posX, link.posY) < creep.splashRadius || link == creep.target) && link != null && link.health > 0 && ((link instanceof Turret && (creep.hitMask & 8) > 0) || (link instanceof ItemPanel && (creep.hitMask & 16) > 0)) && HG.pathfinder.isClear(creep.posX, creep.posY, link.posX, link.posY, true)) {
                     link.takeHit(creep);
                  }
               }

               for (int l = 0; l < HG.world.slotCount; l++) {
                  GameState state = HG.world.slots[l];
                  if ((PathFinder.distance(creep.posX, creep.posY, state.posX, state.posY) < creep.splashRadius || state == creep.target) && state != null && state.health > 0 && (creep.hitMask & 1) > 0 && HG.pathfinder.isClear(creep.posX, creep.posY, state.posX, state.posY, true)) {
                     state.takeHit(creep);
                  }
               }

               // Blasts of at least 1.1 tiles shake the screen, and larger radii pass a larger
               // value: a 2-tile radius passes 100 + 200 = 300.
               if (creep.splashRadius >= 11 * HG.tileSize / 10) {
                  GameUtil.vibrate(100 + creep.splashRadius * 100 / HG.tileSize);
                  GameUtil.playSound(10);
               }

               // Rings of explosion frames around the impact point
               if (creep.splashRadius > HG.tileSize / 2) {
                  // With tileSize 16 and radius 48, half a tile is 8, so rings is 5 and rings 1 to
                  // 4 are drawn. Ring 1 uses an angle step of 60 for 9 points, each later ring
                  // uses 4 less but never below 8, and angle carries over between rings.
                  int rings = creep.splashRadius / (HG.tileSize / 2) - 1;
                  int angle = 0;

                  for (int ring = 1; ring < rings; ring++) {
                     int max = Math.max(64 - (ring << 2), 8);
                     int angleStep = max * 12 / 12;

                     for (int n = 0; n <= 512 / angleStep; n++) {
                        int dx = GameUtil.sin(angle += angleStep) * (ring * HG.tileSize / 2) / 65536;
                        int dy = GameUtil.cos(angle) * (ring * HG.tileSize / 2) / 65536;
                        if (HG.pathfinder.isClear(creep.posX, creep.posY, creep.posX + dx, creep.posY + dy, true)) {
                           // Each effect waits ring * 100 before it shows, so outer rings appear
                           // later. A point without a clear line from the centre gets no effect.
                           HG.objectMap.addTimed(new FloatingText2(creep.posX + dx, creep.posY + dy, 0, ring * 100));
                        }
                     }
                  }
               }
            }

            continue;
         }

         // Reached only for finished creeps, because the impact pass ends with continue before
         // this check.
         if (creep.deathLeft <= 0) {
            world.creeps.removeElement(creep);
            world.sprites.removeElement(creep);
            --i;
         }
      }

   }
}
