package net.sf.valnerio.compiler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.WeakHashMap;

/** Translates the Pizza constructs of a unit read with the Pizza syntax to plain Java, the way
 *  Pizza's own output reads (see List, AST): an algebraic class gets a final int field
 *  <pkg$Class>$$tag and a constructor setting it; a case becomes a nested static class with
 *  public fields and a static factory method of its name (a constant case a static final
 *  instance); a switch over cases switches on the tag and binds the pattern variables from the
 *  case's fields. A function type becomes an interface of java.util.function where one fits,
 *  else an interface FunN generated in the unit's first class; a closure an anonymous class of
 *  it, and applying a function-typed name calls the interface's method. goto f(x) becomes the
 *  call. Generic types print as they are; new of a generic source class gets the diamond. */
class TransPizza {

    /** An algebraic class: the name of its tag field and its cases (tag = index + 1). */
    static class Algebraic {
	Name tagName;
	Name fullName;
	boolean generic, expanded;
	ArrayList cases = new ArrayList();     // the FunDef or VarDef as written
    }

    /** The interface of a function type and the method that applies it. */
    static class Shape {
	AST type;
	Name method;
	AST result;
	boolean returnsNull;    // void in a FunN: the method returns Void
    }

    private static final WeakHashMap algebraics = new WeakHashMap();   // ClassDef -> Algebraic or FALSE

    private static final Name varS = Name.fromString("var"), tagS = Name.fromString("$tag"),
	castS = Name.fromString("cast$"), applyS = Name.fromString("apply");

    private static AST.TopLevel unit;
    private static TreeSet arities;
    private static int tmpCount;
    /** The names in scope, innermost last: Object[]{Name, declared type, Boolean method}. */
    private static ArrayList scope;
    /** The enclosing classes, innermost last. */
    private static ArrayList classes;
    private static AST.FunDef method;
    /** Inside a closure, the class whose this it means; else null. */
    private static Name closureOwner;

    static void translate(AST.TopLevel tree) {
	if (!Switches.pizza && Parser.fileType(tree.sourcefile) != Parser.FT_PIZZA)
	    return;
	unit = tree;
	arities = new TreeSet();
	tmpCount = 0;
	scope = new ArrayList();
	classes = new ArrayList();
	method = null;
	closureOwner = null;
	trs(tree.defs);
	AST.ClassDef first = firstClass();
	if (first == null || arities.isEmpty())
	    return;
	AST[] defs = new AST[first.defs.length + arities.size()];
	System.arraycopy(first.defs, 0, defs, 0, first.defs.length);
	int i = first.defs.length;
	for (Iterator it = arities.iterator(); it.hasNext();)
	    defs[i++] = funInterface(((Integer)it.next()).intValue(), ASTgen.at(first.pos));
	first.defs = defs;
    }

    private static AST.ClassDef firstClass() {
	for (int i = 0; i < unit.defs.length; i++)
	    if (unit.defs[i] instanceof AST.ClassDef)
		return (AST.ClassDef)unit.defs[i];
	return null;
    }

    /** interface FunN<A1, ..., An, R, X extends Throwable> { R apply(A1 a1, ...) throws X; } */
    private static AST funInterface(int n, ASTmake make) {
	AST.TypeFormal[] tf = new AST.TypeFormal[n + 2];
	AST.VarDef[] params = new AST.VarDef[n];
	for (int i = 0; i < n; i++) {
	    tf[i] = make.TypeFormal(Name.fromString("A" + (i + 1)), ASTgen.emptyASTs);
	    params[i] = make.VarDef(Name.fromString("a" + (i + 1)), 0, make.Ident(tf[i].name), null);
	}
	tf[n] = make.TypeFormal(Name.fromString("R"), ASTgen.emptyASTs);
	tf[n + 1] = make.TypeFormal(Name.fromString("X"), new AST[]{make.Ident(Name.fromString("Throwable"))});
	AST apply = make.FunDef(applyS, 0, make.Ident(tf[n].name), params, new AST[]{make.Ident(tf[n + 1].name)}, null);
	return make.ClassDef(Name.fromString("Fun" + n), 0x209, tf, null, ASTgen.emptyASTs, new AST[]{apply});
    }

    private static void trs(AST[] ts) {
	for (int i = 0; ts != null && i < ts.length; i++) {
	    AST t = tr(ts[i]);
	    if (ts.getClass().getComponentType().isInstance(t))
		ts[i] = t;
	}
    }

