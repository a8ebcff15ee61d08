/*
 * Configures the shared ESQL metadata factory with a SQLBase JDBC procedure-signature factory
 * built from the driver name it is given.
 */
package com.torrovo.nxj.compiler.esql.sqlbase;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.sqlbase.SQLBaseJdbcProcedureSignatureFactory;

public class SQLBaseESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public SQLBaseESQLMetaDataFactory(String driver) {
          super(new SQLBaseJdbcProcedureSignatureFactory(driver));
     }
}
