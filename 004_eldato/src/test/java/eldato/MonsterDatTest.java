/*
 * Checks MonsterDat on a layout of a short count and a table of a short code and an int data
 * offset per entry. Then come the data size and the data block. Each entry holds two header bytes,
 * a modified UTF-8 name and three body bytes. The tests read, write translations, reread with a
 * fresh plugin and compare whole files.
 */
package eldato;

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

public class MonsterDatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One entry per name, with code 0x5000+i, header bytes 4 i and body 6 7 i. */
	private static byte[] layout(int count, String... names) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream entries = new DataOutputStream(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The count is written apart from the names, so a test can make it disagree with the
		// table.
		out.writeShort(count);
		for (int i = 0; i < names.length; i++) {
			out.writeShort(0x5000 + i);
			// Offsets count from the start of the data block: "Orc" makes the first entry 2 + 5 +
			// 3 = 10 bytes, so the second starts at 10.
			out.writeInt(data.size());
			entries.write(new byte[] {4, (byte) i});
			entries.writeUTF(names[i]);
			entries.write(new byte[] {6, 7, (byte) i});
		}
		out.writeInt(data.size());
		data.writeTo(out);
		return bytes.toByteArray();
	}

	private File file(byte[] content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void listsNamesAndWritesTranslationsBack() throws Exception {
		File file = file(layout(2, "Orc", "Goblin"));
		MonsterDat plugin = new MonsterDat();
		assertEquals(Arrays.asList("Orc", "Goblin"), plugin.readFile(file.getPath()));
		// "Kobold der Berge" grows the second entry from 13 to 23 bytes, so the data size after
		// the table must change from 23 to 33.
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("Ork", "Kobold der Berge"))));
		assertEquals(Arrays.asList("Ork", "Kobold der Berge"), new MonsterDat().readFile(file.getPath()));
		assertArrayEquals(layout(2, "Ork", "Kobold der Berge"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout(2, "Orc", "Goblin");
		// Eight bytes hold the count and the first code and offset, and they end before the second
		// table row.
		assertTrue(new MonsterDat().readFile(file(Arrays.copyOf(whole, 8)).getPath()).isEmpty());
		// 0x102 claims 258 entries while only two rows follow.
		assertTrue(new MonsterDat().readFile(file(layout(0x102, "Orc", "Goblin")).getPath()).isEmpty());
		// A short list of names fails before the file is opened, so the file stays as it was.
		File file = file(whole);
		MonsterDat plugin = new MonsterDat();
		plugin.readFile(file.getPath());
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("Ork"))));
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
	}
}
