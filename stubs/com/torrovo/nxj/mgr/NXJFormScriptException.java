// Stand-in for the product runtime class NXJFormScriptException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJFormScriptException extends NXJScriptException {
    public NXJFormScriptException() {
    }

    public NXJFormScriptException(String message) {
	super(message);
    }
}
