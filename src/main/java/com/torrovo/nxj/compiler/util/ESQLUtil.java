/*
 * Turns an embedded SQL select into prepared-statement text plus an ordered list of dynamic
 * parameter names, prepares that text through a data view, and reads the result columns' metadata.
 * Calls depend on order: tokenize fills prepStmtText and dynParams, prepare needs that text,
 * projects and projectedColumnCount need the statement from prepare, and close releases it. The
 * tree builders turn the same state into ASTgen nodes. A static weak cache keeps one
 * ESQLMetaDataFactory per JDBC Connection, chosen from the database product name.
 */
package com.torrovo.nxj.compiler.util;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;
import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactory;
import com.torrovo.nxj.compiler.esql.ESQLMetaDataFactoryImpl;
import com.torrovo.nxj.compiler.util.fx.DataViewMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.WeakHashMap;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.Scanner;
import net.sf.valnerio.compiler.Tokens;
import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;
import net.sf.valnerio.util.Enumeration;

/**
 * Splits an embedded SQL statement into its prepared text and dynamic
 * parameters, and builds the trees for it.
 */
public final class ESQLUtil implements Tokens {

     /**
      * The caller's statement with a semicolon appended; tokenize scans this text, not the
      * original string.
      */
     private String esqlStmtText;
     private String prepStmtText;
     /**
      * Parameter names in the order tokenize met them; null until tokenize gets past the
      * first-token check.
      */
     private ListBuffer dynParams;

     /**
      * The scanner token that opened the statement; getStmtType maps it to a statement type code.
      */
     private int firstToken;
     private PreparedStatement prepStmt;

     private ResultSetMetaData projects;

     private ESQLUtil() {
          throw new IllegalStateException();
     }

     public ESQLUtil(String esql) {
          esqlStmtText = esql + ";";
     }

     /**
      * Scans token by token: each token 119 appends the scanner's current name to dynParams, and
      * token 12 ends the scan, taking the prepared text from endSQL.
      */
     public boolean tokenize() {
          Scanner s = new Scanner(esqlStmtText);

          firstToken = s.token;

          // only a select statement is accepted
          switch (firstToken) {
               case 120: 
               break;
               default:
                    return false;
          }

          dynParams = new ListBuffer();
          do {
               switch (s.token) {
                    case 12:
                    prepStmtText = s.endSQL();
                    // the rest of string should be blanks, could do some parsing
                    // to verify
                    while (s.token == 12) {
                         s.nexttoken();
                    }
                    // After any further 12 tokens, success needs token 114; on failure
                    // prepStmtText is still left set.
                    if (s.token != 114) {
                         return false;
                    }
                    return true;

                    case 119:
                    dynParams.net$sf$valnerio$lang$ListBuffer$append(s.name.toString());
                    break;
               }
               s.nexttoken();
          } while (true);
     }

     /**
      * Needs a tokenize that reached token 12, since prepStmtText is only set there, and fails
      * when the data view gives no statement for connID.
      */
     public boolean prepare(int connID, DataViewMetaData dataview) {

          if (prepStmtText == null) {
               return false;
          }

          if (dataview == null) {
               return false;
          }

          prepStmt = dataview.parseSQLStatement(connID, prepStmtText);

          if (prepStmt == null) {
               return false;
          }

          return true;
     }

     /**
      * Builds one select tree per parameter name through CompilerSupport.buildSelectTree, in the
      * same order; null when tokenize never collected parameters.
      */
     public AST[] dynParamTree(ASTgen gen) {
          if (dynParams == null) {
               return null;
          }

          ListBuffer dParams = new ListBuffer();
          for (Enumeration e = dynParams.net$sf$valnerio$lang$ListBuffer$elements(); e.hasMoreElements();) {
               String ref = (String) e.net$sf$valnerio$util$Enumeration$nextElement();
               dParams.net$sf$valnerio$lang$ListBuffer$append(CompilerSupport.buildSelectTree(gen, ref));
          }

          return ASTgen.toArray(dParams);
     }

     /**
      * Packs the statement type, data view metadata, prepared text, parameter trees and target
      * list into one SQLStatement node.
      */
     public AST sqlSelectTree(ASTgen gen, DataViewMetaData mdata, 
          List target,
          AST markedTree) {

          return gen.SQLStatement(
               getStmtType(),
               null,
               null,
               null,
               mdata,
               prepStmtText,
               dynParamTree(gen),
               ASTgen.toArray(target),
               markedTree);
     }

     public boolean isSelectStmt() {
          return getStmtType() == 4;
     }

     public String prepStmtText() {
          return prepStmtText;
     }

     public String esqlStmtText() {
          return esqlStmtText;
     }

     public ListBuffer dynParams() {
          return dynParams;
     }

     /**
      * Returns -1 until projects has produced metadata, so callers can tell an unknown column
      * count from zero columns.
      */
     public int projectedColumnCount() throws SQLException {
          if (projects == null) {
               return -1;
          }
          return projects.getColumnCount();
     }

