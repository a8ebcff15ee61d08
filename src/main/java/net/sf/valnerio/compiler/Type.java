package net.sf.valnerio.compiler;

/** Types (skeleton; completed by the symbols and types work). */
public class Type {
    public static Type stringType;

    public int tag() {
	return 10;
    }

    public Symbol tsym() {
	return null;
    }

    public boolean subtype(Type that) {
	return this == that;
    }

    public boolean sametype(Type that) {
	return this == that;
    }
}
