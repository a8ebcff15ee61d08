/*
 * Builds a compilation unit by hand with the AST factory, prints it with Pretty.printUnit and
 * checks three things. First, the text keeps operator grouping, spacing and escapes. Second, javac
 * compiles it, and the loaded method f returns the expected results. Third, the returned line map
 * leads output lines back to the source lines set on the nodes. Each node whose line matters gets
 * it through p.
 */
package net.sf.valnerio.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrettyTest {

    /**
     * at(0) fixes the position of every node this factory makes, so real lines must be set
     * afterwards by p.
     */
    static final ASTmake m = ASTgen.at(0);

    static Name n(String s) {
	return Name.fromString(s);
    }

    /** t at the given source line, set directly: a factory takes the position of the last at() call. */
    static <T extends AST> T p(int line, T t) {
	// Column 1 is arbitrary, since only lines are checked in the map.
	t.pos = Position.makePos(line, 1);
	return t;
    }

    static AST id(String s) {
	return m.Ident(n(s));
    }

    static AST num(int i) {
	return m.Literal(new IntConst(i));
    }

    static AST set(int line, String v, AST rhs) {
	return p(line, m.Exec(m.Assign(id(v), rhs)));
    }

    static AST.Block block(int line, AST[] stats) {
	return p(line, m.Block(stats, 0));
    }

    /** The index (1-based) of the first output line containing s. */
    static int lineOf(String[] out, String s) {
	// The index is 1-based, the numbering the line map uses. A missing text fails the test and
	// shows the whole output.
	for (int i = 0; i < out.length; i++)
	    if (out[i].contains(s))
		return i + 1;
	throw new AssertionError("no line with " + s + " in\n" + String.join("\n", out));
    }

    @Test
    void printsCompilableJavaAndMapsLines(@TempDir Path dir) throws Exception {
	AST intT = m.TypeIdent(4);
	AST ifStat = p(4, m.Conditional(m.Binop(15, id("r"), num(10)),
	    block(4, new AST[]{set(5, "r", m.Binop(25, id("r"), m.Unop(3, num(1))))}),
	    p(6, m.Conditional(m.Binop(14, id("r"), num(0)),
		set(7, "r", m.Unop(3, m.Unop(3, id("r")))),
		block(8, new AST[]{set(9, "r", m.Typeop(31, m.Typeop(31, id("r"), m.TypeIdent(5)), m.TypeIdent(4)))})))));
	AST forStat = p(10, m.Labelled(n("outer"), m.ForLoop(new AST[]{m.VarDef(n("i"), 0, intT, num(0))},
	    m.Binop(14, id("i"), num(3)), new AST[]{m.Exec(m.Unop(8, id("i")))},
	    set(11, "r", m.Binop(24, id("r"), id("i"))))));
	AST tryStat = p(12, m.Try(block(12, new AST[]{
		p(13, m.VarDef(n("o"), 0, id("Object"), m.Literal(new StringConst(n("q\"uote"))))),
		p(14, m.Exec(m.Assignop(24, id("r"), m.Apply(m.Select(m.Typeop(31, id("o"), id("String")), n("length")),
		    ASTgen.emptyASTs))))}),
	    new AST.Catch[]{p(15, m.Catch(m.VarDef(n("e"), 0, id("RuntimeException"), null), new AST[]{set(16, "r", num(0))}))},
	    block(17, new AST[]{p(18, m.Exec(m.Unop(8, id("r"))))})));
	AST run = p(21, m.FunDef(n("run"), 0x1, m.TypeIdent(9), ASTgen.emptyVarDefs, ASTgen.emptyASTs, ASTgen.emptyASTs));
	AST anon = p(20, m.VarDef(n("x"), 0, id("Runnable"), m.NewClass(null, id("Runnable"), ASTgen.emptyASTs,
	    m.ClassDef(null, 0, ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs, new AST[]{run}))));
	AST[] body = {
	    p(3, m.VarDef(n("r"), 0, intT, m.Binop(26, m.Binop(24, id("a"), id("b")), num(2)))),
	    ifStat, forStat, tryStat, anon,
	    p(23, m.Exec(m.Apply(m.Select(id("x"), n("run")), ASTgen.emptyASTs))),
	    p(24, m.Return(m.Conditional(m.Binop(15, id("r"), num(0)), id("r"),
		m.Conditional(m.Binop(15, id("b"), num(0)), id("b"), num(0)))))};
	// Flags 0x1 | 0x8 must give a public static f. getMethod finds only public methods, and
	// invoke(null, …) below needs a static one.
	AST f = p(2, m.FunDef(n("f"), 0x1 | 0x8, intT, new AST.VarDef[]{m.VarDef(n("a"), 0, intT, null),
	    m.VarDef(n("b"), 0, intT, null)}, new AST[]{id("Exception")}, body));
	AST.TopLevel unit = new AST.TopLevel(new AST[]{p(1, m.Package(id("t"))), p(1, m.Import(m.QualIdent(n("java.util.*")))),
	    p(1, m.ClassDef(n("Sample"), 0x1, ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs, new AST[]{f}))}, n("Sample.jbiz"));

	StringWriter w = new StringWriter();
	// printUnit writes the text to w and returns the map from output line to source line.
	int[] map = Pretty.printUnit(unit, w);
	String src = w.toString();
	String[] out = src.split("\n");
	assertTrue(src.endsWith("}\n"));
	// Each text proves a printing rule. Parentheses appear where grouping differs from precedence.
	// A space keeps "- -1" and "- -r" from becoming the -- operator. Nested casts are each
	// parenthesised, a cast receiver is wrapped before the call, and the quote is escaped. The
	// else-if chain stays flat, and the right-nested conditional needs no parentheses.
	for (String s : new String[]{"(a + b) * 2", "r - -1", "- -r", "(int) (long) r", "((String) o).length()",
		"\"q\\\"uote\"", "r > 0 ? r : b > 0 ? b : 0", "} else if (r < 0) {"})
	    assertTrue(src.contains(s), s + " in\n" + src);

	Path file = dir.resolve("Sample.java");
	Files.writeString(file, src);
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	// The system Java compiler is only available on a JDK. Its diagnostics go to err and are shown
	// together with the source on failure.
	int rc = ToolProvider.getSystemJavaCompiler().run(null, null, err, "-d", dir.toString(), file.toString());
	assertEquals(0, rc, err + "\n" + src);
	try (URLClassLoader l = new URLClassLoader(new java.net.URL[]{dir.toUri().toURL()})) {
	    Method m = l.loadClass("t.Sample").getMethod("f", int.class, int.class);
	    // These are the results of the printed program for two inputs, so a wrong grouping or sign
	    // in the output would change them.
	    assertEquals(16, m.invoke(null, 1, 2));
	    assertEquals(41, m.invoke(null, 10, 5));
	}

	// split drops the empty string after the final newline, so out holds one entry per line. The
	// map has one slot more, so it can be indexed by 1-based line as lineOf returns it.
	assertEquals(out.length + 1, map.length);
	int[][] expect = {{2, lineOf(out, "f(int a")}, {4, lineOf(out, "if (r > 10)")}, {6, lineOf(out, "else if")},
	    {10, lineOf(out, "outer: for")}, {12, lineOf(out, "try {")}, {15, lineOf(out, "catch (")},
	    {21, lineOf(out, "void run()")}, {24, lineOf(out, "return")}};
	for (int[] e : expect)
	    assertEquals(e[0], map[e[1]], "output line " + e[1] + " in " + Arrays.toString(map));
    }
}
