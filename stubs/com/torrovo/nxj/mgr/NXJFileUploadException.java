// Stand-in for the product runtime class NXJFileUploadException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJFileUploadException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJFileUploadException() {
    }

    public NXJFileUploadException(String message) {
	super(message);
    }
}
