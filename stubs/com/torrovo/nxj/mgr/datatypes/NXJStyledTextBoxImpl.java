// Stand-in for the product runtime class NXJStyledTextBoxImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJStyledTextBoxImpl extends NXJControlImpl implements NXJStyledTextBoxControl {
    public NXJStyledTextBoxImpl(NXJContainer container, String name, boolean multiValued) {
	super(container, name);
    }
}
