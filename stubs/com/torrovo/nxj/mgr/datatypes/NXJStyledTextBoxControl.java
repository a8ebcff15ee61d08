// Stand-in for the product runtime class NXJStyledTextBoxControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJStyledTextBoxControl extends NXJFontAwareControl {
}
