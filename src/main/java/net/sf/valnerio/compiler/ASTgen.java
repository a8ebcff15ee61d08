/*
 * Creates syntax tree nodes, stamps each with a source position and a kind code, and offers array,
 * list and deep-copy helpers for trees. ASTgen.at(pos) stores pos in the static curPos and returns
 * a new maker. Every factory goes through made, which sets the node's pos, using the maker's own
 * position or curPos once share() has been called, and stores the kind in the static
 * ASTmake.lastkind. Because lastkind is static, it reflects the latest factory call of any maker,
 * which Poly relies on. copy clones trees by reflection over their public fields and their single
 * public constructor.
 */
package net.sf.valnerio.compiler;

import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;
import pizza.support.array;
import com.torrovo.nxj.compiler.util.fx.DataViewMetaData;

/** The tree factory. ASTgen.at(pos) hands out a maker that positions its trees at pos; a maker
 *  that is shared (kept for many trees) follows the position of the latest ASTgen.at instead.
 *  Each factory records in ASTmake.lastkind what it built. */
public class ASTgen {

    /** The position of the latest ASTgen.at. */
    static int curPos = Position.makePos(1, 1);

    /** The position of this maker's trees while it is not shared. */
    int pos;

    /**
     * Once set it cannot be cleared, and from then on this maker's trees follow curPos.
     */
    private boolean shared = false;

    ASTgen(int pos) {
	this.pos = pos;
    }

    public static ASTmake at(int pos) {
	// curPos changes even though the new maker is not shared, so any maker shared earlier moves to
	// this position too.
	curPos = pos;
	return new ASTmake(pos);
    }

    /** Keeps the maker for several trees: they take the position of the latest ASTgen.at. */
    public void share() {
	// Example: m = ASTgen.at(p1); m.share(); ASTgen.at(p2); m.Ident(n) is then placed at p2, not
	// p1.
	shared = true;
    }

    public boolean isShared() {
	return shared;
    }

    int currentPos() {
	return shared ? curPos : pos;
    }

    /**
     * A zero-length array has no slots to change, so one instance serves every tree that has no
     * statements, type formals or parameters.
     */
    public static final AST[] emptyASTs = new AST[0];
    public static final AST.TypeFormal[] emptyTypeFormals = new AST.TypeFormal[0];
    public static final AST.VarDef[] emptyVarDefs = new AST.VarDef[0];
    public static final List emptyASTList = List.Nil;

    private AST made(AST tree, int kind) {
	// Overwrites the position the constructor left, so each tree's pos is the maker's current
	// position at the moment it is made.
	tree.pos = currentPos();
	// Static and shared by all makers, so it holds the kind of the last tree made by any of them.
	ASTmake.lastkind = kind;
	return tree;
    }

    /** The elements of a list in list order. */
    public static AST[] toArray(List l) {
	// Sized by length() before walking from head to tail, so the array keeps list order; an
	// element that is not an AST throws ClassCastException.
	AST[] a = new AST[l.length()];
	int i = 0;
	for (; !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail())
	    a[i++] = (AST)l.net$sf$valnerio$lang$List$head();
	return a;
    }

    public static AST[] toArray(ListBuffer b) {
	return toArray(b.net$sf$valnerio$lang$ListBuffer$toList());
    }

    /** The elements of a consed list in reverse order, that is in source order. */
    public static AST[] reverseArray(List l) {
	// Wraps a fresh AST array of the list's length, fills it through the overload below and casts
	// the elements back to AST[].
	return (AST[])reverseArray(l, pizza.support.ObjectArray.make(new AST[l.length()])).ObjectElems();
    }

    /** Fills the given array (of its own element type) with the list reversed. */
    public static array reverseArray(List l, array a) {
	Object[] elems = a.ObjectElems();
	// Filling starts at the last slot. A list longer than the array stops once slot 0 is filled,
	// and a shorter list leaves the leading slots untouched. Example: the list c, b, a in three
	// slots gives a, b, c.
	int i = elems.length;
	for (; !l.isEmpty() && i > 0; l = l.net$sf$valnerio$lang$List$tail())
	    elems[--i] = l.net$sf$valnerio$lang$List$head();
	return a;
    }

    /** A deep copy of the trees. */
    public static AST[] copy(AST[] trees) {
	return (AST[])copyValue(trees);
    }

