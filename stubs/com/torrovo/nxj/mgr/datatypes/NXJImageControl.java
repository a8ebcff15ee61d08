// Stand-in for the product runtime class NXJImageControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJImageControl extends NXJFontAwareControl {
}
