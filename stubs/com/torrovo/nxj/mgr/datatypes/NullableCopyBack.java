// Stand-in for the product runtime class NullableCopyBack, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableCopyBack {
}
