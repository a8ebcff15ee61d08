// Stand-in for the product runtime class NullableDate, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableDate extends Nullable {
}
