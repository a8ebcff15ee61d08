// Stand-in for the product runtime class NotesDateTime, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesDateTime {
}
