// Stand-in for the product runtime class NullableDateTimeVariable, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NullableDateTimeVariable extends NullableVariable implements NullableDateTime {
    public void setTimestamp(java.sql.Timestamp value) {
	setObjectValue(value);
    }
}
