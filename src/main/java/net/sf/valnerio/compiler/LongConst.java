/*
 * Holds a long literal under type tag 5; toString appends "L", giving "42L".
 */
package net.sf.valnerio.compiler;

/** A long literal. */
public class LongConst extends Constant {
    public final long value;

    public LongConst(long value) {
	super(5);
	this.value = value;
    }

    public String toString() {
	return value + "L";
    }
}
