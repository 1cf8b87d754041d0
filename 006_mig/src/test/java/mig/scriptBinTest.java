/*
 * Checks scriptBin on a layout of a leading text block followed by a short group count, an int
 * offset per group, the data size and the data block. Each group holds a short line count, and
 * each line holds three shorts before its modified UTF-8 text. Files get fixed names because the
 * name decides whether the plugin reads them, as the script.dat case shows. The end of the first
 * test checks that an earlier read leaves nothing behind for a later write.
 */
package mig;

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

public class scriptBinTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The text INTRO at offsets 0 and 2, then one group per array, each line with the script 3 i. */
	private static byte[] layout(String[]... groups) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The short 2 and the offsets 0, 2 and 5 frame the five bytes of INTRO, and this block
		// must come through a write byte for byte.
		out.writeShort(2);
		for (int offset : new int[] {0, 2, 5})
			out.writeInt(offset);
		out.writeBytes("INTRO");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream groupOut = new DataOutputStream(data);
		out.writeShort(groups.length);
		for (String[] group : groups) {
			// The first group starts at 0; {"Hello", "Who?"} takes 2 + 13 + 12 = 27 bytes, so the
			// second group starts at 27.
			out.writeInt(data.size());
			groupOut.writeShort(group.length);
			for (int i = 0; i < group.length; i++) {
				// The shorts 2, 3 and i must be kept and written back before each translated line.
				groupOut.writeShort(2);
				groupOut.writeShort(3);
				groupOut.writeShort(i);
				groupOut.writeUTF(group[i]);
			}
		}
		out.writeInt(data.size());
		data.writeTo(out);
		return bytes.toByteArray();
	}

	private File file(String name, byte[] content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void listsLinesAndWritesTranslationsBack() throws Exception {
		File file = file("script.bin", layout(new String[] {"Hello", "Who?"}, new String[] {"Bye"}));
		scriptBin plugin = new scriptBin();
		assertEquals(Arrays.asList("Hello", "Who?", "Bye"), plugin.readFile(file.getPath()));
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Hallo", "Wer da?", "Tschüss"))));
		assertEquals(Arrays.asList("Hallo", "Wer da?", "Tschüss"), new scriptBin().readFile(file.getPath()));
		assertArrayEquals(layout(new String[] {"Hallo", "Wer da?"}, new String[] {"Tschüss"}), Files.readAllBytes(file.toPath()));
		// A second read on one plugin pairs the lines with that file's scripts alone.
		plugin = new scriptBin();
		// This file has one line and then two, the reverse of the real file's group sizes, so the
		// group counts must also come from the latest read.
		plugin.readFile(file("other_script.bin", layout(new String[] {"x"}, new String[] {"y", "z"})).getPath());
		plugin.readFile(file.getPath());
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Hello", "Who?", "Bye"))));
		assertArrayEquals(layout(new String[] {"Hello", "Who?"}, new String[] {"Bye"}), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout(new String[] {"Hello", "Who?"}, new String[] {"Bye"});
		// The same bytes under the name script.dat read as empty.
		assertTrue(new scriptBin().readFile(file("script.dat", whole).getPath()).isEmpty());
		// Dropping two bytes leaves "Bye" shorter than its stated length.
		assertTrue(new scriptBin().readFile(file("truncated_script.bin", Arrays.copyOf(whole, whole.length - 2)).getPath()).isEmpty());
		scriptBin plugin = new scriptBin();
		plugin.readFile(file("script.bin", whole).getPath());
		// Two lines for three fail.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Hallo", "Wer da?"))));
	}
}
