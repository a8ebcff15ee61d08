// Stand-in for the product runtime class Nullable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

/**
 * A value that may be null: the common type of NXJ variables and fields.
 */
public interface Nullable {
    boolean isNull();

    /** The value as text, null when the value is null. */
    String getDisplayValue();

    void setValue(String value);
}
