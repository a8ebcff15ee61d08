/*
 * Compiles forms and their components from .fj sources paired with .fx layouts through TestProject
 * and NXJCompiler, then checks the class files and some generated Java. Every .fj declaration must
 * have a matching .fx section, and the generated Java is compiled by javac after the front end.
 * The error tests check that a name mismatch, a Java type error inside an event block, and unknown
 * event words all report positions in the .fj file. One test checks that a front-end failure stops
 * a later compile from passing, and the last one sets the notes-imports option directly on a
 * compiler.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Forms and components from .fj and .fx through the API to class files. */
public class FormTest {
    /**
     * Callers append the field type and any further lines.
     */
    static final String FIELD = "TAG=field\nVIEW=input\nACCELL_TYPE=";

    static TestProject orders() throws Exception {
	TestProject p = new TestProject();
	// Each .fx section matches an .fj declaration: custName and qty fields, the ok button, the b1
	// fieldset used by BOX b1, the nested b1:note and the tabs notebook used by TAB SET.
	p.write("app/Orders.fx", "[.top.]\nBACKGROUND_COLOR=#eeeeee\n\n[custName]\n" + FIELD + "String\nREQUIRED=true\n\n"
		+ "[qty]\n" + FIELD + "Numeric\n\n[ok]\nVIEW=button\n\n[b1]\nVIEW=fieldset\n\n[b1:note]\n" + FIELD + "Text\n\n"
		+ "[tabs]\nVIEW=notebook\n");
	p.write("app/Orders.fj", "package app;\n\n"
		+ "FORM Orders {\n"
		+ "    FIELD custName {\n"
		+ "        AFTER FIELD {\n"
		+ "            int n = 1;\n"
		+ "        }\n"
		+ "    }\n"
		+ "    NXJ BUTTON ok;\n"
		+ "    BOX b1 { INIT BOX { } }\n"
		+ "    TAB SET tabs { }\n"
		+ "    COMMAND Approve() PROPERTIES { activeMode = aud; editAction = reset; }\n"
		+ "        public boolean hideWhen() { return false; }\n"
		+ "        { qty.setValue(\"1\"); }\n"
		+ "    int a = 1, b = a + 1;\n"
		+ "    BEFORE FORM { }\n"
		+ "}\n");
	return p;
    }

    @Test
    public void formsAndComponentsCompileToClasses() throws Exception {
	TestProject p = orders();
	p.write("app/Svc.fx", "[.top.]\nPUBLISH_AS_WEB_SERVICE=true\n");
	p.write("app/Svc.fj", "package app;\n\nSERVICE Svc {\n    public int twice(int x) { return 2 * x; }\n}\n");
	p.write("app/Btn.fx", "[.top.]\nVIEW=button\n");
	p.write("app/Btn.fj", "package app;\n\nNXJ BUTTON Btn;\n");
	p.write("app/Act.fx", "[.top.]\n");
	p.write("app/Act.fj", "package app;\n\nACTIVITY FORM Act {\n    BEFORE COMPLETE ACTIVITY (String x) { }\n}\n");
	p.write("app/Imp.fs", "package app;\nimport java.util.List;\n");
	// The .fs file holds only a package and an import, and no class is checked for it.
	assertTrue(p.compile(null, null, "app/Orders.fj", "app/Svc.fj", "app/Btn.fj", "app/Act.fj", "app/Imp.fs"), p.errors.toString());
	// The field, box, tab set and command each become a nested class of Orders.
	for (String c : new String[] {"Orders", "Orders$custName", "Orders$b1", "Orders$tabs", "Orders$Approve", "Svc", "Btn", "Act"})
	    assertTrue(p.hasClass("app/" + c), c);
	assertTrue(p.generated("app/Orders").contains("super(\"Approve\", Orders.this, 2, true, 2);"));
	assertTrue(p.generated("app/Svc").contains("us$setPublishAsWebService(true);"));
	assertTrue(p.generated("app/Act").contains("extends com.torrovo.nxj.mgr.NXJActivityForm"));
    }

