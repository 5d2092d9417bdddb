import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprites built by the game's own code from its .anim resources: the boss by new PlayerState, as
 * loadStageImages does, and the hero by loadImages' first step.
 */
public class SpriteTest {
	private static GameCanvas game;
	private static PlayerState boss;

	@BeforeClass
	public static void startGame() {
		game = GameHarness.waitState(1);
		boss = new PlayerState(game, 1);
		GameHarness.call(game, "loadImages", true, 0);
	}

	/** The entry (played once, as updateWaves starts it) finishes; the fight loop never does. */
	@Test
	public void onlyANonLoopingAnimationFinishes() {
		Sprite s = game.bossSprites[0];
		int frames = boss.loaders[0].animations[1].length;
		s.setAction(1, false, false);
		for (int i = 1; i < frames; i++) {
			s.update();
			assertFalse("finished after " + i + " of " + frames + " frames", s.finished);
		}
		s.update();
		assertTrue("finished after its last frame", s.finished);
		s.update();
		assertTrue(s.finished);
		assertEquals(1, s.getStatus());
		// updateBoss then loops the fight animation.
		s.setAction(0, false, true);
		assertFalse(s.finished);
		for (int i = 0; i < 3 * boss.loaders[0].animations[0].length; i++) {
			s.update();
			assertFalse("a looping animation never finishes", s.finished);
		}
		assertEquals(0, s.getStatus());
	}

	/** edge(0..3) is the box of the .anim; two boxes overlap only when they share some area. */
	@Test
	public void collisionBoxComesFromTheAnimFile() throws Exception {
		Sprite hero = game.player;
		Sprite s = game.bossSprites[0];
		int[] heroBox = box("/anim/player/hero.anim"), bossBox = box("/anim/boss/boss1.anim");
		for (int side = 0; side < 4; side++) {
			assertEquals("hero side " + side, heroBox[side], hero.edge(side, false));
			assertEquals("boss side " + side, bossBox[side], s.edge(side, false));
		}
		s.x = 120;
		s.y = 160;
		// The hero's box against each side of the boss's, as checkCollisions tests them: touching
		// edges, then 1 px inside.
		for (int side = 0; side < 4; side++) {
			hero.x = s.x;
			hero.y = s.y + (bossBox[1] + bossBox[3]) / 2;
			int at = (side % 2 == 0 ? s.x : s.y) + bossBox[side] - heroBox[(side + 2) % 4];
			int in = side < 2 ? 1 : -1;
			for (int step = 0; step < 2; step++) {
				if (side % 2 == 0)
					hero.x = at + step * in;
				else
					hero.y = at + step * in;
				assertEquals("side " + side + (step == 0 ? " touching" : " 1 px inside"), step == 1, touch(s, hero));
			}
		}
	}

	private static boolean touch(Sprite a, Sprite b) {
		return a.overlaps(a.edge(0, false) + a.x, a.edge(1, false) + a.y, a.edge(2, false) + a.x,
				a.edge(3, false) + a.y, b.edge(0, false) + b.x, b.edge(1, false) + b.y,
				b.edge(2, false) + b.x, b.edge(3, false) + b.y);
	}

	/** The four numbers of the file's "box" line. */
	private static int[] box(String path) throws Exception {
		try (InputStream in = SpriteTest.class.getResourceAsStream(path); Scanner sc = new Scanner(in, "UTF-8")) {
			while (!sc.hasNext("box"))
				sc.nextLine();
			sc.next();
			return new int[] { sc.nextInt(), sc.nextInt(), sc.nextInt(), sc.nextInt() };
		}
	}
}
