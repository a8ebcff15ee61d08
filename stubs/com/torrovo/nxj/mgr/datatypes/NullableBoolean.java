// Stand-in for the product runtime class NullableBoolean, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableBoolean extends Nullable {
}
