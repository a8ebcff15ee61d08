// Stand-in for the product runtime class NullableAmount, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableAmount extends Nullable {
}
