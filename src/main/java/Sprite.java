import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: the frames, animations and collision box of an AnimationLoader, drawn from
 * the images handed to it. (x, y) is the sprite's position; each frame's image is drawn at the
 * frame's offset from it.
 */
public class Sprite {
	public int x;
	public int y;
	/** Set when a non-looping animation has shown its last frame and update() is called again. */
	public boolean finished;

	private AnimationLoader loader;
	private Image[] images;
	/** The animation playing, -1 before the first setAction. */
	private int animation = -1;
	/** The position in the animation's frame list. */
	private int step;
	private boolean loop;

	/** An empty sprite that draws nothing, until it is replaced by a loaded one. */
	public Sprite() {
	}

	public Sprite(AnimationLoader loader, Image[] images) {
		this.loader = loader;
		this.images = images;
	}

	/**
	 * Plays animation from its first frame. If it is already playing it goes on where it is,
	 * unless restart is true. loop says whether it starts over after its last frame or stops
	 * there and sets finished.
	 */
	public void setAction(int animation, boolean restart, boolean loop) {
		if (restart || animation != this.animation) {
			this.animation = animation;
			step = 0;
			finished = false;
		}
		this.loop = loop;
	}

	/** Draws the current frame at (x, y), mirrored left-right by flipX and upside down by flipY. */
	public void render(GameGraphics g, int x, int y, boolean flipX, boolean flipY) {
		if (loader != null && animation >= 0) {
			render(g, x, y, loader.animations[animation][step], flipX, flipY);
		}
	}

	/** Draws the given frame at (x, y), whatever the animation, mirrored as render above. */
	public void render(GameGraphics g, int x, int y, int frame, boolean flipX, boolean flipY) {
		if (loader == null) {
			return;
		}
		Image image = images[loader.frameImage[frame]];
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = loader.frameX[frame];
		int dy = loader.frameY[frame];
		int transform = 0;
		if (flipX) {
			dx = -dx - w;
			transform ^= 2; // TRANS_MIRROR of javax.microedition.lcdui.game.Sprite
		}
		if (flipY) {
			dy = -dy - h;
			transform ^= 1; // TRANS_MIRROR_ROT180; with flipX the two make TRANS_ROT180 (3)
		}
		g.drawLayer(image, 0, 0, w, h, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
	}

	/** Moves to the next frame of the animation. */
	public void update() {
		if (loader == null || animation < 0) {
			return;
		}
		if (step + 1 < loader.animations[animation].length) {
			step++;
		} else if (loop) {
			step = 0;
		} else {
			finished = true;
		}
	}

	/**
	 * One side of the collision box as an offset from the sprite's position: 0 min x, 1 min y,
	 * 2 max x, 3 max y. flipX gives the box of the sprite drawn mirrored left-right.
	 */
	public int edge(int side, boolean flipX) {
		if (flipX && (side == 0 || side == 2)) {
			return -loader.box[2 - side];
		}
		return loader.box[side];
	}

	/** Whether box a (min x, min y, max x, max y) and box b overlap; touching edges do not. */
	public boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
		return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
	}

	/** The animation playing, as last passed to setAction (-1 before it). */
	public int getStatus() {
		return animation;
	}

	/** Drops the animation data and images; the sprite then draws nothing. */
	public void release() {
		loader = null;
		images = null;
	}
}
