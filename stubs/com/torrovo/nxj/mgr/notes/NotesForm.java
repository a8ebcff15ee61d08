// Stand-in for the product runtime class NotesForm, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.notes;

public class NotesForm {
}