     /**
      * Example: with noOfParams 2, parameters 1 and 2 are bound to SQL NULL as VARCHAR and a
      * one-row query runs, giving its result metadata when the statement could not describe itself
      * beforehand; errors are reported at pos and give null.
      */
     public static ResultSetMetaData extractRSMetaData(PreparedStatement prepStmt,
     int noOfParams,int pos) {

          if (prepStmt == null) {
               return null;
          }

          ResultSetMetaData rsMetaD = null;

          try {
               // A thrown error counts the same as null and triggers the execution fallback.
               rsMetaD = prepStmt.getMetaData();
          } catch (Throwable th) {
               rsMetaD = null;
          }

          if (rsMetaD == null) {
               try {
                    for (int pIndex = 1; pIndex <= noOfParams; pIndex++) {
                         prepStmt.setNull(pIndex, java.sql.Types.VARCHAR);
                    }

                    prepStmt.setMaxRows(1);
                    ResultSet rs = prepStmt.executeQuery();
                    rsMetaD = rs.getMetaData();

               } catch (Throwable th) {
                    Report.error(pos,
                              "SQL_PARSE_ERROR",
                              th.toString());

                    return null;
               }
          }

          return rsMetaD;
     }

     /**
      * Caches only a non-null result, so a failed extraction is retried on the next call and may
      * be reported again.
      */
     public ResultSetMetaData projects(int pos) {
          if (prepStmt == null) {
               return null;
          }

          if (projects == null) {
               int noOfParams = (dynParams == null) ? 0 : dynParams.length();

               projects = extractRSMetaData(prepStmt, noOfParams, pos);
          }

          return projects;
     }

     public void close()
          throws SQLException {
          if (prepStmt != null) {
               prepStmt.close();
          }
     }

     /**
      * Before tokenize, firstToken is 0, giving 6; a tokenize that accepted the statement leaves
      * token 120, giving 4.
      */
     public int getStmtType() {
          switch (firstToken) {
               case 120:
               return 4;
               case 121:
               return 3;
               case 129:
               return 1;
               case 130:
               return 2;
          }

          return 6;
     }

     /**
      * Holds one factory per JDBC Connection; as a WeakHashMap it drops an entry once its
      * Connection key is garbage collected.
      */
     private static final WeakHashMap connToFactoryMap = 
     new WeakHashMap(11);

    
     /**
      * Clears the cache of every factory created so far without removing the factories from the
      * map.
      */
     public static void flushMetaDataCaches() {
          for (Iterator i = connToFactoryMap.values().iterator(); i.hasNext();) {
               ((ESQLMetaDataFactory) i.next()).flushCache();
          }
     }

     /**
      * Keys the lookup on the Connection from getJdbcConnection, so implementations that return
      * the same object each time reuse one factory.
      */
     public static ESQLMetaDataFactory findOrCreateMetaDataFactory(
          CompileTimeDatabaseConnection connection)
          throws SQLException {

          Connection con  = connection.getJdbcConnection();
          Object    cached = connToFactoryMap.get(con);

          if (cached != null) {
               return (ESQLMetaDataFactory) cached;
          }

          String driverName = connection.getDriverName();

          String productName  = con.getMetaData().getDatabaseProductName();

          ESQLMetaDataFactoryImpl factoryImpl = null;

          // Unify DataServer is matched ignoring case, Oracle exactly, and the rest by
          // case-sensitive prefix; for example "ORACLE" matches none and gets the generic factory
          // built from the driver name.
          if (productName.equalsIgnoreCase("Unify DataServer")) {
               factoryImpl =  
               new com.torrovo.nxj.compiler.esql.dataserver.DataServerESQLMetaDataFactory(
               driverName);
          } else if (productName.equals("Oracle")) {
            factoryImpl = new com.torrovo.nxj.compiler.esql.oracle.OracleESQLMetaDataFactory(driverName);
          } else if (productName.startsWith("Adaptive")) {
               factoryImpl = 
               new com.torrovo.nxj.compiler.esql.sybase.SybaseESQLMetaDataFactory(
               driverName);
          } else if (productName.startsWith("Microsoft SQL Server")) {
               factoryImpl =
               new com.torrovo.nxj.compiler.esql.mssql.MSSqlESQLMetaDataFactory(
               driverName);
          } else if (productName.startsWith("Informix")) {
               factoryImpl =
               new com.torrovo.nxj.compiler.esql.informix.InformixESQLMetaDataFactory(
               driverName);
          } else if (productName.startsWith("SQLBase")) {
               factoryImpl =
               new com.torrovo.nxj.compiler.esql.sqlbase.SQLBaseESQLMetaDataFactory(
               driverName);
          } else {
               factoryImpl =
               new ESQLMetaDataFactoryImpl(driverName);
          }

     
          // Stored before returning, so the next call with this Connection skips the product-name
          // lookup.
          connToFactoryMap.put(con, factoryImpl);

          return factoryImpl;

     }
}
