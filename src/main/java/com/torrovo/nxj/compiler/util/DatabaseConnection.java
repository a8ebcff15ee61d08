/*
 * Holds one JDBC connection definition read from a DCM file and opens that connection lazily,
 * through a driver class loaded from the configured jar. DCMFile reads the file's sections into a
 * name-keyed map. It stores alias sections first as target names, then resolves them so that each
 * name maps to a connection entry. ConnectionCollection finds an entry by name, or finds the one
 * flagged as default. Every accessor that needs the database calls connect when no connection is
 * open yet and reuses that connection afterwards. ColumnMetaDataIterator lists a table's columns
 * by preparing a select over the table and presenting itself as the current column.
 */
package com.torrovo.nxj.compiler.util;

import com.torrovo.nxj.compiler.CompileTimeColumnMetaData;
import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;
import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcDataConnection;
import com.torrovo.util.INIFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import net.sf.valnerio.compiler.Report;

public final class DatabaseConnection implements CompileTimeDatabaseConnection {

     public String name;   
     public String driverName;    
     public String url;
     /**
      * Set when this section's name equals, ignoring case, the CONNECTION value of the DEFAULT
      * section.
      */
     public boolean isDefault;

     /**
      * Null when driver class, driver jar and URL are all present; otherwise it names the absent
      * settings, which are reported only when the entry is looked up through DCMFile.
      */
     public String missingValue = null; 
     /**
      * Set only on placeholder entries for aliases whose chain reaches no connection; it holds the
      * name the alias pointed at.
      */
     public String aliasNotFound;

     private String driverJar;
     private String dbuser;
     private String dbpassword;

     public static final String JAVA_DRIVER_CLSNM = "JAVA_DRIVER_CLASSNAME";
     public static final String JAVA_DRIVER_JAR = "JAVA_DRIVER_JAR";
     public static final String JAVA_DB_URL = "JAVA_DB_URL";
     public static final String DBUSER = "DBUSER";
     public static final String DBPASSWORD = "DBPASSWORD";

     private static final String DEFAULT_SECTION = "DEFAULT";
     private static final String CONNECTION_PROPERTY = "CONNECTION";

     /**
      * Created on the first successful load and reused by every later connect, so a class loader
      * is only built while this is still null.
      */
     private Driver jdbcdriver;
     private Properties connectProps;
     private Connection connection = null;

     /**
      * Placeholder for an unresolved alias: it sets no driver, URL or connection properties, and
      * aliasNotFound makes DCMFile.getConnectionByName report the error.
      */
     DatabaseConnection(String name, String aliasNotFound) {
          this.name = name;
          this.aliasNotFound = aliasNotFound;
     }

     /**
      * Built even when settings are missing; nothing is opened until a caller needs the
      * connection.
      */
     DatabaseConnection(String name, String driver,
               String url, String usr, String pwd, String driverJar, boolean isDefault) {
          this.name = name;   
          this.driverName = driver;
          this.url = url;
          this.isDefault = isDefault;
          this.dbuser = usr;
          this.dbpassword = pwd;
          this.driverJar = driverJar;

          // Properties rejects null values, so a missing user or password is left out.
          connectProps = new Properties();
          if (usr != null) connectProps.put("user", usr);
          if (pwd != null) connectProps.put("password", pwd);

          String seperator = "";
          StringBuffer missingValueLocal = new StringBuffer();

          // Example: with the driver class and URL absent but the jar given, missingValue becomes
          // "JAVA_DRIVER_CLASSNAME and JAVA_DB_URL", because the separator only appears once an
          // earlier name was added.
          if (driver == null) {
               missingValueLocal.append(seperator).append(JAVA_DRIVER_CLSNM);
               seperator = " and ";
          }
          if (driverJar == null) {
               missingValueLocal.append(seperator).append(JAVA_DRIVER_JAR);
               seperator = " and ";
          }
          if (url == null) {
               missingValueLocal.append(seperator).append(JAVA_DB_URL);
               seperator = " and ";
          }

          // User and password are optional and never counted, so missingValue stays null when only
          // they are absent.
          if (missingValueLocal.length() != 0) {
               missingValue = missingValueLocal.toString();
          }
     }

