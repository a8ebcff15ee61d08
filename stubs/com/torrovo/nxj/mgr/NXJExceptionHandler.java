// Stand-in for the product runtime class NXJExceptionHandler, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJExceptionHandler {
    public static class NXJExceptionEvent {
    }
}
