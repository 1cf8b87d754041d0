/*
 * Checks a plugin class named Test on a layout of an int count, that many modified UTF-8 strings,
 * then an int 3 and the bytes 7 8 9. The tests either call the plugin directly or run Ixrevia.main
 * with its printed output captured. writeFile gets no path, so it writes to the file that the same
 * plugin read last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import ixrevia.Ixrevia;

public class PartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * For "Hello" and "World" this gives 4 + 7 + 7 + 4 + 3 = 25 bytes, because writeUTF puts a
	 * two-byte length before each string.
	 */
	private static byte[] layout(String... strings) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(strings.length);
		for (String s : strings)
			out.writeUTF(s);
		out.writeInt(3);
		out.write(new byte[] {7, 8, 9});
		return bytes.toByteArray();
	}

	private File file(byte[] content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * The annotation is written in full because the simple name Test means the plugin class here.
	 */
	@org.junit.Test
	public void listsStringsAndWritesTranslationsBack() throws Exception {
		File file = file(layout("Hello", "World"));
		Test plugin = new Test();
		assertEquals(Arrays.asList("Hello", "World"), plugin.readFile(file.getPath()));
		// "Welt!!" is one byte longer than "World", so the trailing int and bytes must shift, and
		// the byte comparison checks that they survive.
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Hallo", "Welt!!"))));
		assertEquals(Arrays.asList("Hallo", "Welt!!"), new Test().readFile(file.getPath()));
		assertArrayEquals(layout("Hallo", "Welt!!"), Files.readAllBytes(file.toPath()));
	}

	@org.junit.Test
	public void reportsAFileItCannotRead() throws Exception {
		byte[] whole = layout("Hello", "World");
		// Twelve bytes keep the count, all of "Hello" and one byte of the second length, so the
		// read must come back empty.
		assertTrue(new Test().readFile(file(Arrays.copyOf(whole, 12)).getPath()).isEmpty());
	}

	private String start(String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints through a UTF-8 stream, so the capture is decoded as UTF-8; finally restores
		// System.out even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Ixrevia.main(args);
		} finally {
			System.setOut(stdout);
		}
		return printed.toString("UTF-8");
	}

	@org.junit.Test
	public void theStartListsAFileAndWritesATranslationsFileBack() throws Exception {
		File file = file(layout("Hello", "World"));
		assertEquals("Hello\nWorld\n", start("Test", file.getPath()));
		// The umlaut and ß check that the translations file is read as UTF-8.
		File translations = file("Grüß dich\nWelt\n".getBytes("UTF-8"));
		assertEquals("saved " + file + "\n", start("Test", file.getPath(), translations.getPath()));
		assertEquals("Grüß dich\nWelt\n", start("Test", file.getPath()));
	}
}
