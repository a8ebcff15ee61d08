// Stand-in for the product runtime class NullableBooleanVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableBooleanVariable extends NullableVariable implements NullableBoolean {
}
