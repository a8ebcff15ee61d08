// Stand-in for the product's dynamic reference parser, written for this build.
package com.torrovo.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parses one reference of a BINARY_VARIABLES entry (the text after "property="), trimmed first.
 * A reference without '/' is old style: "variable" (looked up from the containing form) or
 * "view.variable" (looked up from the data view of that name anywhere in the form). A reference
 * with '/' is a path relative to the container that holds it: "../box1/variable", "dv1/variable",
 * "./variable"; ".." is the parent and "." elements are dropped. Every other element must be a
 * Java identifier, and the last one names the variable.
 */
public class DynamicReferenceHelper {

    private final boolean oldStyle;
    private final String viewName;
    private final String variableName;
    private final ArrayList path = new ArrayList();

    public DynamicReferenceHelper(String ref, Locale locale) throws Exception {
	String s = ref == null ? "" : ref.trim();
	if (s.length() == 0)
	    throw new Exception("empty reference");
	if (s.indexOf('/') == -1) {
	    oldStyle = true;
	    int dot = s.indexOf('.');
	    if (dot == -1) {
		viewName = null;
		variableName = checkName(s, s);
	    } else {
		viewName = checkName(s.substring(0, dot), s);
		variableName = checkName(s.substring(dot + 1), s);
	    }
	    path.add(variableName);
	    return;
	}
	oldStyle = false;
	viewName = null;
	String[] parts = s.split("/", -1);
	for (int i = 0; i < parts.length; i++) {
	    String p = parts[i].trim();
	    if (p.equals("."))
		continue;
	    if (p.equals("..") && i < parts.length - 1) {
		path.add("..");
		continue;
	    }
	    path.add(checkName(p, s));
	}
	if (path.isEmpty())
	    throw new Exception("reference '" + s + "' names no variable");
	variableName = (String) path.get(path.size() - 1);
    }

    private static String checkName(String name, String ref) throws Exception {
	boolean ok = name.length() > 0 && Character.isJavaIdentifierStart(name.charAt(0));
	for (int i = 1; ok && i < name.length(); i++)
	    ok = Character.isJavaIdentifierPart(name.charAt(i));
	if (!ok)
	    throw new Exception("'" + name + "' is not a valid name in reference '" + ref + "'");
	return name;
    }

    public boolean isOldStyleReference() {
	return oldStyle;
    }

    /**
     * The data view of an old-style reference, or null for the containing form.
     */
    public String getViewName() {
	return viewName;
    }

    public String getVariableName() {
	return variableName;
    }

    public int getPathSize() {
	return path.size();
    }

    /**
     * Elements before the last name containers (".." is the parent); the last is the variable.
     */
    public String getPathElementAt(int i) {
	return (String) path.get(i);
    }
}