     /**
      * Reports the driver's own name from JDBC metadata, not the configured class name, and
      * returns an empty string when connecting or reading metadata fails.
      */
     public String getDriverName() {
          try {
               if (connection == null) {
                    connect();
               }
               return connection.getMetaData().getDriverName();
          } catch (SQLException exp) {
          }

          return "";
     }

     /**
      * Each call builds a fresh URLClassLoader over the absolute path of the jar, with this
      * class's loader as parent, and logs the jar URL to standard output.
      */
     private static synchronized ClassLoader findOrCreateClassLoader(String path)
               throws IOException {
          File f = new File(path).getAbsoluteFile();

          URL url = new URL("file", null, 0, f.getPath());
          System.out.print("Create new classloader for ");
          System.out.println(url.toString());
          URL urlA[] = new URL[1];
          urlA[0] = url;

          return new URLClassLoader(urlA, 
               DatabaseConnection.class.getClassLoader());
     }

     /**
      * Loads the driver class from driverJar on first use, then asks the driver to open url with
      * the user and password properties.
      */
     protected void connect()
               throws SQLException {
          try {

               if (jdbcdriver == null) {
                    // Any failure here is rethrown as an SQLException naming the class, including
                    // a null driverJar (File rejects a null path) or a class that is not a Driver.
                    jdbcdriver = (Driver) findOrCreateClassLoader(
                         driverJar).loadClass(driverName).newInstance();
               }
          } catch (Exception e) {
               throw new SQLException("unable to load driver class \""
                         + driverName + "\": " + e.toString());
          }
          // Driver.connect returns null when the driver does not accept the URL. The connection
          // then stays null, the caller gets an SQLException and the next call tries again.
          connection = jdbcdriver.connect(url, connectProps);
          if (connection == null)
               throw new SQLException("driver \"" + driverName + "\" does not accept the URL \"" + url + "\"");
     }

     /**
      * An unreadable file is reported through Report and yields an empty collection rather than an
      * exception.
      */
     public static final DCMFile loadDCMFile(String dcmfile) {
          return new DCMFile(dcmfile);
     }

     public String getName() {
          return name;
     }

     public boolean isDefault() {
          return isDefault;
     }

     /**
      * Returns the driver's storesLowerCaseIdentifiers answer, and false when connecting or
      * reading metadata fails.
      */
     public boolean isCaseInsensative() {
          try {
               if (connection == null) {
                    connect();
               }
               return connection.getMetaData().storesLowerCaseIdentifiers();
          } catch (SQLException exp) {
          }
          return false;
     }

     /**
      * Connects first because the iterator's constructor prepares its query on the connection
      * field directly; each call returns a new iterator with its own statement.
      */
     public Iterator getColumnMetaDataIterator(String tabName)
               throws SQLException {
          if (connection == null) {
               connect();
          }
          return new ColumnMetaDataIterator(tabName);
     }

     /**
      * Returns the same Connection object on each call once it is open, so lookups keyed on it,
      * such as the factory cache in ESQLUtil, find the same entry every time.
      */
     public Connection getJdbcConnection()
               throws SQLException {

          if (connection == null) {
               connect();
          }

          return connection;
     }

     /**
      * Connects on demand, like the other accessors.
      */
     public PreparedStatement parseSQLStatement(String sql)
               throws SQLException {

          if (connection == null) {
               connect();
          }

          return connection.prepareStatement(sql);
     }

     public String toString() {
          return name;
     }

     /**
      * Maps boxed java.sql.Types codes to category names, and several codes share a category; for
      * example TINYINT, SMALLINT, INTEGER, BIGINT, DECIMAL and NUMERIC all give Numeric.
      */
     private static final HashMap typeNames = new HashMap();
     static {
          typeNames.put(new Integer(Types.TINYINT), "Numeric");
          typeNames.put(new Integer(Types.SMALLINT), "Numeric");
          typeNames.put(new Integer(Types.INTEGER), "Numeric");
          typeNames.put(new Integer(Types.BIGINT), "Numeric");
          typeNames.put(new Integer(Types.REAL), "Float");
          typeNames.put(new Integer(Types.FLOAT), "Float");
          typeNames.put(new Integer(Types.DOUBLE), "Float");
          typeNames.put(new Integer(Types.DECIMAL), "Numeric");
          typeNames.put(new Integer(Types.BIT), "Boolean");
          typeNames.put(new Integer(Types.NUMERIC), "Numeric");
          typeNames.put(new Integer(Types.CHAR), "String");
          typeNames.put(new Integer(Types.VARCHAR), "String");
          typeNames.put(new Integer(Types.LONGVARCHAR), "Text");
          typeNames.put(new Integer(Types.TIME), "Time");
          typeNames.put(new Integer(Types.TIMESTAMP), "Time");
          typeNames.put(new Integer(Types.DATE), "Date");
          typeNames.put(new Integer(Types.BINARY), "Binary");
          typeNames.put(new Integer(Types.LONGVARBINARY), "Binary");
          typeNames.put(new Integer(Types.VARBINARY), "Binary");
          typeNames.put(new Integer(9), "Date");
     };

