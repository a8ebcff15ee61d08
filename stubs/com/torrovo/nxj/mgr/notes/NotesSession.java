// Stand-in for the product runtime class NotesSession, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesSession {
}
