// Stand-in for the product runtime class JdbcDataConnection, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr.dataConnection.jdbc;

import com.torrovo.nxj.mgr.dataConnection.NXJDataConnection;
import com.torrovo.nxj.mgr.datatypes.NXJType;

import java.sql.Types;

public class JdbcDataConnection extends NXJDataConnection {
    /**
     * The NXJ type code for a java.sql.Types code; ANY for a type with no closer match. Old drivers
     * may still report the ODBC 2 codes 9, 10 and 11 for date, time and timestamp.
     */
    public static short mapFromSqlType(int sqlType) {
	switch (sqlType) {
	case Types.CHAR:
	case Types.VARCHAR:
	case Types.NCHAR:
	case Types.NVARCHAR:
	    return NXJType.STRING;
	case Types.LONGVARCHAR:
	case Types.LONGNVARCHAR:
	case Types.CLOB:
	case Types.NCLOB:
	    return NXJType.TEXT;
	case Types.TINYINT:
	case Types.SMALLINT:
	case Types.INTEGER:
	case Types.BIGINT:
	case Types.NUMERIC:
	    return NXJType.NUMERIC;
	case Types.DECIMAL:
	    return NXJType.AMOUNT;
	case Types.REAL:
	case Types.FLOAT:
	case Types.DOUBLE:
	    return NXJType.FLOAT;
	case Types.DATE:
	case 9:
	    return NXJType.DATE;
	case Types.TIME:
	case Types.TIME_WITH_TIMEZONE:
	case 10:
	    return NXJType.TIME;
	case Types.TIMESTAMP:
	case Types.TIMESTAMP_WITH_TIMEZONE:
	case 11:
	    return NXJType.DATE_TIME;
	case Types.BIT:
	case Types.BOOLEAN:
	    return NXJType.BOOLEAN;
	case Types.BINARY:
	case Types.VARBINARY:
	case Types.LONGVARBINARY:
	case Types.BLOB:
	    return NXJType.BINARY;
	default:
	    return NXJType.ANY;
	}
    }
}
