/*
 * Configures the shared ESQL metadata factory with a DataServer JDBC procedure-signature factory
 * built from the driver name it is given.
 */
package com.torrovo.nxj.compiler.esql.dataserver;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.dataserver.DataServerJdbcProcedureSignatureFactory;

public class DataServerESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public DataServerESQLMetaDataFactory(String driver) {
          super(new DataServerJdbcProcedureSignatureFactory(driver));
     }
}
