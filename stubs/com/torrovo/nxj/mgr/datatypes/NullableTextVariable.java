// Stand-in for the product runtime class NullableTextVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableTextVariable extends NullableVariable implements NullableText {
}
