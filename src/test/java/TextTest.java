import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text code of GameCanvas (wrapText, readLines), called by reflection with the game's font. */
public class TextTest {
	private static Font font;

	@BeforeClass
	public static void startGame() {
		GameHarness.start();
		font = GameCanvas.font;
	}

	private static String[] wrap(String s, int width, char endflag) {
		StringList list = (StringList) GameHarness.call(GameCanvas.class, "wrapText", s, font, width, endflag);
		String[] lines = new String[list.count];
		list.fill(lines);
		return lines;
	}

	/** At a width: every line fits, none could take the next character, and nothing is lost. */
	@Test
	public void wrapsAtTheWidth() {
		String text = "Shoot the enemies, catch the items of your colour and beat the boss of each stage";
		int width = font.stringWidth("Shoot the enemies,");
		String[] lines = wrap(text, width, '^');
		assertTrue("several lines: " + String.join("|", lines), lines.length >= 4);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			assertTrue("line " + i + " fits: " + lines[i], font.stringWidth(lines[i]) <= width);
			if (i + 1 < lines.length) {
				String longer = lines[i] + lines[i + 1].charAt(0);
				assertTrue("line " + i + " is full: " + longer, font.stringWidth(longer) > width);
			}
			all.append(lines[i]);
		}
		assertEquals(text, all.toString());
	}

	/** '^' ends a line wherever it stands and is dropped; the text after the last one is kept. */
	@Test
	public void breaksAtTheEndFlag() {
		assertEquals("[Lives:, 3 left, , end]", Arrays.toString(wrap("Lives:^3 left^^end", 240, '^')));
		// The help screen wraps line 1 of /help.txt at 144 px: each '^' piece is one line there.
		String help = ((String[]) GameHarness.call(GameCanvas.class, "readLines", "/help.txt"))[1];
		assertEquals(help, String.join("^", wrap(help, 144, '^')));
	}

	/** readLines skips the 2-byte header and splits the UTF-16BE text at CR LF. */
	@Test
	public void readsTheLinesOfAResource() throws Exception {
		String[] lines = (String[]) GameHarness.call(GameCanvas.class, "readLines", "/help.txt");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = TextTest.class.getResourceAsStream("/help.txt")) {
			for (int b; (b = in.read()) >= 0;)
				bytes.write(b);
		}
		byte[] raw = bytes.toByteArray();
		String text = new String(raw, 2, raw.length - 2, "UTF-16BE");
		assertEquals(String.join("|", text.split("\r\n")), String.join("|", lines));
		assertEquals("Help", lines[0]);
	}
}
