// Stand-in for the product runtime class NXJTreeControlImpl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJTreeControlImpl implements NXJTreeControl {
    private final NXJContainer container;
    private final String name;
    private final boolean multiValued;

    public NXJTreeControlImpl(NXJContainer container, String name, boolean multiValued) {
	this.container = container;
	this.name = name;
	this.multiValued = multiValued;
    }

    public String getName() {
	return name;
    }

    public NXJContainer getContainer() {
	return container;
    }
}
