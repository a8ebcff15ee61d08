// Stand-in for the product runtime class NullableFloatVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableFloatVariable extends NullableVariable implements NullableFloat {
}
