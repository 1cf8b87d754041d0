/*
 * Edits the strings in a binary file laid out as a fixed 37795-byte prefix, a group count, an
 * offset table, and groups of entries that each hold a short array and a UTF string. readFile
 * keeps the prefix, path, per-group counts and short arrays in fields and returns only the
 * strings, in file order. writeFile rebuilds the file from those fields and the given strings, so
 * readFile must run first.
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

public class scriptBin implements IxreviaPlugin
{
	private String path;
	private byte[] data;
	private short[] groupCounts;
	private Vector entries = new Vector();

	public Vector readFile(String fileName)
	{
		path = fileName;
		entries.removeAllElements();

		DataInputStream in = null;
		Vector texts = new Vector();

		try
		{
			in = new DataInputStream(new FileInputStream(path));

			data = new byte[37795];
			in.readFully(data);

			// The table holds one offset more than the stored count; the final one marks the end
			// of the group data and opens no group.
			int[] groupOffsets = new int[in.readShort() + 1];
			for (int i = 0; i < groupOffsets.length; i++)
				groupOffsets[i] = in.readInt();

			int thisByte;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			while ((thisByte = in.read()) != -1)
				bout.write(thisByte);

			byte[] groupData = bout.toByteArray();
			bout.close();

			groupCounts = new short[groupOffsets.length - 1];
			for (int i = 0; i < groupCounts.length; i++)
			{
				// Each group gets a fresh stream over the whole group data, so its offset counts
				// from the start of that data.
				DataInputStream subIn = new DataInputStream(new ByteArrayInputStream(groupData));
				subIn.skip(groupOffsets[i]);

				groupCounts[i] = subIn.readShort();

				for (int j = 0; j < groupCounts[i]; j++)
				{
					short[] script = new short[subIn.readShort()];
					for (int k = 0; k < script.length; k++)
						script[k] = subIn.readShort();
					entries.addElement(script);
					texts.addElement(subIn.readUTF());
				}
				subIn.close();
			}
		}
		catch (Exception e)
		{
			// On any read failure an empty list is returned, though entries may still hold arrays
			// read before the failure.
			texts.removeAllElements();
		}

		if (in != null)
			try
			{
				in.close();
			}
			catch (IOException ioe)
			{
			}
		return texts;
	}

	public boolean writeFile(Vector texts)
	{
		boolean success = true;
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(new FileOutputStream(path));
			out.write(data);

			int[] groupOffsets = new int[groupCounts.length + 1];
			int offset = 0;
			int index = 0;
			byte[][] groupData = new byte[groupCounts.length][];
			for (int i = 0; i < groupCounts.length; i++)
			{
				groupOffsets[i] = offset;

				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream subOut = new DataOutputStream(bout);

				subOut.writeShort(groupCounts[i]);

				for (int j = 0; j < groupCounts[i]; j++)
				{
					short[] script = (short[]) entries.elementAt(index);
					subOut.writeShort(script.length);
					for (short k: script)
						subOut.writeShort(k);

					// Texts pair with entries by position, so the list must keep readFile's order
					// and hold at least as many strings.
					subOut.writeUTF((String) texts.elementAt(index++));
				}

				groupData[i] = bout.toByteArray();
				offset += groupData[i].length;

				subOut.flush();
				subOut.close();
				bout.close();
			}

			// As on reading, the extra last offset is the total group length.
			groupOffsets[groupCounts.length] = offset;

			out.writeShort(groupCounts.length);
			for (int i: groupOffsets)
				out.writeInt(i);

			for (byte[] b: groupData)
				out.write(b);

			out.flush();
		}
		catch (Exception e)
		{
			success = false;
		}

		if (out != null)
			try
			{
				out.close();
			}
			catch (IOException ioe)
			{
			}
		return success;
	}
}
