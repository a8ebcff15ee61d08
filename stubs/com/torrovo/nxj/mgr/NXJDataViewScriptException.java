// Stand-in for the product runtime class NXJDataViewScriptException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJDataViewScriptException extends NXJScriptException {
    public NXJDataViewScriptException() {
    }

    public NXJDataViewScriptException(String message) {
	super(message);
    }
}
