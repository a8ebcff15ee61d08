// Stand-in for the product runtime class DataServerJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.dataserver;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class DataServerJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public DataServerJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
