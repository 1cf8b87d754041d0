package cwa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

public class allStringTips implements IxreviaPlugin {
	
	private String fileName;
	private short[] counts;
	
	/* (non-Javadoc)
	 * @see ixrevia.IxreviaPlugin#readFile(java.lang.String)
	 */
	public Vector readFile(String fileName) {
		this.fileName = fileName;
		DataInputStream is = null;
		Vector strings = new Vector();
		try {
			is = new DataInputStream(new FileInputStream(fileName));
			// read the number of memories
			short sCount = is.readShort();
			// A count of zero or less leaves no memories to read or write.
			counts = new short[0];
			if (sCount > 0) {
				// create the counts array
				counts = new short[sCount];
				for (int i = 0; i < counts.length; i++) {
					counts[i] = is.readShort();
					// read the strings of this memory
					for (int j = 0; j < counts[i]; j++) {
						// Each string is an unsigned one-byte length and then that many two-byte chars.
						int eCount = is.readUnsignedByte();
						StringBuilder sb = new StringBuilder();
						for (int k = 0; k < eCount; k++) {
							sb.append((char) is.readShort());
						}
						strings.addElement(sb.toString());
					}
				}
			}			
		} catch (Exception e) {
			// Any read error, including a short file, returns an empty list instead of the strings
			// read so far.
			strings.removeAllElements();
		}
		if (is != null) {
			try {
				is.close();					
			} catch (IOException e) {
			}
		}
		return strings;
	}

	/* (non-Javadoc)
	 * @see ixrevia.IxreviaPlugin#writeFile(java.util.Vector)
	 */
	public boolean writeFile(Vector strings) {
		boolean result = true;
		DataOutputStream dos = null;
		try {
			// A length over 255 does not fit its byte, so such a string fails before the file is opened.
			for (Object s : strings) if (((String) s).length() > 255) throw new IOException();
			// Overwrites the file last given to readFile and reuses its per-memory counts, so
			// strings must keep that order and total.
			dos = new DataOutputStream(new FileOutputStream(fileName));
			// write the number of memories
			dos.writeShort(counts.length);
			// write the memories
			int stringIndex = 0;
			for (short stringCount: counts) {
				dos.writeShort(stringCount); // number of strings in this memory
				for (int j = 0; j < stringCount; j++) {
					String s = (String) strings.elementAt(stringIndex);
					dos.writeByte(s.length());
					dos.writeChars(s);
					stringIndex++;
				}
			}			
		} catch (Exception e) {
			result = false;
		}
		if (dos != null) {
			try {
				dos.close();					
			} catch (IOException e) {
			}
		}
		return result;
	}
	
}
