// Stand-in for the product runtime class NXJBox, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJBox extends NXJContainer {
    private boolean hideWhenReadOnly;
    private boolean hideWhenUpdateable;

    public NXJBox(String name, NXJContainer enclosingContainer) {
	super(name, enclosingContainer);
    }

    public void us$setHideWhenReadOnly(boolean hide) {
	hideWhenReadOnly = hide;
    }

    public void us$setHideWhenUpdateable(boolean hide) {
	hideWhenUpdateable = hide;
    }
}
