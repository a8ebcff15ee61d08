// Stand-in for the product runtime class NXJNavigationBarControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJNavigationBarControlImpl extends NXJControlImpl implements NXJNavigationBarControl {
    public NXJNavigationBarControlImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
