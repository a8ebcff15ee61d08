// Stand-in for the product runtime class NullableAmountVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableAmountVariable extends NullableVariable implements NullableAmount {
}
