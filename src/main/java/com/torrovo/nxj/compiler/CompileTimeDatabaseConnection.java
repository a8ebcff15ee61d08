package com.torrovo.nxj.compiler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * A database the compiler consults while checking data views and embedded SQL. Connections come
 * from a DCM file or from the caller's map.
 */
public interface CompileTimeDatabaseConnection {

    String getName();

    boolean isDefault();

    /**
     * True when the database folds unquoted identifiers, so column names match ignoring case.
     */
    boolean isCaseInsensative();

    /**
     * The columns of a table; every element is a CompileTimeColumnMetaData.
     */
    Iterator getColumnMetaDataIterator(String table) throws SQLException;

    PreparedStatement parseSQLStatement(String sql) throws SQLException;

    Connection getJdbcConnection() throws SQLException;

    String getDriverName();
}
