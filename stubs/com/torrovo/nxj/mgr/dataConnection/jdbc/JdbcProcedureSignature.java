// Stand-in for the product runtime class JdbcProcedureSignature, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr.dataConnection.jdbc;

import java.util.ArrayList;

/**
 * One overload of a stored procedure: its return column (if any) first, then its parameters in
 * call order. Result-set columns are not part of it.
 */
public class JdbcProcedureSignature {
    private final ArrayList<JdbcProcedureColumn> columns;
    private final boolean vendorReturnCode;

    public JdbcProcedureSignature(ArrayList<JdbcProcedureColumn> columns, boolean vendorReturnCode) {
	this.columns = columns;
	this.vendorReturnCode = vendorReturnCode;
    }

    public ArrayList<JdbcProcedureColumn> getColumnList() {
	return columns;
    }

    /**
     * True when the procedure also returns a status code of the vendor's that takes no column.
     */
    public boolean hasVendorReturnCode() {
	return vendorReturnCode;
    }
}
