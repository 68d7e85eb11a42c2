package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The quest log: the active Tasks, and the quest definitions they are made from.
public final class EffectList {
	// id, name text, description text, completion script (-1 none), reward, unused, then requirement ops (see Task);
	// op 13 never holds, so such a quest ends only through script opcode -30. Texts, rewards and requirements are placeholders.
	public static int[][] quests = {
		{ 1, 701, 751, -1, 0, 0, 13 }, // quest 1: no end condition yet
		{ 2, 702, 752, -1, 0, 0, 13 }, // quest 2: no end condition yet
		{ 3, 703, 753, -1, 0, 0, 13 }, // quest 3: no end condition yet
		{ 4, 704, 754, -1, 0, 0, 13 }, // quest 4: ended by a script
		{ 5, 705, 755, -1, 0, 0, 13 }, // quest 5: ended by a script
		{ 6, 706, 756, -1, 0, 0, 13 }, // quest 6: ended by a script
		{ 7, 707, 757, -1, 0, 0, 13 }, // quest 7: ended by a script
		{ 8, 708, 758, -1, 0, 0, 13 }, // quest 8: no end condition yet
		{ 9, 709, 759, -1, 0, 0, 13 }, // quest 9: ended by a script
		{ 10, 710, 760, -1, 0, 0, 13 }, // quest 10: no end condition yet
		{ 11, 711, 761, -1, 0, 0, 13 }, // quest 11: ended by a script
		{ 12, 712, 762, -1, 0, 0, 13 }, // quest 12: ended by a script
		{ 13, 713, 763, -1, 0, 0, 13 }, // quest 13: ended by a script
		{ 14, 714, 764, -1, 0, 0, 13 }, // quest 14: ended by a script
		{ 15, 715, 765, -1, 0, 0, 13 }, // quest 15: no end condition yet
		{ 16, 716, 766, -1, 0, 0, 13 }, // quest 16: ended by a script
		{ 17, 717, 767, -1, 0, 0, 13 }, // quest 17: no end condition yet
		{ 18, 718, 768, -1, 0, 0, 13 }, // quest 18: no end condition yet
		{ 19, 719, 769, -1, 0, 0, 13 }, // quest 19: ended by a script
		{ 20, 720, 770, -1, 0, 0, 13 }, // quest 20: no end condition yet
		{ 21, 721, 771, -1, 0, 0, 13 }, // quest 21: ended by a script
		{ 22, 722, 772, -1, 0, 0, 13 }, // quest 22: ended by a script
		{ 23, 723, 773, -1, 0, 0, 13 }, // quest 23: ended by a script
		{ 24, 724, 774, -1, 0, 0, 13 }, // quest 24: ended by a script
		{ 25, 725, 775, -1, 0, 0, 13 }, // quest 25: no end condition yet
		{ 26, 726, 776, -1, 0, 0, 13 }, // quest 26: no end condition yet
		{ 27, 727, 777, -1, 0, 0, 13 }, // quest 27: no end condition yet
		{ 28, 728, 778, -1, 0, 0, 13 }, // quest 28: no end condition yet
		{ 29, 729, 779, -1, 0, 0, 13 }, // quest 29: no end condition yet
		{ 30, 730, 780, -1, 0, 0, 13 }, // quest 30: no end condition yet
		{ 31, 731, 781, -1, 0, 0, 13 }, // quest 31: no end condition yet
	};

	public Vector items = new Vector();

	// The definition row of a quest.
	public static int[] row(int questId) {
		int[] r = null;
		for (int i = 0; i < quests.length; i++) {
			if (quests[i][0] == questId) r = quests[i];
		}
		return r;
	}

	// Reads the list written by SaveManager: count, then per task quest id, target and done byte.
	public final void load(DataInputStream in) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			Task t = new Task(row(in.readInt()), in.readInt());
			t.done = in.readByte() == 1;
			items.addElement(t);
		}
	}
}
