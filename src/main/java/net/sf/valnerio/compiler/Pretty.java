package net.sf.valnerio.compiler;

/** The printer (skeleton; being written). */
public class Pretty {
    public static String toString(AST t) {
	return t == null ? "null" : t.getClass().getName();
    }
    public static void printExpr(AST t) {
	System.out.print(toString(t));
    }
    public static void printStat(AST t) {
	System.out.print(toString(t));
    }
}
