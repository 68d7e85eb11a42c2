/*
 * Keeps a per-monster list of threat entries whose reward grows on each hit and decays over time,
 * and every 1.5 to 3 seconds picks the entry with the best weighted score as the monster's target.
 * addReward feeds the list, while update decays it, chooses the target and passes the first threat
 * to idle AI allies nearby in the same map region.
 */
package game;

import java.util.Vector;

import unnamed.HG;

public final class Targeting {

    /**
     * Reward per attacker for each weapon index 0 to 5; index 5 is the one used when alerting
     * allies.
     */
    private static int[] weights = {50, 25, 75, 50, 100, 55};
    public Vector pending = new Vector();
    private Monster owner;
    private int retargetTimer;
    private int assistTimer;
    
    
    
    public Targeting(Monster monster) {
        owner = monster;
    }
    
    
    
    public final void update() {
        // DECREMENT TIMERS
        retargetTimer -= HG.deltaTime;
        assistTimer -= HG.deltaTime;

        // DECAY ENTRIES
        for (int i = 0; i < pending.size(); ++i) {
            Contender entry = (Contender) pending.elementAt(i);

            // Reward falls by 50 per unit of deltaTime; entries whose target is removed are zeroed
            // and dropped.
            entry.reward -= 50 * HG.deltaTime;

            if (entry.reward < 0 || entry.reward != 0 && entry.target.removed) {
                entry.reward = 0;
            }

            if (entry.reward == 0) {
                pending.removeElementAt(i);
                i--;
            }
        }

        // SELECT NEW TARGET
        if (retargetTimer <= 0) {
            Target target = null;
            int maxScore = 0;

            // At fear 60000 or more no target is chosen and the current one is cleared.
            if (owner.fear < 60000) {
                for (int i = 0; i < pending.size(); ++i) {
                    Contender entry = (Contender) pending.elementAt(i);

                    int reward = entry.reward;
                    // Proximity is 5 * HG.scale minus the distance in tiles times HG.scale, never
                    // below 1, so entries closer than five tiles score more.
                    int proximity = Math.max(5 * HG.scale - Geometry.distance(owner.posX, owner.posY, entry.target.posX, entry.target.posY) * HG.scale / HG.tileSize, 1);
                    int health = 100 - entry.target.health * 100 / entry.target.maxHealth;

                    int proximityImportance = 100 - owner.aggression / 2;
                    int healthImportance = 0 + owner.aggression / 2;
                    int rewardImportance = 0 + owner.aggression;

                    // Example with aggression 40: weights 80, 20 and 40; a target at half health
                    // with proximity 10 and reward 100000 scores 50*20 + 10*80 + 20*40 = 2600.
                    // Only scores above 0 can win.
                    int score = health * healthImportance + proximity * proximityImportance + (reward / 5000) * rewardImportance;

                    if (score > maxScore) {
                        maxScore = score;
                        target = entry.target;
                    }
                }
            } else {
                target = null;
            }

            owner.target = target;

            if(target != null) {
                owner.wandering = false;
                owner.idle = false;
            }
            
            retargetTimer = 1500 + RandomUtil.random(1500);
        }

        // ALERT NEARBY IDLE ALLIES IN THE SAME REGION
        if (assistTimer <= 0 && owner.fear < 40000) {
            assistTimer = 2000;

            if (pending.size() > 0) {
                for (int i = 0; i < HG.world.units.size(); ++i) {
                    Monster ally;

                    if ((ally = (Monster) HG.world.units.elementAt(i)) != owner) {
                        // Only other AI monsters with no threats of their own and within helpRange
                        // are alerted.
                        if (ally.targeting.pending.size() == 0 && ally.aiControlled && Geometry.distance(owner.posX, owner.posY, ally.posX, ally.posY) < owner.helpRange) {
                            Contender entry = (Contender) pending.elementAt(0);

                            if (HG.map.regions[entry.target.posX / HG.tileSize][entry.target.posY / HG.tileSize] == HG.map.regions[ally.posX / HG.tileSize][ally.posY / HG.tileSize]) {
                                // The ally receives weights[5] times 2000, that is 110000,
                                // retargets on its next update and waits 5000 before alerting
                                // others itself.
                                ally.targeting.addReward(entry.target, 5, assistTimer);
                                ally.targeting.retargetTimer = 1;
                                ally.targeting.assistTimer = 5000;
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Adds weights[weapon] * attackerCount to the entry for target, or creates one; a product of 0
     * or less is ignored. Merged rewards are capped at 1000000, a new entry is not capped.
     */
    public final void addReward(Target target, int weapon, int attackerCount) {
        int reward;

        if ((reward = weights[weapon] * attackerCount) > 0) {
            // PLAY WARNING SOUND
            if (pending.size() == 0 && !owner.aiControlled && owner.team == 0 && owner.alertness > 0) {
                RandomUtil.playEffect(14);
            }
            boolean merged = false;

            // UPDATE EXISTING ENTRY
            for (int i = 0; i < pending.size(); ++i) {
                Contender entry;

                if ((entry = (Contender) pending.elementAt(i)).target == target) {
                    entry.reward += reward;
                    merged = true;
                    if (entry.reward >= 1000000) {
                        entry.reward = 1000000;
                    }
                }
            }

            // ADD NEW ENTRY
            if (!merged) {
                Contender entry = new Contender(target, reward);
                pending.addElement(entry);
            }
        }
    }
}
