// Stand-in for the product runtime class NXJSession, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public class NXJSession {
    /** Status of the last SQL statement, StatusCode.SS_NOREC when it found no row. */
    public int status;
    /** Clear-to-add expression giving the current date and time. */
    public NXJClearToAddExpression currentDateTime = new NXJClearToAddExpression() {
	public Object evaluate() {
	    return new java.sql.Timestamp(System.currentTimeMillis());
	}
    };

    /** The active form of that name in this session (the target of "Form # field"), or null. */
    public NXJForm getForm(String name) {
	return null;
    }

    public void commitTransaction() {
    }

    public void rollbackTransaction() {
    }

    public boolean messageBoxPrompt(String message) {
	return false;
    }
}
