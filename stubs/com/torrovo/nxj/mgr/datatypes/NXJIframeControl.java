// Stand-in for the product runtime class NXJIframeControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJIframeControl extends NXJFontAwareControl {
}
