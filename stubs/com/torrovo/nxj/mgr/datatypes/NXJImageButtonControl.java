// Stand-in for the product runtime class NXJImageButtonControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJImageButtonControl extends NXJFontAwareControl {
}
