// Stand-in for the product's INI file reader, written for this build.
package com.torrovo.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Reads "[SECTION]" headers and "KEY=VALUE" lines; lines starting with ';' or '#' and blank lines
 * are ignored, names and values are trimmed. Lines before the first header are ignored. With
 * upperCaseNames, section names and keys are upper-cased (values are not) and getSection ignores
 * case. A repeated section adds to the earlier one; a repeated key keeps the last value.
 */
public class INIFile {

    private final boolean upperCaseNames;
    private final Map sections = new LinkedHashMap();

    public INIFile(String path, boolean upperCaseNames) throws IOException {
	this.upperCaseNames = upperCaseNames;
	BufferedReader in = new BufferedReader(new FileReader(path));
	try {
	    Properties current = null;
	    int lineNo = 0;
	    String line;
	    while ((line = in.readLine()) != null) {
		lineNo++;
		line = line.trim();
		if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
		    continue;
		if (line.charAt(0) == '[') {
		    if (!line.endsWith("]"))
			throw new IOException(path + ":" + lineNo + ": missing ']' in section header");
		    String name = normalize(line.substring(1, line.length() - 1).trim());
		    current = (Properties) sections.get(name);
		    if (current == null) {
			current = new Properties();
			sections.put(name, current);
		    }
		    continue;
		}
		int eq = line.indexOf('=');
		if (eq <= 0)
		    throw new IOException(path + ":" + lineNo + ": expected KEY=VALUE");
		if (current != null)
		    current.setProperty(normalize(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
	    }
	} finally {
	    in.close();
	}
    }

    private String normalize(String name) {
	return upperCaseNames ? name.toUpperCase(Locale.ROOT) : name;
    }

    /**
     * The section names in file order.
     */
    public Collection getSectionNames() {
	return new ArrayList(sections.keySet());
    }

    /**
     * The section's entries, or null when there is no such section.
     */
    public Properties getSection(String name) {
	return (Properties) sections.get(normalize(name));
    }
}
