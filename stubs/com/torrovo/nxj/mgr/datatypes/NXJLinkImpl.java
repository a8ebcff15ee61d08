// Stand-in for the product runtime class NXJLinkImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJLinkImpl extends NXJControlImpl implements NXJLinkControl {
    public NXJLinkImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