    /** Translates a tree; returns what replaces it. */
    private static AST tr(AST t) {
	if (t == null)
	    return null;
	switch (t.net$sf$valnerio$compiler$AST$$tag) {
	case 4:
	    return classDef((AST.ClassDef)t);
	case 5: {
	    AST.FunDef f = (AST.FunDef)t;
	    AST.FunDef outer = method;
	    int mark = scope.size();
	    method = f;
	    f.restype = tr(f.restype);
	    trs(f.params);
	    trs(f.thrown);
	    trs(f.stats);
	    pop(mark);
	    method = outer;
	    return f;
	}
	case 6: {
	    AST.VarDef v = (AST.VarDef)t;
	    AST type = v.vartype;
	    v.vartype = tr(type);
	    v.init = tr(v.init);
	    declare(v.name, type, false);
	    return v;
	}
	case 8: case 11: case 17: {
	    int mark = scope.size();
	    children(t);
	    pop(mark);
	    return t;
	}
	case 13:
	    return switchStat((AST.Switch)t);
	case 25:
	    return gotoExpr((AST.Goto)t);
	case 26:
	    return lambda((AST.Lambda)t);
	case 28: {
	    AST.Apply a = (AST.Apply)t;
	    AST.FunTypeTerm ft = funTypeOf(a.fn);
	    children(a);
	    if (ft != null)
		a.fn = ASTgen.at(a.pos).Select(a.fn, shape(ft.restype, ft.argtypes, ft.thrown, ft.pos).method);
	    return a;
	}
	case 29: {
	    AST.NewClass n = (AST.NewClass)t;
	    children(n);
	    Type c = n.clazz.type;
	    if (n.def == null && !(n.clazz instanceof AST.ParTypeTerm) && c != null && c.tag == 10
		&& c.tsym instanceof Symbol.ClassSymbol && ((Symbol.ClassSymbol)c.tsym).tree != null
		&& ((Symbol.ClassSymbol)c.tsym).tree.typarams.length > 0)
		n.clazz = ASTgen.at(n.clazz.pos).ParTypeTerm(n.clazz, ASTgen.emptyASTs);
	    return n;
	}
	case 39: {
	    AST.Self s = (AST.Self)t;
	    if (s.encl == null && closureOwner != null)
		s.encl = ASTgen.at(s.pos).Ident(closureOwner);
	    return s;
	}
	case 44: {
	    AST.FunTypeTerm f = (AST.FunTypeTerm)t;
	    return shape(f.restype, f.argtypes, f.thrown, f.pos).type;
	}
	default:
	    children(t);
	    return t;
	}
    }

    /** Translates the AST and AST[] fields of a node in place. */
    private static void children(AST t) {
	Field[] fs = t.getClass().getFields();
	try {
	    for (int i = 0; i < fs.length; i++) {
		Field f = fs[i];
		Class c = f.getType();
		if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
		    continue;
		if (AST.class.isAssignableFrom(c)) {
		    AST v = (AST)f.get(t);
		    AST n = tr(v);
		    if (n != v && c.isInstance(n))
			f.set(t, n);
		} else if (c.isArray() && AST.class.isAssignableFrom(c.getComponentType())) {
		    trs((AST[])f.get(t));
		}
	    }
	} catch (IllegalAccessException e) {
	    throw new InternalError(e.toString());
	}
    }

    private static void declare(Name name, AST type, boolean isMethod) {
	if (name != null)
	    scope.add(new Object[]{name, type, isMethod ? Boolean.TRUE : Boolean.FALSE});
    }

    private static void pop(int mark) {
	while (scope.size() > mark)
	    scope.remove(scope.size() - 1);
    }

    /** The declared type of the innermost variable (or method) of that name in scope, or null. */
    private static AST lookup(Name name, boolean isMethod) {
	for (int i = scope.size() - 1; i >= 0; i--) {
	    Object[] e = (Object[])scope.get(i);
	    if (e[0] == name && e[2] == (isMethod ? Boolean.TRUE : Boolean.FALSE))
		return (AST)e[1];
	}
	return null;
    }

