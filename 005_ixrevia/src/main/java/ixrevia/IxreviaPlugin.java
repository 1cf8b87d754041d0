package ixrevia;

import java.util.Vector;

/**
 * Defines the operations of Ixrevia plugins.
*/
public interface IxreviaPlugin {
	/**
	* Reads a file into a Vector.
	* @param fileName name of the file
	* @return a vector with the file's data
	*/
	public Vector readFile(String fileName);
	
	/**
	* Writes the vector data to a file.
	* @param data the data to write
	* @return whether the operation was successful
	*/
	public boolean writeFile(Vector data);
}
