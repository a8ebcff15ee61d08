/*
 * Turns trees back into Java source text, indenting by four columns per level and adding
 * parentheses only where operator precedence requires them. Every character passes through print,
 * which tracks the output line and column. stat calls mark before each statement or definition, so
 * lineMap can report the source line behind each output line. stat handles statement forms and
 * falls back to expr; expr handles expression forms, compares prec of the tree with the precedence
 * its context asks for, and falls back to stat. Line tracking starts at 1 and is never reset, so a
 * line map describes only what one instance has printed.
 */
package net.sf.valnerio.compiler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import net.sf.valnerio.lang.List;

/** Prints trees as Java source. While printing, it records for each output line the source line
 *  of the first positioned statement or definition that starts on it; Main writes the SMAP from
 *  lineMap(). The extended nodes are translated before printing; they print in a readable
 *  pseudo form for diagnostics only. */
public class Pretty {

    /** Operator precedences, lowest first. */
    static final int noPrec = 0, assignPrec = 1, assignopPrec = 2, condPrec = 3, orPrec = 4,
	andPrec = 5, bitorPrec = 6, bitxorPrec = 7, bitandPrec = 8, eqPrec = 9, ordPrec = 10,
	shiftPrec = 11, addPrec = 12, mulPrec = 13, prefixPrec = 14, postfixPrec = 15;

    /** Operators by op code (Unop 2-9, Binop and Assignop 10-28, Typeop 30). */
    static final String[] OPS = {null, null, "+", "-", "!", "~", "++", "--", "++", "--",
	"||", "&&", "==", "!=", "<", ">", "<=", ">=", "|", "^", "&", "<<", ">>", ">>>",
	"+", "-", "*", "/", "%", null, "instanceof"};

