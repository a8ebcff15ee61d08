// Stand-in for the product runtime class NXJColumnSearchRange, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection.spi;

public class NXJColumnSearchRange {
}
