/*
 * Plays hero select, the stage 1 dialogue, movement, bombs, shields, hits, items and game over by
 * key presses and reflective field access through GameHarness. The small helpers read GameCanvas
 * fields by name, and until() adds a snapshot of lives, health and score to a timeout. playing()
 * waits out a game over, goes through hero select when the game is not in play and presses 5
 * through any dialogue, so each test can follow any earlier one. exposed() waits for the moment a
 * hit can count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Hero select, stage intro with its dialogue, play and game over, played
 * through the real game headless. The tests share one MIDlet and run in name order, each going on
 * from where the last one left the game (or starting stage 1 when it is not in play).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	/**
	 * These are digit key codes (48 is '0', so K5 is 53) plus the UP and LEFT codes, which are
	 * pressed beside the digits for movement.
	 */
	static final int K0 = 48, K1 = 49, K2 = 50, K5 = 53, K6 = 54, K8 = 56, UP = -1, LEFT = -3;

	static GameCanvas c() {
		return GameHarness.start();
	}

	static int i(String field) {
		return GameHarness.getInt(c(), field);
	}

	static boolean b(String field) {
		return (Boolean) GameHarness.get(c(), field);
	}

	static Object player() {
		return GameHarness.get(c(), "player");
	}

	static int px() {
		return GameHarness.getInt(player(), "x");
	}

	static int py() {
		return GameHarness.getInt(player(), "y");
	}

	static void until(String what, BooleanSupplier condition) {
		try {
			GameHarness.waitUntil(what, condition);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; " + snapshot());
		}
	}

	static String snapshot() {
		return "state " + GameHarness.state() + ", lives " + i("lives") + ", health " + i("health") + ", alive "
				+ b("playerAlive") + ", shield " + i("invincibleTimer") + ", score " + i("score");
	}

	/**
	 * Scans two parallel arrays by name. It returns true when a slot's flag is set and, if values
	 * is not null, that slot's value equals value; with values null, value is ignored. For
	 * example, any("bulletActive", "bulletType", 5) looks for a live bullet of type 5.
	 */
	static boolean any(String flags, String values, int value) {
		boolean[] on = (boolean[]) GameHarness.get(c(), flags);
		int[] of = values == null ? null : (int[]) GameHarness.get(c(), values);
		for (int k = 0; k < on.length; k++)
			if (on[k] && (of == null || of[k] == value))
				return true;
		return false;
	}

	/** From the main menu (skipping the Effects scene) to hero select. */
	static void toHeroSelect() {
		GameHarness.waitState(1);
		// The flag is set before 5 is pressed, so the Effects scene is skipped and 5 leads to hero
		// select (state 12).
		Effects.levelFlags[0] = 1;
		until("the menu keys", () -> GameHarness.getInt(GameCanvas.class, "stateStep") == 3);
		GameHarness.press(K5);
		GameHarness.waitState(12);
	}

	/** Makes sure the game is in play, past the dialogue, starting stage 1 with hero 1 if not. */
	static void playing() {
		GameHarness.start();
		// Play with no lives left means game over is showing, so the test waits for the menu
		// instead of pressing keys into it.
		if (GameHarness.state() == 3 && i("lives") <= 0)
			GameHarness.waitState(1);
		if (GameHarness.state() != 3) {
			toHeroSelect();
			GameHarness.press(K5);
			GameHarness.waitState(3);
		}
		// Each 5 steps one line, so pressing until dialogShowing is false leaves the game in play.
		while (b("dialogShowing"))
			GameHarness.press(K5);
	}

	/**
	 * Waits until the player is alive, its shield has run out and no bomb is on (a bomb clears the
	 * enemy shots every frame), so that a hit counts.
	 */
	static void exposed() {
		until("the player alive and exposed", () -> b("playerAlive") && i("invincibleTimer") <= 0
				&& !any("bombFlags", null, 0));
	}

	@Test
	public void a_heroSelectStartsStage1WithThatHero() {
		toHeroSelect();
		assertEquals(0, i("heroType"));
		GameHarness.press(K8);
		assertEquals(1, i("heroType"));
		GameHarness.press(K8, K2);
		// From hero 1, 8 wraps to 0 and 2 wraps back to 1: there are two heroes, and either key
		// wraps.
		assertEquals("2/8 choose between two heroes, wrapping", 1, i("heroType"));
		GameHarness.press(K5);
		// State 7 comes between hero select and play (state 3).
		assertEquals(7, GameHarness.state());
		assertEquals(1, i("stageNumber"));
		GameHarness.waitState(3);
		Object[] frames = (Object[]) GameHarness.get(c(), "heroFrames");
		assertNotNull(frames[0]);
		assertNull("hero 1 has one image", frames[1]);
		// assertSame checks that the player holds the canvas's own frame array and animation
		// cache.
		assertSame(frames, GameHarness.get(player(), "images"));
		assertSame(GameHarness.get(c(), "animCache"), GameHarness.get(player(), "loader"));
		assertEquals("the weapon of hero 1", 2, i("weaponType"));
	}

	@Test
	public void b_stageIntroDialogueStepsWith5ThenPlayBegins() {
		if (GameHarness.state() != 3 || !b("dialogShowing")) {
			toHeroSelect();
			GameHarness.press(K5);
			GameHarness.waitState(3);
		}
		assertTrue("the dialogue shows", b("dialogShowing"));
		String[] lines = (String[]) GameHarness.get(c(), "dialogLines");
		int presses = 0;
		while (b("dialogShowing")) {
			// dialogLineIndex starts at 1 and rises by one per press, so the number of presses
			// equals the number of lines shown.
			assertEquals(presses + 1, i("dialogLineIndex"));
			assertNotNull(lines[i("dialogLineIndex")]);
			GameHarness.press(K5);
			presses++;
		}
		assertEquals("stage 1 shows lines 1-11", 11, presses);
		int scroll = i("scrollY");
		int cloud = ((int[]) GameHarness.get(c(), "cloudY"))[0];
		until("the background and clouds to scroll",
				() -> i("scrollY") > scroll + 10 && ((int[]) GameHarness.get(c(), "cloudY"))[0] != cloud);
		until("the wave script's enemies", () -> any("enemyActive", null, 0));
		until("their shots", () -> any("enemyBulletActive", null, 0));
	}

	@Test
	public void c_playerMovesInsideTheMarginsAndFiresOnItsOwn() {
		playing();
		GameHarness.down(LEFT);
		GameHarness.down(K8);
		// Holding LEFT with 8 drives the player down and left until it stops at x 7, y 310; 6 with
		// UP stops it at x 233, y 10.
		until("the bottom-left margins", () -> px() == 7 && py() == 310);
		GameHarness.up(LEFT);
		GameHarness.up(K8);
		GameHarness.down(K6);
		GameHarness.down(UP);
		until("the top-right margins", () -> px() == 233 && py() == 10);
		GameHarness.up(K6);
		GameHarness.up(UP);
		assertFalse("digits and arrows are released", b("rightPressed") || b("upPressed"));
		// No fire key is pressed, yet type 1 shots appear on their own.
		until("shots of hero 1's weapon", () -> any("bulletActive", "bulletType", 1));
	}

	@Test
	public void d_bombAndShield() {
		playing();
		int bombs = i("bombs");
		GameHarness.press(K0);
		assertEquals(bombs - 1, i("bombs"));
		assertTrue("hero 1's bomb formation", any("bulletActive", "bulletType", 5));
		// While the first bomb is on, a second press costs nothing.
		GameHarness.press(K0);
		assertEquals("one bomb at a time", bombs - 1, i("bombs"));
		for (int n = 1; n <= 3; n++) {
			// The timer is cleared before each press so that a shield can start; the fourth press
			// in one life gets none.
			GameHarness.set(c(), "invincibleTimer", 0);
			GameHarness.press(K1);
			assertEquals(60, i("invincibleTimer"));
			assertTrue(b("shieldActive"));
		}
		GameHarness.set(c(), "invincibleTimer", 0);
		GameHarness.press(K1);
		assertEquals("three shields a life", 0, i("invincibleTimer"));
	}

	@Test
	public void e_enemyShotsCostHealthAndNoHealthOrATouchCostsALife() {
		playing();
		// Five lives, so the two lives this test costs cannot end the game.
		GameHarness.set(c(), "lives", 5);
		exposed();
		int health = i("health");
		GameHarness.call(c(), "spawnProjectile", 0, px(), py(), 0, 0, 999);
		until("the shot to cost 10 health", () -> i("health") <= health - 10);
		exposed();
		int lives = i("lives");
		// With 10 health, the next 10-point shot empties it, which costs a life.
		GameHarness.set(c(), "health", 10);
		GameHarness.call(c(), "spawnProjectile", 0, px(), py(), 0, 0, 999);
		until("no health to cost a life", () -> i("lives") < lives);
		until("the next life", () -> b("playerAlive"));
		// The next life starts with 100 health and 3 bombs.
		assertEquals(100, i("health"));
		assertEquals(3, i("bombs"));
		exposed();
		int left = i("lives");
		// An enemy placed on the player counts as a touch, not a shot.
		GameHarness.call(c(), "spawnEnemy", 40, px(), py(), 0, 99);
		until("a touch to cost a life", () -> i("lives") < left);
	}

	@Test
	public void f_killsScoreDropItemsAndGiveExtraLives() {
		playing();
		until("the player alive and firing", () -> b("playerAlive") && any("bulletActive", null, 0));
		// The shield goes up first; then 199990 plus a kill of at least 10 crosses 200000, the
		// extra-life score this test checks.
		GameHarness.press(K1);
		GameHarness.set(c(), "score", 199990);
		int lives = i("lives");
		// The enemy is placed 120 px above the player, in the line of its own automatic shots.
		GameHarness.call(c(), "spawnEnemy", 40, px(), py() - 120, 0, 2);
		until("the kill to score", () -> i("score") >= 199990 + 10);
		assertEquals("an extra life at 200000; " + snapshot(), lives + 1, i("lives"));
		boolean[] item = (boolean[]) GameHarness.get(c(), "itemActive");
		int[] kind = (int[]) GameHarness.get(c(), "itemType");
		int[] ix = (int[]) GameHarness.get(c(), "itemX");
		int[] iy = (int[]) GameHarness.get(c(), "itemY");
		// Scans item slots from 9 down for a live item of kind 2; k ends at -1 if there is none.
		int k = 9;
		while (k >= 0 && !(item[k] && kind[k] == 2))
			k--;
		assertTrue("the enemy dropped its item", k >= 0);
		int x0 = ix[k], y0 = iy[k], slot = k;
		until("the item to move", () -> ix[slot] != x0 || iy[slot] != y0);
		int level = i("weaponLevel");
		// Moving the player onto the item's current spot lets the game's own pickup take it.
		GameHarness.set(player(), "x", ix[k]);
		GameHarness.set(player(), "y", iy[k]);
		until("the item to be picked up", () -> !item[slot]);
		// Items that an earlier lost life dropped may be picked up with it.
		assertTrue("a matching item raises the weapon", i("weaponLevel") > level);
		until("sub-shots from weapon level 2", () -> any("bulletActive", "bulletType", 12));
		int bombs = i("bombs");
		GameHarness.call(c(), "spawnItem", 3, px(), py());
		until("kind 3 to give a bomb", () -> i("bombs") > bombs);
	}

	@Test
	public void g_noLivesLeftIsGameOverAndAHighScoreEntersTheRanking() {
		playing();
		until("the next life", () -> b("playerAlive"));
		// One life left and a known score, so the touch below ends the game and the score goes
		// into the ranking.
		GameHarness.set(c(), "lives", 1);
		GameHarness.set(c(), "score", 424242);
		exposed();
		GameHarness.call(c(), "spawnEnemy", 40, px(), py(), 0, 99);
		// gameOverTimer reaching 40 while still in state 3 is the game over image, shown before
		// the return to the menu.
		until("the over image", () -> GameHarness.state() == 3 && i("gameOverTimer") >= 40);
		GameHarness.waitState(1);
		int[] ranking = (int[]) GameHarness.get(c(), "highScores");
		assertTrue(i("score") >= 424242);
		until("the score in the ranking", () -> ranking[0] == i("score"));
	}
}
