package net.sf.valnerio.compiler;

/** Source positions. A position is an int holding line and column, both 1-based; -1 (or any value
 *  not above zero) is no position. Position objects give line and column to messages. */
public class Position {

    static final int LINESHIFT = 12;
    static final int COLUMNMASK = (1 << LINESHIFT) - 1;

    private final int line;
    private final int column;

    private Position(int line, int column) {
	this.line = line;
	this.column = column;
    }

    public static int makePos(int line, int col) {
	if (col > COLUMNMASK)
	    col = COLUMNMASK;
	return (line << LINESHIFT) | col;
    }

    public static int line(int pos) {
	return pos <= 0 ? 0 : pos >>> LINESHIFT;
    }

    public static int column(int pos) {
	return pos <= 0 ? 0 : pos & COLUMNMASK;
    }

    public static Position makePosition(int pos) {
	return new Position(line(pos), column(pos));
    }

    public int getLine() {
	return line;
    }

    public int getColumn() {
	return column;
    }

    public boolean isValid() {
	return line > 0;
    }

    public boolean equals(Object o) {
	return o instanceof Position && ((Position)o).line == line && ((Position)o).column == column;
    }

    public int hashCode() {
	return line * 31 + column;
    }

    public String toString() {
	return line + ":" + column;
    }
}
