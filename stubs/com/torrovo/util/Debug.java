// Stand-in for the product's debugging utility, written for this build.
package com.torrovo.util;

public class Debug {

    /** Throws an Error when the condition does not hold. */
    public static void NXJAssert(boolean cond) {
	if (!cond)
	    throw new Error("NXJ assertion failed");
    }
}