    /** The function type of an expression, where the names in scope tell it; else null. */
    private static AST.FunTypeTerm funTypeOf(AST e) {
	AST t = null;
	if (e instanceof AST.Ident) {
	    t = lookup(((AST.Ident)e).name, false);
	} else if (e instanceof AST.Lambda) {
	    AST.Lambda l = (AST.Lambda)e;
	    AST[] args = new AST[l.params.length];
	    for (int i = 0; i < args.length; i++)
		args[i] = l.params[i].vartype;
	    t = new AST.FunTypeTerm(l.restype, args, l.thrown);
	} else if (e instanceof AST.Apply) {
	    AST fn = ((AST.Apply)e).fn;
	    AST.FunTypeTerm f = funTypeOf(fn);
	    if (f != null)
		t = f.restype;
	    else if (fn instanceof AST.Ident && lookup(((AST.Ident)fn).name, false) == null)
		t = lookup(((AST.Ident)fn).name, true);
	} else if (e instanceof AST.Typeop && ((AST.Typeop)e).op == 31) {
	    t = ((AST.Typeop)e).clazz;
	}
	return t instanceof AST.FunTypeTerm ? (AST.FunTypeTerm)t : null;
    }

    private static AST copy(AST t) {
	return t == null ? null : ASTgen.copy(new AST[]{t})[0];
    }

    /** A reference type for a type: the wrapper class of a basic type. */
    private static AST box(AST t, ASTmake make) {
	if (!(t instanceof AST.TypeIdent))
	    return t;
	String[] names = {null, "Byte", "Character", "Short", "Integer", "Long", "Float", "Double", "Boolean", "Void"};
	return make.Ident(Name.fromString(names[((AST.TypeIdent)t).typetag]));
    }

    private static boolean isVoid(AST t) {
	return t == null || t instanceof AST.TypeIdent && ((AST.TypeIdent)t).typetag == 9;
    }

    /** The Java interface of a function type (its parts as written). */
    private static Shape shape(AST restype, AST[] argtypes, AST[] thrown, int pos) {
	ASTmake make = ASTgen.at(pos);
	Shape sh = new Shape();
	int n = argtypes.length;
	boolean isVoid = isVoid(restype);
	ArrayList targs = new ArrayList();
	for (int i = 0; i < n; i++)
	    targs.add(box(tr(copy(argtypes[i])), make));
	sh.result = isVoid ? make.TypeIdent(9) : box(tr(copy(restype)), make);
	sh.method = applyS;
	if (thrown.length == 0 && n <= 2) {
	    String[] ifaces = isVoid ? new String[]{"java.lang.Runnable", "java.util.function.Consumer", "java.util.function.BiConsumer"}
		: new String[]{"java.util.function.Supplier", "java.util.function.Function", "java.util.function.BiFunction"};
	    if (!isVoid)
		targs.add(sh.result);
	    if (n == 0)
		sh.method = Name.fromString(isVoid ? "run" : "get");
	    else if (isVoid)
		sh.method = Name.fromString("accept");
	    sh.type = make.QualIdent(Name.fromString(ifaces[n]));
	} else {
	    if (isVoid)
		sh.result = make.Ident(Name.fromString("Void"));
	    sh.returnsNull = isVoid;
	    targs.add(sh.result);
	    targs.add(thrown.length == 1 ? tr(copy(thrown[0])) : make.Ident(Name.fromString(thrown.length == 0 ? "RuntimeException" : "Exception")));
	    arities.add(Integer.valueOf(n));
	    AST.ClassDef first = firstClass();
	    sh.type = make.Select(make.Ident(first == null ? Basic.errorS : first.name), Name.fromString("Fun" + n));
	}
	if (!targs.isEmpty())
	    sh.type = make.ParTypeTerm(sh.type, (AST[])targs.toArray(new AST[targs.size()]));
	return sh;
    }

