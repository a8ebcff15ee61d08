// Stand-in for the product runtime class NotesAgent, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesAgent {
}
