/*
 * Reads a binary script file into a list of editable strings and writes it back with edited
 * strings. readFile keeps the header offsets and raw text block unchanged in fields, then parses
 * blocks of entries, each a short-array script followed by a UTF string. Scripts go into the
 * shared entries vector and strings are returned. writeFile depends on the fields readFile filled,
 * so it must follow a successful read, and it pairs each line with the script at the same index.
 */
package mig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

public class scriptBin implements IxreviaPlugin {

	private String fileName;
	private byte[] text;
	private short[] groupCounts;
	private int[] offsets;
	private Vector entries = new Vector();

	public Vector readFile(String fileName_) {

		this.fileName = fileName_;
		entries.removeAllElements();

		DataInputStream dIn = null;
		Vector lines = new Vector();

		try {
			// Names not ending in script.bin, in any case, go to the catch below, which returns an
			// empty list.
			if (fileName.toLowerCase().endsWith("script.bin") == false) {
				throw new Exception();
			}

			// read intros
			dIn = new DataInputStream(new FileInputStream(fileName));

			int numOffsetItems = dIn.readShort();
			// The count is followed by count+1 ints, and the last one is the text block's length;
			// a count of 3 reads four ints and then offsets[3] text bytes.
			offsets = new int[numOffsetItems + 1];

			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = dIn.readInt();
			}

			text = new byte[offsets[numOffsetItems]];

			dIn.readFully(text);

			// read entries
			int blockCount = dIn.readShort();
			// Block offsets are measured from the first byte after this table, which is the start
			// of rest.
			int[] blockOffsets = new int[blockCount + 1];
			for (int i = 0; i < blockOffsets.length; i++) {
				blockOffsets[i] = dIn.readInt();
			}

			// read rest of file
			ByteArrayOutputStream rdOut = new ByteArrayOutputStream();
			int chunk;
			while((chunk = dIn.read()) != -1) {
				rdOut.write(chunk);
			}
			byte[] rest = rdOut.toByteArray();
			rdOut.close();

			// extract
			groupCounts = new short[blockCount];
			for (int i = 0; i < groupCounts.length; i++) {
				// A fresh stream per block lets skip count from the start of rest.
				DataInputStream blockIn = new DataInputStream(
						new ByteArrayInputStream(rest));

				blockIn.skip(blockOffsets[i]);

				groupCounts[i] = blockIn.readShort();
				for (int j = 0; j < groupCounts[i]; j++) {
					short[] script = new short[blockIn.readShort()];
					for (int k = 0; k < script.length; k++) {
						script[k] = blockIn.readShort();
					}
					entries.addElement(script);
					// Scripts and strings are added in step, so index i in the result matches
					// entries index i.
					lines.addElement(blockIn.readUTF());
				}
				blockIn.close();
			}
		} catch (Exception ex) {
			// On any failure the caller gets an empty list.
			lines.removeAllElements();
		}

		if (dIn != null) {
			try {
				dIn.close();
			} catch (IOException e) {
				// ignore
			}
		}

		return(lines);
	} // readFile

	public boolean writeFile(Vector lines) {

		boolean success = true;

		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new FileOutputStream(fileName));

			// The header and text are written back exactly as read.
			out.writeShort(offsets.length - 1);
			for (int o : offsets) {
				out.writeInt(o);
			}

			out.write(text);

			int[] blockOffsets = new int[groupCounts.length + 1];
			int currentOffset = 0;
			int lineIdx = 0;

			byte[][] entryBlocks = new byte[groupCounts.length][];
			for (int b = 0; b < groupCounts.length; b++) {
				// Each block starts where the previous one ended; blocks of 10 and 6 bytes give
				// offsets 0, 10, 16, the last entry marking the total.
				blockOffsets[b] = currentOffset;

				ByteArrayOutputStream blockBytes = new ByteArrayOutputStream();
				DataOutputStream blockOut = new DataOutputStream(blockBytes);
				blockOut.writeShort(groupCounts[b]);

				for (int i = 0; i < groupCounts[b]; i++) {
					short[] script = (short[]) entries.elementAt(lineIdx);
					blockOut.writeShort(script.length);
					for (short s : script) {
						blockOut.writeShort(s);
					}
					// writeUTF throws for strings over 65535 encoded bytes, which makes the method
					// return false.
					blockOut.writeUTF((String) lines.elementAt(lineIdx));
					lineIdx++;
				}

				entryBlocks[b] = blockBytes.toByteArray();
				currentOffset += entryBlocks[b].length;
				blockOut.flush();
				blockOut.close();
				blockBytes.close();
			}
			blockOffsets[groupCounts.length] = currentOffset;

			out.writeShort(groupCounts.length);
			for (int b : blockOffsets) {
				out.writeInt(b);
			}
			for (byte[] b: entryBlocks) {
				out.write(b);
			}

			out.flush();
		} catch (Exception ex) {
			// The file may already be partly overwritten when this is reached.
			success = false;
		}

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// ignore
			}
		}

		return(success);
	} // writeFile
}
