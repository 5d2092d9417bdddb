/**
 * A growing list of text lines. wrapText and readLines add to it, then the caller copies the
 * lines out into a String[count].
 */
public class StringList {
	/** The number of lines added so far. */
	public int count;
	private String[] lines = new String[8];

	/** Appends one line. */
	public void add(String line) {
		if (count == lines.length) {
			String[] larger = new String[count * 2];
			System.arraycopy(lines, 0, larger, 0, count);
			lines = larger;
		}
		lines[count++] = line;
	}

	/** Copies the lines, in the order they were added, into dest, which holds at least count. */
	public void fill(String[] dest) {
		System.arraycopy(lines, 0, dest, 0, count);
	}
}
