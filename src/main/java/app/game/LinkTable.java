/*
 * Keeps, for each of 50 slots, link lists that pair world objects with pool item indices, plus
 * packed flag words recorded per monster variant and per building team id. On its first visit to a
 * slot, populateSlots draws distinct pool indices at random and pairs them with eligible buildings
 * and monsters, then marks the slot in HG.messages with key slot+550. On every visit it puts the
 * linked items back into the world and applies the flags. Monsters can be killed, respawned with a
 * weighted entity, removed, or switched on or off, and buildings can be woken or stripped.
 * updateLinkState records flag changes and drops links. writeState and readState stream all slots
 * in the same fixed order.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

public final class LinkTable {
  /**
   * Each KeyCount stores the owner id in key, a building teamId or a monster variant, and a pool
   * index in count.
   */
  private Vector[] unitSlots;
  private Vector[] buildSlots;
  /**
   * With 6 words at 10 ids each and 4 words at 15 ids each, both flag tables cover ids 0 to 59 per
   * slot.
   */
  private int[][] unitFlags;
  private int[][] buildFlags;
  // 3 flag bits per id, 10 ids per int
  private static int[] octalMasks=new int[]{1,8,64,512,4096,32768,262144,2097152,16777216,134217728};
  // 2 flag bits per id, 15 ids per int
  private static int[] quadMasks=new int[]{1,4,16,64,256,1024,4096,16384,65536,262144,1048576,4194304,16777216,67108864,268435456};

  public LinkTable() {
    unitSlots=new Vector[50];
    buildSlots=new Vector[50];
    unitFlags=new int[50][6];
    buildFlags=new int[50][4];
  }

  public final void populateSlots(World world, int slot, boolean addUnitsToWorld) {
    // slot contents are generated once, marked by key slot+550
    if(!HG.messages.hasMessage(slot+550)) {
      unitSlots[slot]=new Vector();
      buildSlots[slot]=new Vector();
      int buildingCount=world.buildings.size();
      int turretCount=world.monsters.size();
      int unitPoolSize=Config.unitPool.size();
      int buildPoolSize=Config.buildPool.size();
      int unitSlotCount=Config.unitSlotCount;
      int buildSlotCount=Config.buildSlotCount;
      boolean[] unitUsed=new boolean[unitPoolSize];
      boolean[] buildUsed=new boolean[buildPoolSize];
      for(int i=0;i<unitPoolSize;i++) unitUsed[i]=false;
      for(int i=0;i<buildPoolSize;i++) buildUsed[i]=false;

      GameUtil.reseed();
      // Draws distinct indices by linear probing, wrapping to the start. For example, in a pool of
      // 5 where index 3 is taken, drawing 3 yields 4. The loop ends only if unitSlotCount does not
      // exceed the pool size.
      for(int i=0;i<unitSlotCount;i++) {
        int idx=GameUtil.nextInt(unitPoolSize);
        while(unitUsed[idx]) idx=(idx+1)%unitPoolSize;
        unitUsed[idx]=true;
      }
      for(int i=0;i<buildSlotCount;i++) {
        int idx=GameUtil.nextInt(buildPoolSize);
        while(buildUsed[idx]) idx=(idx+1)%buildPoolSize;
        buildUsed[idx]=true;
      }

      // Chosen indices are paired in ascending order with randomly drawn buildings. The draw
      // repeats until a building that attacks and has an empty attack area comes up, so at least
      // one must exist.
      int nextUnitIdx=0;
      for(int i=0;i<unitSlotCount;i++) {
        boolean assigned=false;
        while(!assigned) {
          int bIdx=GameUtil.nextInt(buildingCount);
          Actor actor=(Actor)world.buildings.elementAt(bIdx);
          if(actor.hasAttack && actor.attackArea.items.size()==0) {
            while(!unitUsed[nextUnitIdx]) nextUnitIdx++;
            int teamId=actor.teamId;
            KeyCount kc=new KeyCount(teamId,nextUnitIdx);
            unitSlots[slot].addElement(kc);
            assigned=true;
            nextUnitIdx++;
          }
        }
      }

      int nextBuildIdx=0;
      for(int i=0;i<buildSlotCount;i++) {
        boolean assigned=false;
        while(!assigned) {
          int tIdx=GameUtil.nextInt(turretCount);
          Monster monster=(Monster)world.monsters.elementAt(tIdx);
          if(monster.active && monster.lootable && monster.container.items.size()==0) {
            while(!buildUsed[nextBuildIdx]) nextBuildIdx++;
            int variantId=monster.variant;
            KeyCount kc=new KeyCount(variantId,nextBuildIdx);
            buildSlots[slot].addElement(kc);
            assigned=true;
            nextBuildIdx++;
          }
        }
      }

      // The shift-4 bit records which variants were active when the slot was first generated.
      for(int i=0;i<world.monsters.size();i++) {
        Monster m=(Monster)world.monsters.elementAt(i);
        if(m.active) setOctalFlag(slot,m.variant,4,true);
        else setOctalFlag(slot,m.variant,4,false);
      }

      HG.messages.set(slot+550);
    }

    // indices of 64 and above refer to the extra pool
    for(int i=0;i<unitSlots[slot].size();i++) {
      KeyCount kc=(KeyCount)unitSlots[slot].elementAt(i);
      for(int j=0;j<world.buildings.size();j++) {
        Actor actor=(Actor)world.buildings.elementAt(j);
        if(actor.teamId==kc.key) {
          if(kc.count<64) actor.attackArea.items.addElement(Config.unitPool.elementAt(kc.count));
          else actor.attackArea.items.addElement(Config.extraPool.elementAt(kc.count-64));
        }
      }
    }

    for(int i=0;i<buildSlots[slot].size();i++) {
      KeyCount kc=(KeyCount)buildSlots[slot].elementAt(i);
      for(int j=0;j<world.monsters.size();j++) {
        Monster m=(Monster)world.monsters.elementAt(j);
        if(m.variant==kc.key) {
          if(kc.count<64) m.container.items.addElement(Config.buildPool.elementAt(kc.count));
          else m.container.items.addElement(Config.extraPool.elementAt(kc.count-64));
        }
      }
    }

    for(int i=0;i<world.monsters.size();i++) {
      Monster m=(Monster)world.monsters.elementAt(i);
      // Monsters with bonus 0 are forced active on every visit, overriding the stored bit.
      if(m.bonus==0) {
        setOctalFlag(slot,m.variant,4,true);
        m.active=true;
      }
    }

    int[] weights=new int[60];
    // Seeding from difficulty makes the weight table the same for every call at a given
    // difficulty. Entries that fail the chance roll stay 0, and the others fall in minWeight to
    // maxWeight-1.
    GameUtil.seed((long)HG.difficulty);
    for(int i=0;i<60;i++) {
      int w=GameUtil.nextInt(Config.maxWeight-Config.minWeight)+Config.minWeight;
      if(GameUtil.nextInt(100)<Config.chance) weights[i]=w;
    }

    for(int i=0;i<world.monsters.size();i++) {
      Monster m=(Monster)world.monsters.elementAt(i);
      int variantId=m.variant;

      // A variant with the shift-1 bit but not the shift-2 bit, and with items, is left dead.
      // Otherwise a rank roll may respawn it with a weight chosen by its variant and clear the
      // bit, or else it is removed, and i-- rechecks the element that shifted down.
      if(isOctalFlagSet(slot,variantId,1)) {
        if(!isOctalFlagSet(slot,variantId,2) && m.container.items.size()!=0) {
          m.dead=true;
          m.health=0;
          m.deathDuration=9999;
          m.frame=0;
          m.resetPath();
          m.reset();
        } else if(m.rank>GameUtil.nextInt(100) && addUnitsToWorld) {
          setOctalFlag(slot,variantId,1,false);
          m.container.add(new PlayerEntity(weights[m.variant]));
        } else {
          world.monsters.removeElementAt(i);
          world.sprites.removeElement(m);
          i--;
        }
      } else if(isOctalFlagSet(slot,variantId,4)) {
        m.active=true;
      } else {
        m.active=false;
      }
    }

    for(int i=0;i<world.buildings.size();i++) {
      Actor actor=(Actor)world.buildings.elementAt(i);
      int variantId=actor.teamId;
      // The quad bit for shift 1 wakes the building. The shift-2 bit marks it dirty, releases its
      // map cell and drops its attack area.
      if(isQuadFlagSet(slot,variantId,1)) {
        actor.idle=false;
      }
      if(isQuadFlagSet(slot,variantId,2)) {
        actor.dirty=true;
        if(actor.isAreaEffect) actor.occupyCell(HG.map,false);
        if(actor.hasAttack) {
          actor.attackArea=null;
        }
      }
    }

    // Reseeding after the difficulty-seeded draws keeps later randomness from following that fixed
    // sequence.
    GameUtil.reseed();
  }

  /**
   * The masks are powers of 8, so multiplying by a shift of 1, 2 or 4 selects one of the id's
   * three bits. For example, unitId 23 with shift 2 gives word 2, bit 3 and mask 512*2=1024.
   */
  public final boolean isOctalFlagSet(int slot,int unitId,int shift) {
    boolean set=false;
    int idx=unitId/10;
    int bit=unitId%10;
    int mask=octalMasks[bit]*shift;
    if((unitFlags[slot][idx]&mask)>0) set=true;
    return set;
  }

  /**
   * The masks are powers of 4, so a shift of 1 or 2 selects one of two bits. For example, buildId
   * 17 with shift 2 gives word 1, bit 2 and mask 32.
   */
  private boolean isQuadFlagSet(int slot,int buildId,int shift) {
    boolean set=false;
    int idx=buildId/15;
    int bit=buildId%15;
    int mask=quadMasks[bit]*shift;
    if((buildFlags[slot][idx]&mask)>0) set=true;
    return set;
  }

  public final void setOctalFlag(int slot,int unitId,int shift,boolean state) {
    int idx=unitId/10;
    int bit=unitId%10;
    int mask=octalMasks[bit]*shift;
    if(state) {
      unitFlags[slot][idx]|=mask;
    } else {
      // Subtracting from 2147483647 gives the mask's complement below the sign bit. The highest
      // mask in use is 2^29, so no used bit is lost.
      unitFlags[slot][idx]&=(2147483647-mask);
    }
  }

  public final void setQuadFlag(int slot,int buildId,int shift,boolean state) {
    int idx=buildId/15;
    int bit=buildId%15;
    int mask=quadMasks[bit]*shift;
    buildFlags[slot][idx]|=mask;
  }

  /**
   * The id is found only if obj is the same instance as one in the world's lists. A shift of 2
   * also removes the object's links, so later visits to the slot no longer hand its items back.
   */
  public final void updateLinkState(World world,int slot,MapObject obj,int shift,boolean state) {
    int id=-1;
    if(obj instanceof Monster) {
      for(int i=0;i<world.monsters.size();i++) {
        Monster m=(Monster)world.monsters.elementAt(i);
        if(m==obj) id=m.variant;
      }
      if(id>=0) {
        setOctalFlag(slot,id,shift,true);
        if(shift==2) {
          Monster m=(Monster)obj;
          for(int i=0;i<buildSlots[slot].size();i++) {
            KeyCount kc=(KeyCount)buildSlots[slot].elementAt(i);
            // removeElementAt(i--) steps back so the element that moved into position i is checked
            // as well.
            if(m.variant==kc.key) buildSlots[slot].removeElementAt(i--);
          }
        }
      }
    }
    if(obj instanceof Actor) {
      for(int i=0;i<world.buildings.size();i++) {
        Actor actor=(Actor)world.buildings.elementAt(i);
        if(actor==obj) id=actor.teamId;
      }
      if(id>=0) {
        setQuadFlag(slot,id,shift,true);
        if(shift==2) {
          Actor actor=(Actor)obj;
          if(actor.hasAttack) {
            for(int i=0;i<unitSlots[slot].size();i++) {
              KeyCount kc=(KeyCount)unitSlots[slot].elementAt(i);
              if(actor.teamId==kc.key) unitSlots[slot].removeElementAt(i--);
            }
          }
        }
      }
    }
  }

  /**
   * For each slot, the marker byte is 1, followed by the size and key/count byte pairs of each
   * list, or -1 if the slot was never generated. The 6 unit and 4 build flag ints are written in
   * every case.
   */
  public final void writeState(DataOutputStream out) {
    try {
      for(int i=0;i<50;i++) {
        if(HG.messages.hasMessage(i+550)) {
          out.writeByte(1);
          out.writeByte(unitSlots[i].size());
          for(int j=0;j<unitSlots[i].size();j++) {
            KeyCount kc=(KeyCount)unitSlots[i].elementAt(j);
            out.writeByte(kc.key);
            out.writeByte(kc.count);
          }
          out.writeByte(buildSlots[i].size());
          for(int j=0;j<buildSlots[i].size();j++) {
            KeyCount kc=(KeyCount)buildSlots[i].elementAt(j);
            out.writeByte(kc.key);
            out.writeByte(kc.count);
          }
        } else {
          out.writeByte(-1);
        }
        for(int j=0;j<6;j++) out.writeInt(unitFlags[i][j]);
        for(int j=0;j<4;j++) out.writeInt(buildFlags[i][j]);
      }
    } catch(Throwable e) {
    }
  }

  /**
   * Whether a slot counts as generated still depends on HG.messages, which this stream does not
   * restore. Slots whose marker is not 1 keep their existing lists.
   */
  public final void readState(DataInputStream in) {
    try {
      for(int i=0;i<50;i++) {
        if(in.readByte()==1) {
          unitSlots[i]=new Vector();
          buildSlots[i]=new Vector();
          byte n=in.readByte();
          for(int j=0;j<n;j++) {
            byte key=in.readByte();
            byte count=in.readByte();
            KeyCount kc=new KeyCount(key,count);
            unitSlots[i].addElement(kc);
          }
          n=in.readByte();
          for(int j=0;j<n;j++) {
            byte key=in.readByte();
            byte count=in.readByte();
            KeyCount kc=new KeyCount(key,count);
            buildSlots[i].addElement(kc);
          }
        }
        for(int j=0;j<6;j++) unitFlags[i][j]=in.readInt();
        for(int j=0;j<4;j++) buildFlags[i][j]=in.readInt();
      }
    } catch(Throwable e) {
    }
  }
}
