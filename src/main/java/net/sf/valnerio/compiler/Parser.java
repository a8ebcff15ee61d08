/*
 * Parses one source file by recursive descent into AST trees. It reads tokens from the Scanner S
 * and builds nodes through ASTgen. compilationUnit is the entry point. For Java, pizza and jbiz
 * files it reads the package, the imports and the top-level class or interface definitions; for
 * FT_FORM_J files it reads one form, component, box, tab set, data view or service declaration
 * into fx metadata objects, which then generate the class trees. Expression and type parsing share
 * the kind flags and the static ASTmake.lastkind bits, which the isExpr/isType family reads to
 * decide whether an operator or suffix may extend the tree just built. Source types from FT_JBIZ
 * up also accept embedded SQL and special assignments, steered by parseState, which ident sets and
 * term consumes.
 */
package net.sf.valnerio.compiler;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.compiler.util.fx.BoxMetaData;
import com.torrovo.nxj.compiler.util.fx.ComponentMetaData;
import com.torrovo.nxj.compiler.util.fx.ContainerMetaData;
import com.torrovo.nxj.compiler.util.fx.DataViewMetaData;
import com.torrovo.nxj.compiler.util.fx.FieldMetaData;
import com.torrovo.nxj.compiler.util.fx.FormMetaData;
import com.torrovo.nxj.compiler.util.fx.MetaData;
import com.torrovo.nxj.compiler.util.fx.ServiceMetaData;
import com.torrovo.nxj.compiler.util.fx.TabSetMetaData;
import com.torrovo.nxj.mgr.NXJCommand;
import com.torrovo.util.Debug;

import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

import pizza.support.ObjectArray;
import pizza.support.array;

/**
 * Each instance works on the one Scanner passed to its constructor and keeps its own parseState,
 * handledAutoCompletion and dataViewMetaData. The prec table and the file-type constants are
 * static and shared by all instances. Tentative keyword matches use the scanner look-ahead, and
 * every such use ends with endLookAhead, first undoing the look-ahead with backtrackLookAhead when
 * the match fails.
 */
class Parser implements Constants {

    /** Valid flags for definitions
     */
    private static final int TYPE = 1;
    /**
     * The kind bits are ORed together, so a caller can ask for a term that may turn out to be any
     * of several kinds; for example, addStat passes STAT|TYPE|EXPR and decides afterwards whether
     * a declaration or an expression statement was read. Each term method checks its own bit
     * before it takes an operator or suffix that fits only that kind.
     */
    private static final int EXPR = 2;
    private static final int PATT = 4;
    private static final int STAT = 8;

    /**
     * Sizes the operand and operator stacks in term2. prec assigns levels 0 through 9, and term2
     * reduces whenever the stacked operator's level is at least the incoming one, so the operators
     * left on the stack always have strictly rising levels and at most ten can wait at once. The
     * operand stack needs one more slot than the operator stack.
     */
    private static final int infixPrecedenceLevels = 10;

    /** The scanner used for lexical analysis
     */
    private Scanner S;

    private static Name byteS = Name.fromString("byte");
    private static Name booleanS = Name.fromString("boolean");
    private static Name charS = Name.fromString("char");
    private static Name doubleS = Name.fromString("double");
    private static Name floatS = Name.fromString("float");
    private static Name intS = Name.fromString("int");
    private static Name longS = Name.fromString("long");
    private static Name shortS = Name.fromString("short");
    private static Name voidS = Name.fromString("void");

    private boolean trace;
    /**
     * Set the first time a statement is parsed whose end lies past Main.autoCompletionPosition.
     * Only that one statement is forced into an expression statement for completion; later
     * statements parse normally.
     */
    private boolean handledAutoCompletion;

    /** file type of the source being parsed
     */
    private int sourceType;

    /**
     * The order of these constants matters: ident and addStat test sourceType >= FT_JBIZ, so
     * FT_JBIZ, FT_FORM_J and FT_FORM_S get the SQL and special-assignment extensions while
     * FT_CLASS, FT_JAVA and FT_PIZZA do not. A new type must be placed with that comparison in
     * mind.
     */
    public static final int FT_NULL = -1;
    public static final int FT_CLASS = 0;
    public static final int FT_JAVA = FT_CLASS + 1;
    public static final int FT_PIZZA = FT_JAVA + 1;
    public static final int FT_JBIZ = FT_PIZZA + 1;
    public static final int FT_FORM_J = FT_JBIZ + 1;
    public static final int FT_FORM_S = FT_FORM_J + 1;

    /**
     * fileSuffix returns this null suffix for FT_CLASS and for any code that has no source suffix
     * of its own.
     */
    public static final Name FS_NULL = null;
    public static final Name FS_CLASS = Name.fromString(".class");
    public static final Name FS_JAVA = Name.fromString(".java");
    public static final Name FS_PIZZA = Name.fromString(".pizza");
    public static final Name FS_JBIZ = Name.fromString(".jbiz");
    public static final Name FS_FORM_J = Name.fromString(".fj");
    public static final Name FS_FORM_S = Name.fromString(".fs");

    /**
     * Passed to the metadata objects built for boxes, tab sets, standalone data views, forms and
     * services.
     */
    private DatabaseConnection.ConnectionCollection dbConnections;

    /**
     * parseState is normal except just after ident has read one of the three special names
     * followed by token 34. term then picks the matching right-hand-side parser, and each of those
     * parsers sets the state back to normal before it reads any expression.
     */
    private static final int parseStateNormal = 0;
    private static final int parseStateClearFindExp = 1;
    private static final int parseStateZoomReturnValuesInto = 2;
    private static final int parseStateZoomReturnExpressions = 3;
    private int parseState;

    /** The data view whose declaration is currently being parsed
     */
    private DataViewMetaData dataViewMetaData;

    /** Determine file type by filename extension.
     */
    public static int fileType(Name filename) {
        // The suffix tests are tried in this order and the first match wins. For example,
        // "Order.fj" ends with FS_FORM_J and gives FT_FORM_J. A name ending in none of the six
        // suffixes gives FT_NULL.
        if (filename.endsWith(FS_CLASS))
            return FT_CLASS;
        else if (filename.endsWith(FS_JAVA))
            return FT_JAVA;
        else if (filename.endsWith(FS_FORM_J))
            return FT_FORM_J;
        else if (filename.endsWith(FS_FORM_S))
            return FT_FORM_S;
        else if (filename.endsWith(FS_JBIZ))
            return FT_JBIZ;
        else if (filename.endsWith(FS_PIZZA))
            return FT_PIZZA;
        else
            return FT_NULL;
    }

    /** returns the file suffix of a source file type constant FT_XXXX
     */
    public static Name fileSuffix(int fileType) {
        // Maps a type code back to its suffix. FT_CLASS has no case here, so it gives FS_NULL, the
        // same as FT_NULL or any unknown code.
        switch (fileType) {
            case FT_JAVA:
                return FS_JAVA;
            case FT_PIZZA:
                return FS_PIZZA;
            case FT_JBIZ:
                return FS_JBIZ;
            case FT_FORM_J:
                return FS_FORM_J;
            case FT_FORM_S:
                return FS_FORM_S;
            default:
                return FS_NULL;
        }
    }

    /**
     * Constructor
     */
    Parser(Scanner S, int sourceType, DatabaseConnection.ConnectionCollection dbConnections) {
        // Only stores the collaborators; no token is read until compilationUnit is called.
        this.S = S;
        this.sourceType = sourceType;
        this.dbConnections = dbConnections;
    }

    /* ---------- handling erroneous or unexpected tokens ----------------- */

    /** Skip forward until a suitable stop token is found.
     */
    private void skip() {
        // When called from the editor, the parser does not skip at all unless the current token is
        // 113, so recovery keeps the tokens the editor needs. Otherwise it stops without consuming
        // at token 12 when no brace or parenthesis is open, at a token 18 that closes no brace
        // opened during this skip, or at any of 64, 77 or 114. For the tokens 17, 12, 18, 18: the
        // 17 raises nbraces to 1, the 12 is passed over, the first 18 lowers nbraces to 0, and the
        // second 18 stops the skip.
        if (Switches.calledFromEditor && S.token != 113) {
            return;
        }
        int nbraces = 0;
        int nparens = 0;
        while (true) {
            switch (S.token) {
            case 12:
                if (nbraces == 0 && nparens == 0) return;
                break;
            case 13:
                nparens++;
                break;
            case 14:
                if (nparens > 0) nparens--;
                break;
            case 17:
                nbraces++;
                break;
            case 18:
                if (nbraces == 0) return;
                nbraces--;
                break;
            case 64:
            case 77:
            case 114:
                return;
            }
            S.nexttoken();
        }
    }

    /** Report a syntax error
     * @param pos    Position in source file.
     * @param key    Error message key.
     * @param args   Arguments to error message.
     */
    private void syntaxError(int pos, String key, String[] args) {
        // An error is reported only when the scanner is not at the position of the previous error,
        // so several complaints about the same token produce one message. errPos is recorded after
        // skipping, so an error raised at the stop token is also silenced, and addTopDef uses the
        // same equality to see that recovery is under way.
        if (S.pos != S.errPos) Report.error(pos, key, args);
        skip();
        S.errPos = S.pos;
    }
    /**
     * These overloads only pack their arguments into the array form; the ones without a position
     * report at the current token.
     */
    private void syntaxError(int pos, String key) {
        syntaxError(pos, key, new String[0]);
    }
    private void syntaxError(int pos, String key, String arg) {
        syntaxError(pos, key, new String[]{arg});
    }
    private void syntaxError(int pos, String key, String argl, String argr) {
        syntaxError(pos, key, new String[]{argl, argr});
    }

    private void syntaxError(String key) {
        syntaxError(S.pos, key);
    }
    private void syntaxError(String key, String arg) {
        syntaxError(S.pos, key, new String[]{arg});
    }
    private void syntaxError(String key, String argl, String argr) {
        syntaxError(S.pos, key, new String[]{argl, argr});
    }

    /** Accept current token if matches, skip if not.
     * @param token  The expected token.
     */
    private void accept(int token) {
        // When the current token begins on a later line than the previous one, the error is placed
        // at the previous token, so an expected token missing at the end of a line is reported on
        // that line. After the error the scanner has skipped ahead, and if it stopped on the
        // expected token that token is consumed so parsing can continue in step; editor mode
        // returns before this.
        if (S.token == token) S.nexttoken();
        else {
            int pos;
            if (Position.line(S.pos) > Position.line(S.lastpos)) pos = S.lastpos;
            else pos = S.pos;
            syntaxError(pos, "EXPECTED", S.token2string(token));
            if (Switches.calledFromEditor) return;
            if (S.token == token) S.nexttoken();
        }
    }

    /** Report an illegal start of a term and return an error identifier.
     */
    private AST illegal(int pos, int kind) {
        // Always returns a tree, an identifier named Basic.errorS, so callers can keep building.
        // The message word is chosen with EXPR ahead of TYPE, so a kind of EXPR|TYPE is reported
        // as an illegal start of expression.
        syntaxError(pos, "ILLEGAL_START_OF",
                (kind & EXPR) != 0 ? "expression" : (kind & TYPE) != 0 ? "type" : "identifier");
        return ASTgen.at(pos).Ident(Basic.errorS);
    }

    /* ---------- parsing -------------------------------------------------- */

    /** The name of a single identifier
     * @param kind One of TYPE, EXPR, PATT or STAT, or or-reduction of them.
     */
    private Name ident(int kind) {
        // Advances past the name before testing, so S.token here is the token after the name. Only
        // in expression contexts of jbiz-or-later files, and only when that token is 34, can the
        // name change parseState; any other name assigned this way must find the state normal, so
        // a special state is expected to have been consumed before the next ordinary assignment. A
        // non-identifier is reported through accept and yields Basic.errorS.
        if (S.token == 1) {
            Name name = S.name;
            S.nexttoken();
            // an assignment to one of these names selects how its right-hand side is parsed
            if ((kind & EXPR) != 0 && S.token == 34 && sourceType >= FT_JBIZ) {
                if (name == Names.clearFindExp) {
                    parseState = parseStateClearFindExp;
                } else if (name == Names.zoomReturnExpressions) {
                    parseState = parseStateZoomReturnExpressions;
                } else if (name == Names.zoomReturnValuesInto) {
                    parseState = parseStateZoomReturnValuesInto;
                } else {
                    Basic.assert_(parseState == parseStateNormal);
                }
            }
            return name;
        } else {
            accept(1);
            return Basic.errorS;
        }
    }

    /** A qualified identifier
     * @param kind ~ `ident'
     */
    private AST qualident(int kind) {
        // Starts from a simple name or, through typeTag, from a primitive type keyword, then
        // extends the tree over every following token 10 or 117. In expression contexts a dot may
        // also be followed by 64, 89, 86 or 79, giving a .class select, a qualified this, a
        // qualified super (which must be followed by token 13), or an inner instance creation.
        int pos = S.pos;
        AST t;
        if (S.token == 1) t = ASTgen.at(pos).Ident(ident(kind));
        else {
            int tcode = typeTag(S.token);
            if (tcode >= 0) {
                S.nexttoken();
                t = ASTgen.at(pos).TypeIdent(tcode);
            } else {
                t = illegal(pos, kind);
            }
        }
        loop:
        while (S.token == 10 || S.token == 117) {
            switch (S.token) {
            case 10:
                S.nexttoken();
                if ((kind & EXPR) != 0) {
                    if (S.token == 64) {
                        t = ASTgen.at(S.pos).Select(t, Basic.classS);
                        ASTmake.lastkind = 4;
                        S.nexttoken();
                        continue;
                    } else if (S.token == 89) {
                        t = ASTgen.at(S.pos).Self(t, Basic.thisS);
                        S.nexttoken();
                        continue;
                    } else if (S.token == 86) {
                        t = ASTgen.at(S.pos).Self(t, Basic.superS);
                        S.nexttoken();
                        if (S.token != 13) {
                            Report.error(pos, "ILLEGAL_SUPER_QUALIFIER");
                        }
                        continue;
                    } else if (S.token == 79) {
                        S.nexttoken();
                        t = innerConstructor(t);
                        continue;
                    }
                }
                // A last tree whose kind bits are exactly 8 is a type and nothing else, such as a
                // primitive type, so a following name is reported as dereferencing a basic type
                // instead of being selected.
                if (ASTmake.lastkind != 8) {
                    Name name = ident(kind);
                    if (name != Basic.errorS) t = ASTgen.at(S.pos).Select(t, name);
                } else {
                    syntaxError(pos, "BASIC_TYPE_CANT_DEREFERENCE");
                }
                continue;
            // After token 117, a name continues the chain as an external reference. Without one,
            // the reference gets a null name and the loop ends.
            case 117:
                S.nexttoken();
                if (S.token == 1) {
                    t = ASTgen.at(pos).ExternalRef(t, ident(kind));
                    continue;
                }
                t = ASTgen.at(pos).ExternalRef(t, null);
                break loop;
            }
        }
        // The finished tree is rejected when it is not an expression and the caller allowed
        // neither TYPE nor PATT, or when it is not a type and the caller did not allow EXPR. For
        // example, qualident(TYPE) on a tree that ended as an expression only returns an error
        // identifier.
        if (!isExpr() && (kind & (TYPE | PATT)) == 0 || !isType() && (kind & EXPR) == 0)
            t = illegal(pos, kind);
        return t;
    }

    /**
     * Tokens 97 to 105 map to tags 1 to 9 in a fixed, non-sequential order. Any other token gives
     * -1, which callers take to mean "not a primitive type keyword".
     */
    private int typeTag(int token) {
        switch (token) {
            case 97:  return 8;
            case 98:  return 1;
            case 99:  return 2;
            case 100: return 7;
            case 101: return 6;
            case 102: return 4;
            case 103: return 5;
            case 104: return 3;
            case 105: return 9;
            default:  return -1;
        }
    }

