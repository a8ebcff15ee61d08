// Stand-in for the product runtime class NullableDateTimeField, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

public class NullableDateTimeField extends NullableField implements NullableDateTime {
    public NullableDateTimeField(NXJContainer container, String name, boolean multiValued, boolean isPublic, int length) {
	super(container, name, multiValued, isPublic, length);
    }

    public void setTimestamp(java.sql.Timestamp value) {
	setObjectValue(value);
    }
}
