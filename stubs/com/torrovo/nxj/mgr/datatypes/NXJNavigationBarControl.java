// Stand-in for the product runtime class NXJNavigationBarControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJNavigationBarControl extends NXJFontAwareControl {
}
