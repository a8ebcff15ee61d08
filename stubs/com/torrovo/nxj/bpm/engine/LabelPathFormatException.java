// Stand-in for the product runtime class LabelPathFormatException, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine;

public class LabelPathFormatException extends Exception {
    public LabelPathFormatException() {
    }

    public LabelPathFormatException(String message) {
	super(message);
    }
}
