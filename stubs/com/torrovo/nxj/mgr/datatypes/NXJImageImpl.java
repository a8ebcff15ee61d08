// Stand-in for the product runtime class NXJImageImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJImageImpl extends NXJControlImpl implements NXJImageControl {
    public NXJImageImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
