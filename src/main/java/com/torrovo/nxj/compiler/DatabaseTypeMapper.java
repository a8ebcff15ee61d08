package com.torrovo.nxj.compiler;

import java.sql.Types;

/**
 * Maps JDBC column types to the NXJ type family names that TypeInfo uses, and decides which
 * families a variable of a given family may take values from.
 */
public final class DatabaseTypeMapper {

    private DatabaseTypeMapper() {
    }

    /**
     * Returns "Numeric", "Float", "Boolean", "String", "Date", "DateTime", "Amount", "Time",
     * "Binary" or "Text" (string literals, so callers may compare them by identity), or null when
     * the type has no NXJ family. DECIMAL and NUMERIC give Amount with scale 2, Float with any
     * other positive scale, Numeric otherwise. The codes 9, 10 and 11 are the ODBC 2 date, time
     * and timestamp codes that old drivers report. The driver name is not needed by this mapping.
     */
    public static String getDataType(String driverName, int sqlType, int precision, int scale) {
	switch (sqlType) {
	case Types.TINYINT:
	case Types.SMALLINT:
	case Types.INTEGER:
	case Types.BIGINT:
	    return "Numeric";
	case Types.DECIMAL:
	case Types.NUMERIC:
	    if (scale == 2)
		return "Amount";
	    return scale > 0 ? "Float" : "Numeric";
	case Types.REAL:
	case Types.FLOAT:
	case Types.DOUBLE:
	    return "Float";
	case Types.BIT:
	case Types.BOOLEAN:
	    return "Boolean";
	case Types.CHAR:
	case Types.VARCHAR:
	case Types.NCHAR:
	case Types.NVARCHAR:
	    return "String";
	case Types.LONGVARCHAR:
	case Types.LONGNVARCHAR:
	case Types.CLOB:
	case Types.NCLOB:
	    return "Text";
	case Types.DATE:
	case 9:
	    return "Date";
	case Types.TIME:
	case Types.TIME_WITH_TIMEZONE:
	case 10:
	    return "Time";
	case Types.TIMESTAMP:
	case Types.TIMESTAMP_WITH_TIMEZONE:
	case 11:
	    return "DateTime";
	case Types.BINARY:
	case Types.VARBINARY:
	case Types.LONGVARBINARY:
	case Types.BLOB:
	    return "Binary";
	default:
	    return null;
	}
    }

    /**
     * True when a variable of family targetType can take a value of family sourceType. Family
     * names compare ignoring case. The same family is always valid. With allowConversion false
     * nothing else is; with it true (what all callers pass), also: a String target takes any
     * source, even an unmapped (null) one; Text takes String; Numeric, Amount and Float take one
     * another; DateTime takes Date. Any other pair, or a null target, is invalid.
     */
    public static boolean isValidDataType(String targetType, String sourceType, boolean allowConversion) {
	if (targetType == null)
	    return false;
	if (sourceType != null && targetType.equalsIgnoreCase(sourceType))
	    return true;
	if (!allowConversion)
	    return false;
	if (targetType.equalsIgnoreCase("String"))
	    return true;
	if (sourceType == null)
	    return false;
	if (targetType.equalsIgnoreCase("Text"))
	    return sourceType.equalsIgnoreCase("String");
	if (isNumber(targetType))
	    return isNumber(sourceType);
	if (targetType.equalsIgnoreCase("DateTime"))
	    return sourceType.equalsIgnoreCase("Date");
	return false;
    }

    private static boolean isNumber(String type) {
	return type.equalsIgnoreCase("Numeric") || type.equalsIgnoreCase("Amount") || type.equalsIgnoreCase("Float");
    }
}
