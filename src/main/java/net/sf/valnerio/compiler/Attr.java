/*
 * Gives expressions a type and names a symbol where a lookup succeeds, and leaves both unset
 * otherwise. attribUnit starts from the top-level classes, and attribClass gives each method its
 * own Env holding its parameters before the body is attributed. attribTree dispatches on the tree
 * tag and recurses, handing calls, instance creation and selections to helpers and type trees to
 * attribType. Nested scopes are new Env objects chained to the outer one, so a name declared in a
 * block is found only inside it. SQL operands go through attribSQL, which is the only place an
 * unresolved name is reported.
 */
package net.sf.valnerio.compiler;

import net.sf.valnerio.lang.List;

/** Attribution: sets the type and the symbol of expressions (names, selections, calls, ...) as
 *  far as the translation of the extended statements needs them. Plain Java is checked by javac
 *  afterwards, so a name that cannot be resolved is left untyped; only inside the SQL statements
 *  is it reported (NOT_FOUND). */
public class Attr {

    /**
     * Compared with == in attribSelect to recognise the length of an array.
     */
    private static final Name lengthS = Name.fromString("length");

    /** Attributes every class of an entered unit. */
    public static void attribUnit(AST.TopLevel unit) {
	// Only class definitions that Enter gave a symbol are attributed, so package and import trees
	// are skipped.
	AST[] defs = unit.defs;
	for (int i = 0; i < defs.length; i++)
	    if (defs[i] instanceof AST.ClassDef && ((AST.ClassDef)defs[i]).sym != null)
		attribClass((AST.ClassDef)defs[i]);
    }

    /** A new statement array: the block, then the statements (which may be null). */
    public static AST[] prepend(AST[] stats, AST block) {
	// With no statements the result holds the block alone.
	if (stats == null)
	    return new AST[]{block};
	// Example: two statements give an array of three, with the block at index 0 and the statements
	// at 1 and 2.
	AST[] result = new AST[stats.length + 1];
	result[0] = block;
	System.arraycopy(stats, 0, result, 1, stats.length);
	return result;
    }

    static void attribClass(AST.ClassDef tree) {
	Symbol.ClassSymbol c = (Symbol.ClassSymbol)tree.sym;
	// Completing first resolves the supertypes and enters the fields and methods, so lookups made
	// from the bodies below can find this class's own members.
	c.complete();
	Env env = c.env;
	AST[] defs = tree.defs;
	for (int i = 0; defs != null && i < defs.length; i++) {
	    // A Poly wraps another definition, and the wrapped tree is what gets attributed.
	    AST def = defs[i] instanceof AST.Poly ? ((AST.Poly)defs[i]).tree : defs[i];
	    if (def instanceof AST.ClassDef) {
		// A member class without a symbol is entered into the class scope before it is attributed.
		if (((AST.ClassDef)def).sym == null)
		    Enter.memberEnter(def, env);
		attribClass((AST.ClassDef)def);
	    } else if (def instanceof AST.FunDef) {
		AST.FunDef f = (AST.FunDef)def;
		// Each method gets its own scope under the class scope, so parameters and locals of one
		// method are never visible in another.
		Env local = new Env(env, null);
		for (int j = 0; f.params != null && j < f.params.length; j++)
		    enterVar(f.params[j], local);
		attribStats(f.stats, local);
	    } else if (def instanceof AST.VarDef) {
		// A field initializer gets a fresh scope, so anything entered while attributing it stays
		// out of the class scope.
		attribTree(((AST.VarDef)def).init, new Env(env, null));
	    } else if (def instanceof AST.Block) {
		attribTree(def, env);
	    }
	}
    }

    private static void enterVar(AST.VarDef v, Env env) {
	// The declared type is resolved through attribType; a missing or unresolvable type leaves the
	// symbol's type null.
	Symbol s = new Symbol(Symbol.VAR, v.name, v.vartype == null ? null : attribType(v.vartype, env), env.enclClass);
	s.flags = v.mods;
	v.sym = s;
	// An unnamed declaration still gets a symbol on its tree, but it is not entered, so no lookup
	// finds it.
	if (v.name != null)
	    env.enter(s);
    }

