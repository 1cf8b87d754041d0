/*
 * Reads an archive whose entries each hold two strings, exposes those strings as a flat list for
 * editing, and writes the archive back with the edited strings. readFile parses an entry count, a
 * table of flags and offsets for each entry, and one data block. It then splits each entry into
 * three header bytes, an ident string, a value string and a trailing payload, and keeps the flags,
 * headers and payloads in fields. writeFile reuses those fields and the path stored by readFile,
 * so it needs a successful readFile first and a list in the same ident/value order.
 */
package eldato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

public class IDat
	implements IxreviaPlugin {
	/**
	 * Set by readFile and reused by writeFile, so a write replaces the file that was read.
	 */
	private String filePath;
	private short[] entryFlags;
	private byte[][] entryHeaders;
	private byte[][] entryPayloads;
	//-------------------------------------------------------------------------
	public Vector readFile(String filePath) {
		DataInputStream dataInputStream = null;
		Vector stringTableData = new Vector();
		this.filePath = filePath;
		try {
		//-- Read entry count --------------------------------------------------
			int entryCount;
			// The top two bytes of the count must be zero, which caps it at 65535; for example,
			// 0x00010000 is rejected because its second byte is 1.
			if ((entryCount = (dataInputStream = new DataInputStream(new FileInputStream(filePath))).readInt())>>>24 != 0 || (entryCount>>>16&0xff) != 0) {
				throw new IOException();
			}
		//-- Read header data --------------------------------------------------
			entryFlags = new short[entryCount];
			int[] entryDataOffsets = new int[entryCount]; // Relative to data block (not archive!)
			for (int i=0;i<entryCount;i++) {
				entryFlags[i] = dataInputStream.readShort();
				entryDataOffsets[i] = dataInputStream.readInt();
			}
		//-- Read archive data -------------------------------------------------
			byte[] dataBlock = new byte[dataInputStream.readInt()];
			dataInputStream.read(dataBlock);
		//-- Split entries -----------------------------------------------------
			byte[][] streamBlocks = new byte[entryCount][];
			// The offsets are start positions, so the data block length is appended as a final
			// limit and each entry's size becomes the next limit minus its own. For example,
			// offsets 0 and 10 in a 30-byte block give sizes 10 and 20.
			int[] entryLimits = new int[entryCount+1];
			System.arraycopy(entryDataOffsets,0,entryLimits,0,entryCount);
			entryLimits[entryCount] = dataBlock.length;
			for (int i=0;i<entryLimits.length-1;i++) {
				streamBlocks[i] = new byte[entryLimits[i+1]-entryLimits[i]];
				for (int j=entryLimits[i],k=0;k<streamBlocks[i].length;j++,k++) {
					streamBlocks[i][k] = dataBlock[j];
				}
			}
		//-- Read entry data ---------------------------------------------------
			entryHeaders = new byte[streamBlocks.length][];
			entryPayloads = new byte[streamBlocks.length][];
			for (int i=0;i<streamBlocks.length;i++) {
				try {
					DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(streamBlocks[i]));
					entryHeaders[i] = new byte[3];
					dataInputStream2.read(entryHeaders[i]);
					String identString = dataInputStream2.readUTF();
					String valueString = dataInputStream2.readUTF();
					// 3 header bytes plus two 2-byte UTF length prefixes
					entryPayloads[i] = new byte[streamBlocks[i].length-identString.getBytes().length-valueString.getBytes().length-7];
					dataInputStream2.read(entryPayloads[i]);
					stringTableData.addElement(identString);
					stringTableData.addElement(valueString);
					dataInputStream2.close();
				} catch (Exception e) {
					// One malformed entry empties the whole list, so the caller gets either every
					// string or none.
					stringTableData.removeAllElements();
					break;
				}
			}
		} catch (Exception e) {
			stringTableData.removeAllElements();
		}
		if (dataInputStream != null) {
			try { dataInputStream.close(); } catch (IOException e) { }
		}
		return stringTableData;
	}
	//-------------------------------------------------------------------------
	public boolean writeFile(Vector stringTableData) {
		boolean error = false;
		DataOutputStream dataOutputStream = null;
	//-- Recreate header & data blocks -------------------------------------
		int payloadSizeTotal = 0;
		byte[][] streamBlocks = new byte[entryFlags.length][];
		try {
		//-- Serialize entries ---------------------------------------------
			for (int i=0;i<streamBlocks.length;i++) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream);
				dataOutputStream2.write(entryHeaders[i]);
				// The strings are read in pairs, with entry i taking its ident at index 2i and its
				// value at index 2i+1, the order readFile added them.
				String identString = (String)stringTableData.elementAt(i<<1);
				String valueString = (String)stringTableData.elementAt((i<<1)+1);
				dataOutputStream2.writeUTF(identString);
				dataOutputStream2.writeUTF(valueString);
				dataOutputStream2.write(entryPayloads[i]);
				streamBlocks[i] = byteArrayOutputStream.toByteArray();
				dataOutputStream2.flush();
				dataOutputStream2.close();
				byteArrayOutputStream.close();
			}
		//-- Compute entry offsets -----------------------------------------
			int[] entryDataOffsets = new int[streamBlocks.length+1];
			for (int i=0;i<streamBlocks.length;i++) {
				payloadSizeTotal += streamBlocks[i].length;
			}
			entryDataOffsets[streamBlocks.length] = payloadSizeTotal;
			// Offsets are filled backwards from the total, so the first entry starts at 0 and each
			// later one starts where the previous one ends; block lengths 10 and 20 give offsets
			// 0, 10 and 30.
			for (int i=entryDataOffsets.length-2;i>=0;i--) {
				entryDataOffsets[i] = entryDataOffsets[i+1]-streamBlocks[i].length;
			}
		//-- Write data ----------------------------------------------------
			dataOutputStream = new DataOutputStream(new FileOutputStream(filePath));
			dataOutputStream.writeInt(entryFlags.length);
			for (int i=0;i<entryFlags.length;i++) {
				dataOutputStream.writeShort(entryFlags[i]);
				dataOutputStream.writeInt(entryDataOffsets[i]);
			}
			// The data block length comes after the table and before the blocks, matching the
			// order in which readFile reads them.
			dataOutputStream.writeInt(payloadSizeTotal);
			for (int i=0;i<streamBlocks.length;i++) {
				dataOutputStream.write(streamBlocks[i]);
			}
			dataOutputStream.flush();
		} catch (Exception e) {
			error = true;
		}
		if (dataOutputStream != null) {
			try { dataOutputStream.close(); } catch (IOException e) { }
		}
		return !error;
	}
}
