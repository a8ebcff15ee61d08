package net.sf.valnerio.compiler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The lexer. The Parser reads all its input through the public fields and nexttoken(). Besides the
 * Java tokens it reads the extended ones: `#' (117), `..' (118), `@null' (138), `@formula' (140),
 * `->' (110), and with Switches.pizza `fun' (108), `_' (111), `goto' (112), with
 * Switches.experimental `seq' (109), with Switches.source14 `assert' (116).
 * While SQL text is captured (beginSQL to endSQL) words are SQL keywords 120-137, ignoring case,
 * or identifiers, `:a.b' is a host variable (119), `--' starts a comment and quotes follow SQL.
 * Inside a formula block `:=' is an assignment and `<>' means `!='.
 */
public class Scanner {

    /** The current token: code, start position, name (identifier, string contents, host-variable
     *  path, else the source text), and value of a number or character literal. */
    public int token;
    public int pos = Report.noPos;
    public Name name;
    public long intVal;
    public double floatVal;
    /** Start position of the previous token. */
    public int lastpos = Report.noPos;
    /** Set by the Parser where error recovery stopped; the scanner sets it at an error token. */
    public int errPos = Report.noPos;
    /** Set when a token follows a doc comment with @deprecated; the Parser clears it. */
    public boolean deprecatedFlag;

    /** A scanned token. */
    private static final class Tok {
	int code, pos, start, end;
	Name name;
	long intVal;
	double floatVal;
	boolean deprecated;
	/** An int or long literal of value 2^31 or 2^63, legal only after a prefix minus. */
	boolean minOnly;
	/** Scanner state before the white space in front of the token. */
	int from, fromLine, fromLineStart;
    }

    /** What beginLookAhead saved: the token then current and the index of the one after it. */
    public static class LookAheadToken {
	private final Tok tok;
	private final int next, lastpos, captured;

	private LookAheadToken(Tok tok, int next, int lastpos, int captured) {
	    this.tok = tok;
	    this.next = next;
	    this.lastpos = lastpos;
	    this.captured = captured;
	}
    }

    private final char[] buf;
    private final int len;
    private int bp, line = 1, lineStart;

    private Tok cur;
    /** Tokens read while a look-ahead was open; those from index next on are read again. */
    private final ArrayList toks = new ArrayList();
    private int next, depth;

    private boolean capturing;
    private final ArrayList captured = new ArrayList();
    private int sqlStartPos = Report.noPos;

    private boolean formula;
    private int formulaBraces;

    /** A scanner over a source file, a character per byte as Report shows the source and Main
     *  writes the output; the first token is read. */
    public Scanner(Name sourceName, byte[] contents) {
	this(new String(contents, 0).toCharArray(), false);
    }

    /** A scanner over an SQL statement, capturing from its first token, which is read. */
    public Scanner(String sqlText) {
	this(sqlText.toCharArray(), true);
    }

    private Scanner(char[] input, boolean sql) {
	buf = input;
	len = input.length;
	capturing = sql;
	nexttoken();
    }

    public void nexttoken() {
	nexttoken(false);
    }

    /**
     * Read the next token. With sqlName (the table after LOCK TABLE) a word, keyword or quoted
     * name, with further parts joined by dots, is one identifier named by its source text.
     */
    public void nexttoken(boolean sqlName) {
	// token is 107 when the Parser has just read a prefix minus
	boolean afterMinus = token == 107;
	Tok t;
	if (next < toks.size()) {
	    t = (Tok)toks.get(next++);
	    if (sqlName && (t.code == 3 || t.code != 114 && Character.isJavaIdentifierStart(buf[t.start]))) {
		Tok n = new Tok();
		n.code = 1;
		n.pos = t.pos;
		n.start = t.start;
		n.end = t.end;
		n.name = Name.fromString(new String(buf, t.start, t.end - t.start));
		t = n;
	    }
	} else {
	    t = scan(sqlName);
	    if (depth > 0) {
		toks.add(t);
		next++;
	    }
	}
	if (depth == 0 && next > 0 && next == toks.size()) {
	    toks.clear();
	    next = 0;
	}
	if (t.minOnly && !afterMinus)
	    Report.error(t.pos, "INT_TOO_LARGE", new String(buf, t.start, t.end - t.start));
	lastpos = pos;
	load(t);
	if (t.deprecated) deprecatedFlag = true;
	if (t.code == 113) errPos = t.pos;
	if (capturing) captured.add(t);
    }

