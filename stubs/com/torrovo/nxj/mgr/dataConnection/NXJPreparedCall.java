// Stand-in for the product runtime class NXJPreparedCall, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.dataConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * A stored-procedure call (or a package variable) on a connection. Its parameters are numbered
 * like the markers of the call, the return value first; the us$set and us$get methods bind and
 * read one each. This stand-in keeps the values and runs nothing.
 */
public class NXJPreparedCall {
    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

    /** call is the JDBC call text "{...}", or the name of a procedure to call with the markers
     *  bound. */
    public NXJPreparedCall(Connection connection, String call) throws SQLException {
    }

    /** The call that reads (one out marker) or sets (one value) a package variable. */
    public static NXJPreparedCall variable(Connection connection, String name) throws SQLException {
	return new NXJPreparedCall(connection, name);
    }

    public void registerOutParameter(int index, int sqlType) throws SQLException {
    }

    public boolean execute() throws SQLException {
	return false;
    }

    public ResultSet getResultSet() throws SQLException {
	return null;
    }

    public void close() throws SQLException {
    }

    public void setNull(int index, int sqlType) throws SQLException {
	values.remove(index);
    }

    public void setObject(int index, Object value) throws SQLException {
	values.put(index, value);
    }

    public String getString(int index) throws SQLException {
	Object v = values.get(index);
	return v == null ? null : v.toString();
    }

    private Number number(int index) {
	Object v = values.get(index);
	return v instanceof Number ? (Number) v : Integer.valueOf(0);
    }

    public void us$setBoolean(int index, boolean value) throws SQLException {
	values.put(index, value);
    }

    public void us$setByte(int index, byte value) throws SQLException {
	values.put(index, value);
    }

    public void us$setShort(int index, short value) throws SQLException {
	values.put(index, value);
    }

    public void us$setInt(int index, int value) throws SQLException {
	values.put(index, value);
    }

    public void us$setLong(int index, long value) throws SQLException {
	values.put(index, value);
    }

    public void us$setFloat(int index, float value) throws SQLException {
	values.put(index, value);
    }

    public void us$setDouble(int index, double value) throws SQLException {
	values.put(index, value);
    }

    public void us$setString(int index, String value) throws SQLException {
	values.put(index, value);
    }

    public void us$setObject(int index, Object value) throws SQLException {
	values.put(index, value);
    }

    public boolean us$getBoolean(int index) throws SQLException {
	return Boolean.TRUE.equals(values.get(index));
    }

    public byte us$getByte(int index) throws SQLException {
	return number(index).byteValue();
    }

    public short us$getShort(int index) throws SQLException {
	return number(index).shortValue();
    }

    public int us$getInt(int index) throws SQLException {
	return number(index).intValue();
    }

    public long us$getLong(int index) throws SQLException {
	return number(index).longValue();
    }

    public float us$getFloat(int index) throws SQLException {
	return number(index).floatValue();
    }

    public double us$getDouble(int index) throws SQLException {
	return number(index).doubleValue();
    }

    public String us$getString(int index) throws SQLException {
	return getString(index);
    }

    public Object us$getObject(int index) throws SQLException {
	return values.get(index);
    }

    public ResultSet us$getResultSet(int index) throws SQLException {
	return (ResultSet) values.get(index);
    }
}
