// Stand-in for the product runtime class OracleJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.oracle;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class OracleJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public OracleJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
