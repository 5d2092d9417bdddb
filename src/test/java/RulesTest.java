import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules that the merge's renamed fields carry, through the game's own methods, checked while
 * the game is paused in play (state 8: its loop then leaves them alone) unless the loop must run.
 */
public class RulesTest {
	private static final int FIVE = 53, RIGHT_SOFT = -7;
	private static GameCanvas game;

	/** Plays on by keys from wherever the game is to the pause menu of a stage in play. */
	private static void pauseInPlay() {
		game = GameHarness.start();
		GameHarness.waitUntil("the pause menu in play", () -> {
			int s = GameHarness.state();
			if (s == 8)
				return true;
			if (s == 3 && !(Boolean) GameHarness.get(game, "dialogShowing")) {
				// Once the stage's wave script is loaded (waveScriptLoaded).
				if ((Boolean) GameHarness.get(game, "waveScriptLoaded"))
					GameHarness.press(RIGHT_SOFT);
			} else if (s == 20 || s == 12 || s == 3 || s == 1 && GameCanvas.stateStep == 3)
				GameHarness.press(FIVE);
			GameHarness.sleep(100);
			return false;
		}, 60000);
	}

	private static int getInt(String field) {
		return GameHarness.getInt(game, field);
	}

	private static Object call(String method, Object... args) {
		return GameHarness.call(game, method, args);
	}

	/** addScore, the score code, gives a life at 200000, 800000 and 1000000, one each. */
	@Test
	public void extraLifeAtEachScoreThreshold() {
		pauseInPlay();
		GameHarness.set(game, "score", 0);
		call("addScore", 0);
		int lives = getInt("lives");
		int[] adds = { 199999, 1, 599999, 1, 199999, 1, 5000000 };
		int[] gained = { 0, 1, 1, 2, 2, 3, 3 };
		for (int i = 0; i < adds.length; i++) {
			call("addScore", adds[i]);
			assertEquals("score " + getInt("score"), lives + gained[i], getInt("lives"));
		}
	}

	/** Drops an item of the kind at the player's offset and lets the pick-up code run once. */
	private static void item(int kind, int dx) {
		call("spawnItem", kind, game.player.x + dx, game.player.y);
		call("collectItems");
	}

	/** The sub-shots (bullet types 10 to 12) that one frame of updatePlayer fires. */
	private static int subShots() {
		boolean[] on = (boolean[]) GameHarness.get(game, "bulletActive");
		Arrays.fill(on, false);
		call("updatePlayer");
		int[] types = (int[]) GameHarness.get(game, "bulletType");
		int n = 0;
		for (int i = 0; i < on.length; i++)
			if (on[i] && types[i] >= 10)
				n++;
		return n;
	}

	/**
	 * An item of the hero's kind raises the weapon level (weaponLevel) up to 4, then scores 1000; from
	 * level 2 the sub-shots fire; kind 3 gives a bomb; an item out of reach is left.
	 */
	@Test
	public void matchingItemRaisesTheWeaponLevel() {
		pauseInPlay();
		call("respawnPlayer");
		Arrays.fill((boolean[]) GameHarness.get(game, "itemActive"), false);
		GameHarness.set(game, "weaponLevel", 1);
		int kind = getInt("weaponType");
		assertEquals("no sub-shots at weapon level 1", 0, subShots());
		for (int level = 1; level < 4; level++) {
			item(kind, 0);
			assertEquals(level + 1, getInt("weaponLevel"));
		}
		assertTrue("sub-shots from weapon level 2", subShots() > 0);
		int score = getInt("score");
		item(kind, 5);
		assertEquals(4, getInt("weaponLevel"));
		assertEquals(score + 1000, getInt("score"));
		int bombs = getInt("bombs");
		item(3, 0);
		assertEquals(bombs + 1, getInt("bombs"));
		item(kind, 40);
		assertEquals(score + 1000, getInt("score"));
		assertEquals(kind, getInt("weaponType"));
		int other = kind == 0 ? 1 : 0;
		item(other, 0);
		assertEquals("an item of another kind switches the weapon", other, getInt("weaponType"));
	}

	/** A shot is spent on the first target it hits: of two enemies in one place, one is hit. */
	@Test
	public void aShotHitsOneTarget() {
		pauseInPlay();
		call("respawnPlayer");
		boolean[] enemies = (boolean[]) GameHarness.get(game, "enemyActive");
		boolean[] hit = (boolean[]) GameHarness.get(game, "enemyHit");
		Arrays.fill(enemies, false);
		Arrays.fill((int[]) GameHarness.get(game, "enemyExplosionFrame"), 18);
		Arrays.fill((boolean[]) GameHarness.get(game, "bulletActive"), false);
		call("spawnEnemyAt", 12, 100, 100, 0, 99);
		call("spawnEnemyAt", 12, 100, 100, 0, 99);
		call("spawnBullet", 0, 0, 0, 100, 100);
		call("checkBulletHits", Image.createImage(240, 320).getGraphics());
		assertEquals(1, (hit[19] || !enemies[19] ? 1 : 0) + (hit[18] || !enemies[18] ? 1 : 0));
	}

	/** A hit after the respawn shield costs a life and drops the weapon level back to 1 as items. */
	@Test
	public void lostLifeDropsTheWeapon() {
		pauseInPlay();
		call("respawnPlayer");
		boolean[] items = (boolean[]) GameHarness.get(game, "itemActive");
		Arrays.fill(items, false);
		GameHarness.set(game, "weaponLevel", 3);
		int lives = getInt("lives");
		call("killPlayer");
		assertEquals("shielded for attackTimer", lives, getInt("lives"));
		GameHarness.set(game, "invincibleTimer", 0);
		call("killPlayer");
		assertEquals(lives - 1, getInt("lives"));
		assertEquals(1, getInt("weaponLevel"));
		assertFalse((Boolean) GameHarness.get(game, "playerAlive"));
		int[] kinds = (int[]) GameHarness.get(game, "itemType");
		int ofKind = 0, bombs = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] && kinds[i] == getInt("weaponType"))
				ofKind++;
			if (items[i] && kinds[i] == 3)
				bombs++;
		}
		assertEquals("weapon items", 2, ofKind);
		assertEquals("bomb item (3 bombs held)", 1, bombs);
	}

	/** A score enters the ranking in order, lower entries shift down, and the store keeps them. */
	@Test
	public void scoreEntersTheRanking() {
		pauseInPlay();
		int top = ((int[]) GameHarness.get(game, "highScores"))[0];
		for (int add : new int[] { 1000, 3000, 2000, 5000, 4000 }) {
			GameHarness.set(game, "score", top + add);
			call("insertScore");
		}
		int[] expected = { top + 5000, top + 4000, top + 3000, top + 2000, top + 1000 };
		assertArrayEquals(expected, (int[]) GameHarness.get(game, "highScores"));
		call("loadScores");
		assertArrayEquals("read back from the record store", expected, (int[]) GameHarness.get(game, "highScores"));
	}
}
