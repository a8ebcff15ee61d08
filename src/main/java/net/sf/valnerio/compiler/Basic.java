/*
 * Shared Name constants for keywords and special identifiers, which other code compares with ==,
 * plus an assertion that throws InternalError when it fails.
 */
package net.sf.valnerio.compiler;

/** Basic names and the internal assertion. */
public class Basic {
    public static final Name
	classS = Name.fromString("class"),
	emptyS = Name.fromString(""),
	errorS = Name.fromString("<error>"),
	falseS = Name.fromString("false"),
	initS = Name.fromString("<init>"),
	nullS = Name.fromString("null"),
	starS = Name.fromString("*"),
	superS = Name.fromString("super"),
	thisS = Name.fromString("this"),
	trueS = Name.fromString("true");

    public static void assert_(boolean b) {
	if (!b)
	    throw new InternalError("assertion failed");
    }
}
