/*
 * Checks that data views on test-database tables compile: each test loads SCHEMA through
 * TestProject.dcm, writes an .fj source and its .fx layout, compiles with the matching
 * connections, then either searches the generated Java for expected calls or searches the error
 * list for messages tied to source positions. The .fx layout names target tables, connections,
 * master and detail keys and list-box queries, and the .fj declares the forms, data views and
 * column bindings that those sections must match.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Data views bound to tables of the test database: columns, bindings, master/detail, list boxes. */
class DataViewTest {
    /**
     * The table nothing has no columns; the error test uses it to get the "has no columns"
     * message.
     */
    static final String SCHEMA = "CREATE TABLE orders (id INTEGER PRIMARY KEY, customer VARCHAR(40), city VARCHAR(10), total DECIMAL(10,2));\n"
	+ "CREATE TABLE lines (order_id INTEGER, item VARCHAR(20), qty INTEGER);\n"
	+ "CREATE TABLE cities (code VARCHAR(10), name VARCHAR(30), country VARCHAR(20));\nCREATE TABLE nothing();\n";

    /**
     * Builds one .fx section; a path such as "Lines:item" puts the field inside the Lines section,
     * and more adds lines after ACCELL_TYPE.
     */
    static String field(String path, String view, String type, String more) {
	return "[" + path + "]\nTAG=field\nVIEW=" + view + "\nACCELL_TYPE=" + type + "\n" + more + "\n";
    }

    @Test
    void formWithDetailAndListBoxCompiles() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	// Binds column qty of lines to the view variable amount, expected back as
	// us$addTargetMapping("qty", "amount").
	p.write("app/Orders.fj", "package app;\n\nFORM Orders {\n    DATA VIEW Lines {\n        NXJ BINDING qty amount;\n"
		+ "        int amount;\n    }\n}\n");
	// BINARY_VARIABLES=text=total is expected to give the total mapping and a
	// NullableAmountVariable; the town query selects two columns, which makes a list box, and the
	// Lines keys link order_id to the form's id.
	p.write("app/Orders.fx", "[.top.]\nTARGET_TABLE=orders\nCONNECTION=TEST\nBINARY_VARIABLES=text=total\n\n"
		+ field("id", "input", "Numeric", "TARGET_FIELD=id") + field("customer", "input", "String", "TARGET_FIELD=customer")
		+ field("town", "select", "String", "TARGET_FIELD=city\nQUERY=SELECT code, name FROM cities")
		+ "[Lines]\nVIEW=data_region\nTARGET_TABLE=lines\nCONNECTION=<inherit>\nMASTER_REGION=<form>\n"
		+ "DETAIL_KEYS=order_id\nMASTER_KEYS=id\n\n" + field("Lines:item", "input", "String", "TARGET_FIELD=item"));
	// The first argument (options) is null; the second carries the connections built from the dcm.
	assertTrue(p.compile(null, p.connections(dcm), "app/Orders.fj"), p.errors.toString());
	assertTrue(p.hasClass("app/Orders") && p.hasClass("app/Orders$Lines"));
	String java = p.generated("app/Orders");
	for (String s : new String[] { "us$setCandidateTargetColumnName(\"id\")", "us$setCandidateTargetColumnName(\"customer\")",
		"us$setCandidateTargetColumnName(\"city\")", "us$setCandidateTargetColumnName(\"item\")",
		"us$addTargetMapping(\"qty\", \"amount\")", "us$addTargetMapping(\"total\", \"total\")", "NullableAmountVariable total",
		"Lines.setMasterRelationshipCriteria(Orders.this.us$getLines_1_FindExpressions())", "us$evaluateListboxQuery()" })
	    assertTrue(java.contains(s), s);
    }

    @Test
    void standAloneViewOnTheDefaultConnectionPreparesItsListBox() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	// The view names no CONNECTION and its query selects a single column, so us$proj1 is expected
	// as both the name and the value of each pair.
	p.write("app/Pick.fj", "package app;\n\nDATA VIEW Pick {\n}\n");
	p.write("app/Pick.fx", "[.top.]\n\n" + field("town", "select", "String", "QUERY=SELECT name FROM cities"));
	assertTrue(p.compile(null, p.connections(dcm), "app/Pick.fj"), p.errors.toString());
	assertTrue(p.generated("app/Pick").contains("new com.torrovo.pub.NameValuePair(us$proj1, us$proj1)"));
    }

    @Test
    void columnKeyAndQueryErrorsAtTheirLines() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	// The column nosuch starts after eight spaces and "NXJ BINDING ", which is 20 characters,
	// hence the expected position 5:21.
	p.write("app/Bad.fj", "package app;\n\nFORM Bad {\n    DATA VIEW Lines {\n        NXJ BINDING nosuch amount;\n"
		+ "        int amount;\n    }\n}\n");
	// DETAIL_KEYS misspells order_id, the query selects three columns and Empty targets the
	// columnless table, each giving one expected error.
	p.write("app/Bad.fx", "[.top.]\nTARGET_TABLE=orders\nCONNECTION=TEST\n\n"
		+ field("town", "select", "String", "QUERY=SELECT code, name, country FROM cities")
		+ "[Lines]\nVIEW=data_region\nTARGET_TABLE=lines\nMASTER_REGION=<form>\nDETAIL_KEYS=orderid\nMASTER_KEYS=id\n\n"
		+ "[Empty]\nVIEW=data_region\nTARGET_TABLE=nothing\n");
	assertFalse(p.compile(null, p.connections(dcm), "app/Bad.fj"));
	assertTrue(has(p.errors, "Bad.fj:5:21: unknown column nosuch in table lines"), p.errors.toString());
	assertTrue(has(p.errors, "Bad.fj:3:1: detail key orderid is not a column of table lines"), p.errors.toString());
	assertTrue(has(p.errors, "Bad.fj:0:0: table nothing on connection TEST has no columns"), p.errors.toString());
	assertTrue(has(p.errors, "Bad.fj:3:1: list query of field town selects more than two columns"), p.errors.toString());
    }

    /**
     * Matches by substring, so a message passes whatever path prefix it has.
     */
    static boolean has(List<String> messages, String text) {
	for (String m : messages)
	    if (m.contains(text))
		return true;
	return false;
    }
}
