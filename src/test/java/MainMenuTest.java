/*
 * Plays the main menu by key presses through the running MIDlet and checks each entry by reading
 * GameCanvas fields through GameHarness. Each test starts with menu(), which backs out of any
 * sub-screen and waits until the entries take keys. choose() then steps the cursor with 6 and
 * takes an entry with 5. Entries 1 to 3 lead to states 9, 4 and 2, and entry 4 toggles sound in
 * place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** The main menu's entries, driven by keys through the real MIDlet. */
public class MainMenuTest {
	static final int SELECT = -5, BACK = -7;

	/** Returns to the main menu (right soft key from a sub-screen) and waits until it takes keys. */
	static GameCanvas menu() {
		GameHarness.start();
		// BACK is pressed only outside state 1, so a menu that is already showing is left as it
		// is.
		if (GameHarness.state() != 1)
			GameHarness.press(BACK);
		GameCanvas c = GameHarness.waitState(1);
		// State 1 alone is not enough: the test waits for stateStep 3 before sending any key to
		// the entries.
		GameHarness.waitUntil("the menu entries", () -> GameCanvas.stateStep == 3);
		return c;
	}

	static int entry(GameCanvas c) {
		return GameHarness.getInt(c, "menuCursor");
	}

	/** Moves to the entry with 6 and takes it with 5. */
	static void choose(GameCanvas c, int entry) {
		// At most six presses of 6 visit all six entries; if the target never comes up, the assert
		// fails before 5 takes a wrong entry.
		for (int i = 0; i < 6 && entry(c) != entry; i++)
			GameHarness.press(Canvas.KEY_NUM6);
		assertEquals(entry, entry(c));
		GameHarness.press(Canvas.KEY_NUM5);
	}

	@Test
	public void splashLeadsToMenuOfSixEntriesMovedWith4And6AndTakenWith5OrSelect() {
		GameCanvas c = menu();
		int first = entry(c);
		for (int i = 1; i <= 6; i++) {
			GameHarness.press(Canvas.KEY_NUM6);
			assertEquals("entry after " + i + " x 6", (first + i) % 6, entry(c));
		}
		for (int i = 1; i <= 6; i++) {
			GameHarness.press(Canvas.KEY_NUM4);
			// Adding 6 keeps the remainder non-negative: from entry 0, one press of 4 gives (0 + 6
			// - 1) % 6 = 5.
			assertEquals("entry after " + i + " x 4", (first + 6 - i) % 6, entry(c));
		}
		// Back to entry 1, the ranking (state 9), which is taken once with SELECT and, after the
		// return, once with 5 on the same entry.
		for (int i = 0; i < 6 && entry(c) != 1; i++)
			GameHarness.press(Canvas.KEY_NUM4);
		GameHarness.press(SELECT);
		GameHarness.waitState(9);
		menu();
		GameHarness.press(Canvas.KEY_NUM5);
		GameHarness.waitState(9);
		menu();
	}

	@Test
	public void rankingShowsTheFiveBestStoredScoresAgainAfterARestart() {
		GameCanvas c = menu();
		// six games; the first is the best, the second drops out of the five
		for (int score : new int[] { 600, 100, 200, 300, 400, 500 }) {
			GameHarness.set(c, "score", score);
			GameHarness.call(c, "insertScore");
		}
		// Zeroing highScores before loadScores shows that the five values come back from storage,
		// not from the array that insertScore filled.
		GameHarness.set(c, "highScores", new int[5]);
		GameHarness.call(c, "loadScores"); // what the game reads when it starts again
		assertArrayEquals(new int[] { 600, 500, 400, 300, 200 }, (int[]) GameHarness.get(c, "highScores"));
		choose(c, 1);
		GameHarness.waitState(9);
		assertArrayEquals(new int[] { 600, 500, 400, 300, 200 }, (int[]) GameHarness.get(c, "highScores"));
		GameHarness.press(BACK);
		GameHarness.waitState(1);
	}

