/*
 * Checks allStringTips on a layout of a short count of groups, each a short count of strings, each
 * string a length byte followed by its UTF-16 chars. The tests read, write translations back,
 * reread with a fresh plugin and compare bytes, then try truncated, empty and wrongly sized input.
 */
package cwa;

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

public class allStringTipsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] layout(String[]... memories) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(memories.length);
		for (String[] memory : memories) {
			out.writeShort(memory.length);
			for (String s : memory) {
				out.writeByte(s.length());
				// The length byte counts chars, not bytes: "Tschüss" is 7 chars and 14 bytes.
				out.writeChars(s);
			}
		}
		return bytes.toByteArray();
	}

	private File file(byte[] content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void listsStringsAndWritesTranslationsBack() throws Exception {
		File file = file(layout(new String[] {"Hi", "Yo"}, new String[] {"Bye"}));
		allStringTips plugin = new allStringTips();
		assertEquals(Arrays.asList("Hi", "Yo", "Bye"), plugin.readFile(file.getPath()));
		// The flat list must be split back into groups by the counts read before, two and then
		// one.
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Hallo", "Du", "Tschüss"))));
		assertEquals(Arrays.asList("Hallo", "Du", "Tschüss"), new allStringTips().readFile(file.getPath()));
		assertArrayEquals(layout(new String[] {"Hallo", "Du"}, new String[] {"Tschüss"}), Files.readAllBytes(file.toPath()));
		// 255 is the largest length that one byte holds.
		String longest = "x".repeat(255);
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Hallo", longest, "Tschüss"))));
		assertEquals(Arrays.asList("Hallo", longest, "Tschüss"), new allStringTips().readFile(file.getPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout(new String[] {"Hi", "Yo"}, new String[] {"Bye"});
		// Nine bytes end right after "Hi" (2 + 2 + 5), so "Yo" and the second group are missing.
		assertTrue(new allStringTips().readFile(file(Arrays.copyOf(whole, 9)).getPath()).isEmpty());
		// A file with zero groups also reads as empty.
		assertTrue(new allStringTips().readFile(file(layout()).getPath()).isEmpty());
		allStringTips plugin = new allStringTips();
		File file = file(whole);
		plugin.readFile(file.getPath());
		// 256 does not fit the length byte, so the write fails and the file keeps its old bytes.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Hallo", "x".repeat(256), "Tschüss"))));
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		// Two strings for three slots fail as well.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Hallo", "Du"))));
	}
}
