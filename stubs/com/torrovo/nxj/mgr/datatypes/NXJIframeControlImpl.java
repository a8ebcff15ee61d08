// Stand-in for the product runtime class NXJIframeControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJIframeControlImpl extends NXJControlImpl implements NXJIframeControl {
    public NXJIframeControlImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
