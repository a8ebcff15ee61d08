// Stand-in for the product runtime class NXJColumnSortCriteria, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection;

public class NXJColumnSortCriteria {
}
