// Stand-in for the product runtime class NXJLabelImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJLabelImpl extends NXJControlImpl implements NXJLabelControl {
    public NXJLabelImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
