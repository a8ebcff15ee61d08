// Stand-in for the product runtime class NXJTreeControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJTreeControlImpl extends NXJControlImpl implements NXJTreeControl {
    public NXJTreeControlImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