    private static void attribStats(AST[] stats, Env env) {
	for (int i = 0; stats != null && i < stats.length; i++)
	    attribTree(stats[i], env);
    }

    private static void attribList(List l, Env env) {
	// Stops at a null or empty tail, and skips heads that are not trees.
	for (; l != null && !l.isEmpty(); l = l.net$sf$valnerio$lang$List$tail())
	    if (l.net$sf$valnerio$lang$List$head() instanceof AST)
		attribTree((AST)l.net$sf$valnerio$lang$List$head(), env);
    }

    /** The class of a class or array type (arrays: Object's), or null. */
    private static Symbol.ClassSymbol classOf(Type t) {
	// Only tags 10 (class) and 11 (array) have a class. Arrays use Object's class, so a method
	// called on an array is looked up among Object's members.
	if (t == null || t.tag < 10 || t.tag > 11)
	    return null;
	return (Symbol.ClassSymbol)(t.tag == 10 ? t.tsym : Namer.objectType.tsym);
    }

    private static boolean isNumeric(Type t) {
	// Tags 1 to 7; following Constant's tag list, 2 is char, 4 int, 5 long, 6 float and 7 double.
	return t != null && t.tag >= 1 && t.tag <= 7;
    }

    /** Binary numeric promotion. */
    private static Type promote(Type a, Type b) {
	if (!isNumeric(a) || !isNumeric(b))
	    return null;
	// The result is never below tag 4: char with char (2, 2) gives basic[4], and int with double
	// (4, 7) gives basic[7]. A non-numeric operand gives null.
	return Type.basic[Math.max(4, Math.max(a.tag, b.tag))];
    }