    private void load(Tok t) {
	cur = t;
	token = t.code;
	pos = t.pos;
	name = t.name;
	intVal = t.intVal;
	floatVal = t.floatVal;
    }

    /* ---------- look-ahead ---------- */

    /** Save the current token and advance. Look-aheads nest. */
    public LookAheadToken beginLookAhead() {
	LookAheadToken la = new LookAheadToken(cur, next, lastpos, captured.size());
	depth++;
	nexttoken();
	return la;
    }

    /** Go back to the token that was current at la's beginLookAhead. */
    public void backtrackLookAhead(LookAheadToken la) {
	next = la.next;
	lastpos = la.lastpos;
	load(la.tok);
	while (captured.size() > la.captured)
	    captured.remove(captured.size() - 1);
    }

    /** Close the innermost look-ahead; tokens read and not backtracked stay consumed. */
    public void endLookAhead() {
	depth--;
	if (depth == 0 && next == toks.size()) {
	    toks.clear();
	    next = 0;
	}
    }

    /** After a mode change, tokens already read ahead are scanned again in the new mode. */
    private void resync() {
	if (next < toks.size()) {
	    Tok t = (Tok)toks.get(next);
	    bp = t.from;
	    line = t.fromLine;
	    lineStart = t.fromLineStart;
	    toks.subList(next, toks.size()).clear();
	}
    }

    /* ---------- SQL capture ---------- */

    /** Capture the SQL text from the token after the current one; it is read in SQL mode. */
    public void beginSQL() {
	resync();
	capturing = true;
	captured.clear();
    }

    /**
     * Stop capturing and return the text captured, up to the current token: the tokens' source
     * text, one blank where there was space or a comment, `?' for each host variable.
     */
    public String endSQL() {
	resync();
	capturing = false;
	int n = captured.size();
	if (n > 0 && captured.get(n - 1) == cur) n--;
	sqlStartPos = n > 0 ? ((Tok)captured.get(0)).pos : pos;
	StringBuffer sb = new StringBuffer();
	Tok prev = null;
	for (int i = 0; i < n; i++) {
	    Tok t = (Tok)captured.get(i);
	    if (prev != null && t.start > prev.end) sb.append(' ');
	    if (t.code == 119) sb.append('?');
	    else sb.append(buf, t.start, t.end - t.start);
	    prev = t;
	}
	captured.clear();
	return sb.toString();
    }

    /** Position of the text the last endSQL returned. */
    public int getSQLTextStartPosition() {
	return sqlStartPos;
    }

    /* ---------- formula blocks ---------- */

    /** Called on the `{' of a formula block: formula mode lasts up to the matching `}'. */
    public void beginLotusFormula() {
	resync();
	formula = true;
	formulaBraces = 0;
    }

    public void endLotusFormula() {
	formula = false;
    }

    /* ---------- token spellings ---------- */

    private static final String[] JAVA_WORDS = {
	"abstract", "break", "case", "catch", "class", "const", "continue", "default", "do", "else",
	"extends", "final", "finally", "for", "if", "implements", "import", "interface", "native",
	"new", "package", "private", "protected", "public", "return", "static", "super", "switch",
	"synchronized", "this", "volatile", "throw", "throws", "transient", "try", "while",
	"instanceof", "boolean", "byte", "char", "double", "float", "int", "long", "short", "void",
	"null"};    // codes 60 to 106

