// Stand-in for the product runtime class NXJUndefinedValueException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJUndefinedValueException extends NXJException {
    public NXJUndefinedValueException() {
    }

    public NXJUndefinedValueException(String message) {
	super(message);
    }
}
