package net.sf.valnerio.compiler;

/** An int literal, or with type tag 2 a char literal. */
public class IntConst extends Constant {
    public final int value;

    public IntConst(int value) {
	this(4, value);
    }

    public IntConst(int typetag, int value) {
	super(typetag);
	this.value = value;
    }

    public String toString() {
	if (typetag == 2)
	    return "'" + quote(String.valueOf((char)value), '\'') + "'";
	return Integer.toString(value);
    }
}
