// Stand-in for the product runtime class NXJMenuControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJMenuControlImpl extends NXJControlImpl implements NXJMenuControl {
    public NXJMenuControlImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
