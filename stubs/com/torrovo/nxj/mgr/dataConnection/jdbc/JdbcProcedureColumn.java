// Stand-in for the product runtime class JdbcProcedureColumn, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr.dataConnection.jdbc;

import com.torrovo.nxj.mgr.datatypes.NXJType;

import java.sql.Types;

/**
 * One row of DatabaseMetaData.getProcedureColumns: the return value or a parameter.
 */
public class JdbcProcedureColumn {
    /** Oracle's vendor code for a cursor. */
    private static final int ORACLE_CURSOR = -10;

    private final int columnType;
    private final int sqlType;
    private final String typeName;
    private final int scale;

    public JdbcProcedureColumn(int columnType, int sqlType, String typeName, int scale) {
	this.columnType = columnType;
	this.sqlType = sqlType;
	this.typeName = typeName;
	this.scale = scale;
    }

    /** A DatabaseMetaData.procedureColumn* code. */
    public int getColumnType() {
	return columnType;
    }

    /** A java.sql.Types code. */
    public int getSqlType() {
	return sqlType;
    }

    /** The vendor's own type code; generic JDBC knows only the java.sql.Types one. */
    public int getExtendedType() {
	return sqlType;
    }

    public int getScale() {
	return scale;
    }

    public boolean isResultSet() {
	return sqlType == Types.REF_CURSOR || sqlType == ORACLE_CURSOR
	    || "refcursor".equalsIgnoreCase(typeName) || "cursor".equalsIgnoreCase(typeName);
    }

    /**
     * The NXJ type family as an interned literal ("Numeric", "Text" ...), so callers may compare it
     * with ==; null for a type of no family.
     */
    public String getNXJType() {
	switch (JdbcDataConnection.mapFromSqlType(sqlType)) {
	case NXJType.NUMERIC:
	    return "Numeric";
	case NXJType.AMOUNT:
	    return "Amount";
	case NXJType.BOOLEAN:
	    return "Boolean";
	case NXJType.STRING:
	    return "String";
	case NXJType.FLOAT:
	    return "Float";
	case NXJType.DATE:
	    return "Date";
	case NXJType.TIME:
	    return "Time";
	case NXJType.TEXT:
	    return "Text";
	case NXJType.BINARY:
	    return "Binary";
	case NXJType.DATE_TIME:
	    return "DateTime";
	default:
	    return null;
	}
    }
}
