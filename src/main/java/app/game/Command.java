package app.game;

import unnamed.HG;

public final class Command {
  private int kind;
  private int param;
  public int progress;
  public int limit;
  public int delay;
  private Object target;
  private ListPanel owner;

  public Command(Object target, ListPanel panel, int kind, int param, int progress, int limit) {
    this.kind=kind; this.param=param; this.target=target; this.owner=panel;
    this.progress=-1; this.limit=-1; this.delay=-1;
    if(progress==-1) {
      switch(kind) {
        case 0: this.progress=1; this.limit=0; break;
        case 1: this.progress=1; this.limit=0; break;
        case 2: this.progress=1; this.limit=1; break;
        case 3: case 4:
          this.progress=1;
          if(HG.levelId==0) this.limit=5;
          if(HG.levelId==1) this.limit=4; break;
        case 6: this.progress=1; this.limit=0; break;
        case 7: this.progress=1; this.limit=0; break;
      }
    }
    if(param>0) this.delay=param;
    if(progress>=0 && limit>=0) { this.progress=progress; this.limit=limit; }
    if(param==1 && this.progress!=-1) this.delay=-1;
  }

  public final void execute() {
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
        if(loader.selected<loader.unitCount) { loader.selected++; loader.buildStep(loader.selected); }
        else done=true;
      } else {
        done=true;
        int slot=-1;
        for(int k=0;k<loader.answerCount;k++) if(loader.answerIds[k]==kind) slot=k;
        if(slot>=0) loader.answerScripts[slot].execute();
      }
      if(done) {
        if(!HG.buildingActive && !HG.cutsceneActive) HG.needsRedraw=true;
        HG.dialogOpen=false;
      }
      owner.centered=true;
    }
  }
}
