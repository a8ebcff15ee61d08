// Stand-in for the product runtime class NullableNumericVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableNumericVariable extends NullableVariable implements NullableNumeric {
}
