/*
 * Holds a float literal under type tag 6; toString appends "F", giving "1.5F".
 */
package net.sf.valnerio.compiler;

/** A float literal. */
public class FloatConst extends Constant {
    public final float value;

    public FloatConst(float value) {
	super(6);
	this.value = value;
    }

    public String toString() {
	return Float.toString(value) + "F";
    }
}