    private static Object copyValue(Object v) {
	if (v instanceof AST) {
	    // The single ErrorAST is kept rather than copied, so identity tests against AST.ErrorAST
	    // still hold on the copy.
	    if (v == AST.ErrorAST)
		return v;
	    return copyTree((AST)v);
	}
	if (v instanceof AST[]) {
	    AST[] a = (AST[])v;
	    // The copy keeps the runtime component type, such as VarDef[] for FunDef.params, because
	    // it is stored back through Field.set into a field of that declared type, and a plain
	    // AST[] would be rejected there.
	    AST[] c = (AST[])java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), a.length);
	    for (int i = 0; i < a.length; i++)
		c[i] = (AST)copyValue(a[i]);
	    return c;
	}
	if (v instanceof List) {
	    ListBuffer b = new ListBuffer();
	    // Copies each element recursively and appends it, so the new list keeps the original
	    // order.
	    for (List l = (List)v; !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail())
		b.net$sf$valnerio$lang$ListBuffer$append(copyValue(l.net$sf$valnerio$lang$List$head()));
	    return b.net$sf$valnerio$lang$ListBuffer$toList();
	}
	// Any other value, such as a String or the Integer that Field.get boxes an int field into, is
	// returned as it is and so shared with the original.
	return v;
    }

    private static AST copyTree(AST t) {
	try {
	    java.lang.reflect.Field[] fields = t.getClass().getFields();
	    // Each node class shown declares exactly one public constructor, so index 0 is that
	    // constructor.
	    java.lang.reflect.Constructor ctor = t.getClass().getConstructors()[0];
	    Class[] ptypes = ctor.getParameterTypes();
	    Object[] args = new Object[ptypes.length];
	    for (int i = 0; i < ptypes.length; i++)
		args[i] = ptypes[i].isPrimitive() ? (ptypes[i] == boolean.class ? (Object)Boolean.FALSE : (Object)Integer.valueOf(0)) : null;
	    AST c = (AST)ctor.newInstance(args);
	    for (int i = 0; i < fields.length; i++) {
		java.lang.reflect.Field f = fields[i];
		// Static fields such as ErrorAST are skipped, and so are final ones, which Field.set
		// cannot change. That leaves pos, NXJFlags, type and each node's own fields to copy.
		if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || java.lang.reflect.Modifier.isFinal(f.getModifiers()))
		    continue;
		f.set(c, copyValue(f.get(t)));
	    }
	    return c;
	} catch (Exception e) {
	    // Any reflection failure is rethrown as an unchecked InternalError.
	    throw new InternalError(e.toString());
	}
    }

    private static boolean isQualId(AST t) {
	// a, a.b and a.b.c qualify; f().x does not, because the innermost selected tree is an Apply.
	return t instanceof AST.Ident || (t instanceof AST.Select && isQualId(((AST.Select)t).selected));
    }

    public AST Package(AST qualid) {
	return made(new AST.Package(qualid), 0);
    }

    public AST Import(AST qualid) {
	return made(new AST.Import(qualid), 0);
    }

    public AST.ClassDef ClassDef(Name name, int mods, AST.TypeFormal[] typarams, AST extending, AST[] implementing, AST[] defs) {
	return (AST.ClassDef)made(new AST.ClassDef(name, mods, typarams, extending, implementing, defs), 0x20);
    }

    public AST.FunDef FunDef(Name name, int mods, AST restype, AST.VarDef[] params, AST[] thrown, AST[] stats) {
	return (AST.FunDef)made(new AST.FunDef(name, mods, restype, params, thrown, stats), 0x20);
    }

    public AST.VarDef VarDef(Name name, int mods, AST vartype, AST init) {
	return (AST.VarDef)made(new AST.VarDef(name, mods, vartype, init), 0x20);
    }

    public AST.TypeFormal TypeFormal(Name name, AST[] bounds) {
	return (AST.TypeFormal)made(new AST.TypeFormal(name, bounds), 0);
    }

    public AST.Block Block(AST[] stats, int mods) {
	return (AST.Block)made(new AST.Block(stats, mods), 0x10);
    }

    public AST DoLoop(AST cond, AST body) {
	return made(new AST.DoLoop(cond, body), 0x10);
    }

    public AST WhileLoop(AST cond, AST body) {
	return made(new AST.WhileLoop(cond, body), 0x10);
    }

    public AST ForLoop(AST[] init, AST cond, AST[] step, AST body) {
	return made(new AST.ForLoop(init, cond, step, body), 0x10);
    }

    public AST Labelled(Name label, AST body) {
	return made(new AST.Labelled(label, body), 0x10);
    }

    public AST Switch(AST selector, AST.Case[] cases) {
	return made(new AST.Switch(selector, cases), 0x10);
    }

    public AST.Case Case(AST pat, AST[] stats) {
	return (AST.Case)made(new AST.Case(pat, stats), 0x10);
    }

    public AST Synchronized(AST lock, AST body) {
	return made(new AST.Synchronized(lock, body), 0x10);
    }

    public AST Try(AST body, AST.Catch[] catchers, AST finalizer) {
	return made(new AST.Try(body, catchers, finalizer), 0x10);
    }

    public AST.Catch Catch(AST.VarDef param, AST[] stats) {
	return (AST.Catch)made(new AST.Catch(param, stats), 0x10);
    }

    public AST Conditional(AST cond, AST thenpart, AST elsepart) {
	return made(new AST.Conditional(cond, thenpart, elsepart), 0x10);
    }

    public AST Exec(AST expr) {
	return made(new AST.Exec(expr), 0x10);
    }

    public AST Break(Name label) {
	return made(new AST.Break(label), 0x10);
    }

    public AST Continue(Name label) {
	return made(new AST.Continue(label), 0x10);
    }

    public AST Return(AST expr) {
	return made(new AST.Return(expr), 0x10);
    }

    public AST Throw(AST expr) {
	return made(new AST.Throw(expr), 0x10);
    }

    public AST Assert(AST cond, AST message) {
	return made(new AST.Assert(cond, message), 0x10);
    }

    public AST Goto(AST expr) {
	return made(new AST.Goto(expr), 4);
    }

    public AST Lambda(AST restype, AST.VarDef[] params, AST[] thrown, AST[] stats) {
	return made(new AST.Lambda(restype, params, thrown, stats), 4);
    }

    public AST Aggregate(AST[] elems, AST arrtype) {
	return made(new AST.Aggregate(elems, arrtype), 4);
    }

    public AST Apply(AST fn, AST[] args) {
	// Apply, NewClass, Assign and Assignop record 4 combined with 0x10, while Binop and the other
	// expression factories record 4 alone.
	return made(new AST.Apply(fn, args), 4 | 0x10);
    }

    public AST NewClass(AST encl, AST clazz, AST[] args, AST def) {
	return made(new AST.NewClass(encl, clazz, args, def), 4 | 0x10);
    }

    public AST NewArray(AST elemtype, AST[] dims) {
	return made(new AST.NewArray(elemtype, dims), 4);
    }

    public AST Assign(AST lhs, AST rhs) {
	return made(new AST.Assign(lhs, rhs), 4 | 0x10);
    }

    public AST Assignop(int op, AST lhs, AST rhs) {
	return made(new AST.Assignop(op, lhs, rhs), 4 | 0x10);
    }

    public AST Binop(int op, AST lhs, AST rhs) {
	return made(new AST.Binop(op, lhs, rhs), 4);
    }

    public AST Typeop(int op, AST expr, AST clazz) {
	return made(new AST.Typeop(op, expr, clazz), 4);
    }

    public AST Index(AST indexed, AST index) {
	return made(new AST.Index(indexed, index), 4);
    }

    public AST.Ident Ident(Name name) {
	// Records 1|2|4|8, more bits than any other factory.
	return (AST.Ident)made(new AST.Ident(name), 1 | 2 | 4 | 8);
    }

    public AST Self(AST encl, Name name) {
	return made(new AST.Self(encl, name), 4);
    }

    public AST Literal(Constant value) {
	return made(new AST.Literal(value), 4);
    }

    public AST TypeIdent(int typetag) {
	return made(new AST.TypeIdent(typetag), 8);
    }

    public AST ArrayTypeTerm(AST elemtype) {
	return made(new AST.ArrayTypeTerm(elemtype), 8);
    }

    public AST ParTypeTerm(AST base, AST[] args) {
	return made(new AST.ParTypeTerm(base, args), 8);
    }

    public AST FunTypeTerm(AST restype, AST[] argtypes, AST[] thrown) {
	return made(new AST.FunTypeTerm(restype, argtypes, thrown), 8);
    }

    public AST Seq(AST.Block block) {
	return made(new AST.Seq(block), 4);
    }

    public AST ClearFindExpression(List ranges) {
	return made(new AST.ClearFindExpression(ranges), 4);
    }

    public AST ZoomReturnExpressions(List exprs) {
	return made(new AST.ZoomReturnExpressions(exprs), 4);
    }

    public AST ZoomReturnValuesInto(List exprs) {
	return made(new AST.ZoomReturnValuesInto(exprs), 4);
    }

    public AST NullableNullConstant() {
	return made(new AST.NullableNullConstant(), 4);
    }

    public AST SearchRange(int kind, AST exp1, AST exp2) {
	return made(new AST.SearchRange(kind, exp1, exp2), 4);
    }

    public AST ExternalRef(AST form, Name name) {
	return made(new AST.ExternalRef(form, name), 4);
    }

    public AST SQLStatement(int kind, String connection, String tableName, Name lockMode, DataViewMetaData dataViewMetaData, String sqlText, AST[] dynamicParameters, AST[] selectTargets, AST executing) {
	return made(new AST.SQLStatement(kind, connection, tableName, lockMode, dataViewMetaData, sqlText, dynamicParameters, selectTargets, executing), 0x10);
    }

    public AST SQLCall(DataViewMetaData dataViewMetaData, String connection, String procName, AST[] argList, AST returningVar, AST[] intoList, AST executing) {
	return made(new AST.SQLCall(dataViewMetaData, connection, procName, argList, returningVar, intoList, executing), 0x10);
    }

    public AST SQLIterate(AST resultSet, AST[] intoList, AST executing) {
	return made(new AST.SQLIterate(resultSet, intoList, executing), 0x10);
    }

    public AST SQLPrepare(String connection, AST procedureName, AST preparedCall) {
	return made(new AST.SQLPrepare(connection, procedureName, preparedCall), 0x10);
    }

    public AST SQLExecute(AST preparedCall, AST[] usingList, AST[] returningList) {
	return made(new AST.SQLExecute(preparedCall, usingList, returningList), 0x10);
    }

    public AST SQLVariable(String connection, boolean isInto, AST packageVariable, AST targetOrValue) {
	return made(new AST.SQLVariable(connection, isInto, packageVariable, targetOrValue), 0x10);
    }

    public AST Select(AST selected, Name name) {
	// The kind depends on the selected tree: Select(Ident(a), b) records 2|4|8, while a selection
	// from a call records only 4.
	return made(new AST.Select(selected, name), isQualId(selected) ? 2 | 4 | 8 : 4);
    }

    public AST Unop(int op, AST operand) {
	// Operator codes 6 to 9 inclusive add 0x10; op 5, for example, records 4 alone.
	return made(new AST.Unop(op, operand), op >= 6 && op <= 9 ? 4 | 0x10 : 4);
    }

    /** A polymorphic definition or pattern: keeps what lastkind says of the tree. */
    public AST Poly(AST.TypeFormal[] tformals, AST tree) {
	// Java evaluates the arguments first, so in at(p).Poly(tf, at(p).Ident(n)) the Ident is made
	// last and the Poly records the same kind, 1|2|4|8. Building any other tree between the two
	// would change the kind.
	return made(new AST.Poly(tformals, tree), ASTmake.lastkind);
    }

    /** A qualified name such as java.sql.Timestamp as a chain of selections. */
    public AST QualIdent(Name dotted) {
	String s = dotted.toString();
	int i = s.indexOf('.');
	AST t = Ident(Name.fromString(i < 0 ? s : s.substring(0, i)));
	// Traced for "java.sql.Timestamp": i is 4 and the Ident is "java"; j is 8, which gives Select
	// "sql"; j is then -1, which gives Select "Timestamp" and ends the loop. A name with no dot
	// returns the bare Ident.
	while (i >= 0) {
	    int j = s.indexOf('.', i + 1);
	    t = Select(t, Name.fromString(j < 0 ? s.substring(i + 1) : s.substring(i + 1, j)));
	    i = j;
	}
	return t;
    }
}