    /** Attributes a statement or an expression; returns (and sets) the type of an expression. */
    static Type attribTree(AST tree, Env env) {
	// Absent subtrees such as a missing else part or initializer are accepted here and give null.
	if (tree == null)
	    return null;
	Type t = null;
	switch (tree.net$sf$valnerio$compiler$AST$$tag) {
	case 4: { // local class
	    AST.ClassDef cd = (AST.ClassDef)tree;
	    // The local class is entered on its first visit only. It goes into the scope only when it
	    // has a name and the scope is a local one.
	    if (cd.sym == null) {
		Enter.enterClass(cd, env, null);
		if (cd.name != null && env.locals != null)
		    env.enter(cd.sym);
	    }
	    attribClass(cd);
	    break;
	}
	case 6: {
	    AST.VarDef v = (AST.VarDef)tree;
	    // The initializer is attributed before the variable is entered, so a name in the
	    // initializer resolves to an outer declaration, not to the variable being declared.
	    attribTree(v.init, env);
	    enterVar(v, env);
	    break;
	}
	case 8:
	    attribStats(((AST.Block)tree).stats, new Env(env, null));
	    break;
	case 9:
	    attribTree(((AST.DoLoop)tree).body, env);
	    attribTree(((AST.DoLoop)tree).cond, env);
	    break;
	case 10:
	    attribTree(((AST.WhileLoop)tree).cond, env);
	    attribTree(((AST.WhileLoop)tree).body, env);
	    break;
	case 11: {
	    AST.ForLoop f = (AST.ForLoop)tree;
	    // Variables declared in the for init are visible in the condition, the step and the body,
	    // but not after the loop.
	    Env local = new Env(env, null);
	    attribStats(f.init, local);
	    attribTree(f.cond, local);
	    attribStats(f.step, local);
	    attribTree(f.body, local);
	    break;
	}
	case 12:
	    attribTree(((AST.Labelled)tree).body, env);
	    break;
	case 13: {
	    AST.Switch s = (AST.Switch)tree;
	    attribTree(s.selector, env);
	    // One scope is shared by all cases, so a variable declared in one case can be found in the
	    // cases after it.
	    Env local = new Env(env, null);
	    for (int i = 0; s.cases != null && i < s.cases.length; i++) {
		attribTree(s.cases[i].pat, local);
		attribStats(s.cases[i].stats, local);
	    }
	    break;
	}
	case 15:
	    attribTree(((AST.Synchronized)tree).lock, env);
	    attribTree(((AST.Synchronized)tree).body, env);
	    break;
	case 16: {
	    AST.Try s = (AST.Try)tree;
	    attribTree(s.body, env);
	    for (int i = 0; s.catchers != null && i < s.catchers.length; i++) {
		// Each catch clause gets its own scope holding its parameter.
		Env local = new Env(env, null);
		if (s.catchers[i].param != null)
		    enterVar(s.catchers[i].param, local);
		attribStats(s.catchers[i].stats, local);
	    }
	    attribTree(s.finalizer, env);
	    break;
	}
	case 18: {
	    AST.Conditional c = (AST.Conditional)tree;
	    attribTree(c.cond, env);
	    Type a = attribTree(c.thenpart, env);
	    Type b = attribTree(c.elsepart, env);
	    // An untyped branch or a null literal takes the other branch's type. Two different numeric
	    // types are promoted (int and long give long); otherwise the then part's type wins.
	    if (a == null || a == Type.nullType)
		t = b;
	    else if (b == null || b == Type.nullType)
		t = a;
	    else
		t = isNumeric(a) && isNumeric(b) && a != b ? promote(a, b) : a;
	    break;
	}
	case 19:
	    attribTree(((AST.Exec)tree).expr, env);
	    break;
	case 22:
	    attribTree(((AST.Return)tree).expr, env);
	    break;
	case 23:
	    attribTree(((AST.Throw)tree).expr, env);
	    break;
	case 24:
	    attribTree(((AST.Assert)tree).cond, env);
	    attribTree(((AST.Assert)tree).message, env);
	    break;
	case 27: {
	    AST.Aggregate a = (AST.Aggregate)tree;
	    for (int i = 0; a.elems != null && i < a.elems.length; i++)
		attribTree(a.elems[i], env);
	    // Only an explicit array type types the aggregate; the element types play no part.
	    t = a.arrtype == null ? null : attribType(a.arrtype, env);
	    break;
	}
	case 28:
	    t = attribApply((AST.Apply)tree, env);
	    break;
	case 29:
	    t = attribNewClass((AST.NewClass)tree, env);
	    break;
	case 30: {
	    AST.NewArray a = (AST.NewArray)tree;
	    t = attribType(a.elemtype, env);
	    // Each entry in dims wraps the element type in one more array level, so two entries on int
	    // give int[][].
	    for (int i = 0; a.dims != null && i < a.dims.length; i++) {
		attribTree(a.dims[i], env);
		if (t != null)
		    t = t.arrayOf();
	    }
	    break;
	}
	case 31:
	    // Assignment and compound assignment both take the type of the left side.
	    t = attribTree(((AST.Assign)tree).lhs, env);
	    attribTree(((AST.Assign)tree).rhs, env);
	    break;
	case 32:
	    t = attribTree(((AST.Assignop)tree).lhs, env);
	    attribTree(((AST.Assignop)tree).rhs, env);
	    break;
	case 33: {
	    AST.Binop b = (AST.Binop)tree;
	    Type l = attribTree(b.lhs, env);
	    Type r = attribTree(b.rhs, env);
	    // Op codes 10 to 17 always give boolean. Op 24 with a String on either side gives String,
	    // and 18 to 20 on two booleans give boolean. Ops 21 to 23 promote the left type alone.
	    // Everything else uses binary promotion, e.g. int and float give float.
	    if (b.op >= 10 && b.op <= 17)
		t = Type.booleanType;
	    else if (b.op == 24 && Type.stringType != null && (Type.stringType.sametype(l) || Type.stringType.sametype(r)))
		t = Type.stringType;
	    else if (b.op >= 18 && b.op <= 20 && l == Type.booleanType && r == Type.booleanType)
		t = Type.booleanType;
	    else if (b.op >= 21 && b.op <= 23)
		t = promote(l, l);
	    else
		t = promote(l, r);
	    break;
	}
	case 34: {
	    AST.Unop u = (AST.Unop)tree;
	    Type o = attribTree(u.operand, env);
	    // Op 4 gives boolean, op codes 6 and above keep the operand's type, and the rest promote
	    // the operand alone, so a char becomes int.
	    t = u.op == 4 ? Type.booleanType : u.op >= 6 ? o : promote(o, o);
	    break;
	}
	case 35: {
	    AST.Typeop o = (AST.Typeop)tree;
	    attribTree(o.expr, env);
	    Type c = attribType(o.clazz, env);
	    // Op 30 gives boolean; any other op gives the type named in the tree.
	    t = o.op == 30 ? Type.booleanType : c;
	    break;
	}
	case 36: {
	    Type a = attribTree(((AST.Index)tree).indexed, env);
	    attribTree(((AST.Index)tree).index, env);
	    // Only an array operand yields a type, its element type.
	    t = a != null && a.tag == 11 ? a.elemtype : null;
	    break;
	}
	case 37:
	    t = attribSelect((AST.Select)tree, env);
	    break;
	case 38: {
	    AST.Ident id = (AST.Ident)tree;
	    if (id.name == Basic.trueS || id.name == Basic.falseS)
		t = Type.booleanType;
	    else if (id.name == Basic.nullS)
		t = Type.nullType;
	    else {
		// A variable hides a type of the same name, because variables are looked up first.
		Symbol s = env.findVar(id.name);
		if (s == null)
		    s = env.findType(id.name);
		id.sym = s;
		t = s == null ? null : s.type;
	    }
	    break;
	}
	case 39: {
	    AST.Self s = (AST.Self)tree;
	    // A qualified this or super uses the class of its qualifier, otherwise the enclosing
	    // class; super gives that class's supertype.
	    Symbol.ClassSymbol c = s.encl != null ? classOf(attribType(s.encl, env)) : env.enclClass;
	    if (c != null)
		t = s.name == Basic.superS ? c.supertype() : c.type;
	    break;
	}
	case 40: {
	    int tag = ((AST.Literal)tree).value.typetag;
	    // Tag 10 maps to String, and tags 1 to 9 index Type.basic directly.
	    t = tag == 10 ? Type.stringType : tag >= 1 && tag <= 9 ? Type.basic[tag] : null;
	    break;
	}
	case 41: case 42: case 43:
	    t = attribType(tree, env);
	    break;
	case 48:
	    attribList(((AST.ClearFindExpression)tree).ranges, env);
	    break;
	case 49:
	    attribList(((AST.ZoomReturnExpressions)tree).exprs, env);
	    break;
	case 50:
	    attribList(((AST.ZoomReturnValuesInto)tree).exprs, env);
	    break;
	case 52:
	    attribTree(((AST.SearchRange)tree).exp1, env);
	    attribTree(((AST.SearchRange)tree).exp2, env);
	    break;
	case 53:
	    attribTree(((AST.ExternalRef)tree).form, env);
	    break;
	case 55: {
	    AST.SQLStatement s = (AST.SQLStatement)tree;
	    // SQL operands go through attribSQL so that unresolved names are reported. The executing
	    // statement goes through plain attribTree.
	    attribSQL(s.dynamicParameters, env);
	    attribSQL(s.selectTargets, env);
	    attribTree(s.executing, env);
	    break;
	}
	case 56: {
	    AST.SQLCall s = (AST.SQLCall)tree;
	    attribSQL(s.argList, env);
	    attribSQL(s.returningVar, env);
	    attribSQL(s.intoList, env);
	    attribTree(s.executing, env);
	    break;
	}
	case 57: {
	    AST.SQLIterate s = (AST.SQLIterate)tree;
	    attribSQL(s.resultSet, env);
	    attribSQL(s.intoList, env);
	    attribTree(s.executing, env);
	    break;
	}
	case 58:
	    // the call may name a database procedure: attributed, not checked
	    attribTree(((AST.SQLPrepare)tree).procedureName, env);
	    attribSQL(((AST.SQLPrepare)tree).preparedCall, env);
	    break;
	case 59: {
	    AST.SQLExecute s = (AST.SQLExecute)tree;
	    attribSQL(s.preparedCall, env);
	    attribSQL(s.usingList, env);
	    attribSQL(s.returningList, env);
	    break;
	}
	case 60:
	    // the package variable is a database name: attributed, not checked
	    attribTree(((AST.SQLVariable)tree).packageVariable, env);
	    attribSQL(((AST.SQLVariable)tree).targetOrValue, env);
	    break;
	default:
	    break;
	}
	// The type is set only when one was found; notFound relies on untyped trees keeping a null
	// type.
	if (t != null)
	    tree.type = t;
	return t;
    }

