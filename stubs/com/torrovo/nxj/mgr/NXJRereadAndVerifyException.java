// Stand-in for the product runtime class NXJRereadAndVerifyException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJRereadAndVerifyException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJRereadAndVerifyException() {
    }

    public NXJRereadAndVerifyException(String message) {
	super(message);
    }
}
