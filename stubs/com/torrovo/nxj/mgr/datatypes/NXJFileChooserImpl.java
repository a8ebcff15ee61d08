// Stand-in for the product runtime class NXJFileChooserImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJFileChooserImpl extends NXJControlImpl implements NXJFileChooserControl {
    public NXJFileChooserImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
