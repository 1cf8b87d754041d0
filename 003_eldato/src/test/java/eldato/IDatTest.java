/*
 * Checks IDat on a layout of an int count and a table of a short flag and an int data offset per
 * entry. Then come the data size and the data block. Each entry holds three header bytes, an ident
 * and a value as modified UTF-8, and two payload bytes. Idents and values form one alternating
 * list, and a rewrite must recompute the offsets and the size.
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

public class IDatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One entry per ident and value pair, with flag 0x7000+i, header bytes 1 2 i and payload 9 i. */
	private static byte[] layout(int count, String... identsAndValues) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream entries = new DataOutputStream(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The count is a parameter kept apart from the pairs, so a test can write one that
		// disagrees with the entries.
		out.writeInt(count);
		for (int i = 0; i < identsAndValues.length / 2; i++) {
			out.writeShort(0x7000 + i);
			// Each offset is the data size before its entry: 0 for the first, and 3 + 7 + 9 + 2 =
			// 21 for the second when the first is "sword" and "A sword".
			out.writeInt(data.size());
			entries.write(new byte[] {1, 2, (byte) i});
			entries.writeUTF(identsAndValues[2 * i]);
			entries.writeUTF(identsAndValues[2 * i + 1]);
			entries.write(new byte[] {9, (byte) i});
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
	public void listsIdentsAndValuesAndWritesTranslationsBack() throws Exception {
		File file = file(layout(2, "sword", "A sword", "shield", "A shield"));
		IDat plugin = new IDat();
		assertEquals(Arrays.asList("sword", "A sword", "shield", "A shield"), plugin.readFile(file.getPath()));
		// Idents are translated too, as "shield" becomes "schild".
		assertTrue(plugin.writeFile(new Vector(Arrays.asList("sword", "Ein Schwert", "schild", "Schild"))));
		assertEquals(Arrays.asList("sword", "Ein Schwert", "schild", "Schild"), new IDat().readFile(file.getPath()));
		// "Ein Schwert" makes the first entry 25 bytes, so the second offset must become 25 and
		// the data size must grow to match.
		assertArrayEquals(layout(2, "sword", "Ein Schwert", "schild", "Schild"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsWhatItCannotReadOrWrite() throws Exception {
		byte[] whole = layout(2, "sword", "A sword", "shield", "A shield");
		// Eight bytes hold the count, the first flag and half of its offset.
		assertTrue(new IDat().readFile(file(Arrays.copyOf(whole, 8)).getPath()).isEmpty());
		// A count of 65538 with only two entries following must read as empty.
		assertTrue(new IDat().readFile(file(layout(0x10002, "sword", "A sword", "shield", "A shield")).getPath()).isEmpty());
		IDat plugin = new IDat();
		plugin.readFile(file(whole).getPath());
		// Three strings cannot fill two ident and value pairs, so the write fails.
		assertFalse(plugin.writeFile(new Vector(Arrays.asList("sword", "Ein Schwert", "schild"))));
	}
}
