import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The scene of state 20, shown when "start" is chosen in the main menu before the stages have been
 * opened. A select key opens them (levelFlags[0] becomes 1) and goes on to hero select; the right
 * soft key returns to the main menu. Once opened, "start" goes straight to hero select.
 */
public final class Effects {
	/**
	 * Entry 0 is 1 once the scene has been passed with a select key.
	 */
	public static int[] levelFlags = new int[1];

	/**
	 * Enters the scene (state 20).
	 */
	public void show() {
		setState((byte) 20);
	}

	public void draw(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		g.setFont(GameCanvas.font);
		int y = (GameCanvas.screenHeight >> 1) - GameCanvas.lineHeight;
		g.drawString("5: continue", GameCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Right soft key: back", GameCanvas.screenWidth >> 1, y + GameCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER);
	}

	public void handleKey(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM5:
		case -5:
		case -6:
			levelFlags[0] = 1;
			setState((byte) 12);
			break;
		case -7:
			setState((byte) 1);
			break;
		}
	}

	/**
	 * Switches the canvas's state the way its own setState does: the step counter restarts at 0.
	 */
	private static void setState(byte state) {
		GameCanvas.gameState = state;
		GameCanvas.stateStep = 0;
	}
}
