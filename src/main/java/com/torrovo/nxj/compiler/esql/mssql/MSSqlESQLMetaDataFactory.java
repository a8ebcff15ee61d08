/*
 * Configures the shared ESQL metadata factory with an MSSql JDBC procedure-signature factory built
 * from the given driver name.
 */
package com.torrovo.nxj.compiler.esql.mssql;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.mssql.MSSqlJdbcProcedureSignatureFactory;

public class MSSqlESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public MSSqlESQLMetaDataFactory(String driver) {
          super(new MSSqlJdbcProcedureSignatureFactory(driver));
     }
}
