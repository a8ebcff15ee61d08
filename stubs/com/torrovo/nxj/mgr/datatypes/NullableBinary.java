// Stand-in for the product runtime class NullableBinary, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableBinary extends Nullable {
}
