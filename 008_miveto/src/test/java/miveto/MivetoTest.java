/*
 * Checks Miveto on nested short counts that end in strings, each string a length byte followed by
 * UTF-16 chars. The strings are listed flat in file order. A write must put them back into the
 * same nesting, and a fresh read and a byte comparison check the result.
 */
package miveto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MivetoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One outer entry holding two mid entries, each with one inner entry: a and b in the first, c in the second. */
	private static byte[] layout(String a, String b, String c) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// These are the outer count, the mid count of that outer entry, the inner count of the
		// first mid entry and the string count of its inner entry.
		for (int count : new int[] {1, 2, 1, 2})
			out.writeShort(count);
		for (String s : new String[] {a, b}) {
			// The length byte counts chars, so 255 is the longest string that fits, as the longest
			// test uses.
			out.writeByte(s.length());
			out.writeChars(s);
		}
		// The second mid entry holds one inner entry with one string.
		out.writeShort(1);
		out.writeShort(1);
		out.writeByte(c.length());
		out.writeChars(c);
		return bytes.toByteArray();
	}

	private File file(byte[] content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void listsStringsAndWritesTranslationsBack() throws Exception {
		File file = file(layout("Start", "Quit", "Dracula"));
		Miveto plugin = new Miveto();
		assertEquals(Arrays.asList("Start", "Quit", "Dracula"), plugin.readFile(file.getPath()));
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Los", "Beenden", "Graf Dracula"))));
		assertEquals(Arrays.asList("Los", "Beenden", "Graf Dracula"), new Miveto().readFile(file.getPath()));
		assertArrayEquals(layout("Los", "Beenden", "Graf Dracula"), Files.readAllBytes(file.toPath()));
		String longest = "x".repeat(255);
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Los", longest, "Graf Dracula"))));
		assertEquals(Arrays.asList("Los", longest, "Graf Dracula"), new Miveto().readFile(file.getPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout("Start", "Quit", "Dracula");
		// Two bytes fewer cut the last char of "Dracula".
		assertTrue(new Miveto().readFile(file(Arrays.copyOf(whole, whole.length - 2)).getPath()).isEmpty());
		// 2001 outer entries overrun the 2000 mid counts the plugin holds.
		byte[] tooMany = new byte[2 + 2001 * 2];
		tooMany[0] = 2001 >> 8;
		tooMany[1] = (byte) 2001;
		assertTrue(new Miveto().readFile(file(tooMany).getPath()).isEmpty());
		Miveto plugin = new Miveto();
		File file = file(whole);
		plugin.readFile(file.getPath());
		// 256 chars do not fit the length byte, so the write fails and the file stays unchanged.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Los", "x".repeat(256), "Graf Dracula"))));
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		// Two strings for three fail.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Los", "Beenden"))));
	}
}
