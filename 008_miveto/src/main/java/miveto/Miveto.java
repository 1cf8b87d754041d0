package miveto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

/**
 * Plugin for a nested count-prefixed string file. readFile records every count it reads so
 * writeFile can rebuild the same layout around the translated strings; writeFile therefore needs a
 * prior readFile on this instance.
 */
public class Miveto implements IxreviaPlugin {

	/**
	 * Fixed capacities: a file needing more entries throws ArrayIndexOutOfBounds, which readFile
	 * reports as an empty Vector.
	 */
	short[] leafCounts = new short[2000];
	short[] midCounts = new short[2000];
	short[] innerCounts = new short[2000];
	byte[] charCounts = new byte[10000];
	int outerCount = 0;
	private String filePath;
	private byte[] endBytes;

	/**
	 * This plugin reads a file in the Castlevania 4 format and returns a Vector of Strings to be translated.
	 */
	public Vector readFile(String path) {
		DataInputStream dis = null;
		Vector strings = new Vector();
		filePath = path;

		try {
			dis = new DataInputStream(new FileInputStream(path));
			int x, y, midCounter, innerCounter, leafCounter, charCounter;
			char c;
			String s = "";
			x = y = midCounter = innerCounter = leafCounter = charCounter = 0;
			// Layout is a short outer count, then per level a big-endian short count, per string a
			// byte length, then that many two-byte chars.
			outerCount = dis.readShort();

			for (x=0; x<outerCount; x++) {
				midCounts[midCounter++] = dis.readShort();

				for (y=0; y<midCounts[midCounter-1]; y++) {
					innerCounts[innerCounter++] = dis.readShort();

					for (int z=0; z<innerCounts[innerCounter-1]; z++) {
						leafCounts[leafCounter++] = dis.readShort();

						for (int i=0; i<leafCounts[leafCounter-1]; i++) {
							charCounts[charCounter++] = dis.readByte();

							for (int j=0; j<(charCounts[charCounter-1] & 0xFF); j++) {
								c = dis.readChar();
								s = s + Character.toString(c);
							}

							strings.addElement(s);
							s = "";
						}
					}
				}
			}
		} catch (Exception e) {
			// Any read failure drops partial results, so callers get all strings or none.
			strings.removeAllElements();
		}

		if (dis != null) {
			try { dis.close(); } catch (IOException e) {}
		}

		return strings;
	}

	/**
	 * This plugin writes the Vector of translated Strings using the original file type.
	 */
	public boolean writeFile(Vector strings) {
		boolean saved = true;
		DataOutputStream dos = null;

		try {
			// A length over 255 does not fit its byte, so such a string fails before the file is opened.
			for (Object t : strings) if (((String) t).length() > 255) throw new IOException();
			dos = new DataOutputStream(new FileOutputStream(filePath));
			int x, y, index, midCounter, innerCounter, leafCounter;
			index = midCounter = innerCounter = leafCounter = 0;
			dos.writeShort(outerCount);

			for (x=0; x<outerCount; x++) {
				dos.writeShort(midCounts[midCounter++]);

				for (y=0; y<midCounts[midCounter-1]; y++) {
					dos.writeShort(innerCounts[innerCounter++]);

					for (int z=0; z<innerCounts[innerCounter-1]; z++) {
						dos.writeShort(leafCounts[leafCounter++]);

						for (int i=0; i<leafCounts[leafCounter-1]; i++) {
							// The length is written as a single unsigned byte.
							dos.writeByte(((String) strings.elementAt(index)).length());
							dos.writeChars((String) strings.elementAt(index++));
						}
					}
				}
			}
		} catch (Exception e) {
			saved = false;
		}

		if (dos != null) {
			try { dos.close(); } catch (IOException e) {}
		}

		return saved;
	}

}
