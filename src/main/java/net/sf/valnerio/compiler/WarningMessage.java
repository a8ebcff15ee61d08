/*
 * Formats like ErrorMessage but inserts "warning: " after the first ": " of that text, so "f:3:
 * bad" becomes "f:3: warning: bad".
 */
package net.sf.valnerio.compiler;

/** A warning message. */
public class WarningMessage extends ErrorMessage {

    public WarningMessage(String source, Position position, String message) {
	super(source, position, message);
    }

    public String toString() {
	String s = super.toString();
	int i = s.indexOf(": ");
	return s.substring(0, i + 2) + "warning: " + s.substring(i + 2);
    }
}
