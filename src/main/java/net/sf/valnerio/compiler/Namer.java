package net.sf.valnerio.compiler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** The class table: the classes of the sources (entered by Enter) and those read by reflection
 *  from the class path (without initialising them), and the well-known types. */
public class Namer {

    public static Type typeNXJForm;
    public static Type typeNullable;
    public static Type typeNullableNumeric;
    public static Type typeNullableString;
    public static Type typeNullableText;
    public static Type typeNullableDate;
    public static Type typeNullableDateTime;
    public static Type typeNullableAmount;
    public static Type typeNullableFloat;
    public static Type typeNullableTime;
    public static Type typeNullableBoolean;
    public static Type typeNullableBinary;
    public static Type typeResultSet;

    static Type objectType;
    static Type classType;

    private static ClassLoader loader = ClassLoader.getPlatformClassLoader();
    private static HashMap classes;     // binary name -> ClassSymbol
    private static HashSet missing;     // binary names not found

    static {
	reset();
    }

    /** Starts afresh with the classes of the given class path (entries separated by the
     *  platform's path separator; the JDK's classes come from the platform loader). */
    public static void init(String classpath) {
	ArrayList urls = new ArrayList();
	if (classpath != null) {
	    String[] entries = classpath.split(File.pathSeparator);
	    for (int i = 0; i < entries.length; i++) {
		if (entries[i].length() == 0)
		    continue;
		try {
		    urls.add(new File(entries[i]).toURI().toURL());
		} catch (java.net.MalformedURLException e) {
		    // not a usable entry
		}
	    }
	}
	if (loader instanceof URLClassLoader) {
	    try {
		((URLClassLoader)loader).close();
	    } catch (java.io.IOException e) {
		// the old class path is no longer used
	    }
	}
	loader = new URLClassLoader((URL[])urls.toArray(new URL[urls.size()]), ClassLoader.getPlatformClassLoader());
	reset();
    }

    /** Forgets all classes (keeps the class path) and resolves the well-known types again. */
    static void reset() {
	classes = new HashMap();
	missing = new HashSet();
	objectType = typeOf("java.lang.Object");
	classType = typeOf("java.lang.Class");
	Type.stringType = typeOf("java.lang.String");
	typeNXJForm = typeOf("com.torrovo.nxj.mgr.NXJForm");
	String p = "com.torrovo.nxj.mgr.datatypes.Nullable";
	typeNullable = typeOf(p);
	typeNullableNumeric = typeOf(p + "Numeric");
	typeNullableString = typeOf(p + "String");
	typeNullableText = typeOf(p + "Text");
	typeNullableDate = typeOf(p + "Date");
	typeNullableDateTime = typeOf(p + "DateTime");
	typeNullableAmount = typeOf(p + "Amount");
	typeNullableFloat = typeOf(p + "Float");
	typeNullableTime = typeOf(p + "Time");
	typeNullableBoolean = typeOf(p + "Boolean");
	typeNullableBinary = typeOf(p + "Binary");
	typeResultSet = typeOf("java.sql.ResultSet");
    }

    /** The type of the named class, or the error type. */
    static Type typeOf(String name) {
	Symbol.ClassSymbol c = findClass(name);
	return c != null ? c.type : Type.errType;
    }

    /** Makes a class of the sources known under its binary name; it hides a class file of the
     *  same name on the class path. */
    static void enterClass(Symbol.ClassSymbol c) {
	classes.put(c.flatname, c);
	missing.remove(c.flatname);
    }

    /** The class with this binary name (a.b.C, a.b.C$D), or null. */
    public static Symbol.ClassSymbol findClass(String name) {
	Symbol.ClassSymbol c = (Symbol.ClassSymbol)classes.get(name);
	if (c != null || missing.contains(name))
	    return c;
	try {
	    return classSymbol(Class.forName(name, false, loader));
	} catch (ClassNotFoundException e) {
	} catch (LinkageError e) {
	}
	missing.add(name);
	return null;
    }

    /** The class with this fully qualified name (a.b.C, a.b.C.D for a member class), or null. */
    public static Symbol.ClassSymbol findClassDotted(String name) {
	Symbol.ClassSymbol c = findClass(name);
	int i = name.lastIndexOf('.');
	if (c == null && i > 0) {
	    Symbol.ClassSymbol outer = findClassDotted(name.substring(0, i));
	    if (outer != null)
		c = outer.findMemberClass(Name.fromString(name.substring(i + 1)));
	}
	return c;
    }

    static Symbol.ClassSymbol classSymbol(Class k) {
	String flat = k.getName();
	Symbol.ClassSymbol c = (Symbol.ClassSymbol)classes.get(flat);
	if (c == null) {
	    String full = flat.replace('$', '.');
	    c = new Symbol.ClassSymbol(Name.fromString(full.substring(full.lastIndexOf('.') + 1)),
				       Name.fromString(full), flat);
	    c.clazz = k;
	    c.flags = k.getModifiers();
	    classes.put(flat, c);
	}
	return c;
    }

    static Type typeOf(Class k) {
	if (k.isArray())
	    return typeOf(k.getComponentType()).arrayOf();
	if (k.isPrimitive()) {
	    for (int tag = 1; tag <= 9; tag++)
		if (k.getName().equals(AST.TYPENAMES[tag]))
		    return Type.basic[tag];
	}
	return classSymbol(k).type;
    }

    /** Completes a class of the class path: supertypes, non-private fields and methods. What
     *  cannot be read (a class missing from the class path) leaves the class incomplete. */
    static void read(Symbol.ClassSymbol c) {
	Class k = c.clazz;
	try {
	    Class s = k.getSuperclass();
	    if (s != null)
		c.supertype = classSymbol(s).type;
	    Class[] is = k.getInterfaces();
	    c.interfaces = new Type[is.length];
	    for (int i = 0; i < is.length; i++)
		c.interfaces[i] = classSymbol(is[i]).type;
	} catch (LinkageError e) {
	    c.incomplete = true;
	}
	try {
	    Field[] fs = k.getDeclaredFields();
	    for (int i = 0; i < fs.length; i++) {
		if (Modifier.isPrivate(fs[i].getModifiers()) || fs[i].isSynthetic())
		    continue;
		Symbol f = new Symbol(Symbol.VAR, Name.fromString(fs[i].getName()), typeOf(fs[i].getType()), c);
		f.flags = fs[i].getModifiers();
		c.enterField(f);
	    }
	} catch (LinkageError e) {
	    c.incomplete = true;
	}
	try {
	    Method[] ms = k.getDeclaredMethods();
	    for (int i = 0; i < ms.length; i++) {
		if (Modifier.isPrivate(ms[i].getModifiers()) || ms[i].isSynthetic())
		    continue;
		Symbol m = new Symbol.MethodSymbol(Name.fromString(ms[i].getName()), typeOf(ms[i].getReturnType()),
						   c, ms[i].getParameterCount(), ms[i].isVarArgs());
		m.flags = ms[i].getModifiers();
		c.enterMethod(m);
	    }
	} catch (LinkageError e) {
	    c.incomplete = true;
	}
    }
}
