package net.sf.valnerio.compiler;

/** The value of a literal; toString gives its Java source form. */
public abstract class Constant {

    /** The type tag of the literal: 2 char, 4 int, 5 long, 6 float, 7 double, 10 String. */
    public final int typetag;

    Constant(int typetag) {
	this.typetag = typetag;
    }

    /** Java source text of a char or string literal's contents. */
    static String quote(String s, char q) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '\n': buf.append("\\n"); break;
	    case '\t': buf.append("\\t"); break;
	    case '\b': buf.append("\\b"); break;
	    case '\r': buf.append("\\r"); break;
	    case '\f': buf.append("\\f"); break;
	    case '\\': buf.append("\\\\"); break;
	    case '\'': case '"':
		if (c == q)
		    buf.append('\\');
		buf.append(c);
		break;
	    default:
		// characters above 0xff cannot come from the one-byte-per-character source
		if (c < ' ' || c == 0x7f || c > 0xff)
		    buf.append(String.format("\\u%04x", (int)c));
		else
		    buf.append(c);
	    }
	}
	return buf.toString();
    }
}
