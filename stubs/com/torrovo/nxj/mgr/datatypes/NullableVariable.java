// Stand-in for the product runtime class NullableVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJClearToAddExpression;
import com.torrovo.nxj.mgr.NXJClearToFindExpression;

/**
 * Base of the Nullable<X>Variable classes: a value holder without a screen control.
 */
public abstract class NullableVariable implements Nullable {
    public static final int ExplicitSearchMode_DEFAULT = 0;
    public static final int ExplicitSearchMode_EXACT = 1;
    public static final int ExplicitSearchMode_FUZZY = 2;

    /** Set by "x.clearAddExp = ..." and "x.clearFindExp = ..." statements. */
    public NXJClearToAddExpression clearAddExp;
    public NXJClearToFindExpression clearFindExp;

    private Object value;

    public boolean isNull() {
	return value == null;
    }

    public String getDisplayValue() {
	return value == null ? null : value.toString();
    }

    public void setValue(String value) {
	this.value = value;
    }

    protected void setObjectValue(Object value) {
	this.value = value;
    }
}
