// Stand-in for the product runtime class NextFormOption, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr;

public class NextFormOption {
    /**
     * "inherit" or "none" in any case, as the NXJDataView.ConsistencyMode_* value; -1 for anything
     * else, null included.
     */
    public static int parseFormConsistencyMode(String mode) {
	if ("inherit".equalsIgnoreCase(mode))
	    return NXJDataView.ConsistencyMode_INHERIT;
	if ("none".equalsIgnoreCase(mode))
	    return NXJDataView.ConsistencyMode_NONE;
	return -1;
    }
}
