// Stand-in for the product runtime class NXJDataConnectionException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection;

public class NXJDataConnectionException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJDataConnectionException() {
    }

    public NXJDataConnectionException(String message) {
	super(message);
    }
}
