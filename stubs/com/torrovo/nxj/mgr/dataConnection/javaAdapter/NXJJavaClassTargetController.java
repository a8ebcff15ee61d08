// Stand-in for the product runtime class NXJJavaClassTargetController, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection.javaAdapter;

public class NXJJavaClassTargetController {
}
