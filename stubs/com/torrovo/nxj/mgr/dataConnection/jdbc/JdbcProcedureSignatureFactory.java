// Stand-in for the product runtime class JdbcProcedureSignatureFactory, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr.dataConnection.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reads the signatures of a stored procedure from the JDBC metadata, one per overload, and keeps
 * them per connection and name until flushCache.
 */
public class JdbcProcedureSignatureFactory {
    private static final JdbcProcedureSignature[] NONE = new JdbcProcedureSignature[0];

    private final Map<Connection, Map<String, JdbcProcedureSignature[]>> cache =
	new WeakHashMap<Connection, Map<String, JdbcProcedureSignature[]>>();

    public JdbcProcedureSignatureFactory(String driverName) {
    }

    /**
     * procName is "name", "schema.name" or "catalog.schema.name"; a part in double quotes is taken
     * as written, an unquoted one as written, then upper-cased, then lower-cased. An unqualified
     * name is looked for in the current schema first. Gives an empty array when nothing is found
     * and null when the driver cannot list procedure columns.
     */
    public synchronized JdbcProcedureSignature[] getSignatures(Connection connection, String procName) throws SQLException {
	Map<String, JdbcProcedureSignature[]> byName = cache.get(connection);
	if (byName == null) {
	    byName = new HashMap<String, JdbcProcedureSignature[]>();
	    cache.put(connection, byName);
	}
	if (byName.containsKey(procName))
	    return byName.get(procName);
	JdbcProcedureSignature[] result = findSignatures(connection, procName);
	byName.put(procName, result);
	return result;
    }

    public synchronized void flushCache() {
	cache.clear();
    }

    private JdbcProcedureSignature[] findSignatures(Connection connection, String procName) throws SQLException {
	ArrayList<String> parts = new ArrayList<String>();
	ArrayList<Boolean> quoted = new ArrayList<Boolean>();
	if (procName == null || !splitName(procName, parts, quoted) || parts.size() > 3)
	    return NONE;

	DatabaseMetaData metaData = connection.getMetaData();
	String currentSchema = parts.size() == 1 ? currentSchema(connection) : null;
	Set<String> tried = new HashSet<String>();
	// catalog, schema and name, from the right
	int offset = 3 - parts.size();
	for (int variant = 0; variant < 3; variant++) {
	    String[] names = new String[3];
	    for (int i = 0; i < parts.size(); i++) {
		String part = parts.get(i);
		if (!quoted.get(i).booleanValue() && variant == 1)
		    part = part.toUpperCase(Locale.ROOT);
		else if (!quoted.get(i).booleanValue() && variant == 2)
		    part = part.toLowerCase(Locale.ROOT);
		names[offset + i] = part;
	    }
	    if (!tried.add(names[0] + "\0" + names[1] + "\0" + names[2]))
		continue;

	    JdbcProcedureSignature[] found;
	    if (currentSchema != null) {
		found = lookUp(metaData, names[0], currentSchema, names[2]);
		if (found == null || found.length > 0)
		    return found;
	    }
	    found = lookUp(metaData, names[0], names[1], names[2]);
	    if (found == null || found.length > 0)
		return found;
	}
	return NONE;
    }

