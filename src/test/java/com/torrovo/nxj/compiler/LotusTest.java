/*
 * Compiles forms and data views whose target table has the columns of docs and checks the hooks
 * generated for them: an id counter and author in beforeAdd, a save prompt in onGoToForm,
 * creation-time defaults in beforeForm and initDataView, and added onPreviousForm and beforeUpdate
 * methods. The same body on a plain table must get none of them. Both forms also use an @formula
 * block, which is expected to become Java.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Lotus Notes migration: the hooks generated for forms and data views on a table with the Lotus columns. */
class LotusTest {
    /**
     * docs holds the columns that trigger the hooks, nxjnextid is the counter table the generated
     * UPDATE targets, and plain has neither.
     */
    static final String SCHEMA = "CREATE TABLE docs (id INTEGER, formName VARCHAR(40), Authors VARCHAR(40), notesId VARCHAR(40),"
	+ " parentId VARCHAR(40), createdTime TIMESTAMP, modifiedTime TIMESTAMP);\n"
	+ "CREATE TABLE nxjnextid (nextid INTEGER);\nCREATE TABLE plain (id INTEGER, name VARCHAR(20));\n";

    static final String VARS = "NullableStringVariable notesId, Authors; NullableDateTimeVariable createdTime, modifiedTime;";

    static final String BODY = " {\n    " + VARS + "\n    int n;\n    BEFORE ADD { n = 1; }\n"
	+ "    public void onGoToForm() { n = 2; }\n    void count() {\n        @formula { n := n + 1; if (n <> 2) { n := 0; } }\n    }\n";

    @Test
    void formsOnLotusTablesGetTheHooks() throws Exception {
	TestProject p = new TestProject();
	String dcm = p.dcm(SCHEMA);
	// The Notes view declares the same variables, so its initDataView is expected to set
	// clearAddExp too.
	p.write("app/Doc.fj", "package app;\n\nFORM Doc" + BODY + "    DATA VIEW Notes { " + VARS + " }\n}\n");
	p.write("app/Doc.fx", "[.top.]\nTARGET_TABLE=docs\nCONNECTION=TEST\n\n[Notes]\nVIEW=data_region\nTARGET_TABLE=docs\n");
	p.write("app/Plain.fj", "package app;\n\nFORM Plain" + BODY + "}\n");
	p.write("app/Plain.fx", "[.top.]\nTARGET_TABLE=plain\nCONNECTION=TEST\n");
	assertTrue(p.compile(null, p.connections(dcm), "app/Doc.fj", "app/Plain.fj"), p.errors.toString());
	assertTrue(p.hasClass("app/Doc") && p.hasClass("app/Doc$Notes") && p.hasClass("app/Plain"));
	// Whitespace is collapsed so the multi-line generated code can be matched by single-spaced
	// strings.
	String doc = p.generated("app/Doc").replaceAll("\\s+", " ");
	for (String s : new String[] { "public void beforeAdd() throws Exception { { while (true) {",
		"\"UPDATE \\\"nxjnextid\\\" SET \\\"nextid\\\" = \\\"nextid\\\" + 1\"", "notesId.setValue(\"NXJUID\" + counter);",
		"Authors.setValue(LotusMigration.UserName()); } n = 1; }",
		"public void onGoToForm() throws Exception { { if (!isCurrentRecordStored() && getSession().messageBoxPrompt(\"Save Changes?\")) {",
		"public void beforeForm() throws Exception { super.beforeForm(); createdTime.clearAddExp = getSession().currentDateTime;",
		"public void initDataView() throws Exception { super.initDataView(); createdTime.clearAddExp",
		"public void onPreviousForm()", "public void beforeUpdate()", "if (n != 2) { n = 0; }" })
	    assertTrue(doc.contains(s), s);
	String plain = p.generated("app/Plain");
	// None of the hook names, the counter table or the prompt may appear for the plain table.
	for (String s : new String[] { "beforeForm", "beforeUpdate", "nxjnextid", "UserName", "Save Changes" })
	    assertFalse(plain.contains(s), s);
    }
}