    private static final String[] OPS = {
	">>>=", ">>>", ">>=", "<<=", ">>", "<<", ">=", "<=", "==", "!=", "+=", "-=", "*=", "/=",
	"&=", "|=", "^=", "%=", "||", "&&", "++", "--", "->", "..",
	".", ",", ";", "(", ")", "[", "]", "{", "}", "+", "-", "!", "%", "^", "&", "*", "|", "~",
	"/", ">", "<", "?", ":", "=", "#"};
    private static final int[] OPCODES = {
	54, 43, 53, 52, 42, 41, 39, 38, 37, 40, 44, 45, 46, 47,
	48, 49, 50, 51, 55, 56, 35, 36, 110, 118,
	10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27, 28,
	29, 30, 31, 32, 33, 34, 117};

    private static final HashMap keywords = new HashMap();
    private static final HashMap sqlWords = new HashMap();
    private static final String[] spelling = new String[141];

    private static void word(HashMap map, String s, int code) {
	map.put(s, Integer.valueOf(code));
	if (spelling[code] == null) spelling[code] = s;
    }

    static {
	for (int i = 0; i < JAVA_WORDS.length; i++) word(keywords, JAVA_WORDS[i], 60 + i);
	word(keywords, "fun", 108);
	word(keywords, "seq", 109);
	word(keywords, "_", 111);
	word(keywords, "goto", 112);
	word(keywords, "strictfp", 115);
	word(keywords, "assert", 116);
	String[] sql = {"SELECT", "UPDATE", "INTO", "USING", "COMMIT", "WORK", "ROLLBACK", "LOCK",
			"NOWAIT", "INSERT", "DELETE", "CALL", "PREPARE", "EXECUTE", "FETCH", "GET",
			"SET", "CREATE"};    // codes 120 to 137
	for (int i = 0; i < sql.length; i++) word(sqlWords, sql[i], 120 + i);
	word(sqlWords, "ALTER", 137);
	word(sqlWords, "DROP", 137);
	word(sqlWords, "GRANT", 137);
	word(sqlWords, "REVOKE", 137);
	for (int i = 0; i < OPS.length; i++) spelling[OPCODES[i]] = OPS[i];
	String[] other = {"<identifier>", "<character literal>", "<string literal>", "<int literal>",
			  "<long literal>", "<float literal>", "<double literal>"};
	for (int i = 0; i < other.length; i++) spelling[1 + i] = other[i];
	spelling[107] = "-";
	spelling[113] = "<illegal character>";
	spelling[114] = "<end of input>";
	spelling[119] = "<host variable>";
	spelling[138] = "@null";
	spelling[140] = "@formula";
    }

    /** The spelling of a token code, for messages. */
    public String token2string(int token) {
	String s = token >= 0 && token < spelling.length ? spelling[token] : null;
	return s != null ? s : "<token " + token + ">";
    }

    /* ---------- scanning ---------- */

    private Tok scan(boolean sqlName) {
	Tok t = new Tok();
	t.from = bp;
	t.fromLine = line;
	t.fromLineStart = lineStart;
	skipSpace(t);
	t.start = bp;
	t.pos = here();
	if (bp >= len) {
	    t.code = 114;
	} else {
	    char c = buf[bp];
	    if (sqlName && (c == '"' || Character.isJavaIdentifierStart(c)))
		sqlName(t);
	    else if (Character.isJavaIdentifierStart(c))
		word(t);
	    else if (isDigit(c) || c == '.' && bp + 1 < len && isDigit(buf[bp + 1]))
		number(t);
	    else if (capturing && (c == '\'' || c == '"'))
		sqlQuoted(t, c);
	    else if (c == '"')
		string(t);
	    else if (c == '\'')
		character(t);
	    else if (capturing && c == ':' && bp + 1 < len && Character.isJavaIdentifierStart(buf[bp + 1]))
		hostVariable(t);
	    else
		operator(t, c);
	}
	t.end = bp;
	if (t.name == null) t.name = Name.fromString(new String(buf, t.start, t.end - t.start));
	if (formula) {
	    if (t.code == 17) formulaBraces++;
	    else if (t.code == 18 && formulaBraces-- == 0) formula = false;
	}
	return t;
    }

