// Stand-in for the product runtime class NullableBinaryVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableBinaryVariable extends NullableVariable implements NullableBinary {
}
