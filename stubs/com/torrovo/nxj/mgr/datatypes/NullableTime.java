// Stand-in for the product runtime class NullableTime, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableTime extends Nullable {
}
