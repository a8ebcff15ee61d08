/*
 * Compiles a .pizza source through TestProject and checks the result. The source uses case
 * classes, pattern switches, function types and closures. The first test loads the generated class
 * from the -d folder and compares what its static run() returns. The second test compiles a source
 * with faulty patterns and checks the exact errors and the warning that the logger records, each
 * with its line.
 */
package com.torrovo.nxj.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

public class PizzaTest {

    @Test
    public void pizzaSourceCompilesAndRuns() throws Exception {
	TestProject p = new TestProject();
	// The expected run() result is traced as follows. sum multiplies each leaf by k = 10, so
	// Node(Leaf 1, Node(Leaf 2, Empty)) gives 10 + 20 + 0 = 30. map appends "!" to "pizza". first
	// follows left branches down to "a". Tree.Empty matches no Node or Leaf pattern, so it falls
	// to default and gives "none".
	p.write("demo/Shapes.pizza", "package demo;\n\n"
	    + "class Tree<A> {\n"
	    + "    case Leaf(A value);\n"
	    + "    case Node(Tree<A> left, Tree<A> right);\n"
	    + "    case Empty;\n"
	    + "}\n\n"
	    + "class Box<T> {\n"
	    + "    T item;\n"
	    + "    Box(T item) { this.item = item; }\n"
	    + "    <R> Box<R> map((T) -> R f) { return new Box(f(item)); }\n"
	    + "}\n\n"
	    + "public class Shapes {\n"
	    + "    static int sum(Tree<Integer> t, (int) -> int f) {\n"
	    + "        switch (t) {\n"
	    + "        case Leaf(int v): return f(v);\n"
	    + "        case Node(Tree<Integer> l, r): return sum(l, f) + sum(r, f);\n"
	    + "        case Empty: return 0;\n"
	    + "        }\n"
	    + "        return -1;\n"
	    + "    }\n"
	    + "    static String first(Tree<String> t) {\n"
	    + "        switch (t) {\n"
	    + "        case Node(l, _): return first(l);\n"
	    + "        case Leaf(s): return s;\n"
	    + "        default: return \"none\";\n"
	    + "        }\n"
	    + "    }\n"
	    + "    public static String run() {\n"
	    + "        final int k = 10;\n"
	    + "        Tree<Integer> t = Tree.Node(Tree.Leaf(1), Tree.Node(Tree.Leaf(2), Tree.Empty));\n"
	    + "        int s = sum(t, fun(int x) -> int { return x * k; });\n"
	    + "        Box<String> b = new Box(\"pizza\").map(fun(String x) -> String { return x + \"!\"; });\n"
	    + "        return s + \" \" + b.item + \" \" + first(Tree.Node(Tree.Leaf(\"a\"), Tree.Leaf(\"b\"))) + \" \" + first(Tree.Empty);\n"
	    + "    }\n"
	    + "}\n");
	boolean ok = p.compile(null, null, "demo/Shapes.pizza");
	// Both conditions are required: compile must return true and the logger must have recorded no
	// error. The generated Java is included in the failure message.
	assertTrue(ok && p.errors.isEmpty(), p.errors + "\n" + p.generated("demo/Shapes"));
	// The loader reads classes from the compile's output folder, and try-with-resources closes it
	// afterwards.
	try (URLClassLoader l = new URLClassLoader(new URL[]{p.out.toURI().toURL()})) {
	    // run is static, so invoke takes a null receiver.
	    assertEquals("30 pizza! a none", l.loadClass("demo.Shapes").getMethod("run").invoke(null));
	}
    }

    @Test
    public void badPatternsAreReported() throws Exception {
	TestProject p = new TestProject();
	p.write("Bad.pizza", "class Opt {\n    case Some(int v);\n    case None;\n    int get() {\n        switch (this) {\n"
	    + "        case Some(a, b): return a;\n        case Other(x): return x;\n        case None: get();\n"
	    + "        case Some(v): return v;\n        }\n        return 0;\n    }\n}\n");
	assertFalse(p.compile(null, null, "Bad.pizza"));
	// Exactly two errors are expected, in source order. The fall-through counts only as a warning,
	// but the errors alone make compile return false.
	assertEquals(2, p.errors.size(), p.errors.toString());
	assertTrue(p.errors.get(0).matches(".*Bad.pizza:6:\\d+: wrong number of arguments in pattern"), p.errors.get(0));
	assertTrue(p.errors.get(1).matches(".*Bad.pizza:7:\\d+: class or case Other not found"), p.errors.get(1));
	assertTrue(p.warnings.size() == 1 && p.warnings.get(0).matches(".*Bad.pizza:9:\\d+: possible fall-through from a case"), p.warnings.toString());
    }
}