    private static Type attribApply(AST.Apply tree, Env env) {
	// The arguments are attributed before the lookup. Methods are matched by name and argument
	// count only, never by argument types.
	int n = tree.args == null ? 0 : tree.args.length;
	for (int i = 0; i < n; i++)
	    attribTree(tree.args[i], env);
	Symbol m = null;
	if (tree.fn instanceof AST.Ident) {
	    m = env.findMethod(((AST.Ident)tree.fn).name, n);
	    ((AST.Ident)tree.fn).sym = m;
	} else if (tree.fn instanceof AST.Select) {
	    AST.Select s = (AST.Select)tree.fn;
	    Symbol.ClassSymbol c = classOf(attribTree(s.selected, env));
	    if (c != null)
		m = c.findMethod(s.name, n);
	    s.sym = m;
	} else if (tree.fn instanceof AST.Self) {
	    // A this(...) or super(...) call is typed void.
	    attribTree(tree.fn, env);
	    return Type.voidType;
	} else {
	    attribTree(tree.fn, env);
	}
	return m == null ? null : m.type;
    }

    private static Type attribNewClass(AST.NewClass tree, Env env) {
	for (int i = 0; tree.args != null && i < tree.args.length; i++)
	    attribTree(tree.args[i], env);
	Type t = null;
	// For a qualified creation, the class is looked up as a member class of the outer expression's
	// class, and only when it is named by a plain identifier.
	if (tree.encl != null) {
	    Symbol.ClassSymbol outer = classOf(attribTree(tree.encl, env));
	    if (outer != null && tree.clazz instanceof AST.Ident) {
		Symbol.ClassSymbol c = outer.findMemberClass(((AST.Ident)tree.clazz).name);
		((AST.Ident)tree.clazz).sym = c;
		if (c != null)
		    t = tree.clazz.type = c.type;
	    }
	} else {
	    t = attribType(tree.clazz, env);
	}
	if (tree.def instanceof AST.ClassDef) {
	    AST.ClassDef cd = (AST.ClassDef)tree.def;
	    if (cd.sym == null)
		Enter.enterClass(cd, env.locals != null ? env : new Env(env, null), t);
	    attribClass(cd);
	    // When the supertype resolved, the result becomes the anonymous class's own type.
	    if (t != null)
		t = cd.sym.type;
	}
	return t;
    }

