// Stand-in for the product runtime class NXJException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJException extends Exception {
    public NXJException() {
    }

    public NXJException(String message) {
	super(message);
    }
}
