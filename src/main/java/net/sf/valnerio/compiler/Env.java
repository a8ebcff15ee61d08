package net.sf.valnerio.compiler;

import java.util.ArrayList;
import java.util.HashMap;

/** A scope in the chain of scopes: a compilation unit (package and imports), a class (its
 *  members, searched through its ClassSymbol) or a local scope (parameters, locals, local
 *  classes). */
public class Env {

    /** The enclosing scope, or null for a unit. */
    public final Env next;
    /** The innermost enclosing class, or null in a unit scope. */
    public final Symbol.ClassSymbol enclClass;
    /** The unit scope at the root of the chain. */
    public final Env unit;

    /** Locals and local classes declared in a local scope (Name -> Symbol); null otherwise. */
    HashMap locals;

    /** In a unit scope: the package name ("" for none) and the imports ("a.b.C" or "a.b.*"). */
    String packageName = "";
    final ArrayList imports = new ArrayList();

    /** A unit scope. */
    Env() {
	this.next = null;
	this.enclClass = null;
	this.unit = this;
    }

    /** A class scope (c its symbol) or a local scope (c null). */
    Env(Env next, Symbol.ClassSymbol c) {
	this.next = next;
	this.enclClass = c != null ? c : next.enclClass;
	this.unit = next.unit;
	if (c == null)
	    locals = new HashMap();
    }

    boolean isClassEnv() {
	return locals == null && next != null;
    }

    void enter(Symbol sym) {
	locals.put(sym.name, sym);
    }

    /** The variable a simple name denotes here: locals, then fields (inherited ones too) of the
     *  class, then the enclosing scopes. */
    Symbol findVar(Name name) {
	for (Env e = this; e != null; e = e.next) {
	    if (e.locals != null) {
		Symbol s = (Symbol)e.locals.get(name);
		if (s != null && s.kind == Symbol.VAR)
		    return s;
	    } else if (e.isClassEnv()) {
		Symbol s = e.enclClass.findField(name);
		if (s != null)
		    return s;
	    }
	}
	return null;
    }

    /** The method a simple name called with nargs arguments denotes, or null. */
    Symbol findMethod(Name name, int nargs) {
	for (Env e = this; e != null; e = e.next) {
	    if (e.isClassEnv()) {
		Symbol s = e.enclClass.findMethod(name, nargs);
		if (s != null)
		    return s;
	    }
	}
	return null;
    }

    /** The class a simple name denotes here: local classes, member classes (inherited ones
     *  too), then the unit's own classes, single-type imports, the package, on-demand imports
     *  and java.lang. */
    Symbol.ClassSymbol findType(Name name) {
	for (Env e = this; e != null; e = e.next) {
	    if (e.locals != null) {
		Symbol s = (Symbol)e.locals.get(name);
		if (s != null && s.kind == Symbol.TYP)
		    return (Symbol.ClassSymbol)s;
	    } else if (e.isClassEnv()) {
		if (e.enclClass.name == name)
		    return e.enclClass;
		Symbol.ClassSymbol c = e.enclClass.findMemberClass(name);
		if (c != null)
		    return c;
	    }
	}
	String n = name.toString();
	for (int i = 0; i < unit.imports.size(); i++) {
	    String imp = (String)unit.imports.get(i);
	    if (imp.endsWith("." + n))
		return Namer.findClassDotted(imp);
	}
	Symbol.ClassSymbol c = Namer.findClass(unit.packageName.length() == 0 ? n : unit.packageName + "." + n);
	for (int i = 0; c == null && i < unit.imports.size(); i++) {
	    String imp = (String)unit.imports.get(i);
	    if (imp.endsWith(".*"))
		c = Namer.findClassDotted(imp.substring(0, imp.length() - 1) + n);
	}
	if (c == null)
	    c = Namer.findClass("java.lang." + n);
	return c;
    }

    /** Whether a name lookup from here may miss what javac would find (a class whose supertypes
     *  or members could not all be read). */
    boolean lookupMayMiss() {
	for (Env e = this; e != null; e = e.next)
	    if (e.isClassEnv() && e.enclClass.hasUnknownMembers())
		return true;
	return false;
    }
}
