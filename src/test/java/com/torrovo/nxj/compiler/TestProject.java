package com.torrovo.nxj.compiler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torrovo.nxj.compiler.util.DatabaseConnection;

/** A project in a temporary folder (named relative to the working folder), compiled through the NXJ compiler's API the way the IDE
 *  does, with a logger that records what it is told ("file:line:column: text"). */
public class TestProject {
    private static int databases = 0;

    public final File dir;
    public final File out;
    public final List<String> errors = new ArrayList<String>();
    public final List<String> warnings = new ArrayList<String>();
    public final List<String> messages = new ArrayList<String>();
    public final ErrorLogger logger = new ErrorLogger() {
	public void logMessage(String message) {
	    messages.add(message);
	}
	public void logError(String file, int line, int column, String message) {
	    errors.add(file + ":" + line + ":" + column + ": " + message);
	}
	public void logWarning(String file, int line, int column, String message) {
	    warnings.add(file + ":" + line + ":" + column + ": " + message);
	}
    };

    public TestProject() throws IOException {
	// relative to the working folder, as the README's example names its folders
	File root = new File("").getAbsoluteFile().toPath().relativize(Files.createTempDirectory("nxj")).toFile();
	dir = new File(root, "src");
	out = new File(root, "out");
	dir.mkdirs();
	out.mkdirs();
    }

    /** Writes a file of the project. */
    public File write(String rel, String text) throws IOException {
	File f = new File(dir, rel);
	f.getParentFile().mkdirs();
	Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	return f;
    }

    /** Writes a DCM file whose default connection TEST is a new embedded H2 database made by
     *  the given SQL script; returns the DCM file's path. */
    public String dcm(String schemaSql) throws IOException {
	File schema = write("schema" + (++databases) + ".sql", schemaSql);
	String url = "jdbc:h2:mem:nxj" + databases + "_" + System.nanoTime()
	    + ";DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '"
	    + schema.getPath().replace('\\', '/') + "'";
	String text = "[DEFAULT]\nCONNECTION=TEST\n\n[TEST]\nJAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR="
	    + System.getProperty("nxj.jdbc.jar") + "\nJAVA_DB_URL=" + url + "\nDBUSER=sa\nDBPASSWORD=\n";
	return write("test" + databases + ".dcm", text).getPath();
    }

    /** The connections of a DCM file as the map the API takes. */
    public Map<String, Object> connections(String dcmPath) {
	DatabaseConnection.ConnectionCollection c = DatabaseConnection.loadDCMFile(dcmPath);
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("TEST", c.getConnectionByName("TEST"));
	return map;
    }

    /** Compiles the files (relative to the project) through the API with -d out. */
    public boolean compile(Map<String, String> options, Map<String, Object> connections, String... files) {
	Map<String, String> opts = new HashMap<String, String>();
	opts.put("-d", out.getPath());
	if (options != null)
	    opts.putAll(options);
	return NXJCompiler.createNXJCompiler(opts, connections, dir.getPath(), logger).compile(files);
    }

    /** The generated Java of a source (its path relative to the project, without suffix). */
    public String generated(String relWithoutSuffix) throws IOException {
	return new String(Files.readAllBytes(new File(out, relWithoutSuffix + ".java").toPath()),
			  StandardCharsets.ISO_8859_1);
    }

    public boolean hasClass(String relWithoutSuffix) {
	return new File(out, relWithoutSuffix + ".class").exists();
    }
}