     /**
      * Iterates over the columns of one table: next returns the iterator itself, and getName,
      * getNXJType and getDisplaySize then describe the column just reached.
      */
     private final class ColumnMetaDataIterator
               implements Iterator, CompileTimeColumnMetaData {

          private ColumnMetaDataIterator() {
               throw new IllegalStateException();
          }

          private ColumnMetaDataIterator(String tabName)
                    throws SQLException {
               // Selecting every column gives a statement whose result metadata lists the table's
               // columns in order.
               String sql = "select * from " + tabName;

               stmt = connection.prepareStatement(sql);

               // Metadata before execution is tried first; any exception or a null result sends
               // control to the fallback, which executes the query and reads the metadata again.
               try {
                    // a driver that cannot describe it beforehand may also give null
                    if ((metaData = stmt.getMetaData()) == null)
                         throw new SQLException("no metadata before execution");
               } catch (Exception e) {
                    /**
                    * Some drivers can only give metadata after the
                    * query has been executed
                    */
                    stmt.executeQuery();
                    metaData = stmt.getMetaData();
               }
               // columnIndex starts at 0, one before the first JDBC column, so the getters only
               // mean something after next.
               columnCount = metaData.getColumnCount();
               columnIndex = 0;
          }

          /** The statement (and a result set it ran) is closed once the last column is passed. */
          public boolean hasNext() {
               // Example with 3 columns: this returns true while columnIndex is 0, 1 or 2; at 3 it
               // closes the statement, ignores close errors and returns false.
               if (columnIndex < columnCount)
                    return true;
               try {
                    stmt.close();
               } catch (SQLException e) {
               }
               return false;
          }

          public Object next() {
               // Moves to the next 1-based JDBC column index; going past columnCount throws, and
               // the index is left beyond the range.
               if (++columnIndex > columnCount) {
                    throw new NoSuchElementException();
               }
               return this;
          }

          public void remove() {
               throw new UnsupportedOperationException();
          }

          public String getName()
                    throws SQLException {
               return metaData.getColumnName(columnIndex);
          }

          public short getNXJType()
                    throws SQLException {
               return JdbcDataConnection.mapFromSqlType(
                    metaData.getColumnType(columnIndex));
          }

          public int getDisplaySize() throws SQLException {
               return metaData.getColumnDisplaySize(columnIndex);
          }

          private PreparedStatement stmt;
          private ResultSetMetaData metaData;
          private int columnCount;
          private int columnIndex;
     }

     public static class ConnectionCollection {

          protected Map connections;

          ConnectionCollection() {
               throw new IllegalStateException();
          }

          public ConnectionCollection(Map connections) {
               this.connections = connections;
          }

          public CompileTimeDatabaseConnection getConnectionByName(String name) {
               return (CompileTimeDatabaseConnection) connections.get(name);
          }

          /**
           * Returns the first entry whose isDefault is true in the map's iteration order, or null
           * when no entry is marked.
           */
          public CompileTimeDatabaseConnection getDefaultConnection() {
               for (Iterator itr = connections.values().iterator(); itr.hasNext();) {
                    CompileTimeDatabaseConnection c = (CompileTimeDatabaseConnection) itr.next();
                    if (c.isDefault()) {
                         return c;
                    }
               }

               return null;
          }
     }

     /**
      * Parses a DCM file into connection entries and resolves alias sections, so every name maps
      * to a DatabaseConnection.
      */
     public static final class DCMFile extends ConnectionCollection { 
          private final String dcmfile;

          void add(DatabaseConnection conn) {
               connections.put(conn.name, conn);
          }

