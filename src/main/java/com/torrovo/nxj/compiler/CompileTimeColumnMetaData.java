package com.torrovo.nxj.compiler;

import java.sql.SQLException;

/**
 * One column of a table, as returned by CompileTimeDatabaseConnection.getColumnMetaDataIterator.
 */
public interface CompileTimeColumnMetaData {

    String getName() throws SQLException;

    /**
     * The NXJ type code of the column (see NXJType).
     */
    short getNXJType() throws SQLException;

    int getDisplaySize() throws SQLException;
}
