/*
 * Configures the shared ESQL metadata factory with an Oracle JDBC procedure-signature factory
 * built from the driver name it is given.
 */
package com.torrovo.nxj.compiler.esql.oracle;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.oracle.OracleJdbcProcedureSignatureFactory;

public class OracleESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public OracleESQLMetaDataFactory(String driver) {
          super(new OracleJdbcProcedureSignatureFactory(driver));
     }
}
