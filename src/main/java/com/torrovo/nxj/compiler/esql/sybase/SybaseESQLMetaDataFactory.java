/*
 * Configures the shared ESQL metadata factory with a Sybase JDBC procedure-signature factory built
 * from the driver name it is given.
 */
package com.torrovo.nxj.compiler.esql.sybase;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.sybase.SybaseJdbcProcedureSignatureFactory;

public class SybaseESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public SybaseESQLMetaDataFactory(String driver) {
          super(new SybaseJdbcProcedureSignatureFactory(driver));
     }
}
