/*
 * Holds a string literal's text as a Name and prints it back between double quotes.
 */
package net.sf.valnerio.compiler;

/** A string literal. */
public class StringConst extends Constant {
    public final Name value;

    public StringConst(Name value) {
	super(10);
	this.value = value;
    }

    public String toString() {
	return "\"" + quote(value.toString(), '"') + "\"";
    }
}
