// Stand-in for the product runtime class NXJButtonImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJButtonImpl extends NXJControlImpl implements NXJButtonControl {
    public NXJButtonImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