    /** fun(params) -> R { stats } as new I() { public R m(params) { stats } }; a basic-typed
     *  parameter comes boxed and is unboxed into a local of its name. */
    private static AST lambda(AST.Lambda l) {
	ASTmake make = ASTgen.at(l.pos);
	AST[] ptypes = new AST[l.params.length];
	for (int i = 0; i < ptypes.length; i++)
	    ptypes[i] = l.params[i].vartype;
	Shape sh = shape(l.restype, ptypes, l.thrown, l.pos);
	Name outerOwner = closureOwner;
	AST.FunDef outerMethod = method;
	int mark = scope.size();
	closureOwner = classes.isEmpty() ? null : ((AST.ClassDef)classes.get(classes.size() - 1)).name;
	method = null;
	ArrayList stats = new ArrayList();
	AST.VarDef[] params = new AST.VarDef[ptypes.length];
	for (int i = 0; i < params.length; i++) {
	    AST.VarDef p = l.params[i];
	    declare(p.name, p.vartype, false);
	    if (p.vartype instanceof AST.TypeIdent) {
		Name boxed = Name.fromString(p.name + "$");
		params[i] = make.VarDef(boxed, 0, box(p.vartype, make), null);
		stats.add(make.VarDef(p.name, p.mods, p.vartype, make.Ident(boxed)));
	    } else {
		params[i] = make.VarDef(p.name, p.mods, tr(p.vartype), null);
	    }
	}
	trs(l.thrown);
	trs(l.stats);
	pop(mark);
	closureOwner = outerOwner;
	method = outerMethod;
	if (sh.returnsNull) {
	    returnNull(l.stats);
	    stats.add(make.Conditional(make.Ident(Basic.trueS), make.Block(l.stats, 0), null));
	    stats.add(make.Return(make.Ident(Basic.nullS)));
	} else {
	    for (int i = 0; l.stats != null && i < l.stats.length; i++)
		stats.add(l.stats[i]);
	}
	AST m = make.FunDef(sh.method, 1, sh.result, params, l.thrown, (AST[])stats.toArray(new AST[stats.size()]));
	AST body = make.ClassDef(null, 0, ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs, new AST[]{m});
	return make.NewClass(null, sh.type, ASTgen.emptyASTs, body);
    }

    /** Makes the bare returns of a closure body (not of classes in it) return null. */
    private static void returnNull(AST[] ts) {
	for (int i = 0; ts != null && i < ts.length; i++) {
	    AST t = ts[i];
	    if (t instanceof AST.Return && ((AST.Return)t).expr == null)
		((AST.Return)t).expr = ASTgen.at(t.pos).Ident(Basic.nullS);
	    if (t != null && !(t instanceof AST.ClassDef))
		returnNull(t.children());
	}
    }

    /** goto f(x) in a continuation (a method with the continue modifier) calls f, which must be
     *  a continuation too. */
    private static AST gotoExpr(AST.Goto g) {
	if (!(g.expr instanceof AST.Apply)) {
	    Report.error(g.pos, "GOTO_MUST_BE_FOLLOWED_BY_METHOD_APPLICATION");
	} else {
	    if (method == null || (method.mods & 0x200000) == 0)
		Report.error(g.pos, "GOTO_FROM_NON_CONTINUATION");
	    Symbol s = ((AST.Apply)g.expr).fn.symbol();
	    if (s != null && s.kind == Symbol.MTH && (s.flags & 0x200000) == 0)
		Report.error(g.pos, "GOTO_TO_NON_CONTINUATION");
	}
	return tr(g.expr);
    }

    private static AST unpoly(AST t) {
	return t instanceof AST.Poly ? ((AST.Poly)t).tree : t;
    }

    private static boolean isCase(AST t) {
	t = unpoly(t);
	return t instanceof AST.FunDef && (((AST.FunDef)t).mods & 0x40000) != 0
	    || t instanceof AST.VarDef && (((AST.VarDef)t).mods & 0x40000) != 0;
    }

    private static Name caseName(AST t) {
	return t instanceof AST.FunDef ? ((AST.FunDef)t).name : ((AST.VarDef)t).name;
    }

    private static int caseIndex(Algebraic a, Name name) {
	for (int i = 0; i < a.cases.size(); i++)
	    if (caseName((AST)a.cases.get(i)) == name)
		return i;
	return -1;
    }

    /** The algebraic class a class tree defines, read before its translation; or null. */
    static Algebraic algebraic(AST.ClassDef cd) {
	if (cd == null)
	    return null;
	Object o = algebraics.get(cd);
	if (o == null) {
	    Algebraic a = new Algebraic();
	    for (int i = 0; cd.defs != null && i < cd.defs.length; i++)
		if (isCase(cd.defs[i]))
		    a.cases.add(unpoly(cd.defs[i]));
	    a.generic = cd.typarams != null && cd.typarams.length > 0;
	    a.fullName = cd.sym != null ? cd.sym.fullName() : cd.name;
	    a.tagName = Name.fromString(a.fullName.toString().replace('.', '$') + "$$tag");
	    o = a.cases.isEmpty() ? (Object)Boolean.FALSE : a;
	    algebraics.put(cd, o);
	}
	return o instanceof Algebraic ? (Algebraic)o : null;
    }

