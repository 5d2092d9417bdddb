import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The boss and the stage end, through the game's own loop: the wave script
 * is skipped to its end and a dying boss's hp is set low, the rest is played. The tests run
 * in name order, each going on from where the last one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
	static final int K1 = 49, K5 = 53, RIGHT_SOFT = -7;
	static GameCanvas game;

	static Object get(String field) {
		return GameHarness.get(game, field);
	}

	static int i(String field) {
		return GameHarness.getInt(game, field);
	}

	static boolean b(String field) {
		return (Boolean) get(field);
	}

	static PlayerState boss() {
		return (PlayerState) get("currentBoss");
	}

	/** Plays on by keys from wherever the game is to the stage's play, past its dialogue. */
	static void play() {
		game = GameHarness.start();
		Effects.levelFlags[0] = 1;
		GameHarness.waitUntil("play", () -> {
			int s = GameHarness.state();
			if (s == 3 && !b("dialogShowing"))
				return true;
			if (s == 12 || s == 3 || s == 1 && GameCanvas.stateStep == 3)
				GameHarness.press(K5);
			GameHarness.sleep(100);
			return false;
		}, 60000);
		GameHarness.set(game, "lives", 9);
	}

	/** Skips the stage's wave script, once loaded, to its end: the next script step brings the boss. */
	static PlayerState bossEnters() {
		GameHarness.waitUntil("the wave script", () -> b("waveScriptLoaded"));
		assertFalse(b("bossActive"));
		GameHarness.set(game, "waveIndex", ((int[]) get("waveScript")).length);
		GameHarness.waitUntil("the boss", () -> b("bossActive"), 5000);
		return boss();
	}

	/** The boss of the stage in play, in place and fighting. */
	static PlayerState fight() {
		if (GameHarness.state() != 3 || !b("bossActive")) {
			play();
			bossEnters();
		}
		PlayerState boss = boss();
		GameHarness.waitUntil("the boss in place", () -> boss.alive, 10000);
		return boss;
	}

	/** Sets the fighting boss's hp low (in the pause menu) and lets the shots finish it. */
	static int shootDown() {
		PlayerState boss = fight();
		GameHarness.press(RIGHT_SOFT);
		GameHarness.waitState(8);
		GameHarness.sleep(100);
		boss.hp = 40;
		int score = i("score");
		GameHarness.press(RIGHT_SOFT);
		GameHarness.waitUntil("the flight off", () -> b("stageCleared"), 20000);
		assertFalse(boss.alive || boss.rewardPending || b("bossActive"));
		assertEquals("a point a hit point, then the reward", score + 40 - boss.hp + boss.reward, i("score"));
		return score;
	}

	@Test
	public void a_bossEntersWhenTheWaveScriptEnds() {
		play();
		PlayerState boss = bossEnters();
		assertTrue(boss.started);
		assertEquals(1, boss.number);
		assertEquals("the entry animation", 1, game.bossSprites[0].getStatus());
		GameHarness.waitUntil("the boss in place", () -> boss.alive, 10000);
		assertEquals(0, game.bossSprites[0].getStatus());
		assertEquals(boss.fightY, boss.y);
	}

	@Test
	public void b_bossLosesHpToThePlayersShotsAndFiresAtThePlayer() {
		PlayerState boss = fight();
		int hp = boss.hp;
		GameHarness.waitUntil("a hit", () -> boss.hp < hp, 10000);
		boolean[] enemies = (boolean[]) get("enemyActive"), shots = (boolean[]) get("enemyBulletActive");
		GameHarness.waitUntil("enemy shots", () -> {
			for (boolean on : shots)
				if (on)
					return true;
			return false;
		}, 10000);
		for (boolean on : enemies)
			assertFalse("no enemy but the boss", on);
	}

	@Test
	public void c_bossDeathPaysItsRewardThePlayerFliesOffAndTheNextStageLoads() {
		fight();
		int stage = i("stageNumber"), y = game.player.y;
		PlayerState boss = boss();
		shootDown();
		GameHarness.waitUntil("the player flying up", () -> game.player.y < y - 20);
		GameHarness.waitState(7);
		assertEquals(stage + 1, i("stageNumber"));
		GameHarness.waitState(3);
		assertNotSame(boss, boss());
		assertEquals("stageBossIds: boss 2 in stage 2", stage + 1, boss().number);
	}

	@Test
	public void d_afterStage3TheClearedScreenShowsAndAnyKeyReturnsToTheMenuWithTheScoreStored() {
		play();
		while (i("stageNumber") < 3) {
			shootDown();
			GameHarness.waitState(7);
			play();
		}
		shootDown();
		GameHarness.waitState(6);
		int score = i("score");
		GameHarness.waitUntil("the score in the ranking", () -> ((int[]) get("highScores"))[0] == score);
		GameHarness.press(K1);
		assertEquals(1, GameHarness.state());
		GameHarness.call(game, "loadScores");
		assertEquals("read back from record store QX84", score, ((int[]) get("highScores"))[0]);
	}
}
