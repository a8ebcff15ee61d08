// Stand-in for the product runtime class NXJJavaClassDataSource, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection.javaAdapter;

public class NXJJavaClassDataSource {
}
