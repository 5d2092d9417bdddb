import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit on main menu entry 5; a class of its own, since the MIDlet is gone after it. */
public class ExitTest {
	@Test
	public void exitEntryEndsTheMidlet() {
		GameCanvas c = MainMenuTest.menu();
		assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
		for (int i = 0; i < 6 && MainMenuTest.entry(c) != 5; i++)
			GameHarness.press(Canvas.KEY_NUM6);
		// Pressed straight on the canvas: the MIDlet's event queue ends with it, so press would
		// wait in vain.
		c.keyPressed(Canvas.KEY_NUM5);
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(GameMidlet.instance));
	}
}
