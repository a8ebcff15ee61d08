// Stand-in for the product runtime class NullableTimeVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableTimeVariable extends NullableVariable implements NullableTime {
}
