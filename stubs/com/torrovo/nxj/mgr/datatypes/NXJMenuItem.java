// Stand-in for the product runtime class NXJMenuItem, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJMenuItem extends NXJMenuNode {
}