    private int here() {
	return Position.makePos(line, bp - lineStart + 1);
    }

    private static boolean isDigit(char c) {
	return c >= '0' && c <= '9';
    }

    private static boolean isEol(char c) {
	return c == '\n' || c == '\r' || c == '\f';
    }

    /** Errors in numbers and stray characters of captured SQL are left to the database. */
    private void lexError(int pos, String key, String arg) {
	if (!capturing) Report.error(pos, key, arg);
    }

    private void newline() {
	// CR LF, CR, LF and FF each end a line, as in Report's source display
	if (buf[bp] == '\r' && bp + 1 < len && buf[bp + 1] == '\n') bp++;
	bp++;
	line++;
	lineStart = bp;
    }

    private void skipSpace(Tok t) {
	while (bp < len) {
	    char c = buf[bp];
	    if (c == ' ' || c == '\t' || c == 26) {
		bp++;
	    } else if (isEol(c)) {
		newline();
	    } else if (c == '/' && bp + 1 < len && buf[bp + 1] == '/'
		       || capturing && c == '-' && bp + 1 < len && buf[bp + 1] == '-') {
		while (bp < len && !isEol(buf[bp])) bp++;
	    } else if (c == '/' && bp + 1 < len && buf[bp + 1] == '*') {
		int p = here(), s = bp;
		bp += 2;
		while (bp < len && !(buf[bp] == '*' && bp + 1 < len && buf[bp + 1] == '/')) {
		    if (isEol(buf[bp])) newline();
		    else bp++;
		}
		if (bp < len) bp += 2;
		else Report.error(p, "UNCLOSED_COMMENT");
		// a doc comment, but not `/**/'
		if (bp - s > 4 && buf[s + 2] == '*' && new String(buf, s, bp - s).indexOf("@deprecated") >= 0)
		    t.deprecated = true;
	    } else {
		break;
	    }
	}
    }

    private void word(Tok t) {
	while (bp < len && Character.isJavaIdentifierPart(buf[bp])) bp++;
	String s = new String(buf, t.start, bp - t.start);
	Integer k;
	if (capturing) {
	    k = (Integer)sqlWords.get(s.toUpperCase(Locale.ENGLISH));
	} else {
	    k = (Integer)keywords.get(s);
	    if (k != null) {
		switch (k.intValue()) {
		case 108: case 111: case 112:
		    if (!Switches.pizza) k = null;
		    break;
		case 109:
		    if (!Switches.experimental) k = null;
		    break;
		case 116:
		    if (!Switches.source14) k = null;
		    break;
		}
	    }
	}
	t.code = k == null ? 1 : k.intValue();
    }

    /** Words, keywords and "quoted" parts joined by dots make one identifier. */
    private void sqlName(Tok t) {
	for (;;) {
	    if (buf[bp] == '"') {
		bp++;
		while (bp < len && buf[bp] != '"' && !isEol(buf[bp])) bp++;
		if (bp < len && buf[bp] == '"') bp++;
		else Report.error(t.pos, "UNCLOSED_STR_LIT");
	    } else {
		while (bp < len && Character.isJavaIdentifierPart(buf[bp])) bp++;
	    }
	    if (bp + 1 < len && buf[bp] == '.'
		&& (buf[bp + 1] == '"' || Character.isJavaIdentifierStart(buf[bp + 1]))) bp++;
	    else break;
	}
	t.code = 1;
    }

