// Stand-in for the product runtime class NXJNonLeafNode, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJNonLeafNode extends NXJTreeNode {
}
