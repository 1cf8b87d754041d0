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

/**
 * Plugin for a .dat file laid out as an entry count, a table of (code, offset) pairs, and a
 * size-prefixed data section. writeFile relies on the fields that readFile fills in, so readFile
 * must succeed on the same instance first.
 */
public class MonsterDat implements IxreviaPlugin
{
    private short[] entryCodes;
    private String filePath;
    private byte[][] entryHeaders;
    private byte[][] entryBodies;

    /**
     * Returns the entry names in table order, or an empty list if the file cannot be parsed. The
     * parsed codes, headers and bodies stay in fields so that writeFile can rebuild the file.
     */
    public Vector readFile(String filePath)
    {
        DataInputStream dataStream = null;
        Vector messages = new Vector();
        
        this.filePath = filePath;
        
        try 
        { 
            // Read in the .dat file
            dataStream = new DataInputStream(new FileInputStream(filePath));
            
            // The first short is the entry count. Its high byte must be zero,
            // which is used to validate the file.
            short entryCount = dataStream.readShort();
            // A zero high byte limits the count to 0..255 and keeps it non-negative, so it can
            // safely size the arrays below.
            byte fileType = (byte)((entryCount >>> 8) & 0x000000FF);
            
            if (fileType == 0x00)
            {
                int next;
    
                // Create 2 arrays, 1 containing entry codes, the other is the 
                // offsets to where their data is located.
                entryCodes = new short[entryCount];
                int[] offsets = new int[entryCount];
                
                // Each entry in the table consists of 2 bytes representing the
                // entry code and 4 bytes representing the offset of the entry's
                // data within the data section.
                for (int x = 0; x < entryCount; x++)
                {
                    // Entry code
                    entryCodes[x] = dataStream.readShort();
                    
                    // Entry data location
                    offsets[x] = dataStream.readInt();
                }
            
                // After the entry table comes the entire data section, preceded by
                // its size. Sections are accessed using the offsets from the table.
                byte[] data = new byte[dataStream.readInt()];
                dataStream.read(data);
                
                // Create multiple repositories, 1 for each entry's data, out of the
                // entire data array
                byte[][] repos = new byte[entryCount][];
                
                // Create the offsets array containing the location of each entry's
                // data PLUS the location of entire data (ie. where the next section
                // would begin)
                int[] tempOffsets = new int[entryCount + 1];
                System.arraycopy(offsets, 0, tempOffsets, 0, entryCount);
                // The sentinel end offset lets every entry's size be the next offset minus its
                // own. For example, offsets 0, 10, 25 with a data length of 40 give sizes 10, 15
                // and 15. Offsets must ascend; otherwise a negative size throws and the empty list
                // is returned.
                tempOffsets[entryCount] = data.length;
                
                // Chop up the entire data array into repositories for each entry
                int x = 0;
                while (x < (tempOffsets.length-1))
                {
                    repos[x] = new byte[tempOffsets[x+1] - tempOffsets[x]];
                    next = tempOffsets[x];
                    
                    for (int y = 0; y < repos[x].length; y++)
                    {
                        repos[x][y] = data[next++];
                    }
                    x++;
                }
                
                // Finally, use the repositories to create the entry headers and
                // bodies which will actually be used for display and manipulation.
                entryHeaders = new byte[repos.length][];
                entryBodies = new byte[repos.length][];
                
                x = 0;
                while (x < repos.length)
                {
                    try
                    {
                        DataInputStream input = new DataInputStream(new ByteArrayInputStream(repos[x]));
                        
                        // The first 2 bytes of the entry form its header
                        entryHeaders[x] = new byte[2];
                        input.read(entryHeaders[x]);
                       
                        // The entry's name follows as a UTF string
                        String entryName = input.readUTF();
                        
                        // The body is everything after the name: the entry size minus
                        // the 2-byte header, the name and the name's 2-byte length.
                        entryBodies[x] = new byte[repos[x].length - entryName.getBytes().length - 4];
                        // The name's byte count is subtracted along with 4 bytes for the header
                        // and the UTF length prefix. For example, a 30-byte entry named "Orc"
                        // leaves 30 - 3 - 4 = 23 body bytes.
                        input.read(entryBodies[x]);
                            
                        // Add just the name of each entry to the returned list
                        messages.addElement(entryName);
                        
                        input.close();
                        
                        x++;
                    }
                    catch (Exception ioe) 
                    { 
                        // Return an empty list if any problems occur during parsing
                        messages.removeAllElements();
                        
                        break;
                    }
                }
            }
        }
        catch (Exception ioe) 
        { 
            // Return an empty list if any problems occur during parsing
            messages.removeAllElements();
        }
        finally
        {
            try { if (dataStream != null) dataStream.close(); } catch (IOException io) { }
        }
        
        return messages;
    }

