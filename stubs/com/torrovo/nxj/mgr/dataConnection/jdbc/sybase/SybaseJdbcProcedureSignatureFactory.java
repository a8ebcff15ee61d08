// Stand-in for the product runtime class SybaseJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.sybase;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class SybaseJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public SybaseJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