	@Test
	public void helpShowsItsTextScrollsWith8And2AndLeavesWithRightSoftKey() {
		GameCanvas c = menu();
		choose(c, 2);
		GameHarness.waitState(4);
		String[] lines = (String[]) GameHarness.get(c, "helpLines");
		assertTrue("help.txt has a line 1", lines.length > 1 && lines[1].length() > 0);
		int shown = ((StringList) GameHarness.call(GameCanvas.class, "wrapText", lines[1], GameCanvas.font, 144, '^')).count;
		// the lowest offset puts the last wrapped line of line 1 at the bottom of the 180 px window
		int end = 180 - (shown + 1) * GameCanvas.lineHeight;
		// For example, a line that wraps to 12 rows at a lineHeight of 20 gives end = 180 - 13 *
		// 20 = -80, so the text must scroll.
		assertTrue("help text longer than its window", end < 0);
		assertEquals(0, GameHarness.getInt(c, "textScrollY"));
		// shown + 1 presses of 8 could carry the offset past end, so reaching exactly end shows
		// that the offset stops there.
		for (int i = 0; i <= shown; i++)
			GameHarness.press(Canvas.KEY_NUM8);
		GameHarness.waitUntil("scrolled to the end", () -> GameHarness.getInt(c, "textScrollY") == end, 2000);
		GameHarness.press(Canvas.KEY_NUM2);
		// Math.min keeps the expected offset at 0 or below when end lies within one line of the
		// top.
		GameHarness.waitUntil("one line back", () -> GameHarness.getInt(c, "textScrollY") == Math.min(0, end + GameCanvas.lineHeight), 2000);
		for (int i = 0; i <= shown; i++)
			GameHarness.press(Canvas.KEY_NUM2);
		GameHarness.waitUntil("back at the top", () -> GameHarness.getInt(c, "textScrollY") == 0, 2000);
		GameHarness.press(BACK);
		GameHarness.waitState(1);
	}

	@Test
	public void aboutShowsItsTextThatFitsAndLeavesWithRightSoftKey() {
		GameCanvas c = menu();
		choose(c, 3);
		GameHarness.waitState(2);
		String[] lines = (String[]) GameHarness.get(c, "infoTexts");
		assertTrue("about.txt has a line 1", lines.length > 1 && lines[1].length() > 0);
		int shown = ((StringList) GameHarness.call(GameCanvas.class, "wrapText", lines[1], GameCanvas.font, 144, '^')).count;
		// Text that fits needs no scrolling, so pressing 8 must leave textScrollY at 0.
		assertTrue("about text fits its window", (shown + 1) * GameCanvas.lineHeight <= 178);
		GameHarness.press(Canvas.KEY_NUM8);
		GameHarness.waitUntil("the offset held at the top", () -> GameHarness.getInt(c, "textScrollY") == 0, 2000);
		GameHarness.press(BACK);
		GameHarness.waitState(1);
	}

	@Test
	public void soundEntryStopsTheMusicAndStartsItAgain() {
		GameCanvas c = menu();
		Player music = (Player) GameHarness.get(c, "bgmPlayer");
		// The music must be playing first, so that PREFETCHED afterwards shows the entry stopped
		// it: a stopped MMAPI Player drops back from STARTED to PREFETCHED.
		GameHarness.waitUntil("the menu music", () -> music.getState() == Player.STARTED);
		choose(c, 4);
		assertFalse("the entry shows sound off", (Boolean) GameHarness.get(c, "soundOn"));
		GameHarness.sleep(200); // the menu keeps drawing: the music stays off
		assertEquals(Player.PREFETCHED, music.getState());
		// The cursor is still on entry 4, so pressing 5 turns sound back on.
		GameHarness.press(Canvas.KEY_NUM5);
		assertTrue("the entry shows sound on", (Boolean) GameHarness.get(c, "soundOn"));
		GameHarness.waitUntil("the music again", () -> music.getState() == Player.STARTED, 2000);
	}
}
