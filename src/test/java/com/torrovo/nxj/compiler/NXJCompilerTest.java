/*
 * Drives the compiler three ways: through TestProject, by creating an NXJCompiler with an options
 * map, and through main with command-line arguments. Sources are .jbiz files, turned into .java by
 * the front end, and plain .java files; javac then compiles the Java. The tests check class files,
 * the -justjava and -enablejdk1_5 options, error positions for javac and syntax errors, and that a
 * file with front-end errors leaves no Java while the others still compile.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** Compiling a project through the API, -justjava, and the command line. */
class NXJCompilerTest {

    /**
     * A small class that Twice and Plain use across files.
     */
    static final String COUNTER = "package app;\n\npublic class Counter {\n    int n;\n"
	+ "    public int next() {\n        return ++n;\n    }\n}\n";

    @Test
    void aProjectCompilesToClassFiles() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Counter.jbiz", COUNTER);
	p.write("app/Twice.jbiz", "package app;\n\npublic class Twice {\n"
		+ "    public int twice(Counter c) {\n        return c.next() + c.next();\n    }\n}\n");
	p.write("app/Plain.java", "package app;\n\npublic class Plain {\n"
		+ "    public static int three() {\n        return new Twice().twice(new Counter());\n    }\n}\n");
	// Plain.java calls classes from both .jbiz files, so all must compile together.
	assertTrue(p.compile(null, null, "app/Counter.jbiz", "app/Twice.jbiz", "app/Plain.java"), p.errors.toString());
	assertTrue(p.hasClass("app/Counter") && p.hasClass("app/Twice") && p.hasClass("app/Plain"));

	// -justjava compiles the Java generated before, without the front end
	new File(p.out, "app/Counter.class").delete();
	// The source is made unparsable, so the class can only come back from the Java generated by
	// the first compile.
	p.write("app/Counter.jbiz", "this is no longer a class");
	assertTrue(p.compile(Collections.singletonMap("-justjava", ""), null, "app/Counter.jbiz"), p.errors.toString());
	assertTrue(p.hasClass("app/Counter"));
    }

    @Test
    void withJdk15OnJavaSourcesGoToJavacAlone() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Counter.jbiz", COUNTER);
	p.write("app/Five.java", "package app;\n\npublic class Five {\n    @Override\n    public String toString() {\n"
		+ "        java.util.List<Counter> l = new java.util.ArrayList<>();\n        return \"\" + l;\n    }\n}\n");
	// Five uses @Override and the diamond <>, which need the -enablejdk1_5 option.
	assertTrue(p.compile(Collections.singletonMap("-enablejdk1_5", ""), null, "app/Counter.jbiz", "app/Five.java"), p.errors.toString());
	assertTrue(p.hasClass("app/Five") && p.hasClass("app/Counter"));
    }

    @Test
    void aJavaTypeErrorFailsWithItsFileAndLine() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Bad.jbiz", "package app;\n\npublic class Bad {\n    int f() {\n        return \"text\";\n    }\n}\n");
	assertFalse(p.compile(null, null, "app/Bad.jbiz"));
	// With -d the error names the generated Bad.java in the output folder, at 5, the line the bad
	// return has in the .jbiz too.
	String bad = new File(p.out, "app/Bad.java").getPath();
	assertTrue(p.errors.get(0).startsWith(bad + ":5:"), p.errors.toString());

	// without -d the Java is generated beside the source, and javac's error still reaches the caller
	p.errors.clear();
	// The empty options map gives no -d.
	assertFalse(NXJCompiler.createNXJCompiler(new HashMap<String, String>(), null, p.dir.getPath(), p.logger)
		    .compile(new String[] {"app/Bad.jbiz"}));
	assertTrue(p.errors.get(0).startsWith(new File(p.dir, "app/Bad.java").getPath() + ":5:"), p.errors.toString());
    }

    @Test
    void theFilesWithoutFrontEndErrorsStillCompile() throws Exception {
	TestProject p = new TestProject();
	p.write("app/Counter.jbiz", COUNTER);
	p.write("app/Broken.jbiz", "package app;\n\npublic class Broken {\n    int x = ;\n}\n");
	// The result is not checked; only the positions and the outputs matter here.
	p.compile(null, null, "app/Counter.jbiz", "app/Broken.jbiz");
	// "    int x = " is 12 characters, so the missing expression is reported at column 13.
	assertTrue(p.errors.get(0).contains("Broken.jbiz:4:13"), p.errors.toString());
	assertTrue(p.hasClass("app/Counter"), p.errors.toString());
	assertFalse(new File(p.out, "app/Broken.java").exists());
    }

    @Test
    void theCommandLineWritesJavaAndReportsSyntaxErrors() throws Throwable {
	TestProject p = new TestProject();
	String good = p.write("app/Counter.jbiz", COUNTER).getPath();
	String plain = p.write("app/Plain.java", "package app;\n\npublic class Plain {\n    Counter c = new Counter();\n}\n").getPath();
	String broken = p.write("app/Broken.jbiz", "package app;\n\npublic class Broken {\n    int x = ;\n}\n").getPath();
	// main prints its diagnostics to System.out, so the stream is captured and restored in finally
	// even if main throws.
	PrintStream old = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	try {
	    NXJCompiler.main(new String[] {"-d", p.out.getPath(), good, plain, broken});
	} finally {
	    System.setOut(old);
	}
	String text = printed.toString();
	assertTrue(text.contains(broken + ":4:13: "), text);
	// The message shows the source line and a caret under column 13.
	assertTrue(text.contains("    int x = ;\n            ^"), text);
	assertFalse(new File(p.out, "app/Broken.java").exists());
	File counter = new File(p.out, "app/Counter.java");
	File plainOut = new File(p.out, "app/Plain.java");
	assertTrue(counter.exists() && plainOut.exists());
	// javac run alone on the written Counter.java and Plain.java must return 0, showing that the
	// Java written by main compiles by itself.
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", p.out.getPath(),
							 counter.getPath(), plainOut.getPath()));
    }
}
