// Stand-in for the product runtime class NXJLineControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJLineControl extends NXJFontAwareControl {
}
