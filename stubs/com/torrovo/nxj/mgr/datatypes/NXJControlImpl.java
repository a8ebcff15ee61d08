// Written for this build, with no product class behind it: the name and container that the NXJ<X>Impl control stand-ins and NullableField share.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

abstract class NXJControlImpl implements NXJFontAwareControl {
    private final NXJContainer container;
    private final String name;

    NXJControlImpl(NXJContainer container, String name) {
	this.container = container;
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public NXJContainer getContainer() {
	return container;
    }
}
