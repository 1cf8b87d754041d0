/*
 * Loads a binary file of UTF strings followed by a trailing byte block, and writes it back with a
 * new set of strings. The path and trailing bytes kept from the last readFile call are reused by
 * writeFile, so readFile must run first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ixrevia.IxreviaPlugin;

public class Test implements IxreviaPlugin {

  private String filePath;
  /**
   * Trailing bytes from the last successful read, written back unchanged after the strings.
   */
  private byte[] endBytes;

  public java.util.Vector readFile(String path) {
    DataInputStream dataInputStream = null;
    java.util.Vector<String> strings = new java.util.Vector<String>();
    filePath = path;

    try {
      // Layout: string count, UTF strings, then a length-prefixed trailing byte block
      dataInputStream = new DataInputStream(new FileInputStream(path));
      int n = dataInputStream.readInt();
      for (int i = 0; i < n; i++) {
        strings.addElement(dataInputStream.readUTF());
      }
      endBytes = new byte[dataInputStream.readInt()];
      dataInputStream.read(endBytes);
    }
    catch (Exception ex) {
      // Any read error yields an empty vector rather than a partial list.
      strings.removeAllElements();
    }
    if (dataInputStream != null)
      try {
        dataInputStream.close();
      }
      catch (IOException ex2) {}
    return strings;
  }

  public boolean writeFile(java.util.Vector strings) {
    boolean saved = true;
    DataOutputStream dataOutputStream = null;

    try {
      dataOutputStream = new DataOutputStream(new FileOutputStream(filePath));
      dataOutputStream.writeInt(strings.size());
      for (int i = 0; i < strings.size(); i++)
        dataOutputStream.writeUTF((String) strings.elementAt(i));
      // If no trailing block was ever read, endBytes is null here, and the method returns false.
      dataOutputStream.writeInt(endBytes.length);
      dataOutputStream.write(endBytes);
    }
    catch (Exception ex) {
      saved = false;
    }
    if (dataOutputStream != null)
      try {
        dataOutputStream.close();
      }
      catch (IOException ex2) {}
    return saved;
  }


}
