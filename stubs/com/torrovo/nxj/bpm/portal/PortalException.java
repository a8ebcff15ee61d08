// Stand-in for the product runtime class PortalException, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.portal;

public class PortalException extends Exception {
    public PortalException() {
    }

    public PortalException(String message) {
	super(message);
    }
}
