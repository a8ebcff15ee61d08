// Stand-in for the product runtime class SQLBaseJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.sqlbase;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class SQLBaseJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public SQLBaseJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
