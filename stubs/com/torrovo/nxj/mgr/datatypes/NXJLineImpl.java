// Stand-in for the product runtime class NXJLineImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJLineImpl extends NXJControlImpl implements NXJLineControl {
    public NXJLineImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
