// Stand-in for the product runtime class NXJDynamicTextControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJDynamicTextControl extends NXJFontAwareControl {
}
