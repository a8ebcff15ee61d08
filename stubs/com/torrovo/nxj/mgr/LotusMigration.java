// Stand-in for the product runtime class LotusMigration, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class LotusMigration {
    public static String UserName() {
	return System.getProperty("user.name");
    }
}
