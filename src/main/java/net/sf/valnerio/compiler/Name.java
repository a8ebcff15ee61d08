package net.sf.valnerio.compiler;

import java.util.HashMap;

/** An interned name: two names with the same text are the same object, so names compare with ==. */
public final class Name {

    private static final HashMap table = new HashMap();

    private final String string;

    private Name(String s) {
	this.string = s;
    }

    public static Name fromString(String s) {
	synchronized (table) {
	    Name n = (Name)table.get(s);
	    if (n == null) {
		n = new Name(s);
		table.put(s, n);
	    }
	    return n;
	}
    }

    public boolean endsWith(Name suffix) {
	return string.endsWith(suffix.string);
    }

    public String toString() {
	return string;
    }
}
