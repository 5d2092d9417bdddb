import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boss at the end of a stage. loadStageImages builds one per boss of the stage, and the
 * canvas plays them one after another:
 * <ul>
 * <li>Entry: updateWaves starts the first one (started) when the wave script has run out; the
 * canvas starts animation 1 (the boss comes down from above the screen, drawn by the frame
 * offsets of its .anim) and, once it has finished, animation 0 at y = fightY. Boss 3 has no
 * entry animation and flies down to fightY itself. A later boss of the stage starts in render,
 * where the last one fell. A danger sign blinks meanwhile.</li>
 * <li>Fight (alive): it sweeps left and right and fires one pattern at a time (aimed shots, a
 * fan, burst shells, the beam), a pattern every PATTERN_TIME updates, picked at random. Shots
 * and bombs take hp down (damage), and every point of damage scores.</li>
 * <li>End: when hp falls below 0 the canvas adds reward; renderLeave blows the boss and
 * its escorts up and returns true when the blast is over.</li>
 * </ul>
 * (x, y) is the middle of the bottom edge of the body; the sprite bossSprites[number - 1] is kept there.
 */
public class PlayerState {
	/**
	 * The gun muzzles, {dx, dy} from the gun row (x, y + baseOffsets[0]): 0-1 the wing guns, 2-3
	 * the outer guns, 4-5 the inner guns, 6 the nose, 7 the core in the middle of the body, which
	 * charges the beam 84 px below it.
	 */
	private static final int[][] MUZZLES = { { -40, 0 }, { 40, 0 }, { -24, 4 }, { 24, 4 },
			{ -12, 6 }, { 12, 6 }, { 0, 8 }, { 0, -40 } };

	/** Updates that one fire pattern lasts. */
	private static final int PATTERN_TIME = 100;

	/** The boss turns this close to either side of the screen. */
	private static final int MARGIN = 50;

	/** Updates of the end: the body flickers until BODY_GONE, the last blast ends at LEAVE_TIME. */
	private static final int BODY_GONE = 40;
	private static final int LEAVE_TIME = 55;

	/** Set when the boss comes on: from then on it is drawn, driven and can be touched. */
	public boolean started;
	/** The boss number, 1 to 3: its sprite is bossSprites[number - 1]. */
	public int number;
	/** True while it can be hit: from the end of its entry until hp falls below 0. */
	public boolean alive;
	/** Set by advance when the fire pattern has run its time; finish picks the next one. */
	public boolean finished;
	/** True until the canvas has taken its death (hp < 0) and paid the reward. */
	public boolean rewardPending;
	/** Hit points; the boss is dead once it falls below 0. */
	public int hp;
	/** The score for shooting it down. */
	public int reward;
	/** The y the boss fights at. */
	public int fightY;
	/** Its horizontal direction, 1 or -1. */
	public int dirX;
	public int x;
	public int y;
	/** Its animation; loadStageImages drops it when the stage is unloaded. */
	public AnimationLoader[] loaders;
	/** The muzzles, see MUZZLES. */
	public int[][] offsetTable;
	/** baseOffsets[0]: the gun row's height from y. */
	public int[] baseOffsets;

	private GameCanvas canvas;
	/** hp at the start, for the health bar. */
	private int maxHp;
	/** The fire pattern, 0 to 3. */
	private int pattern;
	/** Updates in the current phase: the entry, the pattern, or the end. */
	private int timer;

