// Stand-in for the product runtime class NXJTabSet, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJTabSet extends NXJContainer {
    public NXJTabSet(String name, NXJContainer enclosingContainer) {
	super(name, enclosingContainer);
    }
}
