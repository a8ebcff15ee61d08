// Stand-in for the product runtime class NXJDataConnectionOperationException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection;

public class NXJDataConnectionOperationException extends NXJDataConnectionException {
    public NXJDataConnectionOperationException() {
    }

    public NXJDataConnectionOperationException(String message) {
	super(message);
    }
}
