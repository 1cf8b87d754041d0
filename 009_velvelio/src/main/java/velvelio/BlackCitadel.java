/*
 * Reads a binary file of a fixed header followed by 145 length-prefixed UTF-8 strings into a
 * Vector, and writes such a Vector back. readFile stores the header and path in fields, so
 * writeFile must come after it and rewrites that same file with the original header unchanged.
 */
package velvelio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

public class BlackCitadel implements IxreviaPlugin {
	private byte[] header;
	private String filePath;

	// File layout: fixed 823-byte header, then 145 strings each prefixed by a little-endian 16-bit length
	public Vector readFile(String path) {
		Vector vector = new Vector();
		DataInputStream stream = null;
		header = new byte[823];
		filePath = path;
		try {
			stream = new DataInputStream(new FileInputStream(path));
			stream.read(header);
			for (int i = 0; i < 145; i++) {
				// Low byte first, so bytes 0x2C, 0x01 give 44 + 256 = 300.
				int length = stream.read() + (stream.read() << 8);
				byte[] bytes = new byte[length];
				stream.read(bytes);
				vector.addElement(new String(bytes, "UTF-8"));
			}

		} catch (Exception e) {
			// Any failure yields an empty Vector, never a partial one.
			vector.removeAllElements();
		}
		if (stream != null)
			try {
				stream.close();
			} catch (IOException e) {
			}
		return vector;
	}

	public boolean writeFile(Vector vector) {
		boolean success = true;
		DataOutputStream stream = null;
		try {
			stream = new DataOutputStream(new FileOutputStream(filePath));
			stream.write(header);

			for (int i = 0; i < 145; i++) {
				// The Vector needs at least 145 String elements, or the write fails and returns
				// false.
				byte[] bytes = ((String) vector.elementAt(i)).getBytes("UTF-8");
				// Length goes out low byte then high byte, matching the order readFile expects.
				stream.write(bytes.length & 255);
				stream.write((bytes.length >>> 8) & 255);
				stream.write(bytes);
			}

			stream.flush();
		} catch (Exception e) {
			success = false;
		}
		if (stream != null)
			try {
				stream.close();
			} catch (IOException e) {
			}
		return success;
	}
}
