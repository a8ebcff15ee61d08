/*
 * A double literal with type tag 7; toString uses Double.toString's text, such as 1.0E10.
 */
package net.sf.valnerio.compiler;

/** A double literal. */
public class DoubleConst extends Constant {
    public final double value;

    public DoubleConst(double value) {
	super(7);
	this.value = value;
    }

    public String toString() {
	return Double.toString(value);
    }
}
