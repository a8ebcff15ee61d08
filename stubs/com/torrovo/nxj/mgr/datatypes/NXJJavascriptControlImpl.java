// Stand-in for the product runtime class NXJJavascriptControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJJavascriptControlImpl extends NXJControlImpl implements NXJJavascriptControl {
    public NXJJavascriptControlImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
