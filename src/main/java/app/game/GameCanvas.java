package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Full-screen canvas that forwards painting and key events to the MIDlet.
public final class GameCanvas extends Canvas
{
	public GameCanvas()
	{
		// Initial settings.
		this.setFullScreenMode(true);
	}

    protected final void paint(Graphics graphics)
	{
		HG.paintGame(graphics);
	}

    protected final void keyPressed(int key)
	{
		HG.setFlag(key,true);
	}

    protected final void keyReleased(int key)
	{
		HG.setFlag(key,false);
	}

	// Pause the game when the canvas is hidden.
    protected final void hideNotify()
	{
		HG.instance.pauseApp();
	}

	protected final void showNotify()
	{
		HG.setScreenSize(this.getWidth(),this.getHeight());
	}

	protected final void sizeChanged(int w,int h)
	{
		HG.setScreenSize(w,h);
	}
}
