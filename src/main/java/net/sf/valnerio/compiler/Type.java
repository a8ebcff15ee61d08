package net.sf.valnerio.compiler;

/** Types. Tags: 1 byte, 2 char, 3 short, 4 int, 5 long, 6 float, 7 double, 8 boolean, 9 void,
 *  10 class, 11 array, 12 the type of null. A class type belongs to its ClassSymbol; basic types
 *  and the error type are single instances. */
public class Type {

    /** The type of java.lang.String, set by Namer. */
    public static Type stringType;

    static final Type[] basic = new Type[10];
    static {
	String[] names = AST.TYPENAMES;
	for (int tag = 1; tag <= 9; tag++)
	    basic[tag] = new Type(tag, new Symbol(Symbol.TYP, Name.fromString(names[tag]), null, null));
    }
    static final Type intType = basic[4];
    static final Type booleanType = basic[8];
    static final Type voidType = basic[9];
    static final Type nullType = new Type(12, new Symbol(Symbol.TYP, Basic.nullS, null, null));

    /** The type of what cannot be resolved: a class type that is subtype of nothing. */
    static final Type errType = new Symbol.ClassSymbol(Basic.errorS, Basic.errorS, "<error>").type;

    final int tag;
    Symbol tsym;
    /** The element type of an array type. */
    final Type elemtype;
    private Type arraytype;

    Type(int tag, Symbol tsym) {
	this.tag = tag;
	this.tsym = tsym;
	this.elemtype = null;
	if (tsym != null && tsym.type == null)
	    tsym.type = this;
    }

    private Type(Type elemtype) {
	this.tag = 11;
	this.elemtype = elemtype;
    }

    /** The array type with this element type. */
    Type arrayOf() {
	if (arraytype == null)
	    arraytype = new Type(this);
	return arraytype;
    }

    public int tag() {
	return tag;
    }

    public Symbol tsym() {
	if (tsym == null)
	    tsym = new Symbol(Symbol.TYP, Name.fromString(elemtype.tsym().fullName() + "[]"), this, null);
	return tsym;
    }

    boolean isReference() {
	return tag >= 10;
    }

    public boolean subtype(Type that) {
	if (that == null || this == errType || that == errType)
	    return false;
	if (sametype(that))
	    return true;
	switch (tag) {
	case 10:
	    return that.tag == 10 && ((Symbol.ClassSymbol)tsym).isSubClass((Symbol.ClassSymbol)that.tsym);
	case 11:
	    if (that.tag == 11)
		return elemtype.isReference() && elemtype.subtype(that.elemtype);
	    if (that.tag != 10)
		return false;
	    String n = that.tsym.fullName().toString();
	    return n.equals("java.lang.Object") || n.equals("java.lang.Cloneable") || n.equals("java.io.Serializable");
	case 12:
	    return that.isReference();
	default:
	    return false;
	}
    }

    public boolean sametype(Type that) {
	if (that == null || this == errType)
	    return false;
	if (this == that)
	    return true;
	return tag == 11 && that.tag == 11 && elemtype.sametype(that.elemtype);
    }

    public String toString() {
	return tsym().fullName().toString();
    }
}
