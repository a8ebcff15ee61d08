// Stand-in for the product runtime class NXJDisplayFormatException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJDisplayFormatException extends NXJException {
    public NXJDisplayFormatException() {
    }

    public NXJDisplayFormatException(String message) {
	super(message);
    }
}
