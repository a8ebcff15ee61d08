// Stand-in for the product runtime class NullableString, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableString extends Nullable {
}
