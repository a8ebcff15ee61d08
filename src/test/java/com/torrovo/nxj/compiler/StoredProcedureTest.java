/*
 * Compiles .jbiz sources containing embedded SQL: CALL, PREPARE/EXECUTE and SET/GET VAR. They run
 * against an in-memory H2 database whose stored procedures are Java functions. Each test writes
 * the schema with TestProject.dcm and hands its connection map to compile, so procedure signatures
 * are checked at compile time. It then inspects either the generated Java or the errors reported
 * with their lines.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Stored-procedure calls and dynamic SQL in a .jbiz, against H2 Java functions. */
class StoredProcedureTest {
    /**
     * MY_ADD binds Math.addExact(int,int), giving a procedure of two ints with an int result.
     * CUSTOMERS binds the static customers method below by this class's name.
     */
    static final String SCHEMA = "CREATE TABLE customer(id INT PRIMARY KEY, name VARCHAR(40));\n"
	+ "CREATE ALIAS MY_ADD FOR \"java.lang.Math.addExact(int,int)\";\n"
	+ "CREATE ALIAS CUSTOMERS FOR \"" + StoredProcedureTest.class.getName() + ".customers\";\n";

    /** The procedure that returns a result set. */
    public static ResultSet customers(Connection c, int max) throws SQLException {
	// H2 supplies the Connection argument itself, so SQL passes only max, as customers(10) does
	// below. The query returns the rows whose id is at most max.
	PreparedStatement s = c.prepareStatement("SELECT id, name FROM customer WHERE id <= ?");
	s.setInt(1, max);
	return s.executeQuery();
    }

    @Test
    void callsAndResultSetsCompileToClasses() throws Exception {
	TestProject p = new TestProject();
	// dcm creates the schema script and a DCM file pointing to a fresh H2 database. connections
	// then turns that file into the map that compile takes.
	String dcm = p.dcm(SCHEMA);
	// add maps the function result into sum through RETURNING. In list, INTO … EXECUTING runs the
	// statement once per row. dynamic prepares the call at run time and binds a and b with USING.
	p.write("app/Calls.jbiz", EmbeddedSqlTest.jbiz("Calls",
	      "    public int add(int a, int b) throws java.sql.SQLException {\n"
	    + "        int sum = 0;\n"
	    + "        EXEC SQL CALL my_add(a, b) RETURNING sum;\n"
	    + "        return sum;\n"
	    + "    }\n"
	    + "    public void list(java.util.List names, java.sql.ResultSet rs) throws java.sql.SQLException {\n"
	    + "        int id; NullableStringVariable name = new NullableStringVariable();\n"
	    + "        EXEC SQL CALL customers(10) INTO id, name EXECUTING names.add(name.getDisplayValue());\n"
	    + "        EXEC SQL FETCH rs INTO id, name EXECUTING names.add(id + name.getDisplayValue());\n"
	    + "    }\n"
	    + "    public int dynamic(int a, int b) throws java.sql.SQLException {\n"
	    + "        com.torrovo.nxj.mgr.dataConnection.NXJPreparedCall pc = null;\n"
	    + "        int sum = 0;\n"
	    + "        EXEC SQL PREPARE CALL my_add INTO pc;\n"
	    + "        EXEC SQL EXECUTE pc USING a, b RETURNING sum;\n"
	    + "        EXEC SQL SET VAR pkg.total USING sum;\n"
	    + "        EXEC SQL GET VAR pkg.total INTO sum;\n"
	    + "        return sum;\n"
	    + "    }\n"));
	assertTrue(p.compile(null, p.connections(dcm), "app/Calls.jbiz"), p.errors.toString());
	assertTrue(p.hasClass("app/Calls"));
	String java = p.generated("app/Calls");
	// RETURNING produces the escape form {? = call …}, so the result takes parameter 1 and the
	// arguments shift up by one. That is why parameter 1 is registered as an out parameter, a is
	// bound at index 2, and sum is read back from index 1.
	assertTrue(java.contains("\"{? = call my_add(?, ?)}\""), java);
	assertTrue(java.contains("call.registerOutParameter(1, 4);"), java);
	assertTrue(java.contains("call.us$setInt(2, a);"), java);
	assertTrue(java.contains("sum = call.us$getInt(1);"), java);
	// Without RETURNING the call has no result slot. Its rows are read in a loop that also
	// tolerates a null result set.
	assertTrue(java.contains("\"{call customers(?)}\""), java);
	assertTrue(java.contains("while (resultSet != null && resultSet.next())"), java);
    }

    @Test
    void callErrorsAreReportedAtTheirLines() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	p.write("app/Bad.jbiz", EmbeddedSqlTest.jbiz("Bad",
	      "    void run(int a, int[] all, java.sql.ResultSet rs) throws java.sql.SQLException {\n"
	    + "        EXEC SQL CALL my_add(a) RETURNING a;\n"
	    + "        EXEC SQL CALL no_such(a);\n"
	    + "        EXEC SQL CALL my_add(all, a) RETURNING a;\n"
	    + "        EXEC SQL CALL customers(1) INTO rs EXECUTING a++;\n"
	    + "        EXEC SQL CALL customers(1) RETURNING rs INTO a;\n"
	    + "    }\n"));
	// Each of the five statements must give exactly one error. my_add gets one argument instead of
	// two, no_such is not declared, and an int[] cannot be bound. An INTO result set clashes with
	// EXECUTING, and RETURNING clashes with INTO.
	assertFalse(p.compile(null, p.connections(dcm), "app/Bad.jbiz"));
	assertEquals(5, p.errors.size(), p.errors.toString());
	// Each pattern pins the error to its own source line, so the checks do not depend on the order
	// in which the errors are listed.
	assertTrue(EmbeddedSqlTest.reported(p, ".*Bad.jbiz:7:.*type int\\[\\] cannot be a dynamic SQL parameter"), p.errors.toString());
	assertTrue(EmbeddedSqlTest.reported(p, ".*Bad.jbiz:8:.*INTO a result set cannot be combined with EXECUTING"), p.errors.toString());
	assertTrue(EmbeddedSqlTest.reported(p, ".*Bad.jbiz:9:.*a RETURNING clause conflicts with the INTO clause"), p.errors.toString());
	assertTrue(EmbeddedSqlTest.reported(p, ".*Bad.jbiz:5:.*does not match the signature of stored procedure my_add.*"), p.errors.toString());
	assertTrue(EmbeddedSqlTest.reported(p, ".*Bad.jbiz:6:.*stored procedure no_such not found.*"), p.errors.toString());
    }
}
