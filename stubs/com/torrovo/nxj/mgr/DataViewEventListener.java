// Stand-in for the product runtime class DataViewEventListener, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public interface DataViewEventListener {
}
