// Stand-in for the product runtime class NullableDateField, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NullableDateField extends NullableField implements NullableDate {
    public NullableDateField(NXJContainer container, String name, boolean multiValued, boolean isPublic, int length) {
	super(container, name, multiValued, isPublic, length);
    }
}
