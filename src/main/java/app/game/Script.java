package app.game;

import java.util.Vector;

import unnamed.HG;

// A camera tour (HG.script): the camera visits each step (an Actor, a Monster or a KeyCount point) in turn.
public final class Script {
	public Vector steps = new Vector();
	public int stepCount;
	public int stepIndex = -1;
	public int elapsed;
	// Time spent on each step (ms).
	public int stepDuration;
	// Camera position to go back to at the end.
	public int returnX;
	public int returnY;
	// Only show the steps, do not activate them.
	public boolean viewOnly;
	public boolean arrived;
	public boolean skip;

	public Script(int stepDuration, int returnX, int returnY, boolean viewOnly) {
		this.stepDuration = stepDuration;
		this.returnX = returnX;
		this.returnY = returnY;
		this.viewOnly = viewOnly;
		HG.scripted = true;
	}

	public final void add(Object step) {
		steps.addElement(step);
		stepCount++;
	}
}