    /** Precedences of the binary operators by op code. */
    static final int[] BINPREC = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	orPrec, andPrec, eqPrec, eqPrec, ordPrec, ordPrec, ordPrec, ordPrec, bitorPrec, bitxorPrec,
	bitandPrec, shiftPrec, shiftPrec, shiftPrec, addPrec, addPrec, mulPrec, mulPrec, mulPrec};

    /**
     * MODBITS and MODNAMES are parallel arrays of Java's standard modifier flags (the values in
     * java.lang.reflect.Modifier) and their keywords, so 0x19 prints as "public static final ".
     */
    static final int[] MODBITS = {0x1, 0x4, 0x2, 0x400, 0x8, 0x10, 0x80, 0x40, 0x20, 0x100, 0x800};
    static final String[] MODNAMES = {"public", "protected", "private", "abstract", "static", "final",
	"transient", "volatile", "synchronized", "native", "strictfp"};

    /**
     * A PrintWriter records I/O failures instead of throwing, which is why the static printUnit
     * calls checkError after printing.
     */
    private final PrintWriter out;
    /** The indentation of the current statement. */
    private int lmargin = 0;
    /** The current output line (1-based) and column. */
    private int line = 1;
    private int col = 0;
    /** Source line per output line, 0 where nothing was recorded. */
    private int[] lines = new int[256];
    /** The name of the class whose members are printed (null in an anonymous class). */
    private Name enclClassName = null;

    /**
     * Any other Writer is wrapped in a PrintWriter; one that already is a PrintWriter is used
     * directly.
     */
    public Pretty(Writer out) {
	this.out = out instanceof PrintWriter ? (PrintWriter)out : new PrintWriter(out);
    }

    /** Prints a compilation unit, ending with a newline, and flushes the writer. */
    public void printUnit(AST.TopLevel tree) {
	// The flush is needed before the caller reads the wrapped writer or checks it for errors.
	stat(tree);
	out.flush();
    }

    /** lineMap()[n] is the source line of output line n (1-based; 0 where unknown, otherwise the
     *  last line recorded at or before n). */
    public int[] lineMap() {
	// A trailing newline leaves col at 0 on an empty last line, and that line is not counted:
	// after printing "a\nb\n", line is 3 and col is 0, so n is 2.
	int n = col == 0 ? line - 1 : line;
	int[] map = new int[n + 1];
	// Gaps inherit the previous entry, so lines[3]=10 with lines[4]=0 gives map[4]=10; entries
	// before the first recorded line stay 0.
	for (int i = 1; i <= n; i++)
	    map[i] = lines[i] != 0 ? lines[i] : map[i - 1];
	return map;
    }

    /** Prints the unit to out and returns its line map (see lineMap()). */
    public static int[] printUnit(AST.TopLevel tree, Writer out) throws IOException {
	Pretty p = new Pretty(out);
	p.printUnit(tree);
	// checkError also flushes; a failure the PrintWriter swallowed surfaces here as an
	// IOException, which write in Main reports as an error for the unit.
	if (p.out.checkError())
	    throw new IOException("cannot write the Java source of " + tree.sourcefile);
	return p.lineMap();
    }

    /** The tree as source: statements and definitions in statement form, else as expression. */
    public static String toString(AST t) {
	// A null tree gets tag 0, fails both tests, and the two-argument form prints it as "null".
	int tag = t == null ? 0 : t.net$sf$valnerio$compiler$AST$$tag;
	// Tags 1 to 24 are the forms stat prints by case, except tag 7, the TypeFormal, which expr
	// prints; 55 and above are the SQL statement forms.
	return toString(t, (tag >= 1 && tag <= 24 && tag != 7) || tag >= 55);
    }

    static String toString(AST t, boolean asStat) {
	if (t == null)
	    return "null";
	StringWriter s = new StringWriter();
	Pretty p = new Pretty(s);
	if (asStat)
	    p.stat(t);
	else
	    p.expr(t, noPrec);
	p.out.flush();
	return s.toString();
    }

    public static void printExpr(AST t) {
	System.out.print(toString(t, false));
	System.out.flush();
    }

    public static void printStat(AST t) {
	System.out.print(toString(t, true));
	System.out.flush();
    }

    private void print(String s) {
	// Every character of output has to pass through here so line and col stay in step with the
	// text, newlines inside s included; writing to out directly would shift every later lineMap
	// entry.
	out.print(s);
	for (int i = 0; i < s.length(); i++) {
	    if (s.charAt(i) == '\n') {
		line++;
		col = 0;
	    } else {
		col++;
	    }
	}
    }

    private void print(Name n) {
	print(String.valueOf(n));
    }

    private void println() {
	print("\n");
    }

    /**
     * Indentation is lmargin spaces. Callers raise lmargin by 4 around a nested body and must
     * lower it again afterwards.
     */
    private void align() {
	for (int i = 0; i < lmargin; i++)
	    print(" ");
    }

    /** Records the source line of t for the current output line, unless one is recorded. */
    private void mark(AST t) {
	// A tree without a position (Position.line gives 0 for a value not above zero) records
	// nothing.
	int l = Position.line(t.pos);
	if (l <= 0)
	    return;
	if (line >= lines.length) {
	    int[] a = new int[Math.max(line + 1, lines.length * 2)];
	    System.arraycopy(lines, 0, a, 0, lines.length);
	    lines = a;
	}
	// The first tree marked on an output line wins, so for "l: while (x) {" the labelled
	// statement's line is kept over the loop's.
	if (lines[line] == 0)
	    lines[line] = l;
    }

    /** Prints a statement or definition where the cursor is; no newline after it. */
    private void stat(AST t) {
	// A missing statement prints as the empty statement.
	if (t == null) {
	    print(";");
	    return;
	}
	// Marking comes before any output, so the recorded line is the one the statement starts on.
	mark(t);
	switch (t.net$sf$valnerio$compiler$AST$$tag) {
	case 1: {
	    AST[] defs = ((AST.TopLevel)t).defs;
	    for (int i = 0; i < defs.length; i++) {
		// A blank line separates each definition from the one before it, except that imports
		// following an import stay together: package, import, import, class gets a blank line only
		// after the package and before the class.
		if (i > 0 && (defs[i] instanceof AST.ClassDef || !(defs[i - 1] instanceof AST.Import)))
		    println();
		stat(defs[i]);
		println();
	    }
	    break;
	}
	case 2:
	    print("package ");
	    expr(((AST.Package)t).qualid, noPrec);
	    print(";");
	    break;
	case 3:
	    print("import ");
	    expr(((AST.Import)t).qualid, noPrec);
	    print(";");
	    break;
	case 4: {
	    AST.ClassDef c = (AST.ClassDef)t;
	    // 0x200 is the standard interface flag; an interface lists its superinterfaces after
	    // "extends" instead of "implements".
	    boolean isInterface = (c.mods & 0x200) != 0;
	    mods(c.mods);
	    print(isInterface ? "interface " : "class ");
	    print(c.name);
	    typeFormals(c.typarams);
	    if (c.extending != null) {
		print(" extends ");
		expr(c.extending, noPrec);
	    }
	    if (c.implementing != null && c.implementing.length > 0) {
		print(isInterface ? " extends " : " implements ");
		exprs(c.implementing);
	    }
	    print(" ");
	    // classBody makes this class the enclosing name, so constructor-named methods inside it
	    // print with this class's name.
	    classBody(c.name, c.defs);
	    break;
	}
	case 5:
	    funDef((AST.FunDef)t, null);
	    break;
	case 6:
	    // varDef leaves out the ";" so that parameters, catch clauses and for headers can reuse
	    // it.
	    varDef((AST.VarDef)t);
	    print(";");
	    break;
	case 8:
	    mods(((AST.Block)t).mods);
	    block(((AST.Block)t).stats);
	    break;
	case 9:
	    print("do ");
	    // body puts braces around the loop body unless it already is a plain block.
	    body(((AST.DoLoop)t).body);
	    print(" while (");
	    expr(((AST.DoLoop)t).cond, noPrec);
	    print(");");
	    break;
	case 10:
	    print("while (");
	    expr(((AST.WhileLoop)t).cond, noPrec);
	    print(") ");
	    body(((AST.WhileLoop)t).body);
	    break;
	case 11: {
	    AST.ForLoop f = (AST.ForLoop)t;
	    print("for (");
	    // An empty init or step prints nothing and a null condition is skipped, so all-empty parts
	    // give "for (;;)".
	    forPart(f.init);
	    print(";");
	    if (f.cond != null) {
		print(" ");
		expr(f.cond, noPrec);
	    }
	    print(";");
	    if (f.step != null && f.step.length > 0) {
		print(" ");
		forPart(f.step);
	    }
	    print(") ");
	    body(f.body);
	    break;
	}
	case 12:
	    print(((AST.Labelled)t).label);
	    print(": ");
	    stat(((AST.Labelled)t).body);
	    break;
	case 13: {
	    AST.Case[] cases = ((AST.Switch)t).cases;
	    print("switch (");
	    expr(((AST.Switch)t).selector, noPrec);
	    print(") {");
	    // Cases go one level in, each on its own line; stats puts their statements one level
	    // further in.
	    lmargin += 4;
	    for (int i = 0; i < cases.length; i++) {
		println();
		align();
		stat(cases[i]);
	    }
	    lmargin -= 4;
	    println();
	    align();
	    print("}");
	    break;
	}
	case 14: {
	    AST.Case c = (AST.Case)t;
	    // A case with no pattern is the default case.
	    if (c.pat == null) {
		print("default:");
	    } else {
		print("case ");
		expr(c.pat, noPrec);
		print(":");
	    }
	    lmargin += 4;
	    stats(c.stats);
	    lmargin -= 4;
	    break;
	}
	case 15:
	    print("synchronized (");
	    expr(((AST.Synchronized)t).lock, noPrec);
	    print(") ");
	    body(((AST.Synchronized)t).body);
	    break;
	case 16: {
	    AST.Try tr = (AST.Try)t;
	    print("try ");
	    body(tr.body);
	    // catchers may be null; each Catch is printed through stat on the same line as the closing
	    // brace before it.
	    for (int i = 0; tr.catchers != null && i < tr.catchers.length; i++) {
		print(" ");
		stat(tr.catchers[i]);
	    }
	    if (tr.finalizer != null) {
		print(" finally ");
		body(tr.finalizer);
	    }
	    break;
	}
	case 17:
	    print("catch (");
	    varDef(((AST.Catch)t).param);
	    print(") ");
	    block(((AST.Catch)t).stats);
	    break;
	case 18: {
	    AST.Conditional c = (AST.Conditional)t;
	    print("if (");
	    expr(c.cond, noPrec);
	    print(") ");
	    body(c.thenpart);
	    if (c.elsepart != null) {
		print(" else ");
		// An else branch that is itself a conditional goes through stat instead of body, so chains
		// print as "else if" without an extra braced level.
		if (c.elsepart instanceof AST.Conditional)
		    stat(c.elsepart);
		else
		    body(c.elsepart);
	    }
	    break;
	}
	case 19:
	    expr(((AST.Exec)t).expr, noPrec);
	    print(";");
	    break;
	case 20:
	    jump("break", ((AST.Break)t).label);
	    break;
	case 21:
	    jump("continue", ((AST.Continue)t).label);
	    break;
	case 22:
	    print("return");
	    if (((AST.Return)t).expr != null) {
		print(" ");
		expr(((AST.Return)t).expr, noPrec);
	    }
	    print(";");
	    break;
	case 23:
	    print("throw ");
	    expr(((AST.Throw)t).expr, noPrec);
	    print(";");
	    break;
	case 24: {
	    AST.Assert a = (AST.Assert)t;
	    print("assert ");
	    // With a message, the condition must bind tighter than a conditional, so a condition "a ?
	    // b : c" is parenthesized and its ":" cannot be mistaken for the one that starts the
	    // message.
	    expr(a.cond, a.message != null ? condPrec + 1 : noPrec);
	    if (a.message != null) {
		print(" : ");
		expr(a.message, noPrec);
	    }
	    print(";");
	    break;
	}
	case 45: {
	    AST.Poly p = (AST.Poly)t;
	    // A polymorphic method prints its type formals before the result type; any other Poly
	    // prints in expression form with a ";".
	    if (p.tree instanceof AST.FunDef) {
		funDef((AST.FunDef)p.tree, p.tformals);
	    } else {
		expr(t, noPrec);
		print(";");
	    }
	    break;
	}
	// The SQL nodes print in an embedded-SQL pseudo syntax, not in Java.
	case 55: {
	    AST.SQLStatement s = (AST.SQLStatement)t;
	    sqlStart(s.connection);
	    // Without SQL text, a statement of this kind is rebuilt from its table name and lock mode.
	    // Otherwise line breaks in the text become spaces, so the statement stays on one output
	    // line.
	    if (s.kind == 5 && s.sqlText == null)
		print("LOCK TABLE " + s.tableName + " IN " + s.lockMode + " MODE");
	    else
		print(String.valueOf(s.sqlText).replace('\n', ' ').replace('\r', ' ').trim());
	    sqlList(" USING ", s.dynamicParameters);
	    sqlList(" INTO ", s.selectTargets);
	    // sqlEnd prints either the EXECUTING statement or the closing ";".
	    sqlEnd(s.executing);
	    break;
	}
	case 56: {
	    AST.SQLCall s = (AST.SQLCall)t;
	    sqlStart(s.connection);
	    print("CALL " + s.procName);
	    args(s.argList);
	    if (s.returningVar != null) {
		print(" RETURNING ");
		expr(s.returningVar, noPrec);
	    }
	    sqlList(" INTO ", s.intoList);
	    sqlEnd(s.executing);
	    break;
	}
	case 57: {
	    AST.SQLIterate s = (AST.SQLIterate)t;
	    print("EXEC SQL FETCH ");
	    expr(s.resultSet, noPrec);
	    sqlList(" INTO ", s.intoList);
	    sqlEnd(s.executing);
	    break;
	}
	case 58: {
	    AST.SQLPrepare s = (AST.SQLPrepare)t;
	    sqlStart(s.connection);
	    print("PREPARE CALL ");
	    expr(s.procedureName, noPrec);
	    print(" INTO ");
	    expr(s.preparedCall, noPrec);
	    print(";");
	    break;
	}
	case 59: {
	    AST.SQLExecute s = (AST.SQLExecute)t;
	    print("EXEC SQL EXECUTE ");
	    expr(s.preparedCall, noPrec);
	    sqlList(" USING ", s.usingList);
	    sqlList(" RETURNING ", s.returningList);
	    print(";");
	    break;
	}
	case 60: {
	    AST.SQLVariable s = (AST.SQLVariable)t;
	    sqlStart(s.connection);
	    print(s.isInto ? "GET VAR " : "SET VAR ");
	    expr(s.packageVariable, noPrec);
	    print(s.isInto ? " INTO " : " USING ");
	    expr(s.targetOrValue, noPrec);
	    print(";");
	    break;
	}
	default:
	    expr(t, noPrec);
	    print(";");
	}
    }

    private void mods(int mods) {
	// Keywords come out in array order, not in the order the bits appear, each followed by a
	// space.
	for (int i = 0; i < MODBITS.length; i++) {
	    if ((mods & MODBITS[i]) != 0) {
		print(MODNAMES[i]);
		print(" ");
	    }
	}
    }

    private void typeFormals(AST.TypeFormal[] tformals) {
	// Nothing is printed when there are no type parameters, null or empty.
	if (tformals == null || tformals.length == 0)
	    return;
	print("<");
	exprs(tformals);
	print(">");
    }

    /** The members of a class, each on its own line, with a blank line before methods,
     *  classes and initializers. */
    private void classBody(Name name, AST[] defs) {
	// The outer name is saved and restored so that a nested or anonymous class body does not leave
	// its own name in effect for the rest of the outer class.
	Name prevName = enclClassName;
	enclClassName = name;
	print("{");
	println();
	lmargin += 4;
	for (int i = 0; defs != null && i < defs.length; i++) {
	    // Each member after the first gets a blank line before it unless it is a field, so runs of
	    // fields stay together.
	    if (i > 0 && !(defs[i] instanceof AST.VarDef))
		println();
	    align();
	    stat(defs[i]);
	    println();
	}
	lmargin -= 4;
	align();
	print("}");
	enclClassName = prevName;
    }

    private void funDef(AST.FunDef f, AST.TypeFormal[] tformals) {
	mods(f.mods);
	if (tformals != null && tformals.length > 0) {
	    typeFormals(tformals);
	    print(" ");
	}
	// A method named Basic.initS is printed with the enclosing class's name in place of its result
	// type and name. In an anonymous class enclClassName is null, so the name itself is printed.
	if (f.name == Basic.initS && enclClassName != null) {
	    print(enclClassName);
	} else {
	    // A null result type prints no type, only the name.
	    if (f.restype != null) {
		expr(f.restype, noPrec);
		print(" ");
	    }
	    print(f.name);
	}
	print("(");
	for (int i = 0; f.params != null && i < f.params.length; i++) {
	    if (i > 0)
		print(", ");
	    varDef(f.params[i]);
	}
	print(")");
	if (f.thrown != null && f.thrown.length > 0) {
	    print(" throws ");
	    exprs(f.thrown);
	}
	// Null statements print the method as a declaration ending in ";"; an empty statement array
	// prints "{}".
	if (f.stats == null) {
	    print(";");
	} else {
	    print(" ");
	    block(f.stats);
	}
    }

    /** A variable definition without the ';'. */
    private void varDef(AST.VarDef v) {
	mods(v.mods);
	if (v.vartype != null) {
	    expr(v.vartype, noPrec);
	    print(" ");
	}
	// A variable with no name prints as "_".
	print(v.name == null ? "_" : v.name.toString());
	if (v.init != null) {
	    print(" = ");
	    expr(v.init, noPrec);
	}
    }

    /** The statements, each on a new line one level in; the cursor ends after the last one. */
    private void stats(AST[] stats) {
	for (int i = 0; stats != null && i < stats.length; i++) {
	    // Null entries are skipped and print no line.
	    if (stats[i] == null)
		continue;
	    // Each statement starts on a new line, and the cursor stays at its end; block then adds
	    // the line for the closing brace.
	    println();
	    align();
	    stat(stats[i]);
	}
    }

    private void block(AST[] stats) {
	// A null or empty statement array gives "{}".
	if (stats == null || stats.length == 0) {
	    print("{}");
	    return;
	}
	print("{");
	lmargin += 4;
	stats(stats);
	lmargin -= 4;
	println();
	align();
	print("}");
    }

    /** The body of a loop or branch, always in braces. */
    private void body(AST t) {
	// Only a block without modifiers prints as it is; anything else gets braces, so "if (x) y();"
	// prints as a braced block holding "y();" one level in.
	if (t instanceof AST.Block && ((AST.Block)t).mods == 0)
	    stat(t);
	else
	    block(new AST[]{t});
    }

    /** The init or step part of a for loop: declarations share the first one's type. */
    private void forPart(AST[] ts) {
	for (int i = 0; ts != null && i < ts.length; i++) {
	    AST t = ts[i];
	    if (i > 0)
		print(", ");
	    // An Exec in a for part prints its expression without the ";" that stat would add.
	    if (t instanceof AST.Exec) {
		expr(((AST.Exec)t).expr, noPrec);
	    } else if (t instanceof AST.VarDef && i > 0) {
		AST.VarDef v = (AST.VarDef)t;
		print(v.name);
		if (v.init != null) {
		    print(" = ");
		    expr(v.init, noPrec);
		}
	    } else if (t instanceof AST.VarDef) {
		varDef((AST.VarDef)t);
	    } else {
		expr(t, noPrec);
	    }
	}
    }

    private void jump(String keyword, Name label) {
	print(keyword);
	if (label != null) {
	    print(" ");
	    print(label);
	}
	print(";");
    }

    private void sqlStart(String connection) {
	print("EXEC SQL ");
	// The connection clause appears only when a connection name is given.
	if (connection != null)
	    print("USING CONNECTION " + connection + " ");
    }

    private void sqlList(String keyword, AST[] ts) {
	// A null or empty list prints neither the keyword nor any items.
	if (ts != null && ts.length > 0) {
	    print(keyword);
	    exprs(ts);
	}
    }

    private void sqlEnd(AST executing) {
	if (executing != null) {
	    print(" EXECUTING ");
	    stat(executing);
	} else {
	    print(";");
	}
    }

    /** The Java source of a literal; NaN and infinities as divisions. */
    static String literal(Constant c) {
	if (c instanceof DoubleConst || c instanceof FloatConst) {
	    double d = c instanceof DoubleConst ? ((DoubleConst)c).value : ((FloatConst)c).value;
	    String f = c instanceof FloatConst ? "F" : "";
	    // Java has no literal for NaN or infinity, so they print as constant divisions: float
	    // positive infinity becomes "(1.0F / 0.0F)" and double NaN becomes "(0.0 / 0.0)".
	    if (Double.isNaN(d))
		return "(0.0" + f + " / 0.0" + f + ")";
	    if (Double.isInfinite(d))
		return "(" + (d > 0 ? "1.0" : "-1.0") + f + " / 0.0" + f + ")";
	}
	// Other constants print through their own toString, such as 42L or 1.5F.
	return c.toString();
    }

    /** The precedence of t printed as an expression. */
    static int prec(AST t) {
	// Higher values bind tighter. expr parenthesizes a tree whose value is below what its context
	// asks for.
	switch (t.net$sf$valnerio$compiler$AST$$tag) {
	case 18:
	    return condPrec;
	// Goto and lambda forms rank lowest, so they are parenthesized in any operand position.
	case 25: case 26:
	    return noPrec;
	case 27:
	    // An aggregate with an array type starts with "new" and ranks as a prefix form; a bare
	    // "{...}" ranks as postfix.
	    return ((AST.Aggregate)t).arrtype != null ? prefixPrec : postfixPrec;
	case 30:
	    return prefixPrec;
	case 31:
	    return assignPrec;
	case 32:
	    return assignopPrec;
	case 33: {
	    int op = ((AST.Binop)t).op;
	    // Op codes outside 10..28 have no entry in BINPREC and get noPrec, which parenthesizes
	    // them anywhere but at top level.
	    return op >= 10 && op <= 28 ? BINPREC[op] : noPrec;
	}
	case 34:
	    // Op codes up to 7 are the prefix operators; 8 and 9 are the postfix "++" and "--".
	    return ((AST.Unop)t).op <= 7 ? prefixPrec : postfixPrec;
	case 35:
	    return ((AST.Typeop)t).op == 30 ? ordPrec : prefixPrec;
	case 40:
	    // A negative literal starts with a minus sign and so ranks as prefix; as the target of a
	    // selection it prints as "(-1).x".
	    return literal(((AST.Literal)t).value).startsWith("-") ? prefixPrec : postfixPrec;
	default:
	    return postfixPrec;
	}
    }

    /** The sign that t starts with when printed unparenthesized at prefix precedence, or 0. */
    static char sign(AST t) {
	// Keeps two signs from merging into "--" or "++", and keeps a cast followed by a signed
	// operand from reading as a subtraction.
	if (t instanceof AST.Unop) {
	    int op = ((AST.Unop)t).op;
	    // Ops 2 and 6 print "+" and "++", and ops 3 and 7 print "-" and "--", so each yields its
	    // first character. Postfix forms start with their operand and yield 0.
	    return op == 2 || op == 6 ? '+' : op == 3 || op == 7 ? '-' : 0;
	}
	if (t instanceof AST.Literal && literal(((AST.Literal)t).value).startsWith("-"))
	    return '-';
	return 0;
    }

    /**
     * Comma-separated; a null array prints nothing.
     */
    private void exprs(AST[] ts) {
	for (int i = 0; ts != null && i < ts.length; i++) {
	    if (i > 0)
		print(", ");
	    expr(ts[i], noPrec);
	}
    }

    private void exprs(List l) {
	// Walks head and tail until the empty list, putting ", " only between items.
	for (; l != null && !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail()) {
	    expr((AST)l.net$sf$valnerio$lang$List$head(), noPrec);
	    if (!l.net$sf$valnerio$lang$List$tail().isEmpty())
		print(", ");
	}
    }

    private void args(AST[] ts) {
	print("(");
	exprs(ts);
	print(")");
    }

    /** Prints t as an expression, in parentheses if it binds less tightly than prec. */
    private void expr(AST t, int prec) {
	if (t == null) {
	    print("<null>");
	    return;
	}
	// Parentheses are needed when the tree binds more loosely than the context requires. The
	// closing ")" is printed after the switch and covers every case.
	boolean parens = prec(t) < prec;
	if (parens)
	    print("(");
	switch (t.net$sf$valnerio$compiler$AST$$tag) {
	case 7: {
	    AST.TypeFormal f = (AST.TypeFormal)t;
	    print(f.name);
	    for (int i = 0; f.bounds != null && i < f.bounds.length; i++) {
		print(i == 0 ? " extends " : " & ");
		expr(f.bounds[i], noPrec);
	    }
	    break;
	}
	case 18: {
	    AST.Conditional c = (AST.Conditional)t;
	    // The condition needs more than condPrec, so a nested conditional there is parenthesized.
	    // The branches accept condPrec, so "a ? b : c ? d : e" prints without parentheses.
	    expr(c.cond, condPrec + 1);
	    print(" ? ");
	    expr(c.thenpart, condPrec);
	    print(" : ");
	    expr(c.elsepart, condPrec);
	    break;
	}
	case 25:
	    print("goto ");
	    expr(((AST.Goto)t).expr, noPrec);
	    break;
	case 26: {
	    AST.Lambda l = (AST.Lambda)t;
	    print("fun(");
	    for (int i = 0; l.params != null && i < l.params.length; i++) {
		if (i > 0)
		    print(", ");
		varDef(l.params[i]);
	    }
	    print(")");
	    if (l.thrown != null && l.thrown.length > 0) {
		print(" throws ");
		exprs(l.thrown);
	    }
	    if (l.restype != null) {
		print(" -> ");
		expr(l.restype, noPrec);
	    }
	    print(" ");
	    block(l.stats);
	    break;
	}
	case 27: {
	    AST.Aggregate a = (AST.Aggregate)t;
	    if (a.arrtype != null) {
		print("new ");
		expr(a.arrtype, noPrec);
	    }
	    print("{");
	    exprs(a.elems);
	    print("}");
	    break;
	}
	case 28:
	    // The function is printed at postfix precedence, so a cast or operator expression there is
	    // parenthesized before the argument list.
	    expr(((AST.Apply)t).fn, postfixPrec);
	    args(((AST.Apply)t).args);
	    break;
	case 29: {
	    AST.NewClass n = (AST.NewClass)t;
	    if (n.encl != null) {
		expr(n.encl, postfixPrec);
		print(".");
	    }
	    print("new ");
	    expr(n.clazz, noPrec);
	    args(n.args);
	    if (n.def != null) {
		print(" ");
		// An anonymous class body gets a null class name, so no member in it is renamed to a class
		// name.
		classBody(null, ((AST.ClassDef)n.def).defs);
	    }
	    break;
	}
	case 30: {
	    // Array levels of the element type follow the dimensions: new int[3][].
	    AST.NewArray n = (AST.NewArray)t;
	    AST elem = n.elemtype;
	    int levels = 0;
	    // For element type int[] the loop ends with levels 1 and elem int; one dimension 3 then
	    // prints as "new int[3]" followed by one "[]".
	    for (; elem instanceof AST.ArrayTypeTerm; levels++)
		elem = ((AST.ArrayTypeTerm)elem).elemtype;
	    print("new ");
	    expr(elem, noPrec);
	    for (int i = 0; n.dims != null && i < n.dims.length; i++) {
		print("[");
		// A null dimension prints as empty brackets.
		if (n.dims[i] != null)
		    expr(n.dims[i], noPrec);
		print("]");
	    }
	    for (int i = 0; i < levels; i++)
		print("[]");
	    break;
	}
	case 31:
	    // The left side needs more than assignPrec while the right side accepts it, so assignment
	    // groups to the right: "a = b = c" needs no parentheses, but an assignment on the left is
	    // parenthesized.
	    expr(((AST.Assign)t).lhs, assignPrec + 1);
	    print(" = ");
	    expr(((AST.Assign)t).rhs, assignPrec);
	    break;
	case 32: {
	    AST.Assignop a = (AST.Assignop)t;
	    expr(a.lhs, assignopPrec + 1);
	    print(" " + OPS[a.op] + "= ");
	    expr(a.rhs, assignopPrec);
	    break;
	}
	case 33: {
	    AST.Binop b = (AST.Binop)t;
	    int p = prec(b);
	    // The left operand is asked for the operator's own precedence and the right operand for
	    // one more, matching left associativity: "(a - b) - c" prints as "a - b - c", while "a -
	    // (b - c)" keeps its parentheses.
	    expr(b.lhs, p);
	    print(" " + OPS[b.op] + " ");
	    expr(b.rhs, p + 1);
	    break;
	}
	case 34: {
	    AST.Unop u = (AST.Unop)t;
	    if (u.op <= 7) {
		String op = OPS[u.op];
		print(op);
		// A space separates a prefix operator from an unparenthesized operand that starts with the
		// same sign, so minus applied to the literal -1 prints "- -1", not "--1".
		if (prec(u.operand) >= prefixPrec && sign(u.operand) == op.charAt(op.length() - 1))
		    print(" ");
		expr(u.operand, prefixPrec);
	    } else {
		expr(u.operand, postfixPrec);
		print(OPS[u.op]);
	    }
	    break;
	}
	case 35: {
	    AST.Typeop o = (AST.Typeop)t;
	    if (o.op == 30) {
		// The tested expression is parenthesized if it binds more loosely than a relational
		// operator.
		expr(o.expr, ordPrec);
		print(" instanceof ");
		expr(o.clazz, noPrec);
	    } else {
		// After a cast to a reference type, a leading sign would make a binary operator.
		print("(");
		expr(o.clazz, noPrec);
		print(") ");
		// After a primitive type (a TypeIdent) a sign is unambiguous. After any other type, a
		// signed operand is forced into parentheses: casting -x to Integer prints "(Integer)
		// (-x)".
		boolean signed = !(o.clazz instanceof AST.TypeIdent) && sign(o.expr) != 0;
		expr(o.expr, signed ? postfixPrec + 1 : prefixPrec);
	    }
	    break;
	}
	case 36:
	    expr(((AST.Index)t).indexed, postfixPrec);
	    print("[");
	    expr(((AST.Index)t).index, noPrec);
	    print("]");
	    break;
	case 37:
	    expr(((AST.Select)t).selected, postfixPrec);
	    print(".");
	    print(((AST.Select)t).name);
	    break;
	case 38:
	    print(((AST.Ident)t).name);
	    break;
	case 39:
	    if (((AST.Self)t).encl != null) {
		expr(((AST.Self)t).encl, postfixPrec);
		print(".");
	    }
	    print(((AST.Self)t).name);
	    break;
	case 40:
	    print(literal(((AST.Literal)t).value));
	    break;
	case 41: {
	    int tag = ((AST.TypeIdent)t).typetag;
	    print(tag > 0 && tag < AST.TYPENAMES.length ? AST.TYPENAMES[tag] : "<type" + tag + ">");
	    break;
	}
	case 42:
	    expr(((AST.ArrayTypeTerm)t).elemtype, postfixPrec);
	    print("[]");
	    break;
	case 43:
	    expr(((AST.ParTypeTerm)t).base, postfixPrec);
	    print("<");
	    exprs(((AST.ParTypeTerm)t).args);
	    print(">");
	    break;
	case 44: {
	    AST.FunTypeTerm f = (AST.FunTypeTerm)t;
	    args(f.argtypes);
	    if (f.thrown != null && f.thrown.length > 0) {
		print(" throws ");
		exprs(f.thrown);
	    }
	    print(" -> ");
	    expr(f.restype, noPrec);
	    break;
	}
	case 45:
	    typeFormals(((AST.Poly)t).tformals);
	    print(" ");
	    expr(((AST.Poly)t).tree, noPrec);
	    break;
	case 46:
	    print("SEQ ");
	    stat(((AST.Seq)t).block);
	    break;
	case 47:
	    print("<error>");
	    break;
	case 48:
	    exprs(((AST.ClearFindExpression)t).ranges);
	    break;
	case 49:
	    exprs(((AST.ZoomReturnExpressions)t).exprs);
	    break;
	case 50:
	    exprs(((AST.ZoomReturnValuesInto)t).exprs);
	    break;
	case 51:
	    print("NULL");
	    break;
	case 52: {
	    AST.SearchRange r = (AST.SearchRange)t;
	    if (r.kind == 40)
		print("!= ");
	    if (r.exp1 != null)
		expr(r.exp1, noPrec);
	    // Either bound of the range may be missing, and the ".." separator is printed either way.
	    if (r.kind == 118) {
		print(r.exp1 != null ? " .. " : ".. ");
		if (r.exp2 != null)
		    expr(r.exp2, noPrec);
	    }
	    break;
	}
	case 53:
	    expr(((AST.ExternalRef)t).form, postfixPrec);
	    print(" #");
	    if (((AST.ExternalRef)t).name != null) {
		print(" ");
		print(((AST.ExternalRef)t).name);
	    }
	    break;
	default:
	    // Statement forms that reach expr print in statement form through stat.
	    stat(t);
	}
	if (parens)
	    print(")");
    }
}
