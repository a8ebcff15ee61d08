// Stand-in for the product runtime class NXJLabelControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJLabelControl extends NXJFontAwareControl {
}
