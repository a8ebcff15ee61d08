// Stand-in for the product runtime class NotesName, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesName {
}
