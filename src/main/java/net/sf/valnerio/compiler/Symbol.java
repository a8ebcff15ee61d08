package net.sf.valnerio.compiler;

import java.util.ArrayList;
import java.util.HashMap;

/** Symbols: classes (and basic types), variables, methods. */
public class Symbol {

    /** Kinds. */
    public static final int TYP = 2, VAR = 4, MTH = 16;

    public int kind;
    public Type type;
    public Name name;
    /** The class a member or local belongs to, or null. */
    public Symbol owner;
    /** The modifiers (Constants flags: 0x8 static, 0x200 interface, ...). */
    public int flags;

    public Symbol(int kind, Name name, Type type, Symbol owner) {
	this.kind = kind;
	this.name = name;
	this.type = type;
	this.owner = owner;
    }

    public Name fullName() {
	return name;
    }

    public String toString() {
	return String.valueOf(fullName());
    }

    /** A method: its result type is the symbol's type. */
    public static class MethodSymbol extends Symbol {
	final int nparams;
	final boolean varargs;

	MethodSymbol(Name name, Type restype, Symbol owner, int nparams, boolean varargs) {
	    super(MTH, name, restype, owner);
	    this.nparams = nparams;
	    this.varargs = varargs;
	}

	boolean accepts(int nargs) {
	    return nargs == nparams || (varargs && nargs >= nparams - 1);
	}
    }

    /** A class or interface, from the sources (tree set) or read from the class path (clazz set).
     *  Supertypes and members are completed on first use. */
    public static class ClassSymbol extends Symbol {
	final Name fullname;
	/** The binary name, e.g. p.Outer$Inner. */
	final String flatname;
	AST.ClassDef tree;
	Env env;
	Class clazz;
	/** For an anonymous class, the type after new. */
	Type anonSuper;

	Type supertype;
	Type[] interfaces = new Type[0];
	final HashMap fields = new HashMap();      // Name -> Symbol
	final HashMap methods = new HashMap();     // Name -> ArrayList of MethodSymbol
	final HashMap members = new HashMap();     // Name -> ClassSymbol (source classes)
	boolean completed;
	/** Set when a supertype or member could not be resolved or read: lookups may miss. */
	boolean incomplete;
	private boolean busy;

	ClassSymbol(Name name, Name fullname, String flatname) {
	    super(TYP, name, null, null);
	    this.fullname = fullname;
	    this.flatname = flatname;
	    new Type(10, this);
	}

	public Name fullName() {
	    return fullname;
	}

	/** Reads supertypes and members, once. */
	public void complete() {
	    if (completed)
		return;
	    completed = true;
	    if (tree != null)
		Enter.completeClass(this);
	    else if (clazz != null)
		Namer.read(this);
	}

	public Type supertype() {
	    complete();
	    return supertype;
	}

	boolean isInterface() {
	    complete();
	    return (flags & 0x200) != 0;
	}

	void enterField(Symbol sym) {
	    fields.put(sym.name, sym);
	}

	void enterMethod(Symbol sym) {
	    ArrayList l = (ArrayList)methods.get(sym.name);
	    if (l == null)
		methods.put(sym.name, l = new ArrayList());
	    l.add(sym);
	}

	/** The supertypes to search: the superclass, then the interfaces. */
	private Type[] supers() {
	    complete();
	    Type[] s = new Type[interfaces.length + 1];
	    s[0] = supertype;
	    System.arraycopy(interfaces, 0, s, 1, interfaces.length);
	    return s;
	}

	/** The field of this class or an inherited one, or null. */
	public Symbol findField(Name n) {
	    complete();
	    Symbol s = (Symbol)fields.get(n);
	    if (s != null || busy)
		return s;
	    busy = true;
	    try {
		Type[] sup = supers();
		for (int i = 0; s == null && i < sup.length; i++)
		    if (sup[i] != null)
			s = ((ClassSymbol)sup[i].tsym).findField(n);
	    } finally {
		busy = false;
	    }
	    return s;
	}

	/** The first method with this name that takes nargs arguments, own or inherited (for
	 *  interfaces, Object's too), or null. */
	public Symbol findMethod(Name n, int nargs) {
	    complete();
	    ArrayList l = (ArrayList)methods.get(n);
	    for (int i = 0; l != null && i < l.size(); i++)
		if (((MethodSymbol)l.get(i)).accepts(nargs))
		    return (Symbol)l.get(i);
	    if (busy)
		return null;
	    Symbol s = null;
	    busy = true;
	    try {
		Type[] sup = supers();
		for (int i = 0; s == null && i < sup.length; i++)
		    if (sup[i] != null)
			s = ((ClassSymbol)sup[i].tsym).findMethod(n, nargs);
	    } finally {
		busy = false;
	    }
	    if (s == null && supertype == null && Namer.objectType.tsym != this)
		s = ((ClassSymbol)Namer.objectType.tsym).findMethod(n, nargs);
	    return s;
	}

	/** The member class of this class or an inherited one, or null. */
	public ClassSymbol findMemberClass(Name n) {
	    complete();
	    ClassSymbol c = (ClassSymbol)members.get(n);
	    if (c == null && tree == null && clazz != null)
		c = Namer.findClass(flatname + "$" + n);
	    if (c != null || busy)
		return c;
	    busy = true;
	    try {
		Type[] sup = supers();
		for (int i = 0; c == null && i < sup.length; i++)
		    if (sup[i] != null)
			c = ((ClassSymbol)sup[i].tsym).findMemberClass(n);
	    } finally {
		busy = false;
	    }
	    return c;
	}

	/** Whether this class is that one or inherits from it. */
	boolean isSubClass(ClassSymbol that) {
	    if (this == that || that == Namer.objectType.tsym)
		return true;
	    if (busy)
		return false;
	    busy = true;
	    try {
		Type[] sup = supers();
		for (int i = 0; i < sup.length; i++)
		    if (sup[i] != null && ((ClassSymbol)sup[i].tsym).isSubClass(that))
			return true;
		return false;
	    } finally {
		busy = false;
	    }
	}

	/** Whether a lookup in this class may miss a member that javac would find. */
	boolean hasUnknownMembers() {
	    complete();
	    if (incomplete)
		return true;
	    if (busy)
		return false;
	    busy = true;
	    try {
		Type[] sup = supers();
		for (int i = 0; i < sup.length; i++)
		    if (sup[i] != null && ((ClassSymbol)sup[i].tsym).hasUnknownMembers())
			return true;
		return false;
	    } finally {
		busy = false;
	    }
	}
    }
}
