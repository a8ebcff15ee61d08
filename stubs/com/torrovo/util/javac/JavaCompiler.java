// Stand-in for the product's javac driver, written for this build on the JDK's javax.tools compiler.
package com.torrovo.util.javac;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles Java files with the class path given and hands every diagnostic to the logger with
 * its file, line and column. Classes go next to their sources unless the options name a -d.
 * Of the caller's options, those javac knows (-d, -g, -deprecation, -nowarn, -verbose,
 * -encoding, -source, -target, -Xlint...) are passed on; the NXJ compiler's own are ignored.
 */
public class JavaCompiler {

    private static final String[] FLAGS = {"-g", "-g:none", "-deprecation", "-nowarn", "-verbose", "-Xlint"};
    private static final String[] WITH_VALUE = {"-d", "-encoding", "-source", "-target", "--release"};

    private final ArrayList javacOptions = new ArrayList();
    private final ErrorLogger logger;

    private JavaCompiler(Map options, String classpath, ErrorLogger logger) {
	this.logger = logger;
	for (Iterator it = options.entrySet().iterator(); it.hasNext();) {
	    Map.Entry e = (Map.Entry)it.next();
	    String key = e.getKey().toString();
	    Object value = e.getValue();
	    if (contains(FLAGS, key) || key.startsWith("-Xlint:")) {
		javacOptions.add(key);
	    } else if (contains(WITH_VALUE, key) && value != null && value.toString().length() > 0) {
		javacOptions.add(key);
		javacOptions.add(value.toString());
	    }
	}
	javacOptions.add("-classpath");
	javacOptions.add(classpath);
    }

    private static boolean contains(String[] a, String s) {
	for (int i = 0; i < a.length; i++)
	    if (a[i].equals(s))
		return true;
	return false;
    }

    public static JavaCompiler createCompiler(Map options, String classpath, ErrorLogger logger) {
	return new JavaCompiler(options, classpath, logger);
    }

    /** Compiles the files; true when javac reports no error. */
    public boolean compile(String[] javaFiles) throws java.io.IOException {
	javax.tools.JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
	DiagnosticCollector diagnostics = new DiagnosticCollector();
	StandardJavaFileManager fm = javac.getStandardFileManager(diagnostics, Locale.getDefault(), null);
	ArrayList files = new ArrayList();
	for (int i = 0; i < javaFiles.length; i++)
	    files.add(new File(javaFiles[i]));
	boolean ok;
	try {
	    Iterable units = fm.getJavaFileObjectsFromFiles(files);
	    ok = javac.getTask(null, fm, diagnostics, javacOptions, null, units).call().booleanValue();
	} finally {
	    fm.close();
	}
	for (Iterator it = diagnostics.getDiagnostics().iterator(); it.hasNext();) {
	    Diagnostic d = (Diagnostic)it.next();
	    JavaFileObject src = (JavaFileObject)d.getSource();
	    String file = src == null ? "" : src.getName();
	    int line = d.getLineNumber() == Diagnostic.NOPOS ? 0 : (int)d.getLineNumber();
	    int col = d.getColumnNumber() == Diagnostic.NOPOS ? 0 : (int)d.getColumnNumber();
	    String msg = d.getMessage(Locale.getDefault());
	    if (d.getKind() == Diagnostic.Kind.ERROR)
		logger.logError(file, line, col, msg);
	    else if (d.getKind() == Diagnostic.Kind.NOTE && src == null)
		logger.logMessage(msg);
	    else
		logger.logWarning(file, line, col, msg);
	}
	return ok;
    }
}