    private static Type attribSelect(AST.Select tree, Env env) {
	Name n = tree.name;
	// X.class attributes X and always gives the class-literal type.
	if (n == Basic.classS) {
	    attribTree(tree.selected, env);
	    return Namer.classType;
	}
	// Outer.this gives the type Outer names.
	if (n == Basic.thisS)
	    return attribType(tree.selected, env);
	Type st = attribTree(tree.selected, env);
	Symbol ss = tree.selected.symbol();
	if (st != null) {
	    if (st.tag == 11 && n == lengthS)
		return Type.intType;
	    // A left side that is neither a class nor an array, such as a primitive, gives null.
	    Symbol.ClassSymbol c = st.tag == 10 ? (Symbol.ClassSymbol)st.tsym : null;
	    if (c == null)
		return null;
	    Symbol s = c.findField(n);
	    // A member class is tried only when the left side names a type, so expr.Inner on a value
	    // stays unresolved.
	    if (s == null && ss != null && ss.kind == Symbol.TYP)
		s = c.findMemberClass(n);
	    tree.sym = s;
	    return s == null ? null : s.type;
	}
	// a class named with its package
	if (ss == null && isQualName(tree.selected)) {
	    Symbol.ClassSymbol c = Namer.findClass(tree.fullName().toString());
	    tree.sym = c;
	    return c == null ? null : c.type;
	}
	return null;
    }

