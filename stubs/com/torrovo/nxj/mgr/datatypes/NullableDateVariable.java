// Stand-in for the product runtime class NullableDateVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableDateVariable extends NullableVariable implements NullableDate {
}