    /**
     * entryNames must hold at least one String per entry, in the order readFile returned them.
     * Each name replaces the original name between the header and the body. Returns false if
     * anything fails.
     */
    public boolean writeFile(Vector entryNames)
    {
        int x;
        boolean flag = true;
        DataOutputStream dataStream = null;
        int[] offsets = new int[entryCodes.length+1];
        byte[][] repos = new byte[entryCodes.length][];
        boolean completed = true;
        
        // First rebuild the entry headers and bodies that were used for displaying
        // from and manipulating with
        x = 0;
        while ((x < repos.length) && completed)
        {
            try
            {
                // Start with a byte array stream so we're able to add all the
                // headers and bodies for an entry size independently
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Each entry is assembled in memory so that its final length, which changes when
                // the name changes, is known before any offsets are written.
                DataOutputStream output = new DataOutputStream(byteStream);
                
                // Start with the entry's header, then add the name.
                // Finish off with the body.
                output.write(entryHeaders[x]);
                output.writeUTF((String)entryNames.elementAt(x));
                output.write(entryBodies[x]);
                
                // Then move the entry's data to it's own repository for easy access
                // when dealing with writing directly to the .dat file
                repos[x] = byteStream.toByteArray();
    
                // Finally, cleanup
                output.flush();
                output.close();
                byteStream.close();
                
                x++;
            }
            catch (Exception ioe) 
            { 
                completed = false;
                flag = false;
            }
        }
        
        try
        {
            // The target file is opened only after every entry has been rebuilt, so a bad name
            // leaves the existing file untouched.
            if (completed)
            {
                // We're good here, start writing to the game file. The first thing which
                // needs to be done is to calculate the new location of all entry's data
                // which may of changed due to the size of some entries "data" section
                // changing.
                int size = 0;
                for (byte[] z : repos) size += z.length;
                // Offsets are derived backwards from the total, so entries are packed contiguously
                // from 0 in table order. For example, sizes 10, 15 and 15 give a total of 40 and
                // offsets 0, 10 and 25.
                offsets[entryCodes.length] = size;
                
                for (x = (entryCodes.length-1); x >= 0; x--)
                {
                    offsets[x] = offsets[x+1] - repos[x].length;
                }
                
                // Start writing out the new game file
                dataStream = new DataOutputStream(new FileOutputStream(filePath));
            
                // Write the number of entries
                dataStream.writeShort(entryCodes.length);
                
                // Use the entry code list and their new offsets to recreate the
                // entry table of the file
                for (x = 0; x < entryCodes.length; x++)
                {
                    // Entry code
                    dataStream.writeShort(entryCodes[x]);
                    
                    // Entry data location
                    dataStream.writeInt(offsets[x]);
                }
            
                // Now use the repositories and their new size to write out the 
                // "data" section of the file. This section's size needs to be written
                // first.
                dataStream.writeInt(size);
                
                for (byte[] z : repos)
                {
                    dataStream.write(z);
                }
                
                // Finally flush it out to disk
                dataStream.flush();
            }
        }
        catch (Exception ioe) 
        { 
            flag = false;
        }
        finally
        {
            if (dataStream != null)
            {
                try { dataStream.close(); } catch (IOException io) { }
            }
        }
        
        return flag;
    }
}
