// Stand-in for the product runtime class BPMProxyException, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.client;

public class BPMProxyException extends Exception {
    public BPMProxyException() {
    }

    public BPMProxyException(String message) {
	super(message);
    }
}
