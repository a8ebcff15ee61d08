// Stand-in for the product runtime class NXJScriptException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJScriptException extends com.torrovo.nxj.mgr.datatypes.NXJException {
    public NXJScriptException() {
    }

    public NXJScriptException(String message) {
	super(message);
    }
}
