import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The scene of state 20 before the first start. Effects.levelFlags is static and this
 * class's tests share one MIDlet, so they run in name order: the scene is passed only in c, and d
 * needs that.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EffectsSceneTest {
	/** Takes "start" (entry 0) in the main menu. */
	static void start() {
		MainMenuTest.choose(MainMenuTest.menu(), 0);
	}

	@Test
	public void a_firstStartEntersTheScene() {
		start();
		assertEquals(20, GameHarness.state());
	}

	@Test
	public void b_rightSoftKeyInTheSceneReturnsToTheMainMenu() {
		start();
		assertEquals(20, GameHarness.state());
		GameHarness.press(MainMenuTest.BACK);
		assertEquals(1, GameHarness.state());
		assertEquals("not passed", 0, Effects.levelFlags[0]);
	}

	@Test
	public void c_selectInTheSceneLeadsToHeroSelect() {
		start();
		assertEquals(20, GameHarness.state());
		GameHarness.press(Canvas.KEY_NUM5);
		assertEquals(12, GameHarness.state());
		assertEquals("passed", 1, Effects.levelFlags[0]);
	}

	@Test
	public void d_nextStartSkipsTheScene() {
		assertEquals("c passed the scene", 1, Effects.levelFlags[0]);
		start();
		assertEquals(12, GameHarness.state());
		MainMenuTest.menu();
	}
}
