// Stand-in for the product runtime class MSSqlJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.mssql;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class MSSqlJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public MSSqlJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
