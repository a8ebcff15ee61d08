// Stand-in for the product runtime class NXJExceptionHandlingLimitExceededException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJExceptionHandlingLimitExceededException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJExceptionHandlingLimitExceededException() {
    }

    public NXJExceptionHandlingLimitExceededException(String message) {
	super(message);
    }
}
