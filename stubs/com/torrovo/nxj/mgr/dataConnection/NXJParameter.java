// Stand-in for the product runtime class NXJParameter, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection;

public class NXJParameter {
}