          /**
           * Reports at most one error for a broken entry, an unresolved alias taking precedence
           * over missing settings, yet still returns the entry; an unknown name gives null with no
           * report.
           */
          public CompileTimeDatabaseConnection getConnectionByName(String name) {
               DatabaseConnection dcm = (DatabaseConnection) super.getConnectionByName(name);

               if (dcm != null) {
                    if (dcm.aliasNotFound != null) {
                         Report.error(-1,
                                   "DCM_ALIAS_NOT_FOUND",
                                   name,
                                   dcm.aliasNotFound);
                    } else if (dcm.missingValue != null) {
                         Report.error(-1,
                                   "DCM_CONNECTION_MISSING_VALUE",name, dcm.missingValue);
                    }

               }
               return dcm;
          }

          public DCMFile(String dcmfile) {
               super(new HashMap());
               this.dcmfile = dcmfile;

               INIFile ini = null;
               try {
                    // A read failure is reported and leaves the collection empty, so every lookup
                    // then returns null.
                    ini = new INIFile(dcmfile, true);
               } catch (IOException exp) {
                    Report.error(-1, "CANT_READ_FILE", exp.getMessage());
                    return;
               }

               Properties processorDefaults = null;

               String defaultConnection = null;

               Iterator itr = ini.getSectionNames().iterator();
               // The DEFAULT section names the default connection through its CONNECTION property;
               // without that section no entry is marked default.
               if ((processorDefaults = ini.getSection(DEFAULT_SECTION)) == null) {
                    Report.warning(-1,
                              "DCM_HAS_NO_DEFAULT_CONNECTION",
                              dcmfile);
               } else {
                    // An absent CONNECTION value becomes an empty string; the upper-cased name is
                    // later compared to section names ignoring case.
                    defaultConnection = processorDefaults.getProperty(
                         CONNECTION_PROPERTY, "").toUpperCase();
               }

               while (itr.hasNext()) {
                    String section = (String) itr.next();
                    System.out.println(section);
                    Properties props = ini.getSection(section);

                    // A section with CONNECTION is an alias, stored as the upper-cased target
                    // name; DEFAULT itself is one when it has the property, so a lookup of DEFAULT
                    // then resolves to the default connection.
                    String alias = props.getProperty(CONNECTION_PROPERTY);

                    if (alias != null) {
                         connections.put(section, alias.toUpperCase());
                    } else {
                         boolean isDefault = section.equalsIgnoreCase(defaultConnection);
                         String driverClsNM = props.getProperty(JAVA_DRIVER_CLSNM);
                         String driverJar = props.getProperty(JAVA_DRIVER_JAR);
                         String dbURL = props.getProperty(JAVA_DB_URL);

                         String dbUser = props.getProperty(DBUSER);
                         String dbPwd = props.getProperty(DBPASSWORD);

                         // Stored even when required settings are missing; missingValue records
                         // them for reporting on lookup.
                         connections.put(section,
                                   new DatabaseConnection(section,
                                             driverClsNM,
                                             dbURL,
                                             dbUser,
                                             dbPwd,
                                             driverJar,
                                             isDefault));

                    }
               }

               /*
                * resolve connection alias
                */
               for (Iterator i = connections.keySet().iterator(); i.hasNext();) {
                    String id = (String) i.next();
                    Object obj = connections.get(id);
                    if (!(obj instanceof String)) {
                         continue;
                    }

                    // Follows String entries until a connection or an unknown name is reached. For
                    // example, A="B", B="C" with C a connection gives A the connection C. An alias
                    // already resolved in this loop stops the chain early. A chain longer than the
                    // map is a cycle of aliases, which reaches no section either.
                    Object next = obj;
                    int steps = connections.size();
                    do {
                         next = connections.get(next);
                    } while (next != null && (next instanceof String) && --steps > 0);

                    // An unknown target and an unbroken run of aliases both end here, and get a
                    // placeholder carrying the first target name.
                    if (next == null || next instanceof String) {
                         // end of chain of aliases not found
                         next = new DatabaseConnection(id, (String) obj);
                    }
                    // Putting a value under an existing key is not a structural change to the
                    // HashMap, so the key set iteration continues; later aliases reaching this id
                    // stop at the stored object.
                    connections.put(id, next);

               }

          }
     }
}