    /** `:' followed by names joined by `.' or `#' (the path CompilerSupport.buildSelectTree reads). */
    private void hostVariable(Tok t) {
	int s = ++bp;
	for (;;) {
	    while (bp < len && Character.isJavaIdentifierPart(buf[bp])) bp++;
	    if (bp + 1 < len && (buf[bp] == '.' || buf[bp] == '#')
		&& Character.isJavaIdentifierStart(buf[bp + 1])) bp++;
	    else break;
	}
	t.code = 119;
	t.name = Name.fromString(new String(buf, s, bp - s));
    }

    private void number(Tok t) {
	int radix = 10;
	int s = bp;
	if (buf[bp] == '0' && bp + 1 < len && (buf[bp + 1] == 'x' || buf[bp + 1] == 'X')) {
	    radix = 16;
	    bp += 2;
	    s = bp;
	    while (bp < len && Character.digit(buf[bp], 16) >= 0) bp++;
	} else {
	    while (bp < len && isDigit(buf[bp])) bp++;
	    boolean flt = false;
	    // `1..5' is a range, not the literal `1.'
	    if (bp < len && buf[bp] == '.' && !(bp + 1 < len && buf[bp + 1] == '.')) {
		flt = true;
		bp++;
		while (bp < len && isDigit(buf[bp])) bp++;
	    }
	    if (bp < len && (buf[bp] == 'e' || buf[bp] == 'E')) {
		flt = true;
		bp++;
		if (bp < len && (buf[bp] == '+' || buf[bp] == '-')) bp++;
		while (bp < len && isDigit(buf[bp])) bp++;
	    }
	    if (bp < len && "fFdD".indexOf(buf[bp]) >= 0) {
		flt = true;
		bp++;
	    }
	    if (flt) {
		floating(t);
		return;
	    }
	    if (buf[s] == '0' && bp - s > 1) {
		radix = 8;
		s++;
	    }
	}
	String digits = new String(buf, s, bp - s);
	boolean isLong = bp < len && (buf[bp] == 'l' || buf[bp] == 'L');
	if (isLong) bp++;
	t.code = isLong ? 5 : 4;
	BigInteger v;
	try {
	    v = new BigInteger(digits, radix);
	} catch (NumberFormatException e) {
	    lexError(t.pos, "MALFORMED_INT", new String(buf, t.start, bp - t.start));
	    return;
	}
	int bits = isLong ? 64 : 32;
	if (radix == 10 ? v.bitLength() >= bits : v.bitLength() > bits) {
	    if (radix == 10 && v.bitLength() == bits && v.getLowestSetBit() == bits - 1)
		t.minOnly = !capturing;
	    else
		lexError(t.pos, "INT_TOO_LARGE", new String(buf, t.start, bp - t.start));
	}
	// 2147483648 after a minus is kept as the int it stands for, so -2147483648 stays an int
	t.intVal = isLong ? v.longValue() : v.intValue();
    }

    private void floating(Tok t) {
	String s = new String(buf, t.start, bp - t.start);
	char last = buf[bp - 1];
	t.code = last == 'f' || last == 'F' ? 6 : 7;
	try {
	    double d = t.code == 6 ? Float.parseFloat(s) : Double.parseDouble(s);
	    if (Double.isInfinite(d)) lexError(t.pos, "FLOAT_TOO_LARGE", s);
	    else t.floatVal = d;
	} catch (NumberFormatException e) {
	    lexError(t.pos, "MALFORMED_FLOAT", s);
	}
    }

    private void character(Tok t) {
	bp++;
	t.code = 2;
	if (bp >= len || buf[bp] == '\'' || isEol(buf[bp])) {
	    Report.error(t.pos, "UNCLOSED_CHAR_LIT");
	    if (bp < len && buf[bp] == '\'') bp++;
	    return;
	}
	t.intVal = buf[bp] == '\\' ? escape() : buf[bp++];
	if (bp < len && buf[bp] == '\'') {
	    bp++;
	} else {
	    Report.error(t.pos, "UNCLOSED_CHAR_LIT");
	    // 'ab': the rest up to a quote on the same line belongs to the bad literal
	    int e = bp;
	    while (e < len && buf[e] != '\'' && !isEol(buf[e])) e++;
	    if (e < len && buf[e] == '\'') bp = e + 1;
	}
    }

