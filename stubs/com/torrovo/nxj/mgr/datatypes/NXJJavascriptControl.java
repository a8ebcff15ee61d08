// Stand-in for the product runtime class NXJJavascriptControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJJavascriptControl extends NXJFontAwareControl {
}
