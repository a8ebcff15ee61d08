// Stand-in for the product runtime class InformixJdbcProcedureSignatureFactory, written for this build: the constructor the compiler's ESQL metadata factories call.
package com.torrovo.nxj.mgr.dataConnection.jdbc.informix;

import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

/**
 * Reads signatures through the generic JDBC metadata.
 */
public class InformixJdbcProcedureSignatureFactory extends JdbcProcedureSignatureFactory {
    public InformixJdbcProcedureSignatureFactory(String driverName) {
	super(driverName);
    }
}
