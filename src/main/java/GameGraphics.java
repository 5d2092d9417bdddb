import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing surface that paint() keeps in GameCanvas.gfx for the frame being painted. Sprites
 * draw through it. GraphicsFactory.create makes one around the frame's Graphics.
 */
public class GameGraphics {
	private final Graphics graphics;

	GameGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Draws the region (sx, sy, w, h) of image, turned by transform (a TRANS_* value of
	 * javax.microedition.lcdui.game.Sprite), with its anchor point at (x, y), as
	 * Graphics.drawRegion does.
	 */
	public void drawLayer(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		graphics.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}
}
