package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The quest log: the active Tasks, and the quest definitions they are made from.
public final class EffectList {
	// id, name text, description text, completion script (-1 none), reward, unused, then requirement ops (see Task);
	// op 13 never holds, so such a quest ends only through script opcode -30. Rewards are points (the XP panel).
	public static int[][] quests = {
		{ 1, 801, 851, -1, 50, 0, 13 }, // quest 1: no end condition
		{ 2, 802, 852, -1, 50, 0, 13 }, // quest 2: no end condition
		{ 3, 803, 853, -1, 50, 0, 13 }, // quest 3: no end condition
		{ 4, 804, 854, -1, 50, 0, 13 }, // quest 4: ended by a script
		{ 5, 805, 855, -1, 50, 0, 13 }, // quest 5: ended by a script
		{ 6, 806, 856, -1, 50, 0, 13 }, // quest 6: ended by a script
		{ 7, 807, 857, -1, 50, 0, 13 }, // quest 7: ended by a script
		{ 8, 808, 858, -1, 50, 0, 13 }, // quest 8: no end condition
		{ 9, 809, 859, -1, 50, 0, 13 }, // quest 9: ended by a script
		{ 10, 810, 860, -1, 50, 0, 13 }, // quest 10: no end condition
		{ 11, 811, 861, -1, 50, 0, 13 }, // quest 11: ended by a script
		{ 12, 812, 862, -1, 50, 0, 13 }, // quest 12: ended by a script
		{ 13, 813, 863, -1, 50, 0, 13 }, // quest 13: ended by a script
		{ 14, 814, 864, -1, 50, 0, 13 }, // quest 14: ended by a script
		{ 15, 815, 865, -1, 50, 0, 13 }, // quest 15: no end condition
		{ 16, 816, 866, -1, 50, 0, 13 }, // quest 16: ended by a script
		{ 17, 817, 867, -1, 50, 0, 13 }, // quest 17: no end condition
		{ 18, 818, 868, -1, 50, 0, 13 }, // quest 18: no end condition
		{ 19, 819, 869, -1, 50, 0, 13 }, // quest 19: ended by a script
		{ 20, 820, 870, -1, 50, 0, 13 }, // quest 20: no end condition
		{ 21, 821, 871, -1, 50, 0, 13 }, // quest 21: ended by a script
		{ 22, 822, 872, -1, 50, 0, 13 }, // quest 22: ended by a script
		{ 23, 823, 873, -1, 100, 0, 13 }, // quest 23: the timed mission of area 0 (scripts 61, 63)
		{ 24, 824, 874, -1, 50, 0, 13 }, // quest 24: ended by a script
		{ 25, 825, 875, -1, 50, 0, 13 }, // quest 25: no end condition
		{ 26, 826, 876, -1, 50, 0, 13 }, // quest 26: no end condition
		{ 27, 827, 877, -1, 50, 0, 13 }, // quest 27: no end condition
		{ 28, 828, 878, -1, 50, 0, 13 }, // quest 28: no end condition
		{ 29, 829, 879, -1, 50, 0, 13 }, // quest 29: no end condition
		{ 30, 830, 880, -1, 50, 0, 13 }, // quest 30: no end condition
		{ 31, 831, 881, -1, 50, 0, 13 }, // quest 31: no end condition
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
