// Stand-in for the product runtime class NXJNullValueException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJNullValueException extends NXJException {
    public NXJNullValueException() {
    }

    public NXJNullValueException(String message) {
	super(message);
    }
}
