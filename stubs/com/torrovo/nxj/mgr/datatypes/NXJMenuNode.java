// Stand-in for the product runtime class NXJMenuNode, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJMenuNode {
}
