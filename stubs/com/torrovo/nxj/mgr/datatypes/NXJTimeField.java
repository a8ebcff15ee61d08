// Stand-in for the product runtime class NXJTimeField, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NXJTimeField extends NullableTimeField {
    public NXJTimeField(NXJContainer container, String name, boolean multiValued, boolean isPublic, int length) {
	super(container, name, multiValued, isPublic, length);
    }
}
