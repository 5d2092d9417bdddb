/*
 * Tests the pause menu through key presses and reflective field reads, reaching play through
 * PlayTest.playing. The tests run in name order because b and c go on from the game the earlier
 * tests leave, and d ends the MIDlet, so it must come last. pause() opens the menu on its first
 * entry. As the key steps show, entry 0 resumes, entry 1 toggles sound, entry 2 returns to the
 * main menu and entry 3 exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The pause menu (state 8), opened by the right soft key during play and when the
 * canvas is hidden. In a JVM of its own, since its last entry ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	/**
	 * The digit codes equal Canvas.KEY_NUM2, KEY_NUM5 and KEY_NUM8; RIGHT_SOFT both pauses and
	 * resumes here.
	 */
	static final int K2 = 50, K5 = 53, K8 = 56, RIGHT_SOFT = -7;

	static int i(String field) {
		return GameHarness.getInt(GameHarness.start(), field);
	}

	static boolean sound() {
		return (Boolean) GameHarness.get(GameHarness.start(), "soundOn");
	}

	/** Opens the pause menu from play with the right soft key. */
	static void pause() {
		PlayTest.playing();
		GameHarness.press(RIGHT_SOFT);
		assertEquals(8, GameHarness.state());
		assertEquals("the first entry is chosen", 0, i("menuCursor"));
	}

	@Test
	public void a_rightSoftKeyPausesAndResumeAndSoundWork() {
		pause();
		int scroll = i("scrollY");
		GameHarness.sleep(300);
		// scrollY holding still over 300 ms shows that the paused loop no longer moves the stage.
		assertEquals("the game stands still", scroll, i("scrollY"));
		GameHarness.press(K2);
		assertEquals("2 wraps to the last entry", 3, i("menuCursor"));
		// From entry 3, two presses of 8 wrap to 0 and then reach 1, the sound entry.
		GameHarness.press(K8, K8);
		assertEquals(1, i("menuCursor"));
		boolean on = sound();
		GameHarness.press(K5);
		assertEquals(!on, sound());
		GameHarness.press(K5);
		assertEquals(on, sound());
		// Pressing 2 from entry 1 reaches entry 0, resume.
		GameHarness.press(K2, K5);
		assertEquals("resume", 3, GameHarness.state());
		GameHarness.waitUntil("the game to go on", () -> i("scrollY") > scroll);
		// The first press pauses again and the second resumes, so state 3 is expected after both.
		GameHarness.press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals("the right soft key resumes too", 3, GameHarness.state());
	}

	@Test
	public void b_hidingTheCanvasPausesAndMutes() {
		PlayTest.playing();
		GameCanvas c = GameHarness.start();
		Display display = Display.getDisplay(GameMidlet.instance);
		assertTrue(sound());
		// Making a Form current hides the canvas; the game is expected to pause in state 8 and
		// mute.
		display.setCurrent(new Form("call"));
		GameHarness.waitState(8);
		assertFalse("muted while hidden", sound());
		display.setCurrent(c);
		GameHarness.waitUntil("the sound back on", PauseTest::sound);
		assertEquals(8, GameHarness.state());
		GameHarness.press(RIGHT_SOFT);
		assertEquals(3, GameHarness.state());
	}

	@Test
	public void c_mainMenuStoresTheScoreAndTheNextGameStartsAfresh() {
		PlayTest.playing();
		// Three presses of 1 use up this life's shields, so the shield at the end shows that a new
		// game gives them back.
		GameHarness.press(PlayTest.K1, PlayTest.K1, PlayTest.K1);
		pause();
		GameHarness.set(GameHarness.start(), "score", 31337);
		// Pressing 8 twice from entry 0 reaches entry 2, the main menu, which stores the score,
		// putting 31337 at the top of the ranking.
		GameHarness.press(K8, K8, K5);
		assertEquals(1, GameHarness.state());
		assertEquals(31337, ((int[]) GameHarness.get(GameHarness.start(), "highScores"))[0]);
		PlayTest.playing();
		assertEquals(0, i("score"));
		PlayTest.exposed();
		GameHarness.press(PlayTest.K1);
		assertEquals("the new game has its three shields", 60, i("invincibleTimer"));
	}

	@Test
	public void d_exitEndsTheMidlet() {
		pause();
		Object midlet = MIDletBridge.getMIDletContext().getMIDlet();
		assertSame(GameMidlet.instance, midlet);
		// Pressing 2 wraps from entry 0 to entry 3, exit.
		GameHarness.press(K2);
		// Pressed straight on the canvas: the MIDlet's event queue ends with it, so press would
		// wait in vain.
		GameHarness.start().keyPressed(K5);
		GameHarness.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext() == null
				|| MIDletBridge.getMIDletContext().getMIDlet() != midlet);
	}
}