    /** Modifiers
     */
    private int modifiers() {
        // The scanner's deprecated flag is folded in and then cleared, so it attaches only to the
        // first modifier list read after the comment that set it. The identifier MULTI_VALUED
        // counts as a modifier. Token 66 counts only in pizza mode; otherwise it ends the list,
        // since addStat also uses 66 as a statement keyword. A repeated modifier is reported but
        // its bit is still ORed in, so two 83 tokens give one error and flags 0x1.
        int flags = 0;
        if (S.deprecatedFlag) {
            flags |= 0x20000;
            S.deprecatedFlag = false;
        }
        while (true) {
            int flag;
            switch (S.token) {
            case 1:
                if (S.name == Names.MULTI_VALUED) {
                    flag = 0x1000;
                    break;
                }
                return flags;
            case 60:  flag = 0x400; break;
            case 66:
                if (!Switches.pizza) return flags;
                flag = 0x200000;
                break;
            case 71:  flag = 0x10; break;
            case 78:  flag = 0x100; break;
            case 81:  flag = 0x2; break;
            case 82:  flag = 0x4; break;
            case 83:  flag = 0x1; break;
            case 85:  flag = 0x8; break;
            case 88:  flag = 0x20; break;
            case 90:  flag = 0x40; break;
            case 93:  flag = 0x80; break;
            case 115: flag = 0x800; break;
            default: return flags;
            }
            if ((flags & flag) != 0) Report.error(S.pos, "REPEATED_MODIFIER");
            flags |= flag;
            S.nexttoken();
        }
    }

    /** Optional `final' modifier
     */
    private int optFinal() {
        // Returns 0x10 for token 71, the same bit that modifiers assigns to that token, so a final
        // parameter and a final field carry the same flag.
        if (S.token == 71) {
            S.nexttoken();
            return 0x10;
        } else {
            return 0;
        }
    }

    /** Term, possibly followed by an assignment or, in patterns, a variable name.
     * @param kind   Expression or declaration?
     */
    private AST term(int kind) {
        // In patterns, token 111 becomes a variable definition with no name and no type. Token 71
        // starts a final pattern variable: the type is read and the name after it is taken; when
        // no name follows and the type was a single identifier, that identifier becomes the
        // variable name with a null type. Otherwise term1 is read and may be followed by an
        // assignment or by a pattern variable name.
        AST t;
        if (S.token == 111 && (kind & PATT) != 0) {
            t = ASTgen.at(S.pos).VarDef(null, 0, null, null);
            S.nexttoken();
            ASTmake.lastkind = 4;
        } else if (S.token == 71 && (kind & PATT) != 0) {
            S.nexttoken();
            int pos = S.pos;
            Name name = S.name;
            t = type();
            if (S.token == 1) {
                t = ASTgen.at(S.pos).VarDef(ident(kind), 0x10, t, null);
            } else if (isIdent()) {
                // Just one name -- assume the name is the variable name
                t = ASTgen.at(pos).VarDef(name, 0x10, null, null);
            }
        } else {
            t = term1(kind);
            // The assignment tokens are 34 and the range 44 to 54, the same set that
            // makeAssignment handles. The right side is another term, so a = b = c nests to the
            // right. parseState was set by ident while the left side was being read, so the right
            // side is parsed the way the target name asks.
            if ((S.token == 34 || 44 <= S.token && S.token <= 54) && (kind & EXPR) != 0 && isExpr()) {
                // Assign or Assignop
                int pos = S.pos;
                int operator = S.token;
                S.nexttoken();
                AST rval;
                switch (parseState) {
                    case parseStateClearFindExp:
                        rval = clearFindExpression();
                        break;
                    case parseStateZoomReturnValuesInto:
                        rval = zoomReturnValuesInto();
                        break;
                    case parseStateZoomReturnExpressions:
                        rval = zoomReturnExpressions();
                        break;
                    default:
                        rval = term(EXPR);
                        break;
                }
                t = makeAssignment(pos, operator, t, rval);
            } else if (S.token == 1 && (kind & PATT) != 0 && isType()) {
                t = ASTgen.at(S.pos).VarDef(ident(kind), 0, t, null);
            }
        }
        return t;
    }

    /** Term1: term2 ? term : term | term2
     */
    private AST term1(int kind) {
        // The then part is a full term, so it may itself hold an assignment. lastkind is forced to
        // 4 so the callers of term1 see an expression, whatever tree the else part ended with.
        AST t = term2(kind);
        if (S.token == 32 && (kind & EXPR) != 0 && isExpr()) {
            int pos = S.pos;
            S.nexttoken();
            AST thenpart = term(EXPR);
            accept(33);
            AST elsepart = term(EXPR);
            t = ASTgen.at(pos).Conditional(t, thenpart, elsepart);
            ASTmake.lastkind = 4;
        }
        return t;
    }

    /** Term2: term3 {operator term3}
     */
    private AST term2(int kind) {
        // Operator-precedence parsing with explicit stacks. Take a 20 b 26 c, where 20 has level 8
        // and 26 has level 9. After b, level 8 is not at least 9, so nothing reduces. After c the
        // next token has level -1, so b 26 c reduces first and then a 20 (b 26 c). With equal
        // levels the left operator reduces first, so operators of one level associate to the left.
        AST t = term3(kind);
        if ((prec[S.token] >= 0) && (kind & EXPR) != 0 && isExpr()) {
            AST[] odStack = new AST[infixPrecedenceLevels + 1];
            int[] opStack = new int[infixPrecedenceLevels];
            int top = 0;
            odStack[top] = t;
            while (prec[S.token] >= 0) {
                opStack[top] = S.token;
                top = top + 1;
                int pos = S.pos;
                S.nexttoken();
                odStack[top] = term3(EXPR);
                while (top > 0 && prec[opStack[top - 1]] >= prec[S.token]) {
                    odStack[top - 1] = makeBinop(pos,
                                                 opStack[top - 1],
                                                 odStack[top - 1],
                                                 odStack[top]);
                    top = top - 1;
                }
            }
            t = odStack[top];
        }
        return t;
    }

    /** Precedence table level for infix operators, -1 for other tokens
     */
    private static int[] prec = new int[141];

    static {
        // Every entry starts at -1, which term2 reads as "not an infix operator"; then the
        // nineteen operator tokens get levels 0 to 9, with 55 the loosest and 23, 26 and 29 the
        // tightest. The table is indexed directly by token code, so its length must exceed every
        // code the scanner can produce; the highest code tested in this parser is 140.
        for (int i = 0; i < prec.length; i++) prec[i] = -1;
        prec[55] = 0;
        prec[56] = 1;
        prec[27] = 2;
        prec[24] = 3;
        prec[25] = 4;
        prec[37] = 5;
        prec[40] = 5;
        prec[31] = 6;
        prec[30] = 6;
        prec[38] = 6;
        prec[39] = 6;
        prec[41] = 7;
        prec[42] = 7;
        prec[43] = 7;
        prec[20] = 8;
        prec[21] = 8;
        prec[26] = 9;
        prec[29] = 9;
        prec[23] = 9;
    }

    /** Term3: term4 instanceof type
     *        | term4
     */
    private AST term3(int kind) {
        // Token 96 after an expression takes a type, not an expression, and builds a Typeop with
        // code 30. The operand is term4, so the test binds tighter than every infix operator.
        AST t = term4(kind);
        if (S.token == 96 && (kind & EXPR) != 0 && isExpr()) {
            int pos = S.pos;
            S.nexttoken();
            t = ASTgen.at(pos).Typeop(30, t, type());
        }
        return t;
    }

    /** Term4: prefix operator term4
     *        | primary {selector | postfix operator}
     */
    private AST term4(int kind) {
        // Prefix operators recurse into term4, so several may be stacked. When the operator is 21,
        // the scanner's current token is overwritten with 107 just before advancing, while op
        // keeps 21 for makePreop.
        if ((kind & EXPR) != 0) {
            switch (S.token) {
            case 20: case 21: case 22:
            case 28: case 35: case 36: {
                int op = S.token;
                int pos = S.pos;
                if (op == 21) S.token = 107;
                S.nexttoken();
                return makePreop(pos, op, term4(EXPR));
            }
            }
        }

        int pos = S.pos;
        AST t;
        // Token 13 starts a parenthesized term only where an expression is allowed, or in pizza
        // mode, where parentheses can also start a function type.
        if (S.token == 13 && ((kind & EXPR) != 0 | Switches.pizza)) {
            t = parTerm(kind);
        } else if (S.token == 108) {
            pos = S.pos;
            t = lambda(pos);
        } else if (S.token == 1 || typeTag(S.token) >= 0) {
            t = qualident(kind);
        } else if ((kind & EXPR) != 0) {
            switch (S.token) {
            case 2:
                t = ASTgen.at(S.pos).Literal(new IntConst(2, (int) S.intVal));
                S.nexttoken();
                break;
            case 3:
                t = ASTgen.at(S.pos).Literal(new StringConst(S.name));
                S.nexttoken();
                break;
            case 4:
                // An integer literal of token 4 becomes an IntConst when its value fits in an int
                // and a LongConst otherwise, so 3000000000 with no long marker still yields a long
                // constant. Token 5 always yields a LongConst.
                if (Integer.MIN_VALUE <= S.intVal && S.intVal <= Integer.MAX_VALUE) {
                    t = ASTgen.at(S.pos).Literal(new IntConst((int) S.intVal));
                } else {
                    t = ASTgen.at(S.pos).Literal(new LongConst(S.intVal));
                }
                S.nexttoken();
                break;
            case 5:
                t = ASTgen.at(S.pos).Literal(new LongConst(S.intVal));
                S.nexttoken();
                break;
            case 6:
                t = ASTgen.at(S.pos).Literal(new FloatConst((float) S.floatVal));
                S.nexttoken();
                break;
            case 7:
                t = ASTgen.at(S.pos).Literal(new DoubleConst(S.floatVal));
                S.nexttoken();
                break;
            case 79:
                S.nexttoken();
                t = constructor();
                break;
            case 86:
                t = ASTgen.at(S.pos).Self(null, Basic.superS);
                S.nexttoken();
                break;
            case 89:
                t = ASTgen.at(S.pos).Self(null, Basic.thisS);
                S.nexttoken();
                break;
            case 106:
                t = ASTgen.at(S.pos).Ident(Basic.nullS);
                S.nexttoken();
                break;
            default:
                if (Switches.experimental && S.token == 109) {
                    S.nexttoken();
                    t = ASTgen.at(pos).Seq(block());
                } else {
                    t = illegal(S.pos, kind);
                }
                break;
            }
        } else {
            t = illegal(S.pos, kind);
        }
        // Suffix loop: each case either extends t and continues, or returns and leaves the current
        // token to the caller. Every case first checks that the kind and the last tree allow the
        // suffix.
        for (;;) {
            switch (S.token) {
            case 10:
                if ((kind & EXPR) != 0 && isExpr()) {
                    S.nexttoken();
                    if (S.token == 79) {
                        S.nexttoken();
                        t = innerConstructor(t);
                    } else if (S.token == 86) {
                        t = ASTgen.at(S.pos).Self(t, Basic.superS);
                        S.nexttoken();
                        if (S.token != 13) {
                            Report.error(pos, "ILLEGAL_SUPER_QUALIFIER");
                        }
                    } else {
                        t = ASTgen.at(S.pos).Select(t, ident(kind));
                    }
                    continue;
                }
                if ((kind & TYPE) != 0 && isType()) {
                    S.nexttoken();
                    t = ASTgen.at(S.pos).Select(t, ident(kind));
                    continue;
                }
                return t;
            // In a pattern whose head is a qualified identifier, the argument list is itself
            // parsed as patterns, and the result is returned at once, so nothing may follow it. In
            // an expression, the call continues the loop, allowing chains such as f(x)(y).
            case 13:
                if ((kind & PATT) != 0 && isQualId()) {
                    return ASTgen.at(S.pos).Apply(t, argList(PATT | EXPR));
                }
                if ((kind & EXPR) != 0 && isExpr()) {
                    t = ASTgen.at(S.pos).Apply(t, argList(EXPR));
                    continue;
                }
                return t;
            // Token 15 directly followed by 16 after a type starts an array type, which in an
            // expression may be followed by .class. Any other bracket is an index in expressions.
            // Outside types, patterns and expressions only the closing token is checked. An array
            // type in pure expression context without .class is reported as a missing index.
            case 15:
                S.nexttoken();
                if (S.token == 16 && isType()) {
                    int pos1 = S.pos;
                    S.nexttoken();
                    t = brackets(ASTgen.at(t.pos).ArrayTypeTerm(t));
                    if (S.token == 10 && (kind & EXPR) != 0) {
                        S.nexttoken();
                        t = ASTgen.at(S.pos).Select(t, Basic.classS);
                        ASTmake.lastkind = 4;
                        accept(64);
                        return t;
                    }
                    if ((kind & (TYPE | PATT)) == 0) {
                        Report.error(pos1, "MISSING_INDEX");
                    }
                    return t;
                }
                if ((kind & EXPR) != 0 && isExpr()) {
                    t = ASTgen.at(t.pos).Index(t, expr());
                }
                accept(16);
                continue;
            // Type arguments are taken in patterns, or in pizza mode when a type is wanted, the
            // tree is a qualified identifier, and the context is not a plain expression (a
            // statement start counts). In any other context token 31 stays for term2 as an infix
            // operator.
            case 31:
                if ((kind & PATT) != 0
                        || (kind & TYPE) != 0 && ((kind & EXPR) == 0 || (kind & STAT) != 0)
                           && Switches.pizza && isQualId()) {
                    t = typeargs(t);
                    continue;
                }
                return t;
            case 35: case 36:
                if ((kind & EXPR) != 0 && isExpr()) {
                    t = makePostop(S.pos, S.token, t);
                    S.nexttoken();
                    continue;
                }
                return t;
            case 117:
                S.nexttoken();
                if (S.token == 1) {
                    t = ASTgen.at(pos).ExternalRef(t, ident(kind));
                    continue;
                }
                return ASTgen.at(pos).ExternalRef(t, null);
            default:
                return t;
            }
        }
    }

    /** Goto expression
     */
    public AST gotoexpr() {
        // Accepts token 112 and wraps the following expression in a Goto tree. addStat uses it
        // both for a return followed by 112 in pizza mode and for a statement that starts with
        // 112.
        int pos = S.pos;
        accept(112);
        return ASTgen.at(pos).Goto(expr());
    }

    /** Expression     = term
     */
    public AST expr() {
        return term(EXPR);
    }

    /** Type        = term(TYPE)
     */
    private AST type() {
        return term(TYPE);
    }

    /** A pattern together with its type formals.
     */
    private AST pattern() {
        // Type formals are read before the pattern. They wrap the pattern in a Poly tree only when
        // at least one was given. Outside pizza mode the pattern is parsed as a plain expression.
        int pos = S.pos;
        AST.TypeFormal[] tformals = typeFormals();
        AST a = term(Switches.pizza ? PATT | EXPR : EXPR);
        if (tformals.length > 0)
            a = ASTgen.at(pos).Poly(tformals, a);
        return a;
    }

    /** ParExpr = `(' term `)'
     */
    private AST parExpr() {
        accept(13);
        AST t = expr();
        accept(14);
        return t;
    }

    /** Arguments = `(' [term { COMMA term }] `)'
     */
    private AST[] argList(int kind) {
        // Arguments are consed onto the front of a list and reverseArray turns them back into
        // source order; most list-building methods here follow the same pattern. Token 14 right
        // after 13 gives an empty array.
        int pos = S.pos;
        accept(13);
        List buf = ASTgen.emptyASTList;
        if (S.token != 14) {
            buf = List.Cons(term(kind), buf);
            while (S.token == 11) {
                S.nexttoken();
                buf = List.Cons(term(kind), buf);
            }
        }
        accept(14);
        return ASTgen.reverseArray(buf);
    }

    /** TypeArgs = <term {COMMA term}>
     */
    private AST typeargs(AST t) {
        // The type arguments are read the same way as in argList. The rewrite in the switch leaves
        // the rest of a glued token as the current token without advancing. For a glued 42, the
        // inner call turns it into 30, and the enclosing typeargs call then consumes that 30
        // through its default branch.
        S.nexttoken();
        List buf = List.Cons(type(), ASTgen.emptyASTList);
        while (S.token == 11) {
            S.nexttoken();
            buf = List.Cons(type(), buf);
        }
        // a closing bracket glued to the following operator only consumes its first character
        switch (S.token) {
            case 39: S.token = 34; break;
            case 42: S.token = 30; break;
            case 43: S.token = 42; break;
            case 53: S.token = 39; break;
            case 54: S.token = 53; break;
            default: accept(30); break;
        }
        return ASTgen.at(t.pos).ParTypeTerm(t, ASTgen.reverseArray(buf));
    }

