/*
 * Parses a method body whose middle statement is unfinished, with the editor switch and a
 * completion position set. It checks that the parser keeps all three statements.
 */
package net.sf.valnerio.compiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The editor's auto-completion hook. */
class EditorHookTest {

    /**
     * Both settings are static, so they are reset after each test to keep later parser tests out
     * of editor mode.
     */
    @AfterEach
    void off() {
	Switches.calledFromEditor = false;
	Main.autoCompletionPosition = -1;
    }

    @Test
    void anIncompleteStatementBeforeTheCompletionPositionKeepsItsNeighbours() {
	String src = "class E {\n    void m() {\n        int a = 1;\n        a.toStr\n        int b = 2;\n    }\n}\n";
	Report.init();
	Report.useSource(Name.fromString("E.jbiz"));
	Switches.calledFromEditor = true;
	Main.autoCompletionPosition = Position.makePos(4, 16);
	Parser parser = new Parser(new Scanner(Name.fromString("E.jbiz"), src.getBytes()), Parser.FT_JBIZ, null);
	AST.ClassDef c = (AST.ClassDef)parser.compilationUnit()[0];
	AST[] stats = ((AST.FunDef)c.defs[0]).stats;
	assertEquals(3, stats.length);
	assertEquals("int a = 1;", Pretty.toString(stats[0]).trim());
	// The unfinished expression comes back as a statement of its own, closed with ';', instead of
	// swallowing int b = 2.
	assertEquals("a.toStr;", Pretty.toString(stats[1]).trim());
	assertEquals("int b = 2;", Pretty.toString(stats[2]).trim());
    }
}
