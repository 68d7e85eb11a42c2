/*
 * Runs loading work on its own thread: type 0 first loads the core assets, input, levels and menu
 * data, then every type runs HG.initPhase and reloads the screen data. Progress becomes 100 once
 * loading finishes, and any Throwable sets result to -1.
 */
package app.game;

import unnamed.HG;

public final class LoadTask extends Thread {

	public int taskType;
	public int arg;
	public int result;

	public int progress;

	public LoadTask(int type, int param) {
		progress = 0;
		taskType = type;
		arg = param;
		result = -1;
	}

	public final void run() {
		try {
			switch (taskType) {
			case 0:
				HG.resetFlags();
				GameUtil.initAssets();
				GameUtil.loadAsset("/gt");
				GameUtil.loadAsset("/c");
				GameUtil.loadAsset("/f");
				HG.ready = true;
				GameUtil.initInput();
				GameUtil.initLevels();
				Menu.initMoreGames();
				break;
			}

			int returnCode = HG.initPhase(taskType, arg);
			// A return of -1 leaves result unchanged.
			if (returnCode != -1) {
				result = returnCode;
			}

			GameUtil.setLoading(true);
			GameUtil.clearCaches();
			Menu.loadScreenData();
			GameUtil.flushCaches();
			progress = 100;
			HG.sleepMs(200L);
			System.gc();
		} catch (Throwable e) {
			result = -1;
			e.getMessage();
		}
	}
}
