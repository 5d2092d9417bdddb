import javax.microedition.lcdui.Graphics;

/**
 * Makes the GameGraphics that paint() keeps in GameCanvas.gfx.
 */
public class GraphicsFactory {
	/** Returns a GameGraphics that draws on graphics. */
	public static GameGraphics create(Graphics graphics) {
		return new GameGraphics(graphics);
	}
}
