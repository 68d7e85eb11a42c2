/*
 * Keeps a monster's threat list as ObjectRef entries whose slot holds a threat amount, and picks
 * the monster's actionTarget from it. addThreat raises or creates entries. updateTargets decays
 * them and drops spent or dead ones, rescores every 1500 ms plus a random extra, and every 2000 ms
 * passes the first threat to nearby target-less monsters in the target's pathfinder region.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class TargetTracker {
    public Vector targets   = new Vector();
    private Monster owner;
    private int retargetTimer;
    private int alertTimer;   
    /**
     * Indexed by addThreat's cost argument, so valid costs are 0 to 5.
     */
    private static int[] costTable = new int[] {50, 25, 75, 50, 100, 55};
    public TargetTracker(Monster owner) {
        this.owner = owner;
    }
    public final void updateTargets() {
        Actor2 target = null;
        retargetTimer -= HG.frameDelta;
        alertTimer    -= HG.frameDelta;
        for (int i = 0; i < targets.size(); i++) {
            ObjectRef ref = (ObjectRef) targets.elementAt(i);
            // Threat decays by 50 per unit of frameDelta, so the 1,000,000 cap runs out after
            // 20000 units. Entries at or below zero, or with a dead target, are removed, and i
            // steps back after each removal.
            ref.slot -= HG.frameDelta * 50;
            if (ref.slot < 0 || ref.target.dead) ref.slot = 0;
            if (ref.slot == 0) {
                targets.removeElementAt(i);
                --i;
            }
        }
        if (retargetTimer <= 0) {            
            int bestScore = 0;            
            // Scoring happens only while owner.age is below 60000; after that target stays null
            // and the assignment below clears actionTarget.
            if (owner.age < 60000) {
                for (int j = 0; j < targets.size(); j++) {
                    // Score = (100 - priority/2) * proximity + (priority/2) * missing health % +
                    // priority * (threat / 5000). Example: priority 40, tileHeight and tileSize
                    // 16, distance 32, health 30 of 100, threat 20000 give proximity max(80 - 32,
                    // 1) = 48 and 80*48 + 20*70 + 40*4 = 5400. Threat below 5000 adds nothing
                    // because of integer division.
                    int s = 0;
                    int a = 0;
                    int h = 0;
                    ObjectRef ref = (ObjectRef) targets.elementAt(j);
                    s = ref.slot;                    
                    a = Math.max(5 * HG.tileHeight - 
                                PathFinder.distance(owner.posX, owner.posY, ref.target.posX, ref.target.posY) *
                                    HG.tileHeight / HG.tileSize, 1);                                
                    h = 100 - ref.target.health * 100 / ref.target.maxHealth;                    
                    int ah = 0;
                    int sh = 0;
                    int pr = 0;
                    ah += 100 - owner.priority / 2;
                    sh += owner.priority / 2;
                    pr += owner.priority;                    
                    ah *= a;
                    sh *= h;
                    pr *= s / 5000;                    
                    int res = ah + sh + pr;
                    // bestScore starts at 0, so only a positive score can select a target.
                    if (res > bestScore) {
                        bestScore = res;
                        target = ref.target;
                    }
                }
            }
            // Set on every rescore, so an empty list or no positive score clears the target.
            owner.actionTarget = target;
            if (owner.actionTarget != null) {
                owner.autoMove = false;
                owner.stopped = false;
            }
            retargetTimer = 1500 + GameUtil.random(1500);
        }
        if (alertTimer <= 0 && owner.age < 40000) {
            alertTimer = 2000;
            if (targets.size() > 0) {
                for (int i = 0; i < HG.objectMap.monsters.size(); i++) {
                    Monster m = (Monster) HG.objectMap.monsters.elementAt(i);
                    if (m != owner && m.tracker.targets.size() == 0 && m.inCombat
                            && PathFinder.distance(owner.posX, owner.posY, m.posX, m.posY) < owner.range) {   
                        ObjectRef tgt = (ObjectRef) targets.elementAt(0);
                        // only alert monsters standing in the same region as the target
                        if (HG.pathfinder.regions[tgt.target.posX / HG.tileSize][tgt.target.posY / HG.tileSize]
                                == HG.pathfinder.regions[m.posX / HG.tileSize][m.posY / HG.tileSize]) {  
                            // The factor is alertTimer, just set to 2000, so each alerted monster
                            // gets costTable[5] * 2000 = 110000 threat. retargetTimer 1 makes it
                            // rescore on its next update, and alertTimer 5000 delays its own
                            // alerts.
                            m.tracker.addThreat(tgt.target, 5, alertTimer);
                            m.tracker.retargetTimer = 1;
                            m.tracker.alertTimer = 5000;
                        }
                    }
                }
            }
        }
    }
    /**
     * amount = costTable[cost] * factor; zero or negative amounts are ignored. Sound 14 plays only
     * for the first threat on an owner that is not in combat, is in state 0 and has reserve left.
     * An entry for the same target grows, capped at 1,000,000; otherwise a new ObjectRef is
     * appended.
     */
    public final void addThreat(Actor2 target, int cost, int factor) {
        boolean found = false;
        ObjectRef ref = null;
        int res = 0;
        int amount = 0;
        res = costTable[cost];
        amount = res * factor;
        if (amount > 0) {
            if (targets.size() == 0 && !owner.inCombat && owner.state == 0
                    && owner.reserve > 0) {
                GameUtil.playSound(14);
            }
            for (int i = 0; i < targets.size(); i++) {
                ref = (ObjectRef) targets.elementAt(i);
                if (ref.target == target) {
                    ref.slot += amount;
                    if (ref.slot >= 1000000) ref.slot = 1000000;
                    found = true;
                }
            }
            if (!found) {
                ref = new ObjectRef(target, amount);
                targets.addElement(ref);
            }
        }
    }
}