    /** Constructor = NEW type argList [classBody]
     *              | NEW type `[' expr `]' {`[' [expr] `]'}
     *              | NEW type `[' `]' {`[' `]'} aggregate
     *              | NEW type typeArgs argList [classBody]
     */
    private AST constructor() {
        // Handles array and class instance creation after the new token. A dimension with no size
        // must be followed by an aggregate, token 17. Sized dimensions collect expressions, while
        // later empty brackets wrap the element type in more ArrayTypeTerm levels. Type arguments
        // on a class creation are kept only when a class body follows the arguments.
        int pos = S.pos;
        AST t = qualident(TYPE);
        // In pizzadoc mode the type arguments are read and their tree is dropped, so t stays the
        // bare type and the creation goes on with the token after them.
        if (Switches.pizzadoc && S.token == 31) {
            typeargs(t);
        }
        if (S.token == 15) {
            int pos1 = S.pos;
            S.nexttoken();
            if (S.token == 16) {
                S.nexttoken();
                t = brackets(ASTgen.at(pos1).ArrayTypeTerm(t));
                if (S.token == 17) {
                    return aggregate(t);
                } else {
                    syntaxError("EXPECTED", "{");
                    return AST.ErrorAST;
                }
            } else {
                List buf = List.Cons(expr(), ASTgen.emptyASTList);
                accept(16);
                while (S.token == 15) {
                    int pos2 = S.pos;
                    S.nexttoken();
                    if (S.token == 16) {
                        S.nexttoken();
                        t = brackets(ASTgen.at(pos2).ArrayTypeTerm(t));
                    } else {
                        buf = List.Cons(expr(), buf);
                        accept(16);
                    }
                }
                return ASTgen.at(pos).NewArray(t, ASTgen.reverseArray(buf));
            }
        } else if (S.token == 13) {
            return ASTgen.at(pos).NewClass(null, t, argList(EXPR), optClassBlock());
        } else if (S.token == 31) {
            AST t_saved = t;
            t = typeargs(t);
            int pos1 = S.pos;
            AST[] args = argList(EXPR);
            if (S.token != 17) {
                if (Switches.pizzadoc) {
                    t = t_saved;
                } else {
                    Report.error(pos1, "NO_TYPE_ARGS_ALLOWED");
                }
            }
            return ASTgen.at(pos).NewClass(null, t, args, optClassBlock());
        } else {
            syntaxError("EXPECTED_ONE_OF", "(", "[");
            // The editor gets a NewClass tree with no arguments and no body instead of an error
            // tree, so it still has a node for the type.
            if (Switches.calledFromEditor)
                return ASTgen.at(pos).NewClass(null, t, new AST[0], null);
            return AST.ErrorAST;
        }
    }

    /** InnerConstructor = term . NEW ident argList [classBody]
     */
    private AST innerConstructor(AST t) {
        // The class name is read with kind 0, so ident cannot change parseState here. The tree
        // before the dot becomes the enclosing instance of the NewClass.
        return ASTgen.at(S.pos).NewClass(t, ASTgen.at(S.pos).Ident(ident(0)), argList(EXPR), optClassBlock());
    }

    /** Term = LPAREN term RPAREN
     *       | LPAREN term {COMMA type} RPAREN arrowtype
     *       | LPAREN RPAREN arrowtype
     *       | LPAREN type RPAREN term4
     */
    private AST parTerm(int kind) {
        // An empty pair of parentheses can only start a function type. Otherwise the inner term
        // may be a type, since TYPE is added to the caller's kind. In pizza mode a comma list of
        // types, or a single type followed by token 92 or 110, also becomes a function type.
        int pos = S.pos;
        accept(13);
        if (S.token == 14) {
            S.nexttoken();
            return arrowtype(ASTgen.emptyASTs, throwsDcl());
        }
        AST t = term(kind | TYPE);
        if (Switches.pizza && S.token == 11 && (kind & (TYPE | PATT)) != 0 && isType()) {
            List buf = List.Cons(t, ASTgen.emptyASTList);
            while (S.token == 11) {
                S.nexttoken();
                buf = List.Cons(type(), buf);
            }
            accept(14);
            return arrowtype(ASTgen.reverseArray(buf), throwsDcl());
        }
        accept(14);
        if (Switches.pizza && (kind & (TYPE | PATT)) != 0 && isType()) {
            if (S.token == 92)
                return arrowtype(new AST[]{t}, throwsDcl());
            else if (S.token == 110)
                return arrowtype(new AST[]{t}, ASTgen.emptyASTs);
        }
        // A parenthesized type followed by a token that can only start an operand is a cast:
        // Typeop 31 with the operand first and the type second. For tokens 20, 21, 35 and 36 the
        // choice depends on the tree. If it is a type only, such as a primitive type, the operand
        // is read as a cast. If it could also be an expression, it is returned as is, and term2 or
        // term4 read the token as an operator.
        if (isType() && (kind & EXPR) != 0) {
            switch (S.token) {
                case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                case 13: case 22: case 28:
                case 79: case 86: case 89: case 106: case 108:
                    t = ASTgen.at(pos).Typeop(31, term4(EXPR), t);
                    break;
                case 20: case 21: case 35: case 36:
                    if (!isExpr()) {
                        t = ASTgen.at(pos).Typeop(31, term4(EXPR), t);
                    }
                    break;
            }
        }
        return t;
    }

    /** Arrowtype: ( type, ..., type) throws type, ..., type -> type
     */
    private AST arrowtype(AST[] args, AST[] throws_list) {
        // The result type follows token 110. The argument types and throws list are read by the
        // caller before this is called.
        int pos = S.pos;
        accept(110);
        return ASTgen.at(pos).FunTypeTerm(type(), args, throws_list);
    }

    /** Aggregate = LBRACE [initializer {COMMA initializer} [COMMA]] RBRACE
     */
    private AST aggregate(AST e) {
        // A comma right before token 18 ends the loop, so a trailing comma is allowed. Nested
        // braces go through initializer, so inner aggregates get a null element type and only the
        // outermost one carries e.
        int pos = S.pos;
        S.nexttoken();
        List buf = ASTgen.emptyASTList;
        if (S.token != 18) {
            buf = List.Cons(initializer(), buf);
            while (S.token == 11) {
                S.nexttoken();
                if (S.token == 18) break;
                buf = List.Cons(initializer(), buf);
            }
        }
        accept(18);
        return ASTgen.at(pos).Aggregate(ASTgen.reverseArray(buf), e);
    }

    /** Initializer = term | Aggregate
     */
    private AST initializer() {
        if (S.token == 17) {
            return aggregate(null);
        } else {
            return expr();
        }
    }

    /** Cases = [Case { Case }]
     */
    private AST.Case[] cases() {
        // Token 62 takes a pattern, while 67 leaves pat null. Each case body is read by stats(),
        // which stops at the next 62 or 67, so the statements of one label never reach into the
        // next. The reversed list is copied into a typed AST.Case array.
        List cases = List.Nil;
        while (S.token == 62 || S.token == 67) {
            int pos = S.pos;
            int tk = S.token;
            S.nexttoken();
            AST pat = null;
            if (tk == 62) pat = pattern();
            accept(33);
            cases = List.Cons(ASTgen.at(pos).Case(pat, stats()), cases);
        }
        return (AST.Case[]) array.asObject(ASTgen.reverseArray(
            cases,
            ObjectArray.make(new AST.Case[cases.length()])
            ).ObjectElems());
    }

    /** StatementExpressions = term {COMMA term}
     */
    private AST[] exprstats(AST t) {
        // The first expression has already been read by the caller. Each expression must pass
        // checkExprStat before it is wrapped in Exec; if the first fails, an empty array is
        // returned and no further expressions are read.
        List buf = ASTgen.emptyASTList;
        if (checkExprStat(t.pos)) {
            buf = List.Cons(ASTgen.at(t.pos).Exec(t), buf);
            while (S.token == 11) {
                S.nexttoken();
                t = expr();
                if (checkExprStat(t.pos))
                    buf = List.Cons(ASTgen.at(t.pos).Exec(t), buf);
            }
        }
        return ASTgen.reverseArray(buf);
    }

    /** ForInit = Expression {COMMA Expression}
     *          | FinalOpt Type Ident [EQ initializer] {COMMA Ident [EQ initializer]}
     */
    private AST[] forInit() {
        // Token 12 right away means no initializer. Token 71 forces a final variable declaration.
        // Otherwise the term is read with STAT|TYPE|EXPR, and an identifier after a type means
        // declarations; anything else is a list of expression statements.
        if (S.token == 12) return ASTgen.emptyASTs;
        int pos = S.pos;
        if (S.token == 71) {
            S.nexttoken();
            return varDefs(0x10, type());
        }
        AST t = term(STAT | TYPE | EXPR);
        if (S.token == 1 && isType()) return varDefs(0, t);
        return exprstats(t);
    }

    /** ForIncr     = ExpressionStatement {COMMA ExpressionStatement}
     */
    private AST[] forIncr() {
        // Token 14 right away means the for header has no update part; otherwise a list of
        // expression statements.
        if (S.token == 14) return ASTgen.emptyASTs;
        return exprstats(expr());
    }

    /* ---------- statements -------------------------------------------------- */

    /** Parse one statement and prepend its trees to buf.
     */
    private List addStat(List buf) {
        // Each case prepends zero or more trees: an empty statement or an error adds none, and one
        // declaration with several names adds one VarDef per name. The caller reverses the list.
        // Keyword-led statements are recognized by their first token; everything else falls to the
        // default case, which tells declarations, labels and expression statements apart.
        int pos = S.pos;
        switch (S.token) {
        case 12:
            S.nexttoken();
            break;
        case 17:
            buf = List.Cons(block(), buf);
            break;
        // Modifiers must lead to a class or interface here; any other token after them is reported
        // and the statement yields nothing.
        case 60: {
            int flags = modifiers();
            if (S.token != 77 && S.token != 64) {
                syntaxError("EXPECTED_ONE_OF", "interface", "class");
                break;
            }
            buf = addClassOrInterfaceDef(flags, buf);
            break;
        }
        case 61:
            S.nexttoken();
            if (S.token == 1) {
                buf = List.Cons(ASTgen.at(pos).Break(S.name), buf);
                S.nexttoken();
            } else {
                buf = List.Cons(ASTgen.at(pos).Break(null), buf);
            }
            accept(12);
            break;
        case 63:
            syntaxError("ONE_WITHOUT_OTHER", "catch", "try");
            break;
        case 64:
        case 77:
            buf = addClassOrInterfaceDef(0, buf);
            break;
        case 66:
            S.nexttoken();
            if (S.token == 1) {
                buf = List.Cons(ASTgen.at(pos).Continue(S.name), buf);
                S.nexttoken();
            } else {
                buf = List.Cons(ASTgen.at(pos).Continue(null), buf);
            }
            accept(12);
            break;
        case 68: {
            S.nexttoken();
            AST body = substat();
            accept(95);
            // The loop body is read first and then, as the argument, the parenthesized condition
            // after token 95, so the argument order matches source order even though the condition
            // comes first in the tree.
            buf = List.Cons(ASTgen.at(pos).DoLoop(parExpr(), body), buf);
            accept(12);
            break;
        }
        case 69:
            syntaxError("ONE_WITHOUT_OTHER", "else", "if");
            break;
        case 71: {
            int flags = modifiers();
            if (S.token != 77 && S.token != 64) {
                int pos1 = S.pos;
                AST t = type();
                buf = addVarDefiners(buf, pos1, ident(0), flags, t, false);
                accept(12);
                break;
            }
            buf = addClassOrInterfaceDef(flags, buf);
            break;
        }
        case 72:
            syntaxError("ONE_WITHOUT_OTHER", "finally", "try");
            break;
        case 73: {
            S.nexttoken();
            accept(13);
            AST[] inits = forInit();
            accept(12);
            AST cond = null;
            if (S.token != 12) {
                cond = expr();
            }
            accept(12);
            AST[] steps = forIncr();
            accept(14);
            buf = List.Cons(ASTgen.at(pos).ForLoop(inits, cond, steps, substat()), buf);
            break;
        }
        case 74: {
            S.nexttoken();
            AST cond = parExpr();
            AST thenpart = substat();
            AST elsepart = null;
            if (S.token == 69) {
                S.nexttoken();
                elsepart = substat();
            }
            buf = List.Cons(ASTgen.at(pos).Conditional(cond, thenpart, elsepart), buf);
            // Marks the last tree as a statement, so later tests do not see the kind left over
            // from the condition or the branches.
            ASTmake.lastkind = 0x10;
            break;
        }
        case 84: {
            S.nexttoken();
            AST t = null;
            // In pizza mode a return may carry a goto expression. Token 12 right after the keyword
            // gives a return with no value.
            if (Switches.pizza && S.token == 112)
                t = gotoexpr();
            else if (S.token != 12)
                t = expr();
            buf = List.Cons(ASTgen.at(pos).Return(t), buf);
            accept(12);
            break;
        }
        case 87: {
            S.nexttoken();
            AST selector = parExpr();
            accept(17);
            buf = List.Cons(ASTgen.at(pos).Switch(selector, cases()), buf);
            accept(18);
            break;
        }
        case 88: {
            S.nexttoken();
            AST lock = parExpr();
            buf = List.Cons(ASTgen.at(pos).Synchronized(lock, substat()), buf);
            break;
        }
        case 91:
            S.nexttoken();
            buf = List.Cons(ASTgen.at(pos).Throw(expr()), buf);
            accept(12);
            break;
        case 94: {
            // error stays true only when neither a catch nor a finally follows the try body; the
            // tree is still built and the error reported after it.
            boolean error = true;
            S.nexttoken();
            AST body = stat();
            List catchers = List.Nil;
            while (S.token == 63) {
                error = false;
                int pos1 = S.pos;
                S.nexttoken();
                accept(13);
                trace = true;
                AST t = type();
                AST.VarDef varDef;
                // In the editor, a catch clause whose name is missing still yields a VarDef: it is
                // named after the type's full name and given an error identifier as its type, so
                // the catch block can still be parsed.
                if (S.token != 1 && Switches.calledFromEditor) {
                    // make a VarDef up from the type tree
                    Name name = t.fullName();
                    AST ast = ASTgen.at(pos).Ident(Basic.errorS);
                    varDef = ASTgen.at(t.pos).VarDef(name, 0, ast, null);
                } else {
                    varDef = varDcl(optFinal(), t);
                }
                trace = false;
                accept(14);
                AST.Block block = block();
                catchers = List.Cons(ASTgen.at(pos1).Catch(varDef, block.stats), catchers);
            }
            AST.Block finalizers = null;
            if (S.token == 72) {
                error = false;
                S.nexttoken();
                finalizers = block();
            }
            buf = List.Cons(ASTgen.at(pos).Try(body, (AST.Catch[]) array.asObject(ASTgen.reverseArray(
                                                   catchers,
                                                   ObjectArray.make(new AST.Catch[catchers.length()])
                                                   ).ObjectElems()), finalizers), buf);
            if (error) Report.error(pos, "TRY_WITHOUT_CATCH_FINALLY");
            break;
        }
        case 95: {
            S.nexttoken();
            AST cond = parExpr();
            buf = List.Cons(ASTgen.at(pos).WhileLoop(cond, substat()), buf);
            break;
        }
        case 112:
            buf = List.Cons(ASTgen.at(pos).Exec(gotoexpr()), buf);
            accept(12);
            break;
        case 116:
            if (Switches.source14) {
                S.nexttoken();
                AST assertion = expr();
                AST message = null;
                if (S.token == 33) {
                    S.nexttoken();
                    message = expr();
                }
                buf = List.Cons(ASTgen.at(pos).Assert(assertion, message), buf);
                accept(12);
                break;
            }
            // without assertions enabled this is parsed as an expression statement
        default: {
            // The first name is saved before term runs, because a label is recognized only after
            // the whole term has been read.
            Name firstName = S.name;
            // In jbiz-or-later files, an identifier EXEC may start embedded SQL; embededSQL
            // returns null with the scanner restored when it is not SQL, and parsing then goes on
            // with the general case. MULTI_VALUED starts a variable declaration whose modifiers
            // include that name.
            if (sourceType >= FT_JBIZ && S.token == 1) {
                if (firstName == Names.EXEC) {
                    AST sqlStat = embededSQL();
                    if (sqlStat != null) {
                        buf = List.Cons(sqlStat, buf);
                        break;
                    }
                } else if (S.name == Names.MULTI_VALUED) {
                    // a multi-valued field declaration
                    int flags = modifiers();
                    AST t = type();
                    buf = addVarDefiners(buf, S.pos, ident(0), flags, t, false);
                    accept(12);
                    break;
                }
            }
            // Disambiguate between expression and declaration starting with ident.
            AST t = term(STAT | TYPE | EXPR);
            // A label is a single identifier followed by token 33. Only then is the name taken as
            // a label for the statement that follows.
            if (S.token == 33 && isIdent()) {
                S.nexttoken();
                buf = List.Cons(ASTgen.at(pos).Labelled(firstName, stat()), buf);
            } else if (Main.autoCompletionPosition != -1 && !handledAutoCompletion
                    && S.pos > Main.autoCompletionPosition) {
                handledAutoCompletion = true;
                if (checkExprStat(pos)) {
                    buf = List.Cons(ASTgen.at(pos).Exec(t), buf);
                }
            } else if (S.token == 1 && isType()) {
                // Declaration starting with identifier
                int pos2 = S.pos;
                if (Switches.calledFromEditor) {
                    // may not be a declaration: examine the token after the name
                    Scanner.LookAheadToken token = S.beginLookAhead();
                    boolean isDecl = S.token == 12 || S.token == 34 || S.token == 15 || S.token == 11;
                    S.backtrackLookAhead(token);
                    S.endLookAhead();
                    if (!isDecl) {
                        if (checkExprStat(pos2)) {
                            buf = List.Cons(ASTgen.at(pos2).Exec(t), buf);
                        }
                        accept(12);
                        // the name starts the next statement
                        break;
                    }
                }
                Name name = ident(0);
                buf = addVarDefiners(buf, pos2, name, 0, t, false);
                accept(12);
            } else {
                // Expression starting with identifier
                if (checkExprStat(pos)) {
                    buf = List.Cons(ASTgen.at(pos).Exec(t), buf);
                }
                accept(12);
            }
            break;
        }
        // The formula mode of the scanner is begun just before the block and ended in finally, so
        // it is turned off even when the block parse throws.
        case 140:
            // formula: parsed as a block
            S.nexttoken();
            if (S.token != 17) {
                syntaxError("EXPECTED", "{");
                break;
            }
            S.beginLotusFormula();
            try {
                buf = List.Cons(block(), buf);
            } finally {
                S.endLotusFormula();
            }
            break;
        }
        return buf;
    }