    private static AST classDef(AST.ClassDef cd) {
	Algebraic a = algebraic(cd);
	if (a != null && !a.expanded)
	    expand(cd, a);
	Name outerOwner = closureOwner;
	AST.FunDef outerMethod = method;
	int mark = scope.size();
	closureOwner = null;
	method = null;
	classes.add(cd);
	for (int i = 0; cd.defs != null && i < cd.defs.length; i++) {
	    AST d = unpoly(cd.defs[i]);
	    if (d instanceof AST.VarDef)
		declare(((AST.VarDef)d).name, ((AST.VarDef)d).vartype, false);
	    else if (d instanceof AST.FunDef)
		declare(((AST.FunDef)d).name, ((AST.FunDef)d).restype, true);
	}
	trs(cd.typarams);
	cd.extending = tr(cd.extending);
	trs(cd.implementing);
	trs(cd.defs);
	classes.remove(classes.size() - 1);
	pop(mark);
	closureOwner = outerOwner;
	method = outerMethod;
	return cd;
    }

    /** The class itself with its type formals as arguments: C or C<A, B>. */
    private static AST selfType(Name name, AST.TypeFormal[] tf, ASTmake make) {
	AST t = make.Ident(name);
	if (tf == null || tf.length == 0)
	    return t;
	AST[] args = new AST[tf.length];
	for (int i = 0; i < tf.length; i++)
	    args[i] = make.Ident(tf[i].name);
	return make.ParTypeTerm(t, args);
    }

    /** Replaces the cases of an algebraic class by the tag field, its constructor and per case
     *  a nested class and a factory method, or a constant. */
    private static void expand(AST.ClassDef cd, Algebraic a) {
	ASTmake make = ASTgen.at(cd.pos);
	ArrayList defs = new ArrayList();
	a.expanded = true;
	defs.add(make.VarDef(a.tagName, 0x11, make.TypeIdent(4), null));
	defs.add(make.FunDef(Basic.initS, 0, null, new AST.VarDef[]{make.VarDef(tagS, 0, make.TypeIdent(4), null)}, ASTgen.emptyASTs,
			     new AST[]{make.Exec(make.Assign(make.Select(make.Self(null, Basic.thisS), a.tagName), make.Ident(tagS)))}));
	AST.TypeFormal[] tf = cd.typarams;
	for (int i = 0; i < cd.defs.length; i++) {
	    AST d = unpoly(cd.defs[i]);
	    int k = a.cases.indexOf(d);
	    if (k < 0) {
		defs.add(cd.defs[i]);
		continue;
	    }
	    make = ASTgen.at(d.pos);
	    AST tag = make.Literal(new IntConst(k + 1));
	    if (d instanceof AST.VarDef) {
		AST.VarDef v = (AST.VarDef)d;
		int mods = (v.mods & 7) == 0 ? 0x19 : v.mods & 7 | 0x18;
		defs.add(make.VarDef(v.name, mods, make.Ident(cd.name), make.NewClass(null, make.Ident(cd.name), new AST[]{tag}, null)));
		if (v.init instanceof AST.Block)
		    defs.add(make.Block(((AST.Block)v.init).stats, 8));
		continue;
	    }
	    AST.FunDef f = (AST.FunDef)d;
	    int access = (f.mods & 7) == 0 ? 1 : f.mods & 7;
	    AST caseType = selfType(f.name, tf, make);
	    ArrayList members = new ArrayList();
	    ArrayList init = new ArrayList();
	    AST[] args = new AST[f.params.length];
	    init.add(make.Exec(make.Apply(make.Self(null, Basic.superS), new AST[]{tag})));
	    for (int j = 0; j < f.params.length; j++) {
		Name n = f.params[j].name;
		members.add(make.VarDef(n, 1, copy(f.params[j].vartype), null));
		init.add(make.Exec(make.Assign(make.Select(make.Self(null, Basic.thisS), n), make.Ident(n))));
		args[j] = make.Ident(n);
	    }
	    for (int j = 0; f.stats != null && j < f.stats.length; j++)
		init.add(f.stats[j]);
	    members.add(make.FunDef(Basic.initS, 1, null, (AST.VarDef[])ASTgen.copy(f.params), ASTgen.copy(f.thrown),
				    (AST[])init.toArray(new AST[init.size()])));
	    if (tf.length > 0) {
		AST.VarDef t = make.VarDef(Name.fromString("t"), 0, selfType(cd.name, tf, make), null);
		members.add(make.Poly(tf, make.FunDef(castS, 9, caseType, new AST.VarDef[]{t}, ASTgen.emptyASTs,
						      new AST[]{make.Return(make.Typeop(31, make.Ident(t.name), copy(caseType)))})));
	    }
	    defs.add(make.ClassDef(f.name, access | 8, tf, selfType(cd.name, tf, make), ASTgen.emptyASTs,
				   (AST[])members.toArray(new AST[members.size()])));
	    AST factory = make.FunDef(f.name, access | 8, selfType(cd.name, tf, make), (AST.VarDef[])ASTgen.copy(f.params),
				      ASTgen.copy(f.thrown), new AST[]{make.Return(make.NewClass(null, copy(caseType), args, null))});
	    defs.add(tf.length > 0 ? make.Poly(tf, factory) : factory);
	}
	cd.defs = (AST[])defs.toArray(new AST[defs.size()]);
    }

