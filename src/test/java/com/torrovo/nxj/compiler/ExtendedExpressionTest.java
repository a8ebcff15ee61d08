/*
 * Compiles the extended expressions of .jbiz forms: a comma list of search values assigned to
 * clearFindExp, comma lists for zoom expressions and targets, and Form # field references to a
 * field of another form. The first test checks that each construct becomes an anonymous class or
 * NXJSearchRange call in the generated Java. The second checks that # rejects names that are not
 * forms of the project, with one error per reference.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ExtendedExpressionTest {
    static final String HEAD = "package app;\nimport com.torrovo.nxj.mgr.*;\nimport com.torrovo.nxj.mgr.datatypes.*;\n";

    static String form(String name, String body) {
	return HEAD + "public class " + name + " extends NXJForm {\n"
	    + "    public " + name + "() { super(\"" + name + "\", null); }\n" + body + "}\n";
    }

    @Test
    public void extendedExpressionsCompileToClasses() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Other.jbiz", form("Other", "    public NullableStringField zip;\n"));
	// Each search value maps to a range: "Rome" to EqualOP, !"Paris" to NotEqualOP, "A" .. "M" to
	// RangeOP with both ends, .. "Z" and 5 .. to RangeOP with one end null, and @null to
	// NullValue.
	p.write("app/Lookup.jbiz", form("Lookup", "    MULTI_VALUED NullableStringVariable names;\n"
	    + "    NullableStringField city;\n"
	    + "    NullableNumericField qty;\n"
	    + "    void setUp() {\n"
	    + "        city.clearFindExp = \"Rome\", !\"Paris\", \"A\" .. \"M\", .. \"Z\", 5 .., @null;\n"
	    + "        zoomReturnExpressions = city, qty;\n"
	    + "        city.zoomReturnValuesInto = this.qty, Other # zip;\n"
	    + "    }\n"));
	// Other is compiled too, since Other # zip must resolve to a form of the project.
	assertTrue(p.compile(null, null, "app/Lookup.jbiz", "app/Other.jbiz"), p.errors.toString());
	assertTrue(p.hasClass("app/Lookup"));
	// Package prefixes are stripped so the expected strings can use short class names.
	String java = p.generated("app/Lookup").replace("com.torrovo.nxj.mgr.datatypes.", "")
	    .replace("com.torrovo.nxj.mgr.", "");
	String[] ranges = {"EqualOP, \"Rome\", null", "NotEqualOP, \"Paris\", null", "RangeOP, \"A\", \"M\"",
			   "RangeOP, null, \"Z\"", "RangeOP, 5, null", "EqualOP, NXJSearchRange.NullValue, null"};
	for (int i = 0; i < ranges.length; i++)
	    assertTrue(java.contains("new NXJSearchRange(NXJSearchRange." + ranges[i] + ")"), ranges[i]);
	assertTrue(java.contains("city.clearFindExp = new NXJClearToFindExpression() {"));
	assertTrue(java.contains("zoomReturnExpressions = new NXJZoomReturnExpressions() {"));
	assertTrue(java.contains("return new Object[]{city, qty};"));
	// this.qty becomes Lookup.this.qty inside the anonymous class, and Other # zip becomes a
	// session lookup of the form cast to Other.
	assertTrue(java.contains("return new Nullable[]{Lookup.this.qty, ((Other) getSession().getForm(\"Other\")).zip};"));
	// MULTI_VALUED is expected to leave a plain field declaration.
	assertTrue(java.contains("    NullableStringVariable names;"));
    }

    @Test
    public void externalReferenceToWhatIsNoFormOfTheProjectFails() throws Exception {
	TestProject p = new TestProject();
	// "    Object a = " is 15 characters, so each reference starts at column 16; String is a class
	// but not a form, and is rejected like the unknown Nowhere.
	p.write("app/Lookup.jbiz", form("Lookup", "    Object a = Nowhere # city;\n    Object b = String # x;\n"));
	assertFalse(p.compile(null, null, "app/Lookup.jbiz"));
	assertEquals(2, p.errors.size(), p.errors.toString());
	assertTrue(p.errors.get(0).endsWith("Lookup.jbiz:6:16: external reference: Nowhere is not a form"), p.errors.get(0));
	assertTrue(p.errors.get(1).endsWith("Lookup.jbiz:7:16: external reference: String is not a form"), p.errors.get(1));
	assertFalse(p.hasClass("app/Lookup"));
    }
}
