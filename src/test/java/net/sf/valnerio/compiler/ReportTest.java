/*
 * Checks Report's static reporting state. Each test starts from init with the default error cap
 * and no logger, and output goes into a byte buffer with source A.jbiz. The test then reports
 * errors and checks the count, the printed text or what a logger receives.
 */
package net.sf.valnerio.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Report's rules: message texts, duplicates, the cap and the logger. */
class ReportTest {
    /**
     * Collects what Report prints, so the tests can read it back.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void reset() {
	Report.init();
	Report.initMaxErrors();
	Report.setLogger(null);
	Report.setOut(new PrintStream(printed, true));
	Report.useSource(Name.fromString("A.jbiz"));
    }

    @AfterEach
    void restore() {
	// Report's settings are static, so its output and cap are restored for the tests that follow.
	Report.setOut(null);
	Report.initMaxErrors();
    }

    @Test
    void textComesFromTheBundleUnknownKeysStayAndDuplicatesCountOnce() {
	int pos = Position.makePos(3, 7);
	Report.error(pos, "EXPECTED", "';'");
	Report.error(pos, "EXPECTED", "';'");
	// This key is absent from the bundle, so the reported text is the key itself.
	Report.error(pos, "NO_SUCH_KEY");
	// Three calls give two errors. The repeat, with the same position, key and argument, is
	// neither counted again nor printed again.
	assertEquals(2, Report.getNrErrors());
	String out = printed.toString();
	assertTrue(out.contains("A.jbiz:3:7: ';' expected"), out);
	assertTrue(out.contains("NO_SUCH_KEY"), out);
	assertEquals(out.indexOf("';' expected"), out.lastIndexOf("';' expected"), out);
    }

    @Test
    void errorsPastTheCapAreDropped() {
	Report.setMaxErrors(2);
	for (int line = 1; line <= 4; line++)
	    Report.error(Position.makePos(line, 1), "EXPECTED", "x");
	assertEquals(2, Report.getNrErrors());
    }

    @Test
    void aLoggerGetsFileLineColumnAndText() {
	final List<String> got = new ArrayList<String>();
	Report.setLogger(new com.torrovo.nxj.compiler.ErrorLogger() {
	    public void logMessage(String m) {
		got.add(m);
	    }
	    public void logError(String f, int l, int c, String m) {
		got.add(f + "|" + l + "|" + c + "|" + m);
	    }
	    public void logWarning(String f, int l, int c, String m) {
		got.add("warning " + f + "|" + l + "|" + c + "|" + m);
	    }
	});
	Report.error(Position.makePos(5, 2), "DUP_DEFN", "x");
	Report.error(Report.noPos, "CANT_READ", "B.jbiz");
	assertEquals("[A.jbiz|5|2|duplicate definition of x, A.jbiz|0|0|cannot read B.jbiz]", got.toString());
	// With a logger set, nothing is printed to the output stream.
	assertEquals("", printed.toString());
    }
}
