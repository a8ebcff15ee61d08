/*
 * Configures the shared ESQL metadata factory with an Informix JDBC procedure-signature factory
 * built from the driver name it is given.
 */
package com.torrovo.nxj.compiler.esql.informix;

import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.mgr.dataConnection.jdbc.informix.InformixJdbcProcedureSignatureFactory;

public class InformixESQLMetaDataFactory 
     extends ESQLMetaDataFactoryImpl {

     public InformixESQLMetaDataFactory(String driver) {
          super(new InformixJdbcProcedureSignatureFactory(driver));
     }
}
