// Stand-in for the product runtime class NXJLinkControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NXJLinkControl extends NXJFontAwareControl {
}
