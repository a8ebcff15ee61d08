// Stand-in for the product runtime class NXJDataViewTargetException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJDataViewTargetException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJDataViewTargetException() {
    }

    public NXJDataViewTargetException(String message) {
	super(message);
    }
}
