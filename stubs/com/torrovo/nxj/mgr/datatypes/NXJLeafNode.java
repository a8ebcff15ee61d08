// Stand-in for the product runtime class NXJLeafNode, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public class NXJLeafNode extends NXJTreeNode {
}
