// Stand-in for the product runtime class NullableStringVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableStringVariable extends NullableVariable implements NullableString {
}
