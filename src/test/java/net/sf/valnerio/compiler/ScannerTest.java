/*
 * Drives the Scanner directly over small sources, as the Parser would, and checks token codes,
 * values and positions. It covers Java and extended tokens, SQL capture with host variables, and
 * nested look-ahead with backtracking. The tests rewrite S.token or switch modes at the points
 * where the Parser does.
 */
package net.sf.valnerio.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScannerTest {

    @BeforeEach
    void init() {
	// Report is reset so that the zero-error check covers only this source.
	Report.init();
    }

    private static Scanner scanner(String s) {
	// ISO-8859-1 gives one byte per character, the same encoding TestProject writes sources in.
	return new Scanner(Name.fromString("T.jbiz"), s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void javaAndExtendedTokens() {
	Scanner S = scanner("class A {\n"
			    + "\tlong v = 0x1FL >>> -2147483648;\n"
			    + "\tvoid m() { f # g = 1.5f .. 'c', @null; @formula { x := \"s\\n\"; } } // c\n"
			    + "}");
	List<Integer> codes = new ArrayList<Integer>();
	// The constructor already scans the first token, so the loop reads S.token before advancing.
	while (S.token != 114) {
	    codes.add(S.token);
	    if (S.token == 103) assertEquals(Position.makePos(2, 2), S.pos);
	    if (S.token == 5) assertEquals(31, S.intVal);
	    if (S.token == 138) assertEquals(Position.makePos(3, 34), S.pos);
	    if (S.token == 3) assertEquals("s\n", S.name.toString());
	    // what the Parser does on a prefix minus and on the `{' after token 140
	    if (S.token == 21) S.token = 107;
	    // The current token was just appended, so size() - 2 holds the one before it. Formula mode
	    // starts only for the brace right after token 140, and it is switched on before nexttoken
	    // reads the text inside.
	    boolean formula = S.token == 17 && codes.size() > 1 && codes.get(codes.size() - 2) == 140;
	    if (formula) S.beginLotusFormula();
	    S.nexttoken();
	}
	assertEquals(Arrays.asList(64, 1, 17,
				   103, 1, 34, 5, 43, 21, 4, 12,
				   105, 1, 13, 14, 17, 1, 117, 1, 34, 6, 118, 2, 11, 138, 12,
				   140, 17, 1, 34, 3, 12, 18, 18,
				   18), codes);
	assertEquals(Position.makePos(4, 2), S.pos);
	assertEquals(0, Report.getNrErrors());

	// the Parser splits `>>' closing type arguments by rewriting the token
	S = scanner("A<B<C>> z");
	// Five steps from A reach the sixth token, the joined >> that closes both argument lists.
	for (int i = 0; i < 5; i++) S.nexttoken();
	assertEquals(42, S.token);
	S.token = 30;
	// The rewrite changes only the current token, so the next step still moves on to z rather than
	// to a second >.
	S.nexttoken();
	assertEquals("z", S.name.toString());
    }

    @Test
    void sqlCapture() {
	Scanner S = scanner("EXEC SQL select name, \"city\" FROM customer -- note\n"
			    + "  WHERE id = :frm.view#id AND n=:x INTO a, b; SELECT");
	// beginLookAhead moves one token on, from EXEC to SQL, while remembering where it started.
	Scanner.LookAheadToken la = S.beginLookAhead();
	assertEquals("SQL", S.name.toString());
	S.beginSQL();
	S.nexttoken();
	assertEquals(120, S.token);
	List<String> vars = new ArrayList<String>();
	// Host variables are collected by name: the colon is dropped, and the dots and # of the
	// qualified name are kept.
	while (S.token != 122) {
	    if (S.token == 119) vars.add(S.name.toString());
	    S.nexttoken();
	}
	// Each host variable becomes ?, and the -- comment and line break collapse into one space.
	// Case and quotes are kept, and nothing from INTO onwards is included.
	assertEquals("select name, \"city\" FROM customer WHERE id = ? AND n=?", S.endSQL());
	// Column 10 is the s of "select", just after "EXEC SQL ".
	assertEquals(Position.makePos(1, 10), S.getSQLTextStartPosition());
	assertEquals(Arrays.asList("frm.view#id", "x"), vars);
	for (int i = 0; i < 5; i++) S.nexttoken();
	assertEquals(1, S.token);    // outside capture SELECT is an identifier
	S.endLookAhead();

	// ESQLUtil's scanner captures from the start
	S = new Scanner("SELECT a FROM t WHERE b = :v;");
	assertEquals(120, S.token);
	while (S.token != 12) S.nexttoken();
	// The closing semicolon is left out of the captured text.
	assertEquals("SELECT a FROM t WHERE b = ?", S.endSQL());
	S.nexttoken();
	assertEquals(114, S.token);
    }

    @Test
    void nestedLookAhead() {
	Scanner S = scanner("a b c d e");
	// The first token is a. beginLookAhead moves to b and nexttoken to c, then the inner
	// look-ahead moves to d and nexttoken to e. Backtracking to inner returns to c, where it
	// began. Backtracking to outer later returns to a.
	Scanner.LookAheadToken outer = S.beginLookAhead();
	S.nexttoken();
	Scanner.LookAheadToken inner = S.beginLookAhead();
	S.nexttoken();
	assertEquals("e", S.name.toString());
	S.backtrackLookAhead(inner);
	assertEquals("c", S.name.toString());
	S.nexttoken();
	// Ending a look-ahead keeps the current token instead of rewinding, so d stays current.
	S.endLookAhead();
	assertEquals("d", S.name.toString());
	S.backtrackLookAhead(outer);
	S.endLookAhead();
	StringBuffer rest = new StringBuffer(S.name.toString());
	// After the outer look-ahead ends, all names are read again from a, with none skipped or
	// repeated.
	while (S.token != 114) {
	    S.nexttoken();
	    rest.append(S.name);
	}
	assertEquals("abcde", rest.toString());
	// The position ends at column 10, one past the nine characters of the source.
	assertEquals(Position.makePos(1, 10), S.pos);
    }
}
