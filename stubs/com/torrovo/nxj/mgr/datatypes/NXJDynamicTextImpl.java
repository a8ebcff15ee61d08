// Stand-in for the product runtime class NXJDynamicTextImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJDynamicTextImpl extends NXJControlImpl implements NXJDynamicTextControl {
    public NXJDynamicTextImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
