/*
 * Builds a dialogue step by step in HG.party's panels. It finds the category whose id matches the
 * chapter and takes its link cell with the largest value. That cell's GameData row holds two
 * leading entries, then pairs of (negated unit, text id), then triples of (script id, actions,
 * speed) for answers. buildStep adds one speech element per call and registers this loader with
 * the party to continue while units remain. After the last unit it builds a ScriptRunner and a
 * Command entry for each answer.
 */
package app.game;

import unnamed.HG;

public final class ChapterLoader
{
  private Category chapter;
  private Cell latestStep;
  public int chapterId;
  public int selected = 0;
  public int unitCount = 0;
  public int answerCount;
  public int[] answerIds;
  private int startX;
  private int startY;
  public ScriptRunner[] answerScripts;

  public ChapterLoader(int chapter, GroupRegistry list, int posX, int posY) {
    chapterId = chapter;
    startX = posX;
    startY = posY;
    int maxVal = -1;
    for (int i = 0; i < list.groups.size(); i++)
    {
      Category g;
      if ((g = (Category)list.groups.elementAt(i)).id == chapter) {
        this.chapter = g;
      }
    }
    for (int i = 0; i < this.chapter.links.size(); i++)
    {
      Cell l;
      if ((l = (Cell)this.chapter.links.elementAt(i)).value > maxVal) {
        latestStep = l;
        maxVal = l.value;
      }
    }

    // Counts unit pairs while the pair's first value stays at -1 or below.
    for (int i = 2; GameData.cells[latestStep.index][i] <= -1; i += 2)
    {
      unitCount += 1;
    }

    // The leftover length divided by 3 gives the answer count. For example, a row of length 12
    // with 2 units gives (12 − 6) / 3 = 2 answers.
    answerCount = GameData.cells[latestStep.index].length - (2 + (unitCount << 1));
    answerCount /= 3;
    answerScripts = new ScriptRunner[answerCount];
    answerIds = new int[answerCount];

    buildStep(selected);
  }

  final void buildStep(int index)
  {
    // Stored units are negative, so negating gives a positive id. Ids below 128 are mapped through
    // slotMap, which is 1-based here.
    int unit = -GameData.cells[latestStep.index][(index << 1) + 2];
    int t2 = 0;
    int slot = 0;
    int type = 0;
    if (unit < 128) {
      type = GameData.slotMap[(unit - 1)];
    } else {
      type = unit;
    }
    unit += 42;
    int f = -1;
    int d = -1;
    // Mapped types of 128 or more select a frame of sprite 289. The frame index splits the value
    // by the frame value n into a column plus the row shifted left by 4. For example, if n were 4,
    // type 5 would give 1 + 16 = 17.
    if (type >= 128)
    {
      type -= 128;
      f = 289;
      d = type % GameUtil.frameValue(289, 2) + (type / GameUtil.frameValue(289, 2) << 4);
    }
    HG.party.addPanel(1);
    Board b = HG.party;
    String label = GameUtil.getString(GameData.cells[latestStep.index][(index << 1) + 3]);
    int[] data = Board.copyArray(Board.palette[7]);
    Row r = b.panels[b.activeIndex].content;
    Element element = new Element(f, d, unit, label, data, r.viewWidth, GameUtil.imageWidth(r.arrowImage), 3, b.panels[b.activeIndex]);
    int elementHeight = element.height;
    // Style data records the row's content width before it is reset below, and the element's
    // height.
    data[1] = r.contentWidth;
    data[2] = elementHeight;

    r.entries.addElement(element);
    r.styles.addElement(data);

    r.contentWidth = r.viewWidth;
    r.contentHeight += elementHeight;

    // Scrolls the active panel by 750 so the newly added element comes into view.
    b.panels[b.activeIndex].scrollBy(750);
    b.layoutPanel();

    if (index < unitCount - 1) {
      HG.party.addObject(this, 0);
    } else {
      // t2 is reset only here, once for all answers. If an answer's script id is missing from the
      // table, that answer reuses the previous answer's match, or row 0 for the first answer.
      t2 = 0;
      for (int i = 0; i < answerCount; i++)
      {
        slot = GameData.cells[latestStep.index][(unitCount << 1) + 2 + i * 3];
        // The loop does not stop early, so the last table row with a matching id wins.
        for (int j = 0; j < ScriptData.table.length; j++) {
          if (ScriptData.table[j][0] == slot) {
            t2 = j;
          }
        }
        int actions = GameData.cells[latestStep.index][(unitCount << 1) + 2 + i * 3 + 1];
        int speed = GameData.cells[latestStep.index][(unitCount << 1) + 2 + i * 3 + 2];
        answerScripts[i] = new ScriptRunner(ScriptData.table[t2], 1, startX, startY);
        answerIds[i] = slot;
        Board board = HG.party;
        Command entry = new Command(this, board.panels[board.activeIndex], slot, -1, actions, speed);
        board.panels[board.activeIndex].items.addElement(entry);
        board.layoutPanel();
        HG.partyFocus = true;
        board.selected = board.activeIndex;
      }
    }
    HG.party.shiftPanels();
  }
}
