// Stand-in for the product runtime class NullableAny, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableAny extends Nullable {
}