	/**
	 * Boss number id (1 to 3): loads its .anim and images and puts its sprite in bossSprites[id - 1].
	 */
	public PlayerState(GameCanvas canvas, int id) {
		this.canvas = canvas;
		number = id;
		rewardPending = true;
		dirX = 1;
		hp = 1000 + 1000 * id;
		maxHp = hp;
		// Ten points a hit point, as for the other enemies.
		reward = hp * 10;
		fightY = GameCanvas.screenHeight >> 1;
		x = GameCanvas.screenWidth >> 1;
		// Bosses 1 and 2 come in by their entry animation at y = fightY; boss 3 starts with its
		// body above the screen.
		if (id != 3)
			y = fightY;
		else
			y = 0;
		offsetTable = MUZZLES;
		baseOffsets = new int[] { -10 - 2 * id };

		Image[] images = new Image[2];
		for (int i = 0; i < images.length; i++) {
			images[i] = GameCanvas.imageFor(canvas, new StringBuffer("/boss/boss").append(id).append('_')
					.append(i).append(".png").toString());
		}
		if (canvas.bossSprites == null)
			canvas.bossSprites = new Sprite[3];
		loaders = new AnimationLoader[1];
		loaders[0] = new AnimationLoader();
		try {
			loaders[0].load(new StringBuffer("/anim/boss/boss").append(id).append(".anim").toString());
			Sprite s = new Sprite(loaders[0], images);
			s.x = x;
			s.y = y;
			canvas.bossSprites[id - 1] = s;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One update of the boss on screen: it comes to fightY, then moves and fires its pattern.
	 * Nothing happens once it is dead.
	 */
	public static void advance(PlayerState ps) {
		GameCanvas c = ps.canvas;
		if (!GameCanvas.isBossActive(c) || GameCanvas.getCurrentBoss(c) != ps || ps.hp < 0)
			return;
		Sprite s = c.bossSprites[ps.number - 1];
		if (!ps.alive) {
			if (ps.y < ps.fightY) {
				ps.y += 3;
				if (ps.y > ps.fightY)
					ps.y = ps.fightY;
			} else if (ps.y > ps.fightY) {
				ps.y -= 3;
				if (ps.y < ps.fightY)
					ps.y = ps.fightY;
			} else {
				// In place: the fight begins with the aimed shots.
				ps.alive = true;
				ps.pattern = 0;
				ps.timer = 0;
				s.setAction(0, true, true);
			}
		} else {
			ps.x += ps.dirX * (1 + (ps.number >> 1));
			if (ps.x <= MARGIN) {
				ps.x = MARGIN;
				ps.dirX = 1;
			} else if (ps.x >= GameCanvas.screenWidth - MARGIN) {
				ps.x = GameCanvas.screenWidth - MARGIN;
				ps.dirX = -1;
			}
			fire(ps);
			if (++ps.timer >= PATTERN_TIME)
				ps.finished = true;
		}
		s.x = ps.x;
		s.y = ps.y;
	}

	/** Ends the fire pattern that has run its time and picks the next one at random. */
	public static void finish(PlayerState ps) {
		Random random = GameCanvas.getRandom(ps.canvas);
		ps.pattern = Math.abs(random.nextInt() % 4);
		ps.timer = 0;
		ps.finished = false;
	}

	/** A hit of the given strength. Each point scores one; below 0 the boss is dead. */
	public static void damage(PlayerState ps, int amount) {
		if (!ps.started || !ps.alive)
			return;
		ps.hp -= amount;
		GameCanvas.addScoreTo(ps.canvas, amount);
		if (ps.hp < 0) {
			ps.alive = false;
			// From now on the timer runs the end.
			ps.timer = 0;
		}
	}

	/**
	 * Fires the pattern's shots for this update. A boss with a higher number fires more often.
	 * Shots leave from the muzzles; the beam is then kept under the core by moveProjectiles.
	 */
	private static void fire(PlayerState ps) {
		GameCanvas c = ps.canvas;
		int t = ps.timer;
		int gy = ps.y + ps.baseOffsets[0];
		switch (ps.pattern) {
		case 0:
			// A shot from each wing gun at the player.
			if (t % (16 - 2 * ps.number) == 0) {
				for (int k = 0; k < 2; k++) {
					int mx = ps.x + ps.offsetTable[k][0];
					int my = gy + ps.offsetTable[k][1];
					GameCanvas.setAimVelocity(c, GameCanvas.computeVelocity(mx, my, c.player.x, c.player.y, 5));
					int[] v = GameCanvas.getAimVelocity(c);
					GameCanvas.addProjectile(c, 0, mx, my, v[0], v[1], 999);
				}
			}
			break;
		case 1:
			// Seven shots fanned downwards from the nose: directions 18 to 30 of the 32 around.
			if (t % (30 - 3 * ps.number) == 0) {
				byte[] dx = GameCanvas.getDirXTable(c);
				byte[] dy = GameCanvas.getDirYTable(c);
				for (int d = 18; d <= 30; d += 2) {
					GameCanvas.addProjectile(c, 2, ps.x + ps.offsetTable[6][0], gy + ps.offsetTable[6][1],
							dx[d] * 3, dy[d] * 3, 999);
				}
			}
			break;
		case 2:
			// A shell that sinks and bursts into a ring, from the outer guns in turn.
			if (t % (40 - 4 * ps.number) == 0) {
				int k = 2 + (t / (40 - 4 * ps.number)) % 2;
				GameCanvas.addProjectile(c, 3, ps.x + ps.offsetTable[k][0], gy + ps.offsetTable[k][1], 0, 20, 999);
			}
			break;
		case 3:
			// The beam: it charges under the core, following the boss, then sweeps down.
			if (t % 50 == 0)
				GameCanvas.addProjectile(c, 4, ps.x, gy + ps.offsetTable[7][1] + 84, 0, 30, 999);
			break;
		}
	}

	/**
	 * Draws the boss. A later boss of the stage is started here, at the place the canvas gave it.
	 * After its death the body flickers, frozen, until the blast has taken it.
	 */
	public static void render(PlayerState ps, Graphics g) {
		Sprite s = ps.canvas.bossSprites[ps.number - 1];
		if (!ps.started) {
			if (!ps.rewardPending)
				return;
			ps.started = true;
			ps.timer = 0;
			if (ps.number != 3)
				s.setAction(1, false, false);
			else
				s.setAction(0, false, false);
		}
		s.x = ps.x;
		s.y = ps.y;
		if (ps.rewardPending) {
			// The entry's timer blinks the danger sign.
			if (!ps.alive && ps.hp >= 0)
				ps.timer++;
			s.render(GameCanvas.gfx, s.x, s.y, false, false);
			s.update();
		} else if (ps.timer < BODY_GONE && (ps.timer & 2) == 0) {
			s.render(GameCanvas.gfx, s.x, s.y, false, false);
		}
	}

	/** Drawn over the scene while the boss lives: the danger sign during its entry, then its health. */
	public static void renderOverlay(PlayerState ps, Graphics g) {
		if (!ps.alive) {
			Image danger = GameCanvas.dangerImage;
			if (danger != null && (ps.timer & 8) == 0)
				g.drawImage(danger, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		int width = GameCanvas.screenWidth - 90;
		g.setColor(0xFFFFFF);
		g.drawRect(80, 4, width + 1, 5);
		g.setColor(0xFF3000);
		g.fillRect(81, 5, width * ps.hp / ps.maxHp, 4);
	}

	/**
	 * The end, one update a call: blasts go off over the body one after another, then a last one
	 * in its middle; the escorts still on screen blow up with it. Returns true when it is over.
	 */
	public static boolean renderLeave(PlayerState ps, Graphics g) {
		GameCanvas c = ps.canvas;
		int t = ps.timer++;
		if (t < 15) {
			boolean[] live = GameCanvas.getEnemyActive(c);
			int[] kinds = GameCanvas.getEnemyTypes(c);
			for (int i = 0; i < live.length; i++) {
				if (live[i]) {
					Sprite e = c.animations[kinds[i]][i];
					GameCanvas.paintBlast(c, g, t, e.x, e.y);
					if (t == 14)
						live[i] = false;
				}
			}
		}
		int gy = ps.y + ps.baseOffsets[0];
		for (int k = 0; k < ps.offsetTable.length; k++) {
			int frame = t - k * 5;
			if (frame >= 0 && frame < 15)
				GameCanvas.paintBlast(c, g, frame, ps.x + ps.offsetTable[k][0], gy - (k * 23) % 56);
		}
		if (t >= BODY_GONE && t < BODY_GONE + 15)
			GameCanvas.paintBossBlast(c, g, t - BODY_GONE, ps.x, gy - 30);
		if (t >= LEAVE_TIME) {
			// Over: no longer driven, hit or touched.
			ps.started = false;
			return true;
		}
		return false;
	}
}
