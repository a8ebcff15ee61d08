// Stand-in for the product runtime class NXJImageButtonImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJImageButtonImpl extends NXJControlImpl implements NXJImageButtonControl {
    public NXJImageButtonImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