    /** The algebraic class a switch is over: the selector's class, else the class that the
     *  case names of its patterns belong to; null for a plain switch. */
    private static Algebraic selectorClass(AST.Switch s) {
	Type t = s.selector.type;
	if (t != null && t.tag == 10 && t.tsym instanceof Symbol.ClassSymbol) {
	    Algebraic a = algebraic(((Symbol.ClassSymbol)t.tsym).tree);
	    if (a != null)
		return a;
	}
	for (int i = 0; i < s.cases.length; i++) {
	    AST p = unpoly(s.cases[i].pat);
	    AST fn = p instanceof AST.Apply ? ((AST.Apply)p).fn : p;
	    Algebraic a = null;
	    if (fn instanceof AST.Select)
		a = qualifiedClass(((AST.Select)fn).selected);
	    else if (fn instanceof AST.Ident && (t == null || p != fn))
		a = byCaseName(((AST.Ident)fn).name);
	    if (a != null && caseIndex(a, fn instanceof AST.Select ? ((AST.Select)fn).name : ((AST.Ident)fn).name) >= 0)
		return a;
	    if (p != fn) {
		Report.error(p.pos, "CLASS_OR_CASE_NOT_FOUND", String.valueOf(fn));
		return null;
	    }
	}
	return null;
    }

    private static Algebraic qualifiedClass(AST qual) {
	for (int i = classes.size() - 1; i >= 0; i--) {
	    Symbol.ClassSymbol c = (Symbol.ClassSymbol)((AST.ClassDef)classes.get(i)).sym;
	    if (c != null) {
		Type t = Attr.attribType(qual, c.env);
		return t != null && t.tag == 10 ? algebraic(((Symbol.ClassSymbol)t.tsym).tree) : null;
	    }
	}
	return null;
    }

    /** The algebraic class with that case among the enclosing classes, their member classes
     *  and the classes of the unit. */
    private static Algebraic byCaseName(Name name) {
	ArrayList cds = new ArrayList();
	for (int i = classes.size() - 1; i >= 0; i--) {
	    AST.ClassDef cd = (AST.ClassDef)classes.get(i);
	    cds.add(cd);
	    for (int j = 0; j < cd.defs.length; j++)
		cds.add(cd.defs[j]);
	}
	for (int i = 0; i < unit.defs.length; i++)
	    cds.add(unit.defs[i]);
	for (int i = 0; i < cds.size(); i++) {
	    Algebraic a = cds.get(i) instanceof AST.ClassDef ? algebraic((AST.ClassDef)cds.get(i)) : null;
	    if (a != null && caseIndex(a, name) >= 0)
		return a;
	}
	return null;
    }

