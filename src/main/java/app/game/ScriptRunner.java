package app.game;

import unnamed.HG;

// Runs one script (a ScriptData row or a raw array): negative opcodes, each followed by a fixed number of operands.
public final class ScriptRunner {
	// Operand count of each opcode -0 .. -63.
	private static final String ARGS = "0000000000000120200002002020001122010112203111020003211200000000";

	public int[] code;
	public int pc;
	public int originX;
	public int originY;
	// Dry run (Zone.applyState): only the returned flags, no side effects.
	public boolean skipping;
	// Target world of the last world change seen.
	public int targetWorld;

	public ScriptRunner(int[] code, int start, int x, int y) {
		this.code = code;
		pc = start;
		originX = x;
		originY = y;
	}

	// Runs the script from pc; returns 2 when it changes the world.
	public final int execute() {
		int flags = 0;
		for (int i = pc; i < code.length;) {
			int op = -code[i];
			int n = ARGS.charAt(op) - '0';
			int a = n > 0 ? code[i + 1] : 0;
			int b = n > 1 ? code[i + 2] : 0;
			int c = n > 2 ? code[i + 3] : 0;
			i += n + 1;
			if (op == 42) {
				flags |= 2;
				targetWorld = a;
			}
			if (skipping) continue;
			switch (op) {
			case 13: // give a piece
				HG.world.backRoute.add(ItemList.createItem(a, 1));
				break;
			case 14: // give item a, b of them
			case 16:
				HG.world.frontRoute.add(ItemList.createItem(a, b));
				break;
			case 21: // take item a, b of them
			case 24:
			case 26:
				HG.world.frontRoute.consumeItem(ItemList.createItem(a, b));
				break;
			case 30: // quest a is done: it completes on its next check
				for (int k = 0; k < HG.effects.items.size(); k++) {
					Task t = (Task) HG.effects.items.elementAt(k);
					if (t.questId == a) t.done = true;
				}
				break;
			case 31: // start quest a
				HG.effects.items.addElement(new Task(EffectList.row(a), -1));
				break;
			case 32: // add cell a to dialog group b
				HG.groups.notifyGroup(a, b);
				break;
			case 33:
				HG.groups.removeFromGroup(a, b);
				break;
			case 35: // open shop a
				HG.world.startWaveWith(a);
				break;
			case 36: // rest: fade out, then the party is healed
				HG.fading = true;
				break;
			case 37: // hero a joins
				HG.world.spawnUnit(a, originX, originY);
				break;
			case 38: // hero a leaves
				HG.world.removeUnit(a);
				break;
			case 39: // monster b of world a goes away for good
				HG.links.setOctalFlag(a, b, 1, true);
				if (a == HG.worldId) HG.director.removeByTag(b);
				break;
			case 40: // building b of world a opens (40) or unlocks (55)
			case 55:
				HG.links.setQuadFlag(a, b, op == 40 ? 2 : 1, true);
				for (int k = 0; k < HG.objectMap.buildings.size(); k++) {
					Actor t = (Actor) HG.objectMap.buildings.elementAt(k);
					if (a != HG.worldId || t.teamId != b) continue;
					if (op == 40) t.dirty = true;
					else t.idle = false;
				}
				break;
			case 42: // go to world a, tile (b, c)
				HG.spawnX = b;
				HG.spawnY = c;
				HG.beginTransition(0x2003, a);
				break;
			case 43: // open dialog group a once the current one is closed
				HG.pendingSpell = a;
				break;
			case 44:
				HG.messages.set(a);
				break;
			case 45:
				HG.director.removeByTag(a);
				break;
			case 46: // open the module catalogue
				HG.world.startBackWave();
				break;
			case 47: // countdown of a seconds, then script b
				HG.timerRunning = true;
				HG.timeLeft = a * 1000;
				for (int k = 0; k < ScriptData.table.length; k++) {
					if (ScriptData.table[k][0] == b) HG.timerScript = new ScriptRunner(ScriptData.table[k], 1, originX, originY);
				}
				break;
			case 48:
				HG.timerRunning = false;
				break;
			case 49: // time is up: the party falls
				for (int k = 0; k < HG.world.slotCount; k++) HG.world.slots[k].health = 0;
				break;
			case 51: // shop a offers cards b..c
				HG.inventory.setLimits(a, b, c);
				break;
			case 52: // show tile (a, b)
				if (HG.script == null || !HG.scripted) HG.script = new Script(1500, HG.cameraX, HG.cameraY, true);
				HG.script.add(new KeyCount(a * HG.tileSize + HG.tileSize / 2, b * HG.tileSize + HG.tileSize / 2));
				break;
			case 53:
				HG.messages.clear(a);
				break;
			case 54: // run script a later
				HG.pendingItem = a;
				break;
			case 56: // do not show this hint again
				HG.messages.set(HG.world.activeSpell.chapterId);
				break;
			case 60: // game completed: unlocks the top difficulty
				SaveManager.savedSlots |= 128;
				SaveManager.writeIndex();
				HG.cancelAction();
				break;
			case 61: // game over: load a saved game
				HG.handleCommand(0x4000 + 16, 0);
				break;
			case 62: // game over: main menu
				HG.cancelAction();
				break;
			case 63: // game over: new game
				HG.beginDefaultTransition();
				break;
			}
		}
		return flags;
	}
}
