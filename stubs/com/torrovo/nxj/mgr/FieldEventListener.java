// Stand-in for the product runtime class FieldEventListener, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public interface FieldEventListener {
}
