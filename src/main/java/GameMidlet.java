import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host runs. It shows the splash canvas, which after its frames calls activate()
 * and resume() to create and show the game canvas.
 */
public class GameMidlet extends MIDlet {
	/** The running MIDlet, for exitApp(). */
	static GameMidlet instance;
	/** The game canvas, created once by activate(). */
	GameCanvas canvas;
	private boolean started;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		// A resume after pauseApp must not start a second splash.
		if (started) {
			if (canvas != null)
				resume();
			return;
		}
		started = true;
		// The splash makes itself current; the int is not read by it.
		new GameCanvas(this, 0).startThread();
	}

	/** The canvas's hideNotify pauses the game and mutes the music. */
	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void activate() {
		if (canvas == null)
			canvas = new GameCanvas(this);
	}

	public void resume() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
