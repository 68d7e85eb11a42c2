/*
 * Builds one menu entry and, when it is executed, dispatches it by kind either to a Commandable
 * target's run methods or to a ChapterLoader, which it steps through or answers. The constructor
 * picks a default icon from the kind, and from HG.levelId for kinds 3 and 4, only when the caller
 * passes -1; a positive param becomes the delay. Every dispatch that reaches a target sets the
 * owning panel's centered flag.
 */
package app.game;

import unnamed.HG;

public final class Command {
  private int kind;
  private int param;
  public int iconId;
  public int iconFrame;
  public int delay;
  private Object target;
  private ListPanel owner;

  public Command(Object target, ListPanel panel, int kind, int param, int iconId, int iconFrame) {
    this.kind=kind; this.param=param; this.target=target; this.owner=panel;
    this.iconId=-1; this.iconFrame=-1; this.delay=-1;
    // Kinds without a case here, such as 5, keep iconId and iconFrame at -1.
    if(iconId==-1) {
      switch(kind) {
        case 0: this.iconId=1; this.iconFrame=0; break;
        case 1: this.iconId=1; this.iconFrame=0; break;
        case 2: this.iconId=1; this.iconFrame=1; break;
        case 3: case 4:
          this.iconId=1;
          if(HG.levelId==0) this.iconFrame=5;
          if(HG.levelId==1) this.iconFrame=4; break;
        case 6: this.iconId=1; this.iconFrame=0; break;
        case 7: this.iconId=1; this.iconFrame=0; break;
      }
    }
    // A caller icon overrides the default only when both iconId and iconFrame are non-negative. A
    // param of 1 then clears the delay if an icon ended up set. For example, kind 0 with param 1
    // gives icon 1, frame 0 and delay -1, while kind 5 with param 1 keeps delay 1.
    if(param>0) this.delay=param;
    if(iconId>=0 && iconFrame>=0) { this.iconId=iconId; this.iconFrame=iconFrame; }
    if(param==1 && this.iconId!=-1) this.delay=-1;
  }

  public final void execute() {
    // Each kind calls at most one target method; kind 5 passes param through.
    if(target instanceof Commandable) {
      if(kind==1) { ((Commandable)target).runAction(); owner.centered=true; }
      if(kind==3) { ((Commandable)target).runAlternate(); owner.centered=true; }
      if(kind==4) { ((Commandable)target).runSpecial(); owner.centered=true; }
      if(kind==5) { ((Commandable)target).runWithValue(param); owner.centered=true; }
      if(kind==6) { ((Commandable)target).runToggled(false); owner.centered=true; }
      if(kind==7) { ((Commandable)target).runToggled(true); owner.centered=true; }
      if(kind==2 || kind==0) {
        if(target instanceof Commandable) owner.centered=true;
        if(target instanceof ChapterLoader) owner.centered=true;
      }
    }
    if(target instanceof ChapterLoader) {
      ChapterLoader loader=(ChapterLoader)target;
      boolean done=false;
      if(kind==0) {
        // Kind 0 advances one unit per call and rebuilds that step. Once selected reaches
        // unitCount, the next call finishes instead.
        if(loader.selected<loader.unitCount) { loader.selected++; loader.buildStep(loader.selected); }
        else done=true;
      } else {
        done=true;
        int slot=-1;
        // The answer whose id equals the kind runs; if several match, the last one wins.
        for(int k=0;k<loader.answerCount;k++) if(loader.answerIds[k]==kind) slot=k;
        if(slot>=0) loader.answerScripts[slot].execute();
      }
      if(done) {
        // Finishing always closes the dialog, but it asks for a redraw only when no building or
        // cutscene is active.
        if(!HG.buildingActive && !HG.cutsceneActive) HG.needsRedraw=true;
        HG.dialogOpen=false;
      }
      owner.centered=true;
    }
  }
}