    @Test
    public void layoutMismatchAndJavaErrorsReachTheFjLine() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Bad.fx", "[.top.]\n");
	// The form is named Other in Bad.fj, so the mismatch is reported at the FORM declaration, 3:1.
	p.write("app/Bad.fj", "package app;\n\nFORM Other {\n}\n");
	assertFalse(p.compile(null, null, "app/Bad.fj"));
	assertTrue(p.errors.get(0).contains("Bad.fj:3:1: declaration FORM Other does not match"), p.errors.toString());

	p.errors.clear();
	p.write("app/Typ.fx", "[.top.]\n\n[a]\n" + FIELD + "String\n");
	// The bad assignment is on the sixth line of Typ.fj; javac's error is expected there with
	// column 0, under the full .fj path.
	p.write("app/Typ.fj", "package app;\n\nFORM Typ {\n    FIELD a {\n        AFTER FIELD {\n            int n = \"text\";\n        }\n    }\n}\n");
	assertFalse(p.compile(null, null, "app/Typ.fj"));
	assertTrue(p.errors.get(0).startsWith(new File(p.dir, "app/Typ.fj").getPath() + ":6:0: "), p.errors.toString());
    }

    @Test
    public void eventSectionsWithAnUnknownWordAreSyntaxErrors() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Ev.fx", "[.top.]\n\n[b1]\nVIEW=fieldset\n");
	// BEFORE MODE SWITCH and AFTER FORM RESULT in Ev.fj, and ON FOO in On.fj, each give an error
	// on their own line.
	p.write("app/Ev.fj", "package app;\n\nFORM Ev {\n    BOX b1 {\n        BEFORE MODE SWITCH { }\n    }\n    AFTER FORM RESULT { }\n}\n");
	p.write("app/On.fx", "[.top.]\n\n[b1]\nVIEW=fieldset\n");
	p.write("app/On.fj", "package app;\n\nFORM On {\n    BOX b1 {\n        ON FOO { }\n    }\n}\n");
	assertFalse(p.compile(null, null, "app/Ev.fj", "app/On.fj"));
	for (String at : new String[] {"Ev.fj:5:", "Ev.fj:7:", "On.fj:5:"})
	    assertTrue(p.errors.toString().contains(at), p.errors.toString());
    }

    @Test
    public void aFrontEndFailureSendsNothingToJavac() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Crash.fj", "package app;\n\nFORM Crash {\n    FIELD a { }\n}\n");
	p.write("app/Crash.fx", "[.top.]\n\n[a]\n" + FIELD + "String\n");
	// This first compile succeeds and leaves generated Java for Crash behind.
	assertTrue(p.compile(null, null, "app/Crash.fj"), p.errors.toString());
	// a field without VIEW stops the front end; the Java of the first compile must not pass for it
	p.write("app/Crash.fx", "[.top.]\n\n[a]\nTAG=field\nACCELL_TYPE=String\n");
	assertFalse(p.compile(null, null, "app/Crash.fj"));
    }

    @Test
    public void formCompilesWithNotesImports() throws Exception {
	TestProject p = orders();
	Map<String, String> opts = new HashMap<String, String>();
	// The compiler is created directly, so -d is given by hand to put output where TestProject
	// looks for it.
	opts.put("-d", p.out.getPath());
	NXJCompiler c = NXJCompiler.createNXJCompiler(opts, null, p.dir.getPath(), p.logger);
	c.setNotesImports(true);
	try {
	    assertTrue(c.compile(new String[] {"app/Orders.fj"}), p.errors.toString());
	} finally {
	    c.setNotesImports(false);
	}
	assertTrue(p.generated("app/Orders").contains("import com.torrovo.nxj.mgr.notes.NotesSession;"));
	assertTrue(p.hasClass("app/Orders"));
    }
}
