import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads an .anim resource: the collision box, the frames and the animations of a Sprite.
 *
 * <p>The file is UTF-8 text, one statement a line; blank lines and lines starting with '#' are
 * ignored, and the words of a statement are separated by spaces or tabs:
 * <pre>
 * box X1 Y1 X2 Y2      the collision box: the offsets of min x, min y, max x and max y from the
 *                      sprite's position (Sprite.edge sides 0 to 3); one per file
 * frame IMAGE DX DY    frames are numbered 0, 1, 2... in file order; IMAGE is the index into the
 *                      Image[] handed to new Sprite(loader, images), DX DY is where the image's
 *                      top-left corner is drawn relative to the sprite's position
 * anim ID F1 F2 ...    animation ID plays these frame numbers in order, one a call of update()
 * </pre>
 * For example, a 30x30 image centred on the position, with one animation:
 * <pre>
 * box -13 -13 13 13
 * frame 0 -15 -15
 * anim 0 0
 * </pre>
 */
public class AnimationLoader {
	/** The collision box: min x, min y, max x, max y offsets from the sprite's position. */
	int[] box;
	/** For each frame: the index of its image, and where the image's top-left is drawn. */
	int[] frameImage;
	int[] frameX;
	int[] frameY;
	/** The frame numbers of each animation, indexed by animation id; null where none. */
	int[][] animations;

	/** Reads the .anim resource at path, replacing what was loaded before. */
	public void load(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no resource " + path);
		}
		String text;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			text = new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}

		int[] newBox = new int[4];
		Vector frames = new Vector();
		Vector anims = new Vector();
		int maxId = -1;
		int lineNumber = 0;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			lineNumber++;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			String[] words = split(line);
			try {
				if (words[0].equals("box") && words.length == 5) {
					for (int i = 0; i < 4; i++) {
						newBox[i] = Integer.parseInt(words[i + 1]);
					}
				} else if (words[0].equals("frame") && words.length == 4) {
					frames.addElement(new int[] { Integer.parseInt(words[1]), Integer.parseInt(words[2]),
							Integer.parseInt(words[3]) });
				} else if (words[0].equals("anim") && words.length >= 3) {
					int[] anim = new int[words.length - 1];
					for (int i = 0; i < anim.length; i++) {
						anim[i] = Integer.parseInt(words[i + 1]);
					}
					if (anim[0] < 0) {
						throw new NumberFormatException();
					}
					maxId = Math.max(maxId, anim[0]);
					anims.addElement(anim);
				} else {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new IOException(path + ":" + lineNumber + ": bad statement: " + line);
			}
		}

		int frameCount = frames.size();
		int[] images = new int[frameCount];
		int[] xs = new int[frameCount];
		int[] ys = new int[frameCount];
		for (int i = 0; i < frameCount; i++) {
			int[] frame = (int[]) frames.elementAt(i);
			images[i] = frame[0];
			xs[i] = frame[1];
			ys[i] = frame[2];
		}
		int[][] byId = new int[maxId + 1][];
		for (int i = 0; i < anims.size(); i++) {
			int[] anim = (int[]) anims.elementAt(i);
			int[] sequence = new int[anim.length - 1];
			for (int j = 0; j < sequence.length; j++) {
				sequence[j] = anim[j + 1];
				if (sequence[j] < 0 || sequence[j] >= frameCount) {
					throw new IOException(path + ": animation " + anim[0] + " names no frame " + sequence[j]);
				}
			}
			byId[anim[0]] = sequence;
		}
		box = newBox;
		frameImage = images;
		frameX = xs;
		frameY = ys;
		animations = byId;
	}

	/** Splits a trimmed line into its words. */
	private static String[] split(String line) {
		Vector words = new Vector();
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ') {
				i++;
			}
			int start = i;
			while (i < line.length() && line.charAt(i) > ' ') {
				i++;
			}
			if (i > start) {
				words.addElement(line.substring(start, i));
			}
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}
}
