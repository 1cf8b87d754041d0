package ixrevia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Runs an Ixrevia plugin on a file from the command line: lists the file's strings, one a line,
 * or writes the lines of a translations file back into it.
*/
public class Ixrevia {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java ixrevia.Ixrevia <plugin class> <file> [<translations file>]");
			System.exit(2);
		}
		// Needs a no-argument constructor; a class not implementing IxreviaPlugin fails the cast.
		IxreviaPlugin plugin = (IxreviaPlugin) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Vector strings = plugin.readFile(args[1]);
		// Plugins report a failed read as an empty list, so a file without strings stops here too.
		if (strings.isEmpty()) {
			System.err.println("could not read " + args[1]);
			System.exit(1);
		}
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		if (args.length < 3) {
			for (Object string : strings)
				out.println(string);
			return;
		}
		// The translations file is the listing with its lines translated.
		Vector translations = new Vector();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[2]), "UTF-8"));
		// Lines go over in order, one per listed string, without their line ends.
		for (String line; (line = in.readLine()) != null; )
			translations.addElement(line);
		in.close();
		if (!plugin.writeFile(translations)) {
			System.err.println("could not save " + args[1]);
			System.exit(1);
		}
		out.println("saved " + args[1]);
	}
}
