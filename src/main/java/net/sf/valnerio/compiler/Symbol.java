package net.sf.valnerio.compiler;

/** Symbols (skeleton; completed by the symbols and types work). */
public class Symbol {
    public int kind;
    public Type type;

    public Name fullName() {
	return null;
    }
}
