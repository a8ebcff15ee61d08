// Stand-in for the product runtime class NotesException, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesException extends Exception {
    public NotesException() {
    }

    public NotesException(String message) {
	super(message);
    }
}
