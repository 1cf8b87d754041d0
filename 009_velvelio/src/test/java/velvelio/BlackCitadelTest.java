/*
 * Checks BlackCitadel on a layout of 823 fixed header bytes followed by 145 strings. Each string
 * is UTF-8 with a two-byte little-endian byte length, and the file holds no count of strings.
 * Reads are checked against the expected list, and writes by a fresh read and a byte comparison.
 */
package velvelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlackCitadelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The 145 strings prefix + i after an 823-byte header of bytes i % 251. */
	private static Vector strings(String prefix) {
		Vector strings = new Vector();
		for (int i = 0; i < 145; i++)
			strings.addElement(prefix + i);
		return strings;
	}

	private static byte[] layout(Vector strings) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 823; i++)
			out.write(i % 251);
		for (Object string : strings) {
			byte[] bytes = ((String) string).getBytes("UTF-8");
			out.write(bytes.length);
			out.write(bytes.length >> 8);
			out.write(bytes);
		}
		return out.toByteArray();
	}

	private File file(byte[] content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void listsStringsAndWritesTranslationsBack() throws Exception {
		File file = file(layout(strings("line ")));
		BlackCitadel plugin = new BlackCitadel();
		assertEquals(strings("line "), plugin.readFile(file.getPath()));
		// "ü" takes two UTF-8 bytes, so "Zeile über der Mauer 144" has 24 chars but 25 bytes, and
		// the length must count bytes.
		Vector translations = strings("Zeile über der Mauer ");
		assertTrue(plugin.writeFile(translations));
		assertEquals(translations, new BlackCitadel().readFile(file.getPath()));
		assertArrayEquals(layout(translations), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout(strings("line "));
		assertTrue(new BlackCitadel().readFile(file(Arrays.copyOf(whole, 900)).getPath()).isEmpty());
		BlackCitadel plugin = new BlackCitadel();
		plugin.readFile(file(whole).getPath());
		// 144 translations for 145 strings fail.
		assertFalse(plugin.writeFile(new Vector(strings("Zeile ").subList(0, 144))));
	}
}
