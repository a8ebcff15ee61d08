// Stand-in for the product runtime class StatusCode, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class StatusCode {
    /** No (more) rows: the SQL "not found" code. */
    public static final int SS_NOREC = 100;
}
