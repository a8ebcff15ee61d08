package net.sf.valnerio.compiler;

/** Enters the classes of the compilation units (with their nested classes) into the class table,
 *  then their supertypes, fields and methods. Main runs enterUnit on all units, then
 *  completeUnit on all, then Attr. */
public class Enter {

    /** Number of local and anonymous classes entered, for their binary names. */
    private static int localCount;

    /** Forgets the classes of the sources (and those read from the class path). */
    public static void init() {
	localCount = 0;
	Namer.reset();
    }

    /** Enters every class of the unit, nested ones too: sets ClassDef.sym and its type, and
     *  records the unit's package and imports in the unit scope. */
    public static void enterUnit(AST.TopLevel unit) {
	Env env = new Env();
	AST[] defs = unit.defs;
	for (int i = 0; i < defs.length; i++) {
	    if (defs[i] instanceof AST.Package) {
		Name p = ((AST.Package)defs[i]).qualid.fullName();
		if (p != null)
		    env.packageName = p.toString();
	    } else if (defs[i] instanceof AST.Import) {
		Name imp = ((AST.Import)defs[i]).qualid.fullName();
		if (imp != null)
		    env.imports.add(imp.toString());
	    }
	}
	for (int i = 0; i < defs.length; i++)
	    if (defs[i] instanceof AST.ClassDef)
		enterClass((AST.ClassDef)defs[i], env, null);
    }

    /** Enters a class declared in scope env: a top-level class, a member class, or with a local
     *  scope a local or anonymous class (not entered into the class table). */
    static Symbol.ClassSymbol enterClass(AST.ClassDef tree, Env env, Type anonSuper) {
	Symbol.ClassSymbol owner = env.enclClass;
	Name name = tree.name != null ? tree.name : Basic.emptyS;
	String flat;
	Name full;
	if (owner == null) {
	    String p = env.unit.packageName;
	    flat = p.length() == 0 ? name.toString() : p + "." + name;
	    full = Name.fromString(flat);
	} else if (env.isClassEnv()) {
	    flat = owner.flatname + "$" + name;
	    full = Name.fromString(owner.fullname + "." + name);
	} else {
	    flat = owner.flatname + "$" + (++localCount) + name;
	    full = name;
	}
	Symbol.ClassSymbol c = new Symbol.ClassSymbol(name, full, flat);
	c.owner = owner;
	c.flags = tree.mods;
	c.tree = tree;
	c.anonSuper = anonSuper;
	c.env = new Env(env, c);
	tree.sym = c;
	if (owner == null || env.isClassEnv())
	    Namer.enterClass(c);
	if (owner != null && env.isClassEnv())
	    owner.members.put(name, c);
	AST[] defs = tree.defs;
	for (int i = 0; defs != null && i < defs.length; i++)
	    if (defs[i] instanceof AST.ClassDef)
		enterClass((AST.ClassDef)defs[i], c.env, null);
	return c;
    }

    /** Resolves the supertypes of every class of the unit and enters their fields and methods. */
    public static void completeUnit(AST.TopLevel unit) {
	AST[] defs = unit.defs;
	for (int i = 0; i < defs.length; i++)
	    if (defs[i] instanceof AST.ClassDef && ((AST.ClassDef)defs[i]).sym != null)
		completeAll((Symbol.ClassSymbol)((AST.ClassDef)defs[i]).sym);
    }

    private static void completeAll(Symbol.ClassSymbol c) {
	c.complete();
	AST[] defs = c.tree.defs;
	for (int i = 0; defs != null && i < defs.length; i++)
	    if (defs[i] instanceof AST.ClassDef && ((AST.ClassDef)defs[i]).sym != null)
		completeAll((Symbol.ClassSymbol)((AST.ClassDef)defs[i]).sym);
    }

    /** Completes a class of the sources (called once, by ClassSymbol.complete). A supertype that
     *  cannot be resolved makes the class incomplete. */
    static void completeClass(Symbol.ClassSymbol c) {
	AST.ClassDef tree = c.tree;
	Env outer = c.env.next;
	Type sup = null;
	if (tree.extending != null) {
	    sup = Attr.attribType(tree.extending, outer);
	    if (sup == null || sup.tag != 10)
		c.incomplete = true;
	} else if (c.anonSuper != null && c.anonSuper.tag == 10) {
	    Symbol.ClassSymbol s = (Symbol.ClassSymbol)c.anonSuper.tsym;
	    if (s.isInterface())
		c.interfaces = new Type[]{c.anonSuper};
	    else
		sup = c.anonSuper;
	} else if (c.anonSuper != null) {
	    c.incomplete = true;
	}
	if ((c.flags & 0x200) == 0 && (sup == null || sup.tag != 10) && c.type != Namer.objectType)
	    sup = Namer.objectType;
	c.supertype = sup;
	AST[] impl = tree.implementing;
	if (impl != null && impl.length > 0) {
	    c.interfaces = new Type[impl.length];
	    for (int i = 0; i < impl.length; i++) {
		Type t = Attr.attribType(impl[i], outer);
		if (t == null || t.tag != 10)
		    c.incomplete = true;
		else
		    c.interfaces[i] = t;
	    }
	}
	AST[] defs = tree.defs;
	for (int i = 0; defs != null && i < defs.length; i++)
	    memberEnter(defs[i], c.env);
    }

    /** The class scope of an entered class (the scope LotusHelper.doAutoGen enters into). */
    public static Env classEnv(AST.ClassDef tree) {
	return tree.sym == null ? null : ((Symbol.ClassSymbol)tree.sym).env;
    }

    /** Enters a field, method or member class into the class of the class scope; used for the
     *  members of a class and for methods generated later. */
    public static void memberEnter(AST def, Env classEnv) {
	Symbol.ClassSymbol c = classEnv.enclClass;
	if (def instanceof AST.Poly)
	    def = ((AST.Poly)def).tree;
	if (def instanceof AST.VarDef) {
	    AST.VarDef v = (AST.VarDef)def;
	    if (v.name == null)
		return;
	    Symbol s = new Symbol(Symbol.VAR, v.name, v.vartype == null ? null : Attr.attribType(v.vartype, classEnv), c);
	    s.flags = v.mods;
	    v.sym = s;
	    c.enterField(s);
	} else if (def instanceof AST.FunDef) {
	    AST.FunDef f = (AST.FunDef)def;
	    Type res = f.restype == null ? Type.voidType : Attr.attribType(f.restype, classEnv);
	    int n = f.params == null ? 0 : f.params.length;
	    Symbol s = new Symbol.MethodSymbol(f.name, res, c, n, false);
	    s.flags = f.mods;
	    f.sym = s;
	    c.enterMethod(s);
	} else if (def instanceof AST.ClassDef && ((AST.ClassDef)def).sym == null) {
	    enterClass((AST.ClassDef)def, classEnv, null).complete();
	}
    }
}
