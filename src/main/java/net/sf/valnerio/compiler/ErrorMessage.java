/*
 * Holds one diagnostic as source name, position and text, with value equality and a matching hash
 * so duplicates can be found, and formats it as source:line:column: text.
 */
package net.sf.valnerio.compiler;

/** An error message: source name, position and text. Equal messages are duplicates. */
public class ErrorMessage {
    private final String source;
    private final Position position;
    private final String message;

    public ErrorMessage(String source, Position position, String message) {
	this.source = source;
	this.position = position;
	this.message = message;
    }

    public String getSource() {
	return source;
    }

    public Position getPosition() {
	return position;
    }

    public String getMessage() {
	return message;
    }

    /**
     * The exact runtime class must match, so an instance of a subclass never equals a plain
     * ErrorMessage with the same fields; a null field equals only null.
     */
    public boolean equals(Object o) {
	if (o == null || o.getClass() != getClass())
	    return false;
	ErrorMessage m = (ErrorMessage)o;
	return eq(source, m.source) && eq(position, m.position) && eq(message, m.message);
    }

    private static boolean eq(Object a, Object b) {
	return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
	return (source == null ? 0 : source.hashCode()) * 31 + (position == null ? 0 : position.hashCode()) * 17
	    + (message == null ? 0 : message.hashCode());
    }

    public String toString() {
	String where = source == null ? "" : source;
	if (position != null && position.isValid())
	    where = where + ":" + position.getLine() + ":" + position.getColumn();
	return where + ": " + message;
    }
}