    private static boolean isQualName(AST t) {
	// Recursive: true only for chains of selections that end in an identifier, such as a.b.c.
	return t instanceof AST.Ident || (t instanceof AST.Select && isQualName(((AST.Select)t).selected));
    }

    /** The type a type tree denotes (setting the symbol of names), or null; never reports. */
    static Type attribType(AST tree, Env env) {
	if (tree == null)
	    return null;
	Type t = null;
	switch (tree.net$sf$valnerio$compiler$AST$$tag) {
	case 41: {
	    int tag = ((AST.TypeIdent)tree).typetag;
	    t = tag >= 1 && tag <= 9 ? Type.basic[tag] : null;
	    break;
	}
	case 42: {
	    Type e = attribType(((AST.ArrayTypeTerm)tree).elemtype, env);
	    t = e == null ? null : e.arrayOf();
	    break;
	}
	case 43:
	    t = attribType(((AST.ParTypeTerm)tree).base, env);
	    break;
	case 38: {
	    Symbol.ClassSymbol c = env.findType(((AST.Ident)tree).name);
	    ((AST.Ident)tree).sym = c;
	    t = c == null ? null : c.type;
	    break;
	}
	case 37: {
	    AST.Select s = (AST.Select)tree;
	    Type q = attribType(s.selected, env);
	    Symbol.ClassSymbol c = null;
	    // The qualifier is either a resolved class, whose member class is looked up, or a chain of
	    // plain names, which is looked up as a qualified class name.
	    if (q != null && q.tag == 10)
		c = ((Symbol.ClassSymbol)q.tsym).findMemberClass(s.name);
	    else if (q == null && isQualName(s.selected))
		c = Namer.findClass(s.fullName().toString());
	    s.sym = c;
	    t = c == null ? null : c.type;
	    break;
	}
	default:
	    break;
	}
	if (t != null)
	    tree.type = t;
	return t;
    }

    private static void attribSQL(AST[] trees, Env env) {
	for (int i = 0; trees != null && i < trees.length; i++)
	    attribSQL(trees[i], env);
    }

    /** Attributes an operand of an SQL statement; a name that denotes nothing is reported. */
    private static void attribSQL(AST tree, Env env) {
	if (tree == null)
	    return;
	attribTree(tree, env);
	// If fullName gives null, the error falls back to the selected simple name; that cast assumes
	// such a tree is a Select. The errType marks the operand as an error rather than leaving it
	// untyped.
	AST bad = notFound(tree, env);
	if (bad != null) {
	    Name n = bad.fullName();
	    Report.error(tree.pos, "NOT_FOUND", "variable " + (n != null ? n : ((AST.Select)bad).name));
	    tree.type = Type.errType;
	}
    }

    /** The name in the tree that denotes nothing, where the lookup cannot have missed it, or
     *  null. */
    private static AST notFound(AST tree, Env env) {
	// Only op 31 is checked, through its operand; every other type operation is never reported.
	if (tree instanceof AST.Typeop)
	    return ((AST.Typeop)tree).op == 31 ? notFound(((AST.Typeop)tree).expr, env) : null;
	// Anything that got a type or a symbol counts as resolved.
	if (tree.type != null || tree.symbol() != null)
	    return null;
	if (tree instanceof AST.Ident)
	    return env.lookupMayMiss() ? null : tree;
	if (!(tree instanceof AST.Select))
	    return null;
	AST q = ((AST.Select)tree).selected;
	if (q.type == null)
	    return q.symbol() == null && notFound(q, env) != null ? tree : null;
	// The qualifier is an array, or a class whose members are all known, so a missing field cannot
	// be a lookup gap and the selection is reported. A class with unknown members is never
	// reported.
	if (q.type.tag == 11 || (q.type.tag == 10 && !((Symbol.ClassSymbol)q.type.tsym).hasUnknownMembers()))
	    return tree;
	return null;
    }
}