    private void string(Tok t) {
	bp++;
	StringBuffer sb = new StringBuffer();
	while (bp < len && buf[bp] != '"' && !isEol(buf[bp])) {
	    if (buf[bp] == '\\') sb.append((char) escape());
	    else sb.append(buf[bp++]);
	}
	if (bp < len && buf[bp] == '"') bp++;
	else Report.error(t.pos, "UNCLOSED_STR_LIT");
	t.code = 3;
	t.name = Name.fromString(sb.toString());
    }

    /** An SQL string or quoted name: no escapes, a doubled quote stands for one. */
    private void sqlQuoted(Tok t, char q) {
	bp++;
	StringBuffer sb = new StringBuffer();
	while (bp < len && !isEol(buf[bp])) {
	    if (buf[bp] == q) {
		if (bp + 1 < len && buf[bp + 1] == q) bp++;
		else break;
	    }
	    sb.append(buf[bp++]);
	}
	if (bp < len && buf[bp] == q) bp++;
	else Report.error(t.pos, "UNCLOSED_STR_LIT");
	t.code = 3;
	t.name = Name.fromString(sb.toString());
    }

    /** The escape sequence at bp, in a string or character literal. */
    private int escape() {
	int p = here();
	bp++;
	if (bp >= len) {
	    Report.error(p, "INVALID_ESCAPE_CHAR");
	    return '\\';
	}
	char c = buf[bp++];
	switch (c) {
	case 'b': return '\b';
	case 't': return '\t';
	case 'n': return '\n';
	case 'f': return '\f';
	case 'r': return '\r';
	case '"': case '\'': case '\\': return c;
	case 'u':
	    while (bp < len && buf[bp] == 'u') bp++;
	    if (bp + 4 <= len) {
		try {
		    int v = Integer.parseInt(new String(buf, bp, 4), 16);
		    bp += 4;
		    return v;
		} catch (NumberFormatException e) {
		}
	    }
	    Report.error(p, "INVALID_ESCAPE_CHAR");
	    return c;
	default:
	    if (c >= '0' && c <= '7') {
		int v = c - '0';
		int max = c <= '3' ? 2 : 1;
		while (max-- > 0 && bp < len && buf[bp] >= '0' && buf[bp] <= '7')
		    v = v * 8 + buf[bp++] - '0';
		return v;
	    }
	    Report.error(p, "INVALID_ESCAPE_CHAR");
	    return c;
	}
    }

    private boolean at(String s) {
	return bp + s.length() <= len && new String(buf, bp, s.length()).equals(s);
    }

    private void operator(Tok t, char c) {
	if (c == '@' && !capturing) {
	    int e = bp + 1;
	    while (e < len && Character.isJavaIdentifierPart(buf[e])) e++;
	    String w = new String(buf, bp, e - bp);
	    if (w.equals("@null") || w.equals("@formula")) {
		t.code = w.equals("@null") ? 138 : 140;
		bp = e;
		return;
	    }
	}
	if (formula && (at(":=") || at("<>"))) {
	    t.code = at(":=") ? 34 : 40;
	    bp += 2;
	    return;
	}
	if (capturing && at("::")) {
	    // a cast in SQL, not a host variable
	    t.code = 33;
	    bp += 2;
	    return;
	}
	for (int i = 0; i < OPS.length; i++) {
	    if (at(OPS[i])) {
		t.code = OPCODES[i];
		bp += OPS[i].length();
		return;
	    }
	}
	bp++;
	t.code = 113;
	lexError(t.pos, "ILLEGAL_CHAR", String.valueOf(c));
    }
}
