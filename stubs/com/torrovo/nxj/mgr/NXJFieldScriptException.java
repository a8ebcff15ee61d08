// Stand-in for the product runtime class NXJFieldScriptException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJFieldScriptException extends NXJScriptException {
    public NXJFieldScriptException() {
    }

    public NXJFieldScriptException(String message) {
	super(message);
    }
}
