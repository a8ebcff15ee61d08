package com.torrovo.nxj.compiler.smap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a resolved JSR-045 source map (SMAP) that the front end writes beside generated Java:
 * "SMAP", the generated file, the default stratum, "*S stratum", "*F" file ids, "*L" line info
 * "in[#file][,count]:out[,incr]", "*E". Maps a generated line back to its source line.
 */
public class SMAPInfo {

    /** A source line of a source file. */
    public static class Location {
	private final String file;
	private final int line;

	Location(String file, int line) {
	    this.file = file;
	    this.line = line;
	}

	public int getLineNumber() {
	    return line;
	}
    }

    private final String path;
    private final HashMap files = new HashMap(); // file id -> source name
    private final HashMap outToIn = new HashMap(); // generated line -> Location

    public SMAPInfo(String smapFilePath) {
	this.path = smapFilePath;
    }

    public void readResolvedSMAP() throws IOException {
	BufferedReader r = new BufferedReader(new FileReader(path));
	try {
	    String line = r.readLine();
	    if (line == null || !line.equals("SMAP"))
		throw new IOException(path + ": not an SMAP");
	    String section = "";
	    String fileId = "1";
	    while ((line = r.readLine()) != null) {
		line = line.trim();
		if (line.startsWith("*")) {
		    section = line.length() > 1 ? line.substring(1, 2) : "";
		    if (section.equals("E"))
			break;
		    continue;
		}
		if (section.equals("F")) {
		    String[] parts = line.split(" ", 2);
		    if (parts.length == 2)
			files.put(parts[0], parts[1]);
		} else if (section.equals("L")) {
		    int colon = line.indexOf(':');
		    if (colon < 0)
			continue;
		    String in = line.substring(0, colon), out = line.substring(colon + 1);
		    int count = 1, incr = 1;
		    int hash = in.indexOf('#');
		    if (hash >= 0) {
			String rest = in.substring(hash + 1);
			in = in.substring(0, hash);
			int comma = rest.indexOf(',');
			fileId = comma < 0 ? rest : rest.substring(0, comma);
			if (comma >= 0)
			    count = Integer.parseInt(rest.substring(comma + 1));
		    } else if (in.indexOf(',') >= 0) {
			count = Integer.parseInt(in.substring(in.indexOf(',') + 1));
			in = in.substring(0, in.indexOf(','));
		    }
		    if (out.indexOf(',') >= 0) {
			incr = Integer.parseInt(out.substring(out.indexOf(',') + 1));
			out = out.substring(0, out.indexOf(','));
		    }
		    int inLine = Integer.parseInt(in), outLine = Integer.parseInt(out);
		    for (int i = 0; i < count; i++)
			for (int j = 0; j < Math.max(incr, 1); j++)
			    outToIn.put(Integer.valueOf(outLine + i * incr + j),
					new Location((String)files.get(fileId), inLine + i));
		}
	    }
	} finally {
	    r.close();
	}
    }

    /** The source location of a generated line, or null when the map has none. Only the base
     *  name of sourceFile is compared, since the map holds the names the front end wrote. */
    public Location getJBizLocation(String sourceFile, int javaLine) {
	Location loc = (Location)outToIn.get(Integer.valueOf(javaLine));
	if (loc == null || loc.file == null || !loc.file.equals(new File(sourceFile).getName()))
	    return null;
	return loc;
    }
}
