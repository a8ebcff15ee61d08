// Stand-in for the product runtime class NXJColumnSearchCriteria, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection.spi;

public class NXJColumnSearchCriteria {
}
