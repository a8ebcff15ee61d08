// Stand-in for the product runtime class NXJSearchRange, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

/**
 * One search condition: a value (EqualOP, NotEqualOP) or a range from low to high (RangeOP).
 */
public class NXJSearchRange {
    public static final int EqualOP = 1;
    public static final int NotEqualOP = 2;
    public static final int RangeOP = 3;
    /** The value of "@null" in a clear-find list: the search is for null (EqualOP) or not null. */
    public static final Object NullValue = new Object();

    private final int op;
    private final Object low;
    private final Object high;

    public NXJSearchRange(int op, Object low, Object high) {
	this.op = op;
	this.low = low;
	this.high = high;
    }

    public int getOperator() {
	return op;
    }

    public Object getLow() {
	return low;
    }

    public Object getHigh() {
	return high;
    }
}
