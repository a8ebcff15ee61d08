/*
 * Compiles EXEC SQL statements inside .jbiz services against a test database and checks the JDBC
 * text generated for them. Host variables written :name become ? parameters bound by position,
 * INTO targets are filled from the result set column by column, and statements go to the default
 * connection unless USING CONNECTION names another. A second test checks that each wrong statement
 * yields one error at its own file and line.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** EXEC SQL statements in a .jbiz: checked on the test database, translated to JDBC code. */
class EmbeddedSqlTest {
    static final String SCHEMA = "CREATE TABLE customer(id INT PRIMARY KEY, name VARCHAR(40), city VARCHAR(40));\n";

    static String jbiz(String name, String body) {
	return "package app;\n"
	    + "import com.torrovo.nxj.mgr.datatypes.*;\n"
	    + "public class " + name + " extends NXJService {\n"
	    + body
	    + "}\n";
    }

    @Test
    void embeddedSqlCompilesToClassesBindingHostVariables() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	// Each host variable's type picks its binding: int id gives setInt(1, id), String name takes
	// getString(1) directly, and the nullable city receives its value through setValue.
	p.write("app/Orders.jbiz", jbiz("Orders",
	      "    public String find(int id) throws java.sql.SQLException {\n"
	    + "        String name;\n"
	    + "        NullableStringVariable city = new NullableStringVariable();\n"
	    + "        EXEC SQL SELECT name, city FROM customer WHERE id = :id INTO name, city;\n"
	    + "        return name + city.getDisplayValue();\n"
	    + "    }\n"
	    + "    public void add(int id, NullableStringVariable name) throws java.sql.SQLException {\n"
	    + "        EXEC SQL INSERT INTO customer (id, name) VALUES (:id, :name);\n"
	    + "        EXEC SQL LOCK TABLE customer IN EXCLUSIVE MODE;\n"
	    + "        EXEC SQL COMMIT WORK;\n"
	    + "    }\n"
	    + "    public void copy() throws java.sql.SQLException {\n"
	    + "        int id; String name;\n"
	    + "        EXEC SQL SELECT id, name FROM customer INTO id, name EXECUTING {\n"
	    + "            EXEC SQL USING CONNECTION TEST INSERT INTO customer (id, name) VALUES (:id, :name);\n"
	    + "        }\n"
	    + "    }\n"));
	assertTrue(p.compile(null, p.connections(dcm), "app/Orders.jbiz"), p.errors.toString());
	assertTrue(p.hasClass("app/Orders"));
	String java = p.generated("app/Orders");
	assertTrue(java.contains("\"SELECT name, city FROM customer WHERE id = ?\""), java);
	assertTrue(java.contains("stmt.setInt(1, id);"), java);
	assertTrue(java.contains("name = resultSet.getString(1);"), java);
	assertTrue(java.contains("city.setValue(resultSet.getString(2));"), java);
	assertTrue(java.contains("\"INSERT INTO customer (id, name) VALUES (?, ?)\""), java);
	// A nullable variable used as an input is bound through setObject with its display value.
	assertTrue(java.contains("stmt.setObject(2, name.getDisplayValue());"), java);
	assertTrue(java.contains("\"LOCK TABLE customer IN EXCLUSIVE MODE\""), java);
	// COMMIT WORK is not sent as SQL text but turned into a session call.
	assertTrue(java.contains("getSession().commitTransaction();"), java);
	assertTrue(java.contains("stmt$1 = getConnection(\"TEST\").prepareStatement(queryStmt$1);"), java);
    }

    /** Some error matches the pattern (which may span lines). */
    static boolean reported(TestProject p, String pattern) {
	// matches needs the whole message to match, hence the leading and trailing .* in the patterns;
	// (?s) lets .* cross the line breaks of a message.
	for (String e : p.errors)
	    if (e.matches("(?s)" + pattern))
		return true;
	return false;
    }

    @Test
    void errorsAreReportedAtTheirStatements() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	p.write("app/Bad.jbiz", jbiz("Bad",
	      "    void run(int id, int count) throws java.sql.SQLException {\n"
	    + "        String name;\n"
	    + "        EXEC SQL SELECT name, city FROM customer WHERE id = :id INTO name;\n"
	    + "        EXEC SQL DELETE FROM custmer WHERE id = :id;\n"
	    + "        EXEC SQL UPDATE customer SET name = :nme WHERE id = :id;\n"
	    + "        EXEC SQL USING CONNECTION ORDERS DELETE FROM customer;\n"
	    + "        EXEC SQL SELECT city FROM customer WHERE id = :id INTO count;\n"
	    + "    }\n"));
	assertFalse(p.compile(null, p.connections(dcm), "app/Bad.jbiz"));
	// Exactly one error per bad statement: a column-count mismatch, the misspelled table custmer,
	// the unknown variable nme, the unknown connection ORDERS and a String column read into int
	// count.
	assertEquals(5, p.errors.size(), p.errors.toString());
	assertTrue(reported(p, ".*Bad.jbiz:6:.*selects 2 columns but INTO names 1.*"), p.errors.toString());
	assertTrue(reported(p, ".*Bad.jbiz:7:.*cannot parse the SQL statement.*custmer.*"), p.errors.toString());
	assertTrue(reported(p, ".*Bad.jbiz:8:.*nme.*"), p.errors.toString());
	assertTrue(reported(p, ".*Bad.jbiz:9:.*unknown connection ORDERS"), p.errors.toString());
	assertTrue(reported(p, ".*Bad.jbiz:10:.*type String is incompatible with int"), p.errors.toString());
    }
}
