// Stand-in for the product runtime class NXJMenuSeparator, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJMenuSeparator extends NXJMenuNode {
}
