// Stand-in for the product runtime class NullableFloat, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableFloat extends Nullable {
}