    /** switch (e) { case C(x, T y, _): ... } as
     *  { var $sel1 = e; switch ($sel1.<tag field>) { case k: { var x = ((Cls.C)$sel1).f1; ... } } }
     *  (the selector kept when it is a name; generic classes cast through C.cast$). */
    private static AST switchStat(AST.Switch s) {
	Algebraic a = selectorClass(s);
	s.selector = tr(s.selector);
	int mark = scope.size();
	if (a == null) {
	    for (int i = 0; i < s.cases.length; i++) {
		s.cases[i].pat = tr(s.cases[i].pat);
		trs(s.cases[i].stats);
	    }
	    pop(mark);
	    return s;
	}
	ASTmake make = ASTgen.at(s.pos);
	AST ref = s.selector;
	AST tmp = null;
	if (!(ref instanceof AST.Ident || ref instanceof AST.Self)) {
	    tmp = make.VarDef(Name.fromString("$sel" + (++tmpCount)), 0x10, make.Ident(varS), ref);
	    ref = make.Ident(((AST.VarDef)tmp).name);
	}
	boolean falls = false;
	for (int i = 0; i < s.cases.length; i++) {
	    AST.Case c = s.cases[i];
	    int m = scope.size();
	    ArrayList stats = new ArrayList();
	    if (c.pat != null)
		c.pat = pattern(a, unpoly(c.pat), ref, stats);
	    int bindings = stats.size();
	    // falling into a case that binds would cast to the wrong case class
	    if (falls && bindings > 0)
		Report.warning(c.pos, "POSSIBLE_FALL_THRU_FROM_PIZZA_CASE");
	    trs(c.stats);
	    pop(m);
	    AST last = c.stats == null || c.stats.length == 0 ? null : c.stats[c.stats.length - 1];
	    falls = !(last instanceof AST.Break || last instanceof AST.Return || last instanceof AST.Throw || last instanceof AST.Continue);
	    if (bindings > 0) {
		for (int j = 0; c.stats != null && j < c.stats.length; j++)
		    stats.add(c.stats[j]);
		c.stats = new AST[]{ASTgen.at(c.pos).Block((AST[])stats.toArray(new AST[stats.size()]), 0)};
	    }
	}
	pop(mark);
	s.selector = make.Select(ref, a.tagName);
	return tmp == null ? s : make.Block(new AST[]{tmp, s}, 0);
    }

    /** The tag a pattern matches; its variables become definitions in bindings (and names in
     *  scope). */
    private static AST pattern(Algebraic a, AST p, AST ref, ArrayList bindings) {
	ASTmake make = ASTgen.at(p.pos);
	AST fn = p instanceof AST.Apply ? ((AST.Apply)p).fn : p;
	Name name = fn instanceof AST.Ident ? ((AST.Ident)fn).name : fn instanceof AST.Select ? ((AST.Select)fn).name : null;
	int k = name == null ? -1 : caseIndex(a, name);
	if (k < 0) {
	    Report.error(p.pos, name == null ? "INVALID_CASE" : "CLASS_OR_CASE_NOT_FOUND", String.valueOf(fn));
	    return p;
	}
	AST d = (AST)a.cases.get(k);
	AST.VarDef[] params = d instanceof AST.FunDef ? ((AST.FunDef)d).params : ASTgen.emptyVarDefs;
	AST[] args = p instanceof AST.Apply ? ((AST.Apply)p).args : ASTgen.emptyASTs;
	if (args.length != params.length || (p != fn && d instanceof AST.VarDef)) {
	    Report.error(p.pos, "WRONG_NUM_ARGS_IN_PATTERN");
	    return p;
	}
	AST caseRef = make.Select(make.QualIdent(a.fullName), name);
	for (int i = 0; i < args.length; i++) {
	    AST arg = args[i];
	    AST.VarDef v = arg instanceof AST.VarDef ? (AST.VarDef)arg : null;
	    if (v == null && arg instanceof AST.Ident && ((AST.Ident)arg).name != Basic.nullS
		&& ((AST.Ident)arg).name != Basic.trueS && ((AST.Ident)arg).name != Basic.falseS && caseIndex(a, ((AST.Ident)arg).name) < 0)
		v = make.VarDef(((AST.Ident)arg).name, 0, null, null);
	    if (v == null) {
		Report.error(arg.pos, "INVALID_CASE");
		continue;
	    }
	    if (v.name == null)
		continue;
	    AST cast = a.generic ? make.Apply(make.Select(copy(caseRef), castS), new AST[]{copy(ref)})
		: make.Typeop(31, copy(ref), copy(caseRef));
	    bindings.add(make.VarDef(v.name, v.mods, v.vartype == null ? make.Ident(varS) : tr(v.vartype), make.Select(cast, params[i].name)));
	    declare(v.name, v.vartype == null ? params[i].vartype : v.vartype, false);
	}
	return make.Literal(new IntConst(k + 1));
    }
}
