// Stand-in for the product runtime class NXJFileChooserControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJFileChooserControl extends NXJFontAwareControl {
}
