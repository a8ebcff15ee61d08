// Stand-in for the product runtime class NXJMenuControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJMenuControl extends NXJFontAwareControl {
}
