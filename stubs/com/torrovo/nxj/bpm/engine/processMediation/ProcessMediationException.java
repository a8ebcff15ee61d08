// Stand-in for the product runtime class ProcessMediationException, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.processMediation;

public class ProcessMediationException extends Exception {
    public ProcessMediationException() {
    }

    public ProcessMediationException(String message) {
	super(message);
    }
}
