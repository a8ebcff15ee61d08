// Stand-in for the product runtime class NullableNumeric, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableNumeric extends Nullable {
}