    /**
     * A statement that produced exactly one tree is returned as that tree. Zero or several trees
     * are wrapped in a Block with flags 0, so a declaration of two names gives a Block holding two
     * VarDefs.
     */
    private AST stat() {
        int pos = S.pos;
        List stats = addStat(ASTgen.emptyASTList);
        // tag 2 marks a Cons, tag 1 the empty list: a single statement is returned unwrapped
        if (stats.net$sf$valnerio$lang$List$$tag == 2) {
            List.Cons cons = (List.Cons) stats;
            if (cons.tail.net$sf$valnerio$lang$List$$tag == 1) {
                return (AST) cons.head;
            }
        }
        return ASTgen.at(pos).Block(ASTgen.reverseArray(stats), 0);
    }

    /**
     * Like stat, except that a single tree is kept inside a Block when the last tree built carries
     * the definition bit 0x20, so a declaration used as the body of if, while or for stays
     * wrapped.
     */
    private AST substat() {
        int pos = S.pos;
        List stats = addStat(ASTgen.emptyASTList);
        if (!isDef()) {
            if (stats.net$sf$valnerio$lang$List$$tag == 2) {
                List.Cons cons = (List.Cons) stats;
                if (cons.tail.net$sf$valnerio$lang$List$$tag == 1) {
                    return (AST) cons.head;
                }
            }
        }
        return ASTgen.at(pos).Block(ASTgen.reverseArray(stats), 0);
    }

    /**
     * Stops at 18, 62, 67 or 114, which end a block, a case or the file. If addStat leaves the
     * scanner where it was, the loop returns what it has instead of spinning on the same token.
     */
    private AST[] stats() {
        List buf = ASTgen.emptyASTList;
        int pos = S.pos;
        for (;;) {
            switch (S.token) {
                case 18:
                case 62:
                case 67:
                case 114:
                    return ASTgen.reverseArray(buf);
            }
            buf = addStat(buf);
            int newPos = S.pos;
            if (newPos == pos)
                return ASTgen.reverseArray(buf);
            pos = newPos;
        }
    }

    /** Block = LBRACE Stats RBRACE
     */
    private AST.Block block(int flags) {
        // flags is 0 except for initializer blocks in a class body, where addDef passes the
        // modifiers read before the brace. A case or default label left over inside a plain block
        // is reported as orphaned before the closing token is expected.
        int pos = S.pos;
        accept(17);
        AST[] stats = stats();
        AST.Block t = ASTgen.at(pos).Block(stats, flags);
        if (S.token == 62 || S.token == 67) {
            syntaxError("ORPHANED_TOKEN", S.token2string(S.token));
        }
        accept(18);
        return t;
    }
    private AST.Block block() { return block(0); }

    /** Embedded SQL statement: EXEC SQL [options] statement
     *  Returns null, with the scanner reset, if this is not an SQL statement.
     */
    private AST embededSQL() {
        // Returns null, and restores the scanner in finally, unless EXEC is followed by SQL. Once
        // SQL is seen, every outcome sets result, errors included, so the tokens stay consumed.
        // Raw SQL text is recorded between beginSQL and endSQL. Tokens 131 to 136 after the
        // optional connection clause go to their own parsers; all other statements are scanned to
        // token 12 or 114 in the loop below.
        if (!(S.token == 1 && S.name == Names.EXEC))
            return null;

        Scanner.LookAheadToken lookahead = null;
        AST result = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1 || S.name != Names.SQL)
                return null;

            String connectionName = null;
            S.beginSQL();
            S.nexttoken();

            // Check for a connection setting
            int optionLocation = Report.noPos;
            // Token 123 opens a connection option: text recording pauses, the identifier
            // CONNECTION and a connection name must follow, and recording restarts just before the
            // next token, so the statement text begins after the name.
            if (S.token == 123) {
                optionLocation = S.pos;
                S.endSQL();
                S.nexttoken();
                if (!(S.token == 1 && S.name == Names.CONNECTION)) {
                    syntaxError("EXPECTED", "CONNECTION");
                    result = AST.ErrorAST;
                    return result;
                }
                S.nexttoken();
                if (S.token != 1) {
                    syntaxError("EXPECTED", S.token2string(1));
                    result = AST.ErrorAST;
                    return result;
                }
                connectionName = S.name.toString();
                S.beginSQL(); // before nexttoken so that the SQL text starts at the right position
                S.nexttoken();
            }

            // kind is the first token of the statement proper, and it also picks the statementKind
            // further down. The five dedicated parsers set result; any other token leaves it null
            // and falls through to the generic loop.
            int kind = S.token;
            switch (kind) {
                case 131:
                    S.endSQL();
                    result = sqlStoredProcedureCall(connectionName);
                    break;
                case 132:
                    S.endSQL();
                    result = sqlPrepareCall(connectionName);
                    break;
                case 133: {
                    String sqlStatement = S.endSQL();
                    if (connectionName != null) {
                        Report.error(optionLocation, "NO_CONNECTION_ALLOWED", sqlStatement);
                    }
                    result = sqlExecute();
                    break;
                }
                case 134: {
                    String sqlStatement = S.endSQL();
                    if (connectionName != null) {
                        Report.error(optionLocation, "NO_CONNECTION_ALLOWED", sqlStatement);
                    }
                    result = sqlIterate();
                    break;
                }
                case 135:
                case 136:
                    S.endSQL();
                    result = sqlVariable(connectionName);
                    break;
            }
            if (result != null)
                return result;

            ListBuffer selects = new ListBuffer();
            AST[] intoArgs = null;
            AST executing = null;
            String tableName = null;
            Name lockMode = null;
            boolean keepLockText = false;

            // Walks the statement until token 12 or 114 while the scanner keeps recording text.
            // Token 119 adds a select tree built from the token's text. Token 122 is an error in a
            // lock statement, ends the text of a kind-120 statement, and is plain text otherwise.
            // Tokens 124 and 126 must be followed by 125.
            loop:
            while (true) {
                switch (S.token) {
                    case 12:
                    case 114:
                        break loop;
                    case 119:
                        selects.net$sf$valnerio$lang$ListBuffer$append(
                                CompilerSupport.buildSelectTree(S.pos, S.name.toString()));
                        break;
                    case 122:
                        if (kind == 127) {
                            S.endSQL();
                            syntaxError(S.pos, "LOCK_TABLE_HAS_NO_INTO");
                            result = AST.ErrorAST;
                            return result;
                        }
                        if (kind == 120) break loop;
                        break;
                    case 124:
                    case 126:
                        S.nexttoken();
                        if (S.token != 125) {
                            S.endSQL();
                            syntaxError("EXPECTED", "WORK");
                            result = AST.ErrorAST;
                            return result;
                        }
                        S.nexttoken();
                        break loop;
                    // Lock statements need TABLE, a table name, IN, one of the modes EXCLUSIVE,
                    // SHARE or UPDATE, and MODE. Recording stops during these words and restarts
                    // after MODE, so sqlText holds only what follows MODE.
                    case 127:
                        S.endSQL();
                        S.nexttoken();
                        if (!(S.token == 1 && S.name == Names.TABLE)) {
                            syntaxError("EXPECTED", "TABLE");
                            result = AST.ErrorAST;
                            return result;
                        }
                        S.nexttoken(true);
                        if (S.token != 1) {
                            syntaxError("EXPECTED", S.token2string(1));
                            result = AST.ErrorAST;
                            return result;
                        }
                        tableName = S.name.toString();
                        S.nexttoken();
                        if (!(S.token == 1 && S.name == Names.IN)) {
                            syntaxError("EXPECTED", "IN");
                            result = AST.ErrorAST;
                            return result;
                        }
                        S.nexttoken();
                        lockMode = S.name;
                        if (!(S.token == 1 && (lockMode == Names.EXCLUSIVE
                                               || lockMode == Names.SHARE
                                               || lockMode == Names.UPDATE))) {
                            syntaxError(S.pos, "INVALID_LOCKING_MODE", new String[]{lockMode.toString()});
                            result = AST.ErrorAST;
                            return result;
                        }
                        S.nexttoken();
                        if (!(S.token == 1 && S.name == Names.MODE)) {
                            syntaxError("EXPECTED", "MODE");
                            result = AST.ErrorAST;
                            return result;
                        }
                        S.beginSQL();
                        break;
                    case 128:
                        keepLockText = true;
                        break;
                }
                S.nexttoken();
            }