    /**
     * One signature per distinct catalog, schema, name and specific name. A procedure without
     * parameters has no column rows, so getProcedures is asked for it. Only a single return
     * column of a real type counts: a "void" one stands for no value, and several are the columns
     * of a returned table.
     */
    private JdbcProcedureSignature[] lookUp(DatabaseMetaData metaData, String catalog, String schema, String name) throws SQLException {
	LinkedHashMap<String, ArrayList<JdbcProcedureColumn>> overloads = new LinkedHashMap<String, ArrayList<JdbcProcedureColumn>>();
	HashMap<String, ArrayList<JdbcProcedureColumn>> returns = new HashMap<String, ArrayList<JdbcProcedureColumn>>();
	ResultSet rs;
	try {
	    rs = metaData.getProcedureColumns(catalog, schema, name, null);
	} catch (SQLFeatureNotSupportedException e) {
	    return null;
	}
	try {
	    int specificColumn = findColumn(rs, "SPECIFIC_NAME");
	    while (rs.next()) {
		String key = overloadKey(rs, specificColumn, schema, name);
		if (key == null)
		    continue;
		ArrayList<JdbcProcedureColumn> columns = overloads.get(key);
		if (columns == null) {
		    columns = new ArrayList<JdbcProcedureColumn>();
		    overloads.put(key, columns);
		    returns.put(key, new ArrayList<JdbcProcedureColumn>());
		}
		int columnType = rs.getShort(5);
		String typeName = rs.getString(7);
		if (columnType == DatabaseMetaData.procedureColumnResult
			|| columnType == DatabaseMetaData.procedureColumnReturn && "void".equalsIgnoreCase(typeName))
		    continue;
		JdbcProcedureColumn column = new JdbcProcedureColumn(columnType, rs.getInt(6), typeName, rs.getInt(10));
		if (columnType == DatabaseMetaData.procedureColumnReturn)
		    returns.get(key).add(column);
		else
		    columns.add(column);
	    }
	} finally {
	    rs.close();
	}

	if (overloads.isEmpty()) {
	    rs = metaData.getProcedures(catalog, schema, name);
	    try {
		int specificColumn = findColumn(rs, "SPECIFIC_NAME");
		while (rs.next()) {
		    String key = overloadKey(rs, specificColumn, schema, name);
		    if (key != null && !overloads.containsKey(key))
			overloads.put(key, new ArrayList<JdbcProcedureColumn>());
		}
	    } finally {
		rs.close();
	    }
	}

	JdbcProcedureSignature[] result = new JdbcProcedureSignature[overloads.size()];
	int i = 0;
	for (Map.Entry<String, ArrayList<JdbcProcedureColumn>> overload : overloads.entrySet()) {
	    ArrayList<JdbcProcedureColumn> columns = overload.getValue();
	    ArrayList<JdbcProcedureColumn> returnColumns = returns.get(overload.getKey());
	    if (returnColumns != null && returnColumns.size() == 1)
		columns.add(0, returnColumns.get(0));
	    result[i++] = new JdbcProcedureSignature(columns, false);
	}
	return result;
    }

    /**
     * Null for a row of another procedure: the names given to the metadata are LIKE patterns. A
     * trailing ";n" group number (SQL Server, Sybase) still counts as the same name.
     */
    private static String overloadKey(ResultSet rs, int specificColumn, String schema, String name) throws SQLException {
	String procSchema = rs.getString(2);
	String procName = rs.getString(3);
	if (procName == null || !(procName.equals(name) || procName.startsWith(name + ";")))
	    return null;
	if (schema != null && !schema.equals(procSchema))
	    return null;
	String specific = specificColumn > 0 ? rs.getString(specificColumn) : "";
	return rs.getString(1) + "\0" + procSchema + "\0" + procName + "\0" + specific;
    }

    private static int findColumn(ResultSet rs, String label) {
	try {
	    return rs.findColumn(label);
	} catch (SQLException e) {
	    return -1;
	}
    }

    private static String currentSchema(Connection connection) {
	try {
	    return connection.getSchema();
	} catch (SQLException e) {
	    return null;
	} catch (AbstractMethodError e) {
	    return null; // a driver older than JDBC 4.1
	}
    }

    /**
     * Splits at the dots outside double quotes; "" inside quotes is a quote. False for an empty
     * part or an unclosed quote.
     */
    private static boolean splitName(String procName, ArrayList<String> parts, ArrayList<Boolean> quoted) {
	int i = 0;
	int n = procName.length();
	while (true) {
	    while (i < n && Character.isWhitespace(procName.charAt(i)))
		i++;
	    StringBuilder part = new StringBuilder();
	    boolean isQuoted = i < n && procName.charAt(i) == '"';
	    if (isQuoted) {
		i++;
		while (true) {
		    if (i >= n)
			return false;
		    char c = procName.charAt(i++);
		    if (c != '"')
			part.append(c);
		    else if (i < n && procName.charAt(i) == '"')
			part.append(procName.charAt(i++));
		    else
			break;
		}
	    } else {
		while (i < n && procName.charAt(i) != '.')
		    part.append(procName.charAt(i++));
	    }
	    String text = isQuoted ? part.toString() : part.toString().trim();
	    if (text.length() == 0)
		return false;
	    parts.add(text);
	    quoted.add(Boolean.valueOf(isQuoted));
	    while (i < n && Character.isWhitespace(procName.charAt(i)))
		i++;
	    if (i >= n)
		return true;
	    if (procName.charAt(i++) != '.')
		return false;
	}
    }
}
