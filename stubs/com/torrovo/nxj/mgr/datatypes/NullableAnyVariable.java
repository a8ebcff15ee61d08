// Stand-in for the product runtime class NullableAnyVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableAnyVariable extends NullableVariable implements NullableAny {
}