            String sqlText = S.endSQL();
            int sqlPos = S.getSQLTextStartPosition();
            int statementKind;
            // Chooses the SQLStatement kind from the first token. 12, 119, 122, 128 and 137 give
            // 6, 120 gives 4, 121 gives 3, 127 gives 5, 129 gives 1 and 130 gives 2. 124 and 126
            // become calls instead, and any other first token is reported as an invalid SQL
            // statement.
            switch (kind) {
                case 12:
                case 119:
                case 122:
                case 128:
                case 137:
                    statementKind = 6;
                    accept(12);
                    break;
                // For a kind-120 statement the loop stopped at 122, which must still be there. The
                // targets follow as an expression list, then either EXECUTING with a statement run
                // for the results or the closing token 12.
                case 120:
                    statementKind = 4;
                    if (S.token != 122) {
                        syntaxError("EXPECTED", "INTO");
                        result = AST.ErrorAST;
                        return result;
                    }
                    S.nexttoken();
                    intoArgs = ASTgen.toArray(expressionList());
                    if (S.token == 1 && S.name == Names.EXECUTING) {
                        S.nexttoken();
                        executing = stat();
                    } else {
                        accept(12);
                    }
                    break;
                case 121:
                    statementKind = 3;
                    accept(12);
                    break;
                case 124:
                case 126: {
                    // commit or rollback becomes getSession().commitTransaction() / rollbackTransaction()
                    accept(12);
                    if (connectionName != null) {
                        Report.error(optionLocation, "NO_CONNECTION_ALLOWED", sqlText);
                    }
                    // share() is called on the position maker before the nested Ident, Apply,
                    // Select, Apply and Exec nodes are built from it at sqlPos.
                    ASTmake tmake = ASTgen.at(sqlPos);
                    tmake.share();
                    result = tmake.Exec(tmake.Apply(tmake.Select(tmake.Apply(tmake.Ident(Name.fromString("getSession")),
                                                                             ASTgen.emptyASTs),
                                                                 Name.fromString(kind == 124
                                                                                 ? "commitTransaction"
                                                                                 : "rollbackTransaction")),
                                                    ASTgen.emptyASTs));
                    return result;
                }
                case 127:
                    statementKind = 5;
                    accept(12);
                    // The text after MODE is passed on only when token 128 appeared in the
                    // statement; otherwise the lock is described by tableName and lockMode alone.
                    if (!keepLockText) {
                        sqlText = null;
                    }
                    break;
                case 129:
                    statementKind = 1;
                    accept(12);
                    break;
                case 130:
                    statementKind = 2;
                    accept(12);
                    break;
                default:
                    Report.error(sqlPos, "INVALID_SQL_STATEMENT");
                    result = AST.ErrorAST;
                    return result;
            }
            result = ASTgen.at(sqlPos).SQLStatement(statementKind, connectionName, tableName, lockMode,
                                                    dataViewMetaData, sqlText,
                                                    ASTgen.toArray(selects), intoArgs, executing);
            return result;
        } finally {
            // result is null only when the tokens did not form SQL, and then the scanner goes back
            // to the EXEC token so addStat can parse it as ordinary code.
            if (result == null) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
    }

    /** Stored procedure call:
     *  name {`.' name} argList [RETURNING expr] [INTO exprs [EXECUTING stat]]
     */
    private AST sqlStoredProcedureCall(String connectionName) {
        // The procedure name is rebuilt as text from dotted parts, and string-literal parts are
        // put back in double quotes. The parts pkg, dot and a string literal Proc Name give
        // pkg."Proc Name". RETURNING, INTO and EXECUTING are matched on the identifier text
        // ignoring case, so into and Into both work.
        int pos = S.pos;
        StringBuffer buf = new StringBuffer(64);
        S.nexttoken();
        if (S.token == 1) {
            buf.append(S.name.toString());
        } else {
            // must be a quoted string
            if (S.token != 3) {
                syntaxError("EXPECTED", S.token2string(1));
                return AST.ErrorAST;
            }
            buf.append("\"");
            buf.append(S.name.toString());
            buf.append("\"");
        }
        S.nexttoken();
        while (S.token == 10) {
            buf.append(".");
            S.nexttoken();
            if (S.token == 1) {
                buf.append(S.name.toString());
            } else {
                if (S.token != 3) {
                    syntaxError("EXPECTED", S.token2string(1));
                    return AST.ErrorAST;
                }
                buf.append("\"");
                buf.append(S.name.toString());
                buf.append("\"");
            }
            S.nexttoken();
        }

        String name = buf.toString();
        AST[] args = argList(EXPR);

        AST executing = null;
        AST returning;
        if (S.token == 1 && S.name.toString().equalsIgnoreCase("RETURNING")) {
            S.nexttoken();
            returning = expr();
        } else {
            returning = null;
        }
        AST[] intoArgs;
        if (S.token == 1 && S.name.toString().equalsIgnoreCase("INTO")) {
            S.nexttoken();
            intoArgs = ASTgen.toArray(expressionList());
            if (S.token == 1 && S.name.toString().equalsIgnoreCase("EXECUTING")) {
                S.nexttoken();
                executing = stat();
            } else {
                accept(12);
            }
        } else {
            intoArgs = null;
        }

        return ASTgen.at(pos).SQLCall(dataViewMetaData, connectionName, name, args, returning, intoArgs, executing);
    }

    /**
     * The query expression is followed by INTO, whose targets take either an EXECUTING statement
     * or token 12. Without INTO an error is reported and an error tree returned.
     */
    private AST sqlIterate() {
        int pos = S.pos;
        S.nexttoken();
        AST expr = expr();
        AST executing = null;
        if (S.token == 1 && S.name.toString().equalsIgnoreCase("INTO")) {
            S.nexttoken();
            AST[] intoArgs = ASTgen.toArray(expressionList());
            if (S.token == 1 && S.name.toString().equalsIgnoreCase("EXECUTING")) {
                S.nexttoken();
                executing = stat();
            } else {
                accept(12);
            }
            return ASTgen.at(pos).SQLIterate(expr, intoArgs, executing);
        }
        syntaxError("EXPECTED", Names.INTO.toString());
        return AST.ErrorAST;
    }

    /**
     * Expects CALL, a call expression, INTO and a target expression, each keyword matched ignoring
     * case; either missing keyword gives an error tree.
     */
    private AST sqlPrepareCall(String connectionName) {
        int pos = S.pos;
        S.nexttoken();
        if (S.token == 1 && S.name.toString().equalsIgnoreCase("CALL")) {
            S.nexttoken();
            AST call = expr();
            if (S.token == 1 && S.name.toString().equalsIgnoreCase("INTO")) {
                S.nexttoken();
                AST into = expr();
                accept(12);
                return ASTgen.at(pos).SQLPrepare(connectionName, call, into);
            } else {
                syntaxError("EXPECTED", Names.INTO.toString());
                return AST.ErrorAST;
            }
        } else {
            syntaxError("EXPECTED", Names.CALL.toString());
            return AST.ErrorAST;
        }
    }

    /**
     * USING and RETURNING are each optional, matched ignoring case, and default to empty arrays,
     * so SQLExecute never receives null lists.
     */
    private AST sqlExecute() {
        int pos = S.pos;
        S.nexttoken();
        AST query = expr();
        AST[] inputs, outputs;
        if ((S.token == 1) &&
                (S.name.toString().equalsIgnoreCase("USING"))) {
            S.nexttoken();
            inputs = ASTgen.toArray(expressionList());
        } else {
            inputs = new AST[0];
        }
        if ((S.token == 1) &&
                (S.name.toString().equalsIgnoreCase("RETURNING"))) {
            S.nexttoken();
            outputs = ASTgen.toArray(expressionList());
        } else {
            outputs = new AST[0];
        }
        accept(12);
        return ASTgen.at(pos).SQLExecute(query, inputs, outputs);
    }

    /**
     * Token 135 means the value flows INTO the variable and requires INTO; any other token here
     * (only 136 reaches it) requires USING. The VAR keyword must come first in both forms.
     */
    private AST sqlVariable(String connectionName) {
        int pos = S.pos;
        boolean into = S.token == 135;
        S.nexttoken();
        if (S.token == 1 && S.name.toString().equalsIgnoreCase("VAR")) {
            S.nexttoken();
            AST variable = expr();
            if (into) {
                if (S.token != 1 || !S.name.toString().equalsIgnoreCase("INTO")) {
                    syntaxError("EXPECTED", Names.INTO.toString());
                    return AST.ErrorAST;
                }
                S.nexttoken();
            } else {
                if (S.token != 1 || !S.name.toString().equalsIgnoreCase("USING")) {
                    syntaxError("EXPECTED", Names.USING.toString());
                    return AST.ErrorAST;
                }
                S.nexttoken();
            }
            AST value = expr();
            accept(12);
            return ASTgen.at(pos).SQLVariable(connectionName, into, variable, value);
        } else {
            syntaxError("EXPECTED", "VAR");
            return AST.ErrorAST;
        }
    }

    /** Brackets = {`[' `]'}
     */
    private AST brackets(AST t) {
        // Each pair of brackets adds one ArrayTypeTerm level, so T followed by two pairs becomes
        // ArrayTypeTerm(ArrayTypeTerm(T)). With no brackets t comes back unchanged.
        while (S.token == 15) {
            int pos = S.pos;
            S.nexttoken();
            accept(16);
            t = ASTgen.at(pos).ArrayTypeTerm(t);
        }
        return t;
    }

    /** VarDeclaration = Type Ident Brackets
     */
    private AST.VarDef varDcl(int flags, AST t) {
        // Brackets after the name are applied to the type, so a parameter declared with brackets
        // after its name gets the same type as one with brackets after its type.
        int pos = S.pos;
        Name name = ident(0);
        return ASTgen.at(pos).VarDef(name, flags, brackets(t), null);
    }

    /** VariableDefn
     */
    private AST varDefiner(int pos, Name name, int flags, AST t, boolean requireInit) {
        // t may be null, as for pizza case members, and then no brackets are read onto it.
        // requireInit is true for interface fields, so an interface field without an initializer
        // is reported as missing one.
        if (t != null) t = brackets(t);
        AST init = null;
        if (S.token == 34) {
            S.nexttoken();
            init = initializer();
        } else {
            if (requireInit) syntaxError("MISSING_INITIALIZER");
        }
        return ASTgen.at(pos).VarDef(name, flags, t, init);
    }

    /** VariableDefiners = (VariableDefn) {COMMA VariableDefn}
     */
    private List addVarDefiners(List buf, int pos, Name name, int flags, AST t, boolean requireInit) {
        // Every name in a declaration shares flags and the base type t. Each name reads its own
        // brackets onto t, and t itself is not changed, so for T a[], b the first variable gets
        // T[] and the second plain T.
        buf = List.Cons(varDefiner(pos, name, flags, t, requireInit), buf);
        while (S.token == 11) {
            S.nexttoken();
            buf = List.Cons(varDefiner(S.pos, ident(0), flags, t, requireInit), buf);
        }
        return buf;
    }

    /**
     * The first name is read here at the current position; the rest follow after commas.
     */
    private AST[] varDefs(int flags, AST t) {
        return ASTgen.reverseArray(addVarDefiners(ASTgen.emptyASTList, S.pos, ident(0), flags, t, false));
    }

    /** Formals = LPAREN [VarDecl {COMMA VarDecl}] RPAREN
     */
    private AST.VarDef[] formals() {
        // Each parameter may be marked final and takes its own brackets after the name. The
        // reversed list is copied into a typed VarDef array.
        List buf = List.Nil;
        accept(13);
        if (S.token != 14) {
            buf = List.Cons(varDcl(optFinal(), type()), buf);
            while (S.token == 11) {
                S.nexttoken();
                buf = List.Cons(varDcl(optFinal(), type()), buf);
            }
        }
        accept(14);
        return (AST.VarDef[]) array.asObject(ASTgen.reverseArray(
            buf,
            ObjectArray.make(new AST.VarDef[buf.length()])
            ).ObjectElems());
    }

    /**
     * Without token 92 the throws list is the shared empty array, never null.
     */
    private AST[] throwsDcl() {
        if (S.token == 92) {
            S.nexttoken();
            return qualidentList();
        } else {
            return ASTgen.emptyASTs;
        }
    }

    /**
     * After the parameters and throws list, token 110 and a result type follow. In experimental
     * mode both may be left out, leaving type null. Only the statements of the body block are kept
     * in the Lambda tree.
     */
    private AST lambda(int pos) {
        S.nexttoken();
        AST.VarDef[] formals = formals();
        AST[] throws_list = throwsDcl();
        AST type = null;
        if (S.token == 110) {
            S.nexttoken();
            type = type();
        } else if (!Switches.experimental) {
            accept(110);
            type = type();
        }
        return ASTgen.at(pos).Lambda(type, formals, throws_list, block().stats);
    }

    /**
     * Token 12 instead of a body gives null, which funDefiner turns into a FunDef with null
     * statements.
     */
    private AST.Block optionalBlock() {
        AST.Block block;
        if (S.token == 12) {
            block = null;
            S.nexttoken();
        } else {
            block = block();
        }
        return block;
    }

    /**
     * Brackets after the parameter list are applied to the return type. Type formals wrap the
     * FunDef in a Poly tree only when there are some.
     */
    private AST funDefiner(int pos, Name name, int flags, AST type, AST.TypeFormal[] tformals) {
        AST.VarDef[] formals = formals();
        if (type != null) type = brackets(type);
        AST[] throws_list = throwsDcl();
        AST.Block body = optionalBlock();
        AST t = ASTgen.at(pos).FunDef(name, flags, type, formals, throws_list, body == null ? null : body.stats);
        if (tformals.length > 0)
            t = ASTgen.at(pos).Poly(tformals, t);
        return t;
    }

    /**
     * Reads one class member into buf, or nothing for a stray token 12. After the modifiers, token
     * 17 outside an interface is an initializer block that keeps the modifier flags. A nested
     * class or interface, a pizza case member, a constructor, a method or fields can also follow.
     */
    private List addDef(List buf, Name className, boolean inInterface) {
        if (S.token == 12) {
            S.nexttoken();
        } else {
            int flags = modifiers();
            if (S.token == 17 && !inInterface) {
                buf = List.Cons(block(flags), buf);
            } else if (S.token == 64 || S.token == 77) {
                buf = addClassOrInterfaceDef(flags, buf);
            } else if (Switches.pizza && S.token == 62 && !inInterface) {
                S.nexttoken();
                AST.TypeFormal[] tformals = typeFormals();
                int pos = S.pos;
                Name name = ident(0);
                if (S.token == 13) {
                    buf = List.Cons(funDefiner(pos, name, flags | 0x40000, null, tformals), buf);
                } else {
                    if (tformals.length != 0) {
                        Report.error(pos, "POLYMORPHIC_VARIABLE_NOT_SUPPORTED");
                    }
                    buf = List.Cons(ASTgen.at(pos).VarDef(name, flags | 0x40000, null, optionalBlock()), buf);
                }
            } else {
                // Parse as a type, followed by either `ident(' (method definition) or ident (variable definition).
                AST.TypeFormal[] tformals = typeFormals();
                int pos = S.pos;
                Name name = S.name;
                AST t = type();
                // A constructor is a single identifier equal to className followed by token 13,
                // outside interfaces; it becomes a FunDef named Basic.initS with a null return
                // type. Anonymous class bodies pass a null className, so name.equals(null) is
                // false and such a member is read as an ordinary method.
                if (S.token == 13 && !inInterface && isIdent() && name.equals(className)) {
                    buf = List.Cons(funDefiner(pos, Basic.initS, flags, null, tformals), buf);
                } else {
                    int pos1 = S.pos;
                    Name name1 = ident(0);
                    if (S.token == 13) {
                        buf = List.Cons(funDefiner(pos1, name1, flags, t, tformals), buf);
                    } else {
                        if (tformals.length != 0) {
                            Report.error(pos1, "POLYMORPHIC_VARIABLE_NOT_SUPPORTED");
                        }
                        buf = addVarDefiners(buf, pos1, name1, flags, t, inInterface);
                        accept(12);
                    }
                }
            }
        }
        return buf;
    }

    /**
     * The loop ends at token 18, at 114, or when addDef leaves the scanner where it was.
     */
    private AST[] classBlock(Name className, boolean inInterface) {
        int pos = S.pos;
        accept(17);
        List buf = ASTgen.emptyASTList;
        int p = S.pos;
        while (S.token != 18 && S.token != 114) {
            buf = addDef(buf, className, inInterface);
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
        return ASTgen.reverseArray(buf);
    }

    /**
     * A body after a class instance creation becomes a ClassDef with a null name, no flags, no
     * supertypes and a null className for its members.
     */
    private AST optClassBlock() {
        if (S.token == 17) {
            return ASTgen.at(S.pos).ClassDef(null, 0, ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs, classBlock(null, false));
        } else {
            return null;
        }
    }

    /**
     * PIZZA
     * TypeVariable ::= Ident [ (EXTENDS | IMPLEMENTS) Type ]
     */
    private AST.TypeFormal typevarDcl() {
        // At most one bound is read, after token 70 or 75; without one the bounds array is empty.
        int pos = S.pos;
        Name name = ident(0);
        AST[] bounds;
        if (S.token == 70 || S.token == 75) {
            S.nexttoken();
            bounds = new AST[]{type()};
        } else {
            bounds = ASTgen.emptyASTs;
        }
        return ASTgen.at(pos).TypeFormal(name, bounds);
    }

    /**
     * PIZZA
     * TypeVariables ::= TypeVariable { COMMA TypeVariable }
     */
    private AST.TypeFormal[] typevarDcls() {
        List buf = List.Cons(typevarDcl(), List.Nil);
        while (S.token == 11) {
            S.nexttoken();
            buf = List.Cons(typevarDcl(), buf);
        }
        return (AST.TypeFormal[]) array.asObject(ASTgen.reverseArray(
            buf,
            ObjectArray.make(new AST.TypeFormal[buf.length()])
            ).ObjectElems());
    }

    /**
     * PIZZA
     * TypeFormals ::= [ LT TypeVariables GT ]
     */
    private AST.TypeFormal[] typeFormals() {
        // Outside pizza mode, or without token 31, the result is the shared empty array, so
        // callers can test length instead of null.
        if (Switches.pizza && S.token == 31) {
            S.nexttoken();
            AST.TypeFormal[] tformals = typevarDcls();
            accept(30);
            return tformals;
        } else {
            return ASTgen.emptyTypeFormals;
        }
    }

    /** ClassDefinition = CLASS Ident TypeFormals [EXTENDS Type] [IMPLEMENTS TypeList] ClassBody
     */
    private AST classDef(int flags) {
        // The name after the class token is followed by optional type formals, one supertype after
        // 70, a list after 75, and the body, whose constructors are recognized by comparing member
        // names with this class name.
        int pos = S.pos;
        S.nexttoken();
        Name name = ident(0);
        AST.TypeFormal[] tformals = typeFormals();
        AST ext = null;
        if (S.token == 70) {
            S.nexttoken();
            ext = type();
        }
        List impl = ASTgen.emptyASTList;
        if (S.token == 75) {
            S.nexttoken();
            impl = List.Cons(type(), impl);
            while (S.token == 11) {
                S.nexttoken();
                impl = List.Cons(type(), impl);
            }
        }
        AST[] defs = classBlock(name, false);
        return ASTgen.at(pos).ClassDef(name, flags, tformals, ext, ASTgen.reverseArray(impl), defs);
    }

    /** InterfaceDefn = INTERFACE Ident TypeFormals [EXTENDS TypeList] ClassBody
     */
    private AST interfaceDef(int flags) {
        // The types after token 70 fill the same slot that classDef fills after 75. The ClassDef
        // gets flag 0x200 and no single supertype, and its body is read with inInterface true.
        int pos = S.pos;
        S.nexttoken();
        Name name = ident(0);
        AST.TypeFormal[] tformals = typeFormals();
        List impl = ASTgen.emptyASTList;
        if (S.token == 70) {
            S.nexttoken();
            impl = List.Cons(type(), impl);
            while (S.token == 11) {
                S.nexttoken();
                impl = List.Cons(type(), impl);
            }
        }
        AST[] defs = classBlock(name, true);
        return ASTgen.at(pos).ClassDef(name, flags | 0x200, tformals, null, ASTgen.reverseArray(impl), defs);
    }

    /**
     * Reads modifiers once more and ORs them into those already collected. When neither 64 nor 77
     * follows, buf comes back unchanged without an error, so callers test the token first where
     * one is needed.
     */
    private List addClassOrInterfaceDef(int flags, List buf) {
        flags = flags | modifiers();
        if (S.token == 64) {
            return List.Cons(classDef(flags), buf);
        } else if (S.token == 77) {
            return List.Cons(interfaceDef(flags), buf);
        } else {
            return buf;
        }
    }

    /**
     * When the scanner still sits where the last error was recorded, tokens are thrown away up to
     * the next 64, 77 or 114, so one damaged definition does not produce a run of errors. After a
     * missing class or interface keyword, stray 18 tokens are skipped.
     */
    private List addTopDef(List buf) {
        if (S.pos == S.errPos) {
            // we have had a syntax error: advance to the next class or interface definition
            while (S.token != 64 && S.token != 77 && S.token != 114) {
                S.nexttoken();
            }
        }
        if (S.token == 12) {
            S.nexttoken();
        } else {
            int flags = modifiers();
            if (S.token == 64 || S.token == 77) {
                buf = addClassOrInterfaceDef(flags, buf);
            } else {
                syntaxError("EXPECTED_ONE_OF", "class", "interface");
                while (S.token == 18) {
                    S.nexttoken();
                }
            }
        }
        return buf;
    }

    /** Import = IMPORT Ident { DOT Ident } [DOT STAR] SEMI
     */
    private AST importClause() {
        // The dotted name ends at a starred select or at the first non-dot token. In the editor, a
        // FORM name after a dot returns the partial import at once, without reading the rest or
        // the closing token.
        int pos = S.pos;
        S.nexttoken();
        AST pid = ASTgen.at(S.pos).Ident(ident(0));
        boolean star = false;
        while (S.token == 10 && !star) {
            S.nexttoken();
            if (S.token == 26) {
                pid = ASTgen.at(S.pos).Select(pid, Basic.starS);
                S.nexttoken();
                star = true;
            } else if (Switches.calledFromEditor && S.name.equals(Name.fromString("FORM"))) {
                return ASTgen.at(pos).Import(pid);
            } else {
                pid = ASTgen.at(S.pos).Select(pid, ident(0));
            }
        }
        accept(12);
        return ASTgen.at(pos).Import(pid);
    }

    /** CompilationUnit = [PACKAGE Ident SEMI] { ImportDeclaration } { TopLevelDefinition }
     */
    AST[] compilationUnit() {
        // The package and imports come first for every source type. Java, pizza and jbiz files
        // then read top-level definitions until 114, stopping early if a pass makes no progress.
        // FT_FORM_J files read one declaration chosen by its first name. Other source types stop
        // after the imports.
        int pos = S.pos;
        List buf = ASTgen.emptyASTList;
        if (S.token == 80) {
            S.nexttoken();
            AST pid = qualident(0);
            accept(12);
            buf = List.Cons(ASTgen.at(pos).Package(pid), buf);
        }
        while (S.token == 76) {
            buf = List.Cons(importClause(), buf);
        }

        if (sourceType == FT_JAVA || sourceType == FT_PIZZA || sourceType == FT_JBIZ) {
            int p = S.pos;
            while (S.token != 114) {
                buf = addTopDef(buf);
                int p1 = S.pos;
                if (p1 == p) {
                    // no progress: stop rather than loop forever
                    break;
                }
                p = p1;
            }
        } else if (sourceType == FT_FORM_J) {
            int p = S.pos;
            // The standard import list is added before each form declaration is built. The FIELD
            // and NXJ branches report an error when the component parser returns null.
            ASTgen atgen = ASTgen.at(S.pos);
            atgen.share();
            if (S.token == 1) {
                if (S.name == Names.FORM) {
                    List imports = CompilerSupport.buildStdImportList(buf, atgen);
                    buf = List.Cons(formDeclaration(true), imports);
                } else if (S.name == Names.ACTIVITY) {
                    S.nexttoken();
                    if (S.name == Names.FORM) {
                        List imports = CompilerSupport.buildStdImportList(buf, atgen);
                        buf = List.Cons(formDeclaration(false), imports);
                    } else {
                        syntaxError(p, "DECLARATION_EXPECTED", "ACTIVITY FORM");
                    }
                } else if (S.name == Names.FIELD || S.name == Names.NXJ) {
                    Name declarationKind = S.name;
                    buf = CompilerSupport.buildStdImportList(buf, atgen);
                    ComponentMetaData decl = componentDeclaration(null);
                    if (decl == null) {
                        syntaxError(p, "DECLARATION_EXPECTED", declarationKind.toString());
                    } else {
                        buf = List.Cons(decl.generateStandaloneClassDef(), buf);
                    }
                } else if (S.name == Names.DATA) {
                    buf = CompilerSupport.buildStdImportList(buf, atgen);
                    ContainerMetaData decl = dataViewDeclaration(null);
                    if (decl != null) {
                        buf = List.Cons(decl.generateStandaloneClassDef(), buf);
                    } else {
                        AST decl2;
                        if ((decl2 = dataServiceDeclaration()) != null) {
                            buf = List.Cons(decl2, buf);
                        } else {
                            syntaxError(p, "DECLARATION_EXPECTED", "DATA VIEW");
                        }
                    }
                } else if (S.name == Names.SERVICE) {
                    List imports = CompilerSupport.buildStdImportList(buf, atgen);
                    buf = List.Cons(serviceDeclaration(), imports);
                } else if (S.name == Names.BOX) {
                    buf = CompilerSupport.buildStdImportList(buf, atgen);
                    ContainerMetaData decl = boxDeclaration(null);
                    if (decl == null) {
                        syntaxError(p, "DECLARATION_EXPECTED", "BOX");
                    } else {
                        buf = List.Cons(decl.generateStandaloneClassDef(), buf);
                    }
                } else if (S.name == Names.TAB) {
                    buf = CompilerSupport.buildStdImportList(buf, atgen);
                    ContainerMetaData decl = tabSetDeclaration(null);
                    if (decl != null) {
                        buf = List.Cons(decl.generateStandaloneClassDef(), buf);
                    } else {
                        syntaxError(p, "DECLARATION_EXPECTED", "TAB SET");
                    }
                }
            }
            // After the single declaration nothing but token 114 may follow; anything else is
            // reported like a missing token in accept, on the previous line when the stray token
            // starts a new one.
            if (S.token != 114)
                syntaxError(Position.line(S.pos) > Position.line(S.lastpos) ? S.lastpos : S.pos, "EXPECTED", S.token2string(114));
        }

        return ASTgen.reverseArray(buf);
    }

    /* ---------- form sections ---------------------------------------------- */

    boolean fieldEventSection(FieldMetaData form) {
        // Recognizes AFTER FIELD, BEFORE FIELD, INIT FIELD, ON DATA or SEARCH with optional RANGE
        // then ACCEPT, and WHEN VALUE CHANGES. The handler depends only on RANGE, so ON DATA RANGE
        // ACCEPT gives onSearchRangeAccept. The look-ahead starts at the second word. gotPattern
        // is set before the body is parsed, so errors inside it do not undo the match.
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String handlerName = null;
        boolean gotPattern = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            if (S.name == Names.FIELD) {
                if (name == Names.AFTER) handlerName = "afterField";
                else if (name == Names.BEFORE) handlerName = "beforeField";
                else if (name == Names.INIT) handlerName = "initField";
                else return false;
            } else if (name == Names.ON) {
                if (S.name != Names.DATA && S.name != Names.SEARCH) return false;
                S.nexttoken();
                boolean isRange = false;
                if (S.name == Names.RANGE) {
                    S.nexttoken();
                    isRange = true;
                }
                if (S.token != 1 || S.name != Names.ACCEPT) return false;
                handlerName = isRange ? "onSearchRangeAccept" : "onDataAccept";
            } else if (name == Names.WHEN) {
                if (S.name != Names.VALUE) return false;
                S.nexttoken();
                if (S.token != 1 || S.name != Names.CHANGES) return false;
                handlerName = "whenValueChanges";
            } else {
                return false;
            }
            gotPattern = true;
            S.nexttoken();
            eventSectionRest(form, pos, handlerName, null);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * Returns null without consuming anything unless the current name is FIELD. Inside a
     * container, the field must already be known by name; if it is not, an error is reported and a
     * new one attached to the container is used. A standalone field gets a fresh FieldMetaData for
     * the current source.
     */
    private FieldMetaData fieldDeclaration(ContainerMetaData box) {
        int pos = S.pos;
        if (S.token != 1 || S.name != Names.FIELD) return null;
        S.nexttoken();
        Name name = ident(0);
        FieldMetaData field;
        if (box != null) {
            field = box.getComponentByName(name);
            if (field == null) {
                Report.error(pos, "FIELD_NOT_FOUND", box.getName(), name);
                // Not defined yet, make one up
                field = new FieldMetaData(name, box);
            }
            field.setPosition(pos);
        } else {
            field = new FieldMetaData(pos, name, new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader));
        }
        Debug.NXJAssert(field != null);
        if (S.token == 70) {
            S.nexttoken();
            field.setSuperClass(type());
        }
        accept(17);
        int p = S.pos;
        // Each member is an event section if one matches, otherwise a class member. Members go
        // into the field's local declarations, with the field name given to addDef for constructor
        // detection.
        while (S.token != 18 && S.token != 114) {
            if (!fieldEventSection(field))
                field.addLocalDeclarations(addDef(List.Nil, name, false));
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
        return field;
    }

    /**
     * Matches ON EXPAND, ON SELECT, ON UPLOAD and WHEN UPLOAD COMPLETE. A section that does not
     * fit componentView is reported but still parsed and added, so one error does not derail the
     * parse. Expand and both upload sections take a parameter list.
     */
    private boolean componentEventSection(FieldMetaData component, String componentView) {
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String handlerName = null;
        boolean gotPattern = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;

            AST.VarDef[] formals = null;
            if (name == Names.ON && S.name == Names.EXPAND) {
                handlerName = "onExpand";
                gotPattern = true;
                S.nexttoken();
                if (componentView != "tree") Report.error(pos, "EVENT_SECTION_NOT_ALLOWED", "ON EXPAND", component.getDeclarationType());
                formals = formals();
            } else if (name == Names.ON && S.name == Names.SELECT) {
                handlerName = "onSelect";
                gotPattern = true;
                S.nexttoken();
                if (componentView != "tree") Report.error(pos, "EVENT_SECTION_NOT_ALLOWED", "ON SELECT", component.getDeclarationType());
            } else if (name == Names.ON && S.name == Names.UPLOAD) {
                handlerName = "onUpload";
                gotPattern = true;
                S.nexttoken();
                if (componentView != "file") Report.error(pos, "EVENT_SECTION_NOT_ALLOWED", "ON UPLOAD", component.getDeclarationType());
                formals = formals();
            } else if (name == Names.WHEN && S.name == Names.UPLOAD) {
                S.nexttoken();
                if (S.token != 1 || S.name != Names.COMPLETE) return false;
                handlerName = "whenUploadComplete";
                gotPattern = true;
                S.nexttoken();
                if (componentView != "file") Report.error(pos, "EVENT_SECTION_NOT_ALLOWED", "WHEN UPLOAD COMPLETE", component.getDeclarationType());
                formals = formals();
            } else {
                return false;
            }
            eventSectionRest(component, pos, handlerName, formals);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * A FIELD declaration is tried first. Otherwise NXJ must be followed by a component word, or
     * word pair, that sets componentView; p stays -1 to make finally backtrack when no word
     * matches. The component body is either token 12 or a braced list of event sections and
     * members, and the declared view must equal the view the component reports.
     */
    private FieldMetaData componentDeclaration(ContainerMetaData box) {
        FieldMetaData component = fieldDeclaration(box);
        if (component != null) return component;
        int pos = S.pos;
        if (S.token != 1 || S.name != Names.NXJ) return null;
        int p = -1;
        String componentView = null;
        Scanner.LookAheadToken lookahead = null;
        try {
            boolean nextTokenDone = false;
            lookahead = S.beginLookAhead();
            if (S.token != 1) return null;
            // IMAGE followed by anything other than BUTTON is a plain image; the scanner has
            // already moved past IMAGE, so nextTokenDone stops the second advance that would skip
            // the component's name.
            if (S.name == Names.IMAGE) {
                S.nexttoken();
                if (S.token == 1 && S.name == Names.BUTTON) {
                    componentView = "image";
                } else {
                    nextTokenDone = true;
                    componentView = "img";
                }
                p = 1;
            } else if (S.name == Names.BUTTON) {
                componentView = "button";
                p = 1;
            } else if (S.name == Names.LINE) {
                componentView = "hr";
                p = 1;
            } else if (S.name == Names.LABEL) {
                componentView = "label";
                p = 1;
            } else if (S.name == Names.DYNAMIC) {
                S.nexttoken();
                if (S.token != 1 || S.name != Names.TEXT) return null;
                componentView = "text";
                p = 1;
            } else if (S.name == Names.STYLED) {
                S.nexttoken();
                if (S.token != 1 || S.name != Names.TEXT) return null;
                S.nexttoken();
                if (S.token != 1 || S.name != Names.BOX) return null;
                componentView = "TextBox";
                p = 1;
            } else if (S.name == Names.LINK) {
                componentView = "a";
                p = 1;
            } else if (S.name == Names.MENU) {
                componentView = "menu";
                p = 1;
            } else if (S.name == Names.TREE) {
                componentView = "tree";
                p = 1;
            } else if (S.name == Names.FILE) {
                S.nexttoken();
                if (S.token != 1 || S.name != Names.CHOOSER) return null;
                componentView = "file";
                p = 1;
            } else if (S.name == Names.JAVASCRIPT) {
                componentView = "javascript";
                p = 1;
            } else if (S.name == Names.IFRAME) {
                componentView = "iframe";
                p = 1;
            } else if (S.name == Names.NAVIGATION) {
                S.nexttoken();
                if (S.token != 1 || S.name != Names.BAR) return null;
                componentView = "navigation_bar";
                p = 1;
            } else {
                return null;
            }

            if (!nextTokenDone) S.nexttoken();
        } finally {
            if (p == -1) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        Name name = ident(0);
        if (box != null) {
            component = box.getComponentByName(name);
            if (component == null) {
                Report.error(pos, "COMP_NOT_FOUND", box.getName(), name);
                // Not defined yet, make one up
                component = new FieldMetaData(name, box);
            }
            component.setPosition(pos);
        } else {
            component = new FieldMetaData(pos, name,
                new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader));
        }
        Debug.NXJAssert(component != null);
        if (S.token == 70) {
            S.nexttoken();
            component.setSuperClass(type());
        }
        // A body-less declaration ends with token 12. A 17 right after it draws only a warning,
        // and the braces that follow are then parsed by the enclosing loop.
        if (S.token == 12) {
            int componentEnd = S.pos;
            accept(12);
            if (S.token == 17) {
                Report.warning(componentEnd, "TERMINATING_SEMICOLON");
            }
        } else {
            accept(17);
            int p1 = S.pos;
            while (S.token != 18 && S.token != 114) {
                if (!componentEventSection(component, componentView))
                    component.addLocalDeclarations(addDef(List.Nil, name, false));
                int p2 = S.pos;
                if (p2 == p1) {
                    // no progress: stop rather than loop forever
                    break;
                }
                p1 = p2;
            }
            accept(18);
        }
        String cmpVw = component.getView();
        if (!(componentView.equals(cmpVw))) {
            Report.error(pos, "COMP_DECL_MISMATCH", name.toString(), componentView, cmpVw);
        }
        return component;
    }

    /**
     * Inside a parent the box must already be known as a container of BOX kind; a missing or
     * differently typed one is reported and replaced by a new BoxMetaData. A standalone box gets
     * its own metadata with the connection collection.
     */
    private BoxMetaData boxDeclaration(ContainerMetaData parent) {
        int pos = S.pos;
        if (S.token != 1 || S.name != Names.BOX) return null;
        S.nexttoken();
        Name name = ident(0);
        BoxMetaData box;
        if (parent != null) {
            ContainerMetaData c = parent.getContainerByName(name);
            if (c == null) {
                Report.error(pos, "LAYOUT_COMPONENT_NOT_FOUND", parent.getName(), "BOX", name);
                // Not defined yet, make one up
                box = new BoxMetaData(name, parent);
            } else if (!(c instanceof BoxMetaData)) {
                Report.error(pos, "COMP_DECL_MISMATCH", name, "BOX", c.getDeclarationType());
                box = new BoxMetaData(name, parent);
            } else {
                box = (BoxMetaData) c;
            }
            box.setPosition(pos);
        } else {
            box = new BoxMetaData(pos, name,
                new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader), dbConnections);
        }
        Debug.NXJAssert(box != null);
        if (S.token == 70) {
            S.nexttoken();
            box.setSuperClass(type());
        }
        accept(17);
        int p = S.pos;
        while (S.token != 18 && S.token != 114) {
            // The alternatives are tried in a fixed order, and each returns null or false without
            // consuming tokens when its leading words do not match, so the first that matches
            // takes the member. Anything else is parsed as a class member in the box's local
            // declarations.
            if (componentDeclaration(box) == null && !commandDeclaration(box) && !boxEventSection(box)
                    && boxDeclaration(box) == null && dataViewDeclaration(box) == null
                    && tabSetDeclaration(box) == null)
                box.addLocalDeclarations(addDef(List.Nil, name, false));
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
        return box;
    }

    /**
     * Names the handler by joining the first word's kind with a suffix from the following words.
     * AFTER MODE CHANGE gives afterModeChange, INIT BOX gives initBox, and ON EXIT gives onExit.
     * BEFORE and AFTER accept FIND, SAVE, FORM or MODE CHANGE.
     */
    private boolean boxEventSection(BoxMetaData box) {
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String nameKind = null;
        if (name == Names.INIT) {
            nameKind = "init";
        } else if (name == Names.AFTER) {
            nameKind = "after";
        } else if (name == Names.BEFORE) {
            nameKind = "before";
        } else if (name == Names.ON) {
            nameKind = "on";
        } else {
            return false;
        }
        String suffix = null;
        boolean gotPattern = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            if ("init".equals(nameKind)) {
                if (S.name != Names.BOX) return false;
                suffix = "Box";
            } else if ("after".equals(nameKind) || "before".equals(nameKind)) {
                if (S.name == Names.FIND) {
                    suffix = "Find";
                } else if (S.name == Names.SAVE) {
                    suffix = "Save";
                } else if (S.name == Names.FORM) {
                    suffix = "Form";
                } else if (S.name == Names.MODE) {
                    S.nexttoken();
                    if (S.token != 1 || S.name != Names.CHANGE) return false;
                    suffix = "ModeChange";
                } else {
                    return false;
                }
            } else if ("on".equals(nameKind)) {
                if (S.name != Names.EXIT) return false;
                suffix = "Exit";
            } else {
                return false;
            }
            S.nexttoken();
            gotPattern = true;
            eventSectionRest(box, pos, nameKind + suffix, null);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * Only TAB followed by SET starts a tab set. On a match the look-ahead is kept, the scanner
     * stays on SET, and the next advance moves to the name. Lookup and replacement inside a parent
     * work as for boxes.
     */
    private TabSetMetaData tabSetDeclaration(ContainerMetaData parent) {
        int pos = S.pos;
        if (S.token != 1 || S.name != Names.TAB) return null;
        boolean okay = false;
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1 || S.name != Names.SET) return null;
            okay = true;
        } finally {
            if (!okay) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        S.nexttoken();
        Name name = ident(0);
        TabSetMetaData tabset;
        if (parent != null) {
            ContainerMetaData c = parent.getContainerByName(name);
            if (c == null) {
                Report.error(pos, "LAYOUT_COMPONENT_NOT_FOUND", parent.getName(), "TAB SET", name);
                // Not defined yet, make one up
                tabset = new TabSetMetaData(name, parent);
            } else if (!(c instanceof TabSetMetaData)) {
                Report.error(pos, "COMP_DECL_MISMATCH", name, "TAB SET", c.getDeclarationType());
                tabset = new TabSetMetaData(name, parent);
            } else {
                tabset = (TabSetMetaData) c;
            }
            tabset.setPosition(pos);
        } else {
            tabset = new TabSetMetaData(pos, name,
                new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader), dbConnections);
        }
        Debug.NXJAssert(tabset != null);
        if (S.token == 70) {
            S.nexttoken();
            tabset.setSuperClass(type());
        }
        accept(17);
        int p = S.pos;
        while (S.token != 18 && S.token != 114) {
            if (componentDeclaration(tabset) == null && !commandDeclaration(tabset) && !tabSetEventSection(tabset)
                    && boxDeclaration(tabset) == null && dataViewDeclaration(tabset) == null
                    && tabSetDeclaration(tabset) == null)
                tabset.addLocalDeclarations(addDef(List.Nil, name, false));
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
        return tabset;
    }

    /**
     * INIT TAB SET is the only section, giving the handler initTabSet.
     */
    private boolean tabSetEventSection(TabSetMetaData tabset) {
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String nameKind = null;
        if (name == Names.INIT) {
            nameKind = "init";
        } else {
            return false;
        }
        boolean gotPattern = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            if ("init".equals(nameKind)) {
                if (S.name != Names.TAB) return false;
                S.nexttoken();
                if (S.token != 1) return false;
                if (S.name == Names.SET) {
                    nameKind += "TabSet";
                } else {
                    return false;
                }
            } else {
                return false;
            }
            S.nexttoken();
            gotPattern = true;
            eventSectionRest(tabset, pos, nameKind, null);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * dataViewMetaData is switched to this view while its body is parsed, so embedded SQL inside
     * it records this view. finally restores the outer value on every return, the null ones
     * included, so nested views do not leak into their parent.
     */
    private DataViewMetaData dataViewDeclaration(ContainerMetaData parent) {
        int pos = S.pos;
        DataViewMetaData savedDataViewMetaData = dataViewMetaData;
        try {
            if (S.token != 1 || S.name != Names.DATA) return null;
            boolean okay = false;
            Scanner.LookAheadToken lookahead = null;
            try {
                lookahead = S.beginLookAhead();
                if (S.token != 1 || S.name != Names.VIEW) return null;
                okay = true;
            } finally {
                if (!okay) S.backtrackLookAhead(lookahead);
                S.endLookAhead();
            }
            S.nexttoken();
            Name name = ident(0);
            DataViewMetaData dataview;
            if (parent != null) {
                // Inside a parent the view must already exist under this name; otherwise an error
                // is reported and a new view is attached to the parent.
                dataview = parent.getDataViewByName(name);
                if (dataview == null) {
                    Report.error(pos, "LAYOUT_COMPONENT_NOT_FOUND", parent.getName(), "DATA VIEW", name.toString());
                    // Not defined yet, make one up
                    dataview = new DataViewMetaData(parent, name);
                }
                dataview.setPosition(pos);
            } else {
                dataview = new DataViewMetaData(pos, name,
                    new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader),
                    dbConnections);
            }
            Debug.NXJAssert(dataview != null);
            dataViewMetaData = dataview;
            if (S.token == 70) {
                S.nexttoken();
                dataview.setSuperClass(type());
            }
            accept(17);
            int p = S.pos;
            while (S.token != 18 && S.token != 114) {
                if (componentDeclaration(dataview) == null && !commandDeclaration(dataview)
                        && !dataViewEventSection(dataview) && boxDeclaration(dataview) == null
                        && tabSetDeclaration(dataview) == null && dataViewDeclaration(dataview) == null
                        && !targetBindingDeclaration(dataview))
                    dataview.addLocalDeclarations(addDef(List.Nil, name, false));
                int p1 = S.pos;
                if (p1 == p) {
                    // no progress: stop rather than loop forever
                    break;
                }
                p = p1;
            }
            accept(18);
            return dataview;
        } finally {
            dataViewMetaData = savedDataViewMetaData;
        }
    }

    /**
     * NXJ BINDING starts a target binding. The target name is null for token 106, the text of a
     * string literal for 3, and an identifier otherwise. The bound expression is then read as a
     * dotted chain of identifiers, so a, dot, b, dot, c up to token 12 stores the text "a.b.c".
     */
    private boolean targetBindingDeclaration(DataViewMetaData dataview) {
        if (S.token != 1 || S.name != Names.NXJ) return false;
        boolean aborting = true;
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            if (S.name != Names.BINDING) return false;
            aborting = false;
            S.nexttoken();
        } finally {
            if (aborting) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        int pos = S.pos;
        Name name;
        if (S.token == 106) {
            name = null;
            S.nexttoken();
        } else if (S.token == 3) {
            name = S.name;
            S.nexttoken();
        } else {
            name = ident(0);
        }
        StringBuffer expr = new StringBuffer();
        for (;; S.nexttoken()) {
            expr.append(ident(0).toString());
            if (S.token == 10) {
                expr.append(".");
                continue;
            }
            accept(12);
            dataview.addTargetBinding(pos, name, expr.toString());
            return true;
        }
    }

    /**
     * Formals default to the shared empty array, while the throws list stays null when token 92 is
     * absent. The block is parsed even when section is null, but it is only recorded on a non-null
     * section.
     */
    private void eventSectionRest(MetaData section, int pos, String eventName, AST.VarDef[] formals) {
        if (formals == null) formals = ASTgen.emptyVarDefs;
        AST[] throws_list = null;
        if (S.token == 92) {
            S.nexttoken();
            throws_list = qualidentList();
        }
        AST.Block block = block();
        if (section != null) section.addCodeSection(Name.fromString(eventName), pos, formals, throws_list, block);
    }

    /**
     * Builds the handler name from the first word and the following words. ON CLEAR TO FIND gives
     * onClearToFind, ON NEXT RECORD gives onNextRecord, INIT DATA VIEW gives initDataView, and
     * BEFORE SAVE gives beforeSave. The look-ahead starts at the second word, and the final
     * advance moves past the last keyword before the body.
     */
    boolean dataViewEventSection(DataViewMetaData dataview) {
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String nameKind = null;
        if (name == Names.BEFORE) {
            nameKind = "before";
        } else if (name == Names.ON) {
            nameKind = "on";
        } else if (name == Names.AFTER) {
            nameKind = "after";
        } else if (name == Names.INIT) {
            nameKind = "init";
        } else {
            return false;
        }
        boolean gotPattern = false;
        // the UPDATE check already moved past its keyword
        boolean isUpdate = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            if (nameKind == "on") {
                if (S.name == Names.CLEAR) {
                    S.nexttoken();
                    if (S.token != 1) return false;
                    if (S.name == Names.TO) {
                        S.nexttoken();
                        if (S.token != 1) return false;
                        if (S.name == Names.ADD) {
                            nameKind += "ClearToAdd";
                        } else if (S.name == Names.FIND) {
                            nameKind += "ClearToFind";
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (S.name == Names.NEXT || S.name == Names.PREVIOUS) {
                    if (S.name == Names.NEXT) {
                        nameKind += "NextRecord";
                    } else {
                        nameKind += "PreviousRecord";
                    }
                    S.nexttoken();
                    if (S.token != 1) return false;
                    if (S.name != Names.RECORD) return false;
                } else if (S.name == Names.FIND) {
                    nameKind += "Find";
                } else if (S.name == Names.LEAVE) {
                    nameKind += "Leave";
                } else {
                    return false;
                }
            } else if ("init".equals(nameKind)) {
                if (S.name != Names.DATA) return false;
                S.nexttoken();
                if (S.token != 1) return false;
                if (S.name != Names.VIEW) return false;
                nameKind += "DataView";
            } else {
                if (S.name == Names.ADD) {
                    nameKind += "Add";
                } else if (S.name == Names.DELETE) {
                    nameKind += "Delete";
                } else if (S.name == Names.FIND) {
                    nameKind += "Find";
                } else if (S.name == Names.RECORD) {
                    nameKind += "Record";
                } else if (S.name == Names.SAVE) {
                    nameKind += "Save";
                } else if (S.name == Names.UPDATE) {
                    S.nexttoken();
                    if (S.token == 1 || S.name == Names.OPERANDS) return false;
                    nameKind += "Update";
                    isUpdate = true;
                } else {
                    return false;
                }
            }
            if (!isUpdate) S.nexttoken();

            gotPattern = true;
            eventSectionRest(dataview, pos, nameKind, null);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * Form sections join the first word with a suffix. ON GOTO FORM gives onGoToForm, AFTER FORM
     * RETURN gives afterFormReturn, and BEFORE APPLICATION gives beforeApplication. COMPLETE
     * ACTIVITY also reads a parameter list, which leaves the scanner past its own closing token,
     * so the usual final advance is skipped when formals is non-null.
     */
    boolean formEventSection(FormMetaData form) {
        if (S.token != 1) return false;
        int pos = S.pos;
        Name name = S.name;
        String nameKind = null;
        if (name == Names.BEFORE) {
            nameKind = "before";
        } else if (name == Names.ON) {
            nameKind = "on";
        } else if (name == Names.AFTER) {
            nameKind = "after";
        } else {
            return false;
        }
        String suffix = null;
        boolean gotPattern = false;
        // every return below backtracks the look ahead unless a section was parsed
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1) return false;
            AST.VarDef[] formals = null;
            if (nameKind == "on") {
                if (S.name == Names.NEXT || S.name == Names.PREVIOUS || S.name == Names.GOTO) {
                    if (S.name == Names.NEXT) {
                        suffix = "NextForm";
                    } else if (S.name == Names.GOTO) {
                        suffix = "GoToForm";
                    } else {
                        suffix = "PreviousForm";
                    }
                    S.nexttoken();
                    if (S.token != 1) return false;
                    if (S.name != Names.FORM) return false;
                } else if (S.name == Names.EXIT) {
                    suffix = "Exit";
                } else if (S.name == Names.CANCEL) {
                    suffix = "CancelActivity";
                    S.nexttoken();
                    if (S.token != 1) return false;
                    if (S.name != Names.ACTIVITY) return false;
                } else {
                    return false;
                }
            } else if (S.name == Names.FORM) {
                if (nameKind == "before") {
                    suffix = "Form";
                } else if (nameKind == "after") {
                    S.nexttoken();
                    if (S.token != 1) return false;
                    if (S.name != Names.RETURN) return false;
                    suffix = "FormReturn";
                } else {
                    return false;
                }
            } else if (S.name == Names.ZOOM) {
                if (nameKind != "after") return false;
                suffix = "Zoom";
            } else if (S.name == Names.APPLICATION) {
                if (nameKind != "before" && nameKind != "after") return false;
                suffix = "Application";
            } else if (S.name == Names.UPDATE) {
                if (nameKind != "before" && nameKind != "after") return false;
                suffix = "UpdateOperands";
                S.nexttoken();
                if (S.name != Names.OPERANDS) return false;
            } else if (S.name == Names.COMPLETE) {
                if (nameKind != "before" && nameKind != "after") return false;
                suffix = "CompleteActivity";
                S.nexttoken();
                if (S.token != 1 || S.name != Names.ACTIVITY) return false;
                S.nexttoken();
                formals = formals();
            } else if (S.name == Names.MODE) {
                if (nameKind != "before" && nameKind != "after") return false;
                suffix = "ModeChange";
                S.nexttoken();
                if (S.token != 1 || S.name != Names.CHANGE) return false;
            } else {
                return false;
            }
            if (formals == null) S.nexttoken();

            gotPattern = true;
            eventSectionRest(form, pos, nameKind + suffix, formals);
        } finally {
            if (!gotPattern) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        return gotPattern;
    }

    /**
     * Reads COMMAND, a name, an optional single parameter, an optional throws list, an optional
     * PROPERTIES block and an optional public method, then a required body block, and registers
     * the whole as a developer command on the container. The property defaults are both modes,
     * enabled, edit action accept, and upload allowed.
     */
    boolean commandDeclaration(ContainerMetaData box) {
        if (S.token != 1 || S.name != Names.COMMAND) return false;
        S.nexttoken();
        int pos = S.pos;
        Name name = ident(0);
        AST.VarDef[] formals = null;
        if (S.token == 13) {
            formals = formals();
            // Only one parameter is allowed; the error points at the second one, and all
            // parameters are still kept.
            if (formals.length > 1) Report.error(formals[1].pos, "COMMAND_CAN_HAVE_ONLY_ONE_PARAMETER");
        }
        AST[] throws_list = null;
        if (S.token == 92) {
            S.nexttoken();
            throws_list = qualidentList();
        }
        int mode = NXJCommand.ActiveMode_BOTH;
        boolean enabled = true;
        int editAction = NXJCommand.EditAction_ACCEPT;
        boolean uploadDisabled = false;
        if (S.token == 1 && S.name == Names.PROPERTIES) {
            S.nexttoken();
            accept(17);
            boolean check1 = false;
            boolean check2 = false;
            boolean check3 = false;
            boolean check4 = false;
            // Each property is name, token 34, value, token 12. The check flags catch a property
            // given twice, and the later value then overrides the earlier. activeMode and
            // editAction accept either the short lowercase names or the full constant names.
            while (S.token != 18) {
                int p = S.pos;
                int pos1 = S.pos;
                Name property = ident(0);
                accept(34);
                if (property == Names.activeMode) {
                    int pos2 = S.pos;
                    Name value = ident(0);
                    if (check1) Report.error(pos1, "DUPLICATE_COMMAND_PROPERTY", property);
                    check1 = true;
                    if (value == Names.find || value == Names.ActiveMode_FIND) {
                        mode = NXJCommand.ActiveMode_FIND;
                    } else if (value == Names.aud || value == Names.ActiveMode_AUD) {
                        mode = NXJCommand.ActiveMode_AUD;
                    } else if (value == Names.both || value == Names.ActiveMode_BOTH) {
                        mode = NXJCommand.ActiveMode_BOTH;
                    } else {
                        Report.error(pos2, "INVALID_COMMAND_PROPERTY_VALUE", value);
                    }
                } else if (property == Names.enabled) {
                    if (check2) Report.error(pos1, "DUPLICATE_COMMAND_PROPERTY", property);
                    check2 = true;
                    if (S.token == 1) {
                        if (S.name == Basic.trueS) {
                            enabled = true;
                            S.nexttoken();
                        } else if (S.name == Basic.falseS) {
                            enabled = false;
                            S.nexttoken();
                        } else {
                            syntaxError(S.pos, "INVALID_COMMAND_PROPERTY_VALUE");
                        }
                    } else {
                        syntaxError(S.pos, "INVALID_COMMAND_PROPERTY_VALUE");
                    }
                } else if (property == Names.editAction) {
                    int pos2 = S.pos;
                    Name value = ident(0);
                    if (check3) Report.error(pos1, "DUPLICATE_COMMAND_PROPERTY", property);
                    check3 = true;
                    if (value == Names.accept || value == Names.EditAction_ACCEPT) {
                        editAction = NXJCommand.EditAction_ACCEPT;
                    } else if (value == Names.reset || value == Names.EditAction_RESET) {
                        editAction = NXJCommand.EditAction_RESET;
                    } else if (value == Names.suspend || value == Names.EditAction_SUSPEND) {
                        editAction = NXJCommand.EditAction_SUSPEND;
                    } else {
                        Report.error(pos2, "INVALID_COMMAND_PROPERTY_VALUE", value);
                    }
                } else if (property == Names.uploadDisabled) {
                    if (check4) Report.error(pos1, "DUPLICATE_COMMAND_PROPERTY", property);
                    check4 = true;
                    if (S.token == 1) {
                        if (S.name == Basic.trueS) {
                            uploadDisabled = true;
                            S.nexttoken();
                        } else if (S.name == Basic.falseS) {
                            uploadDisabled = false;
                            S.nexttoken();
                        } else {
                            syntaxError(S.pos, "INVALID_COMMAND_PROPERTY_VALUE");
                        }
                    } else {
                        syntaxError(S.pos, "INVALID_COMMAND_PROPERTY_VALUE");
                    }
                } else {
                    Report.error(pos1, "INVALID_COMMAND_PROPERTY_NAME", property);
                }
                accept(12);
                // A property entry that consumed nothing stops the loop, so a damaged block cannot
                // keep it running.
                if (S.pos == p) break;
            }
            accept(18);
        }
        AST.FunDef method = null;
        // Token 83 starts a method attached to the command. pos moves to the method name's
        // position, and that position is the one registered for the command.
        if (S.token == 83) {
            int flags = modifiers();
            AST.TypeFormal[] tformals = ASTgen.emptyTypeFormals;
            int pos2 = S.pos;
            AST t = type();
            pos = S.pos;
            method = (AST.FunDef) funDefiner(pos2, ident(0), flags, t, tformals);
        }
        box.addDeveloperCommand(pos, name, formals, throws_list, mode, enabled, editAction, uploadDisabled, method, block());
        return true;
    }

    /**
     * The first name, the form keyword, is accepted and the form name follows. This form becomes
     * dataViewMetaData for everything parsed after it and is not restored afterwards. The name
     * read must be the same Name object as form.name, otherwise a mismatch is reported.
     */
    AST formDeclaration(boolean isForm) {
        int pos = S.pos;
        accept(1);
        int pos2 = S.pos;
        Name name = ident(0);
        ASTgen.at(pos).share();
        FormMetaData form = new FormMetaData(isForm, pos, name, new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader), dbConnections);
        dataViewMetaData = form;
        form.setPosition(pos);
        if (name != form.name) Report.error(pos2, "FORM_NAME_MISMATCH");
        if (S.token == 70) {
            S.nexttoken();
            form.setSuperClass(type());
        }
        accept(17);
        int p = S.pos;
        while (S.token != 18 && S.token != 114) {
            // Members are tried as component, data view event section, form event section,
            // command, nested data view, box, tab set and target binding, in that order, before
            // falling back to a class member.
            if (componentDeclaration(form) == null && !dataViewEventSection(form) && !formEventSection(form)
                    && !commandDeclaration(form) && dataViewDeclaration(form) == null && boxDeclaration(form) == null
                    && tabSetDeclaration(form) == null && !targetBindingDeclaration(form))
                form.addLocalDeclarations(addDef(List.Nil, name, false));
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
        return form.generateClassDef();
    }

    /**
     * Parses the list of search ranges assigned to a clear-find expression,
     * separated by commas and ended by a semicolon.
     */
    private AST clearFindExpression() {
        // Reads comma-separated search ranges until token 12, which is left for the caller. The
        // forms are !x (not equal), @null, x, x..y, x.. and ..y.
        ListBuffer buf = new ListBuffer();
        // Resets parseState first, so the expressions inside ranges parse as ordinary expressions.
        // For the range list 1..5 then !0, the first pass builds SearchRange(118, 1, 5), the comma
        // is skipped, and the second pass builds SearchRange(40, 0, null). A low bound followed by
        // 118 and then 11 or 12 leaves the high end null.
        int startPos = S.pos;
        parseState = parseStateNormal;

        int lastPos = S.pos;
        while (S.token != 12) {
            AST low = null;
            AST high = null;
            int pos = S.pos;
            int kind;
            if (S.token == 22) {
                S.nexttoken();
                if (S.token == 138) {
                    low = ASTgen.at(S.pos).NullableNullConstant();
                    S.nexttoken();
                } else {
                    low = expr();
                }
                kind = 40;
            } else if (S.token == 138) {
                low = ASTgen.at(S.pos).NullableNullConstant();
                S.nexttoken();
                kind = 34;
            } else if (S.token == 118) {
                S.nexttoken();
                high = expr();
                kind = 118;
            } else {
                low = expr();
                if (S.token == 118) {
                    S.nexttoken();
                    if (S.token != 11 && S.token != 12) {
                        high = expr();
                    }
                    kind = 118;
                } else {
                    kind = 34;
                }
            }
            buf.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).SearchRange(kind, low, high));
            if (S.token == 11) S.nexttoken();

            // A pass that leaves the scanner in place ends the loop, so a token that no branch
            // consumes cannot repeat forever.
            if (S.pos == lastPos) break; // no progress: stop rather than loop forever
            lastPos = S.pos;
        }

        return ASTgen.at(startPos).ClearFindExpression(buf.net$sf$valnerio$lang$ListBuffer$toList());
    }

    /**
     * Resets parseState so names in the list cannot trigger the special assignment parsers.
     */
    private AST[] qualidentList() {
        List buf = ASTgen.emptyASTList;
        parseState = parseStateNormal;
        buf = List.Cons(qualident(0), buf);
        while (S.token == 11) {
            S.nexttoken();
            buf = List.Cons(qualident(0), buf);
        }
        return ASTgen.reverseArray(buf);
    }

    /**
     * Resets parseState before the first expression, and the list buffer keeps source order
     * without a reversal step.
     */
    private List expressionList() {
        ListBuffer list = new ListBuffer();
        parseState = parseStateNormal;
        list.net$sf$valnerio$lang$ListBuffer$append(expr());
        while (S.token == 11) {
            S.nexttoken();
            list.net$sf$valnerio$lang$ListBuffer$append(expr());
        }
        return list.net$sf$valnerio$lang$ListBuffer$toList();
    }

    /**
     * parseState was set by ident on the assignment target; it is reset here before the right-hand
     * list is read, so names inside it parse normally.
     */
    private AST zoomReturnExpressions() {
        int pos = S.pos;
        parseState = parseStateNormal;
        return ASTgen.at(pos).ZoomReturnExpressions(expressionList());
    }

    private AST zoomReturnValuesInto() {
        int pos = S.pos;
        parseState = parseStateNormal;
        return ASTgen.at(pos).ZoomReturnValuesInto(expressionList());
    }

    /**
     * Called only from compilationUnit when the first name is SERVICE, so the error branch is a
     * guard. The service body is parsed by serviceBody and the standalone class tree generated
     * from the metadata.
     */
    private AST serviceDeclaration() {
        int pos = S.pos;
        if (!(S.token == 1 && S.name == Names.SERVICE)) {
            syntaxError(pos, "DECLARATION_EXPECTED", Names.SERVICE.toString());
            return AST.ErrorAST;
        }
        accept(1); // the "service" keyword
        Name name = ident(0);
        ServiceMetaData service = new ServiceMetaData(pos, name, new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader), dbConnections);
        service.setPosition(pos);

        serviceBody(service);
        return service.generateStandaloneClassDef();
    }

    /**
     * DATA followed by SERVICE starts a data service; any other second word restores the scanner
     * and returns null. On a match the look-ahead leaves the scanner on SERVICE, which accept(1)
     * then consumes before the name.
     */
    private AST dataServiceDeclaration() {
        int pos = S.pos;
        if (!(S.token == 1 && S.name == Names.DATA))
            return null;
        boolean aborting = true;
        Scanner.LookAheadToken lookahead = null;
        try {
            lookahead = S.beginLookAhead();
            if (S.token != 1 || S.name != Names.SERVICE) return null;
            aborting = false;
        } finally {
            if (aborting) S.backtrackLookAhead(lookahead);
            S.endLookAhead();
        }
        accept(1); // the "service" keyword
        Name name = ident(0);
        ServiceMetaData service = new ServiceMetaData(pos, name, new CompilerSupport.FxHelper(Report.currentSource().toString(), Main.formInfoReader), dbConnections);
        service.setPosition(pos);

        serviceBody(service);
        return service.generateStandaloneClassDef();
    }

    /**
     * Reads an optional supertype after 70 and a list after 75, then the members, each parsed by
     * addDef with the service's name for constructor detection and added to its local
     * declarations. The loop ends at 18, at 114, or when a pass consumes nothing.
     */
    private void serviceBody(ServiceMetaData service) {
        if (S.token == 70) {
            S.nexttoken();
            service.setSuperClass(type());
        }

        List impl = ASTgen.emptyASTList;
        if (S.token == 75) {
            S.nexttoken();
            impl = List.Cons(type(), impl);
            while (S.token == 11) {
                S.nexttoken();
                impl = List.Cons(type(), impl);
            }
        }
        service.setImplementList(ASTgen.reverseArray(impl));

        accept(17);
        int p = S.pos;
        while (S.token != 18 && S.token != 114) {
            service.addLocalDeclarations(addDef(List.Nil, service.getName(), false));
            int p1 = S.pos;
            if (p1 == p) {
                // no progress: stop rather than loop forever
                break;
            }
            p = p1;
        }
        accept(18);
    }

    /* ---------- kind of the last tree built ---------------------------------*/

    private boolean isIdent() {
        // These predicates read bits of the static ASTmake.lastkind, which describe the most
        // recently built tree, so they must be called before any other tree is built. The explicit
        // assignments of 4 and 0x10 elsewhere in this parser overwrite those bits for that reason.
        return (ASTmake.lastkind & 1) != 0;
    }

    private boolean isQualId() {
        return (ASTmake.lastkind & 2) != 0;
    }

    private boolean isExpr() {
        return (ASTmake.lastkind & 4) != 0;
    }

    private boolean isType() {
        return (ASTmake.lastkind & 8) != 0;
    }

    private boolean isStat() {
        return (ASTmake.lastkind & 0x10) != 0;
    }

    private boolean isDef() {
        return (ASTmake.lastkind & 0x20) != 0;
    }

    /**
     * A tree that is a type but not an expression is reported as a malformed declaration; any
     * other non-expression as a malformed expression.
     */
    private boolean checkExpr(int pos) {
        if (isExpr()) return true;
        else {
            if (isType()) Report.error(pos, "MALFORMED_DECLARATION");
            else Report.error(pos, "MALFORMED_EXPRESSION");
            return false;
        }
    }

    private boolean isEditorStat() {
        return Switches.calledFromEditor && ((ASTmake.lastkind & 4) != 0);
    }

    /**
     * An expression is accepted as a statement when it carries the statement bit, or in the editor
     * whenever it is an expression at all, so incomplete code still gets an Exec tree there.
     */
    private boolean checkExprStat(int pos) {
        if (checkExpr(pos)) {
            if (isStat()) return true;
            else if (isEditorStat()) return true;
            else {
                Report.error(pos, "NOT_A_STATEMENT");
                return false;
            }
        } else {
            return false;
        }
    }

    /* ---------- auxiliary methods -------------------------------------------*/

    private AST makeBinop(int pos, int opcode, AST lhs, AST rhs) {
        // Maps an infix token to its Binop code. Every token given a level in prec has a case
        // here, so the InternalError is reached only if prec gains an entry without a matching
        // case.
        int op;
        switch (opcode) {
            case 20: op = 24; break;
            case 21: op = 25; break;
            case 23: op = 28; break;
            case 24: op = 19; break;
            case 25: op = 20; break;
            case 26: op = 26; break;
            case 27: op = 18; break;
            case 29: op = 27; break;
            case 30: op = 15; break;
            case 31: op = 14; break;
            case 37: op = 12; break;
            case 38: op = 16; break;
            case 39: op = 17; break;
            case 40: op = 13; break;
            case 41: op = 21; break;
            case 42: op = 22; break;
            case 43: op = 23; break;
            case 55: op = 10; break;
            case 56: op = 11; break;
            default: throw new InternalError("makeBinop");
        }
        return ASTgen.at(pos).Binop(op, lhs, rhs);
    }

    /**
     * Token 34 builds a plain Assign; tokens 44 to 54 build an Assignop with the code of the
     * operator they combine with. This is the same token range that term checks before calling.
     */
    private AST makeAssignment(int pos, int opcode, AST lhs, AST rhs) {
        int op;
        switch (opcode) {
            case 34: return ASTgen.at(pos).Assign(lhs, rhs);
            case 44: op = 24; break;
            case 45: op = 25; break;
            case 46: op = 26; break;
            case 47: op = 27; break;
            case 48: op = 20; break;
            case 49: op = 18; break;
            case 50: op = 19; break;
            case 51: op = 28; break;
            case 52: op = 21; break;
            case 53: op = 22; break;
            case 54: op = 23; break;
            default: throw new InternalError();
        }
        return ASTgen.at(pos).Assignop(op, lhs, rhs);
    }

    /**
     * The cases are exactly the six prefix tokens that term4 accepts, so a token outside them is
     * an internal inconsistency.
     */
    private AST makePreop(int pos, int opcode, AST lval) {
        int op;
        switch (opcode) {
            case 20: op = 2; break;
            case 21: op = 3; break;
            case 22: op = 4; break;
            case 28: op = 5; break;
            case 35: op = 6; break;
            case 36: op = 7; break;
            default: throw new InternalError();
        }
        return ASTgen.at(pos).Unop(op, lval);
    }

    /**
     * Only tokens 35 and 36 reach here from term4; they get Unop codes 8 and 9, distinct from the
     * prefix codes 6 and 7 for the same tokens.
     */
    private AST makePostop(int pos, int opcode, AST lval) {
        int op;
        switch (opcode) {
            case 35: op = 8; break;
            case 36: op = 9; break;
            default: throw new InternalError();
        }
        return ASTgen.at(pos).Unop(op, lval);
    }

}
