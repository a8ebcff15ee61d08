/*
 * Defines the syntax tree node classes of the front end, one static subclass per construct, each
 * passing its own tag number to the package-private constructor. Nodes keep their subtrees in
 * public fields. children() and ASTgen's deep copy find those subtrees by reflection over the
 * fields, so adding a public field to a node class changes what both of them see. symbol() and
 * fullName() answer null by default and are overridden by the nodes that name something. Besides
 * Java constructs, several node classes carry embedded SQL and data view expressions, and some
 * link back to the DataViewMetaData they were generated from.
 */
package net.sf.valnerio.compiler;

import net.sf.valnerio.lang.List;
import com.torrovo.nxj.compiler.util.fx.DataViewMetaData;

/** The abstract syntax trees of the front end. Every node carries its tree tag, its source
 *  position and, once attributed, its type. Nodes are built by ASTgen's factories. */
public abstract class AST {

    /**
     * Set once, by the constructor. Being final, it is skipped when ASTgen copies a tree, so a
     * copy's tag comes from its own constructor call.
     */
    public final int net$sf$valnerio$compiler$AST$$tag;

    /** The source position (see Position). */
    public int pos;

    /** Flags of the layout generators: 2 a generated component variable, 4 on a class a data
     *  service that validates. */
    public int NXJFlags;

    /** The type of an attributed expression, or null. */
    public Type type;

    /**
     * Package-private, so every node class lives in this package. Each subclass shown passes a
     * distinct number between 1 and 60.
     */
    AST(int tag) {
	this.net$sf$valnerio$compiler$AST$$tag = tag;
    }

    /** The symbol an attributed identifier or selection refers to, or null. */
    public Symbol symbol() {
	// Overridden by Ident, Select and Typeop; every other node refers to no symbol.
	return null;
    }

    /** The dotted name of a (qualified) identifier or type tree, or null for other trees. */
    public Name fullName() {
	// Overridden by Ident, Select, TypeIdent, ArrayTypeTerm and ParTypeTerm. A null from an inner
	// part propagates outward, so f().x has no full name.
	return null;
    }

    public String toString() {
	// Renders the tree through Pretty instead of returning Object's identity string.
	return Pretty.toString(this);
    }

    /** The subtrees of this node: the values of its AST and AST[] fields, in field order. */
    public AST[] children() {
	java.util.ArrayList kids = new java.util.ArrayList();
	// getFields returns public fields, inherited ones included, so pos, NXJFlags, type and the
	// final tag are seen as well; only AST and AST[] values pass the tests below.
	java.lang.reflect.Field[] fields = getClass().getFields();
	try {
	    for (int i = 0; i < fields.length; i++) {
		// The static ErrorAST is among the public fields returned, and skipping it keeps the
		// shared error tree out of every child list.
		if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
		    continue;
		// A null field fails both instanceof tests and is left out, but null elements inside an
		// AST[] are added as they are.
		Object v = fields[i].get(this);
		if (v instanceof AST)
		    kids.add(v);
		else if (v instanceof AST[])
		    kids.addAll(java.util.Arrays.asList((AST[])v));
	    }
	} catch (IllegalAccessException e) {
	    // Turns the checked reflection failure into an unchecked error, so callers of children()
	    // need not handle it.
	    throw new InternalError(e.toString());
	}
	// Example: a Binop yields its lhs and rhs. A ClearFindExpression yields nothing, because its
	// ranges are held in a List rather than in an AST array.
	return (AST[])kids.toArray(new AST[kids.size()]);
    }

    /**
     * Indexed by TypeIdent.typetag: 4 gives "int" and 9 gives "void". Slot 0 holds null, and a
     * typetag above 9 makes TypeIdent.fullName throw ArrayIndexOutOfBoundsException.
     */
    static final String[] TYPENAMES = {null, "byte", "char", "short", "int", "long", "float", "double",
	"boolean", "void"};

    /** The tree returned in place of a tree that could not be parsed or built. */
    public static final AST ErrorAST = new Erroneous();

    /**
     * The root node of a compilation unit; sourcefile names the file that its defs came from.
     */
    public static class TopLevel extends AST {
	public AST[] defs;
	public Name sourcefile;

	public TopLevel(AST[] defs, Name sourcefile) {
	    super(1);
	    this.defs = defs;
	    this.sourcefile = sourcefile;
	}
    }

    public static class Package extends AST {
	public AST qualid;

	public Package(AST qualid) {
	    super(2);
	    this.qualid = qualid;
	}
    }

    public static class Import extends AST {
	public AST qualid;

	public Import(AST qualid) {
	    super(3);
	    this.qualid = qualid;
	}
    }

    /**
     * sym, dataViewMetaData and dataviewConstructor are not constructor parameters, so they start
     * null and are set afterwards. extending is replaced by FormMetaData when a form names no
     * superclass. Because dataviewConstructor is itself an AST, children() lists it alongside
     * defs.
     */
    public static class ClassDef extends AST {
	public Name name;
	public int mods;
	public TypeFormal[] typarams;
	public AST extending;
	public AST[] implementing;
	public AST[] defs;
	public Symbol sym;
	/** The data view a form or data view class was generated from, or null. */
	public DataViewMetaData dataViewMetaData;
	/** The constructor the layout code generated for a data view class. */
	public FunDef dataviewConstructor;

	public ClassDef(Name name, int mods, TypeFormal[] typarams, AST extending, AST[] implementing, AST[] defs) {
	    super(4);
	    this.name = name;
	    this.mods = mods;
	    this.typarams = typarams;
	    this.extending = extending;
	    this.implementing = implementing;
	    this.defs = defs;
	}
    }

    /**
     * sym is not a constructor parameter and starts null; params are VarDefs, while thrown and
     * stats are plain trees.
     */
    public static class FunDef extends AST {
	public Name name;
	public int mods;
	public AST restype;
	public VarDef[] params;
	public AST[] thrown;
	public AST[] stats;
	public Symbol sym;

	public FunDef(Name name, int mods, AST restype, VarDef[] params, AST[] thrown, AST[] stats) {
	    super(5);
	    this.name = name;
	    this.mods = mods;
	    this.restype = restype;
	    this.params = params;
	    this.thrown = thrown;
	    this.stats = stats;
	}
    }

    /**
     * Serves fields, locals and parameters alike: FunDef.params, Lambda.params and Catch.param are
     * all VarDefs.
     */
    public static class VarDef extends AST {
	public Name name;
	public int mods;
	public AST vartype;
	public AST init;
	public Symbol sym;

	public VarDef(Name name, int mods, AST vartype, AST init) {
	    super(6);
	    this.name = name;
	    this.mods = mods;
	    this.vartype = vartype;
	    this.init = init;
	}
    }

    /**
     * A type parameter with its bounds, as held by ClassDef.typarams and Poly.tformals.
     */
    public static class TypeFormal extends AST {
	public Name name;
	public AST[] bounds;

	public TypeFormal(Name name, AST[] bounds) {
	    super(7);
	    this.name = name;
	    this.bounds = bounds;
	}
    }

    /**
     * Carries its own mods, unlike the other statement nodes. Seq wraps a Block.
     */
    public static class Block extends AST {
	public AST[] stats;
	public int mods;

	public Block(AST[] stats, int mods) {
	    super(8);
	    this.stats = stats;
	    this.mods = mods;
	}
    }

    public static class DoLoop extends AST {
	public AST cond;
	public AST body;

	public DoLoop(AST cond, AST body) {
	    super(9);
	    this.cond = cond;
	    this.body = body;
	}
    }

    public static class WhileLoop extends AST {
	public AST cond;
	public AST body;

	public WhileLoop(AST cond, AST body) {
	    super(10);
	    this.cond = cond;
	    this.body = body;
	}
    }

    /**
     * init and step are arrays, so one loop can hold several initializers and several step
     * expressions.
     */
    public static class ForLoop extends AST {
	public AST[] init;
	public AST cond;
	public AST[] step;
	public AST body;

	public ForLoop(AST[] init, AST cond, AST[] step, AST body) {
	    super(11);
	    this.init = init;
	    this.cond = cond;
	    this.step = step;
	    this.body = body;
	}
    }

    public static class Labelled extends AST {
	public Name label;
	public AST body;

	public Labelled(Name label, AST body) {
	    super(12);
	    this.label = label;
	    this.body = body;
	}
    }

    /**
     * cases holds Case nodes; each Case pairs its pat tree with the statements under it.
     */
    public static class Switch extends AST {
	public AST selector;
	public Case[] cases;

	public Switch(AST selector, Case[] cases) {
	    super(13);
	    this.selector = selector;
	    this.cases = cases;
	}
    }

    public static class Case extends AST {
	public AST pat;
	public AST[] stats;

	public Case(AST pat, AST[] stats) {
	    super(14);
	    this.pat = pat;
	    this.stats = stats;
	}
    }

    public static class Synchronized extends AST {
	public AST lock;
	public AST body;

	public Synchronized(AST lock, AST body) {
	    super(15);
	    this.lock = lock;
	    this.body = body;
	}
    }

    /**
     * catchers holds Catch nodes, each of which declares its caught parameter as a single VarDef.
     */
    public static class Try extends AST {
	public AST body;
	public Catch[] catchers;
	public AST finalizer;

	public Try(AST body, Catch[] catchers, AST finalizer) {
	    super(16);
	    this.body = body;
	    this.catchers = catchers;
	    this.finalizer = finalizer;
	}
    }

    public static class Catch extends AST {
	public VarDef param;
	public AST[] stats;

	public Catch(VarDef param, AST[] stats) {
	    super(17);
	    this.param = param;
	    this.stats = stats;
	}
    }

    public static class Conditional extends AST {
	public AST cond;
	public AST thenpart;
	public AST elsepart;

	public Conditional(AST cond, AST thenpart, AST elsepart) {
	    super(18);
	    this.cond = cond;
	    this.thenpart = thenpart;
	    this.elsepart = elsepart;
	}
    }

    /**
     * Wraps an expression so that it stands as a statement, as PropertySetter does with each
     * setter call it builds.
     */
    public static class Exec extends AST {
	public AST expr;

	public Exec(AST expr) {
	    super(19);
	    this.expr = expr;
	}
    }

    public static class Break extends AST {
	public Name label;

	public Break(Name label) {
	    super(20);
	    this.label = label;
	}
    }

    public static class Continue extends AST {
	public Name label;

	public Continue(Name label) {
	    super(21);
	    this.label = label;
	}
    }

    public static class Return extends AST {
	public AST expr;

	public Return(AST expr) {
	    super(22);
	    this.expr = expr;
	}
    }

    public static class Throw extends AST {
	public AST expr;

	public Throw(AST expr) {
	    super(23);
	    this.expr = expr;
	}
    }

    public static class Assert extends AST {
	public AST cond;
	public AST message;

	public Assert(AST cond, AST message) {
	    super(24);
	    this.cond = cond;
	    this.message = message;
	}
    }

    /**
     * Holds an expression tree, where Break and Continue hold only a label name.
     */
    public static class Goto extends AST {
	public AST expr;

	public Goto(AST expr) {
	    super(25);
	    this.expr = expr;
	}
    }

    /**
     * Shaped like a FunDef but without a name, modifiers or symbol.
     */
    public static class Lambda extends AST {
	public AST restype;
	public VarDef[] params;
	public AST[] thrown;
	public AST[] stats;

	public Lambda(AST restype, VarDef[] params, AST[] thrown, AST[] stats) {
	    super(26);
	    this.restype = restype;
	    this.params = params;
	    this.thrown = thrown;
	    this.stats = stats;
	}
    }

    public static class Aggregate extends AST {
	public AST[] elems;
	public AST arrtype;

	public Aggregate(AST[] elems, AST arrtype) {
	    super(27);
	    this.elems = elems;
	    this.arrtype = arrtype;
	}
    }

    /**
     * fn is the called tree: an Ident for setter(value), or a Select for target.setter(value), as
     * PropertySetter builds them. args holds the argument trees in order.
     */
    public static class Apply extends AST {
	public AST fn;
	public AST[] args;

	public Apply(AST fn, AST[] args) {
	    super(28);
	    this.fn = fn;
	    this.args = args;
	}
    }

    public static class NewClass extends AST {
	public AST encl;
	public AST clazz;
	public AST[] args;
	public AST def;

	public NewClass(AST encl, AST clazz, AST[] args, AST def) {
	    super(29);
	    this.encl = encl;
	    this.clazz = clazz;
	    this.args = args;
	    this.def = def;
	}
    }

    public static class NewArray extends AST {
	public AST elemtype;
	public AST[] dims;

	public NewArray(AST elemtype, AST[] dims) {
	    super(30);
	    this.elemtype = elemtype;
	    this.dims = dims;
	}
    }

    public static class Assign extends AST {
	public AST lhs;
	public AST rhs;

	public Assign(AST lhs, AST rhs) {
	    super(31);
	    this.lhs = lhs;
	    this.rhs = rhs;
	}
    }

    public static class Assignop extends AST {
	public int op;
	public AST lhs;
	public AST rhs;

	public Assignop(int op, AST lhs, AST rhs) {
	    super(32);
	    this.op = op;
	    this.lhs = lhs;
	    this.rhs = rhs;
	}
    }

    /**
     * op is an integer operator code; Assignop, Unop and Typeop carry the same kind of code.
     */
    public static class Binop extends AST {
	public int op;
	public AST lhs;
	public AST rhs;

	public Binop(int op, AST lhs, AST rhs) {
	    super(33);
	    this.op = op;
	    this.lhs = lhs;
	    this.rhs = rhs;
	}
    }

    public static class Unop extends AST {
	public int op;
	public AST operand;

	public Unop(int op, AST operand) {
	    super(34);
	    this.op = op;
	    this.operand = operand;
	}
    }

    public static class Typeop extends AST {
	public int op;
	public AST expr;
	public AST clazz;
	public Symbol symbol() {
	    // Only op 31 passes the lookup through to the operand, so for it the node refers to
	    // whatever expr refers to; any other op gives null.
	    return op == 31 ? expr.symbol() : null;
	}

	public Typeop(int op, AST expr, AST clazz) {
	    super(35);
	    this.op = op;
	    this.expr = expr;
	    this.clazz = clazz;
	}
    }

    public static class Index extends AST {
	public AST indexed;
	public AST index;

	public Index(AST indexed, AST index) {
	    super(36);
	    this.indexed = indexed;
	    this.index = index;
	}
    }

    public static class Select extends AST {
	public AST selected;
	public Name name;
	public Symbol sym;
	public Symbol symbol() {
	    return sym;
	}
	public Name fullName() {
	    // Builds the dotted name from the selected tree's name. For Select(Ident(a), b) this is
	    // "a.b", and for a.b.c the recursion yields "a.b" and then appends ".c".
	    Name prefix = selected.fullName();
	    return prefix == null ? null : Name.fromString(prefix + "." + name);
	}

	public Select(AST selected, Name name) {
	    super(37);
	    this.selected = selected;
	    this.name = name;
	}
    }

    public static class Ident extends AST {
	public Name name;
	public Symbol sym;
	public Symbol symbol() {
	    return sym;
	}
	public Name fullName() {
	    return name;
	}

	public Ident(Name name) {
	    super(38);
	    this.name = name;
	}
    }

    public static class Self extends AST {
	public AST encl;
	public Name name;

	public Self(AST encl, Name name) {
	    super(39);
	    this.encl = encl;
	    this.name = name;
	}
    }

    /**
     * value is a Constant, such as the IntConst that IntegerPropertySetter builds.
     */
    public static class Literal extends AST {
	public Constant value;

	public Literal(Constant value) {
	    super(40);
	    this.value = value;
	}
    }

    public static class TypeIdent extends AST {
	public int typetag;
	public Name fullName() {
	    // Looks the name up in TYPENAMES; a typetag of 4 answers "int".
	    return Name.fromString(TYPENAMES[typetag]);
	}

	public TypeIdent(int typetag) {
	    super(41);
	    this.typetag = typetag;
	}
    }

    public static class ArrayTypeTerm extends AST {
	public AST elemtype;
	public Name fullName() {
	    // Traced for int[][]: the inner term gives "int[]" and the outer term appends "[]" to give
	    // "int[][]". An element type with no name gives null.
	    Name n = elemtype.fullName();
	    return n == null ? null : Name.fromString(n + "[]");
	}

	public ArrayTypeTerm(AST elemtype) {
	    super(42);
	    this.elemtype = elemtype;
	}
    }

    public static class ParTypeTerm extends AST {
	public AST base;
	public AST[] args;
	public Name fullName() {
	    // Type arguments are dropped, so a parameterized term answers with its base's name alone.
	    return base.fullName();
	}

	public ParTypeTerm(AST base, AST[] args) {
	    super(43);
	    this.base = base;
	    this.args = args;
	}
    }

    public static class FunTypeTerm extends AST {
	public AST restype;
	public AST[] argtypes;
	public AST[] thrown;

	public FunTypeTerm(AST restype, AST[] argtypes, AST[] thrown) {
	    super(44);
	    this.restype = restype;
	    this.argtypes = argtypes;
	    this.thrown = thrown;
	}
    }

    /**
     * ASTgen.Poly gives this node the kind that was recorded for the tree built just before it.
     */
    public static class Poly extends AST {
	public TypeFormal[] tformals;
	public AST tree;

	public Poly(TypeFormal[] tformals, AST tree) {
	    super(45);
	    this.tformals = tformals;
	    this.tree = tree;
	}
    }

    public static class Seq extends AST {
	public Block block;

	public Seq(Block block) {
	    super(46);
	    this.block = block;
	}
    }

    /**
     * Has no fields, so children() is empty. The shared instance AST.ErrorAST is returned
     * unchanged by ASTgen's copy.
     */
    public static class Erroneous extends AST {

	public Erroneous() {
	    super(47);
	}
    }

    /**
     * ranges is a List, so children() skips it, while ASTgen's copy still copies it element by
     * element; the two Zoom nodes below behave the same way.
     */
    public static class ClearFindExpression extends AST {
	public List ranges;

	public ClearFindExpression(List ranges) {
	    super(48);
	    this.ranges = ranges;
	}
    }

    public static class ZoomReturnExpressions extends AST {
	public List exprs;

	public ZoomReturnExpressions(List exprs) {
	    super(49);
	    this.exprs = exprs;
	}
    }

    public static class ZoomReturnValuesInto extends AST {
	public List exprs;

	public ZoomReturnValuesInto(List exprs) {
	    super(50);
	    this.exprs = exprs;
	}
    }

    public static class NullableNullConstant extends AST {

	public NullableNullConstant() {
	    super(51);
	}
    }

    /**
     * kind selects the form of the range, which is bounded by exp1 and exp2.
     */
    public static class SearchRange extends AST {
	public int kind;
	public AST exp1;
	public AST exp2;

	public SearchRange(int kind, AST exp1, AST exp2) {
	    super(52);
	    this.kind = kind;
	    this.exp1 = exp1;
	    this.exp2 = exp2;
	}
    }

    public static class ExternalRef extends AST {
	public AST form;
	public Name name;

	public ExternalRef(AST form, Name name) {
	    super(53);
	    this.form = form;
	    this.name = name;
	}
    }

    /**
     * connection, tableName and sqlText are Strings and are shared with any copy ASTgen makes,
     * while dynamicParameters, selectTargets and executing are copied as trees.
     */
    public static class SQLStatement extends AST {
	public int kind;
	public String connection;
	public String tableName;
	public Name lockMode;
	public DataViewMetaData dataViewMetaData;
	public String sqlText;
	public AST[] dynamicParameters;
	public AST[] selectTargets;
	public AST executing;

	public SQLStatement(int kind, String connection, String tableName, Name lockMode, DataViewMetaData dataViewMetaData, String sqlText, AST[] dynamicParameters, AST[] selectTargets, AST executing) {
	    super(55);
	    this.kind = kind;
	    this.connection = connection;
	    this.tableName = tableName;
	    this.lockMode = lockMode;
	    this.dataViewMetaData = dataViewMetaData;
	    this.sqlText = sqlText;
	    this.dynamicParameters = dynamicParameters;
	    this.selectTargets = selectTargets;
	    this.executing = executing;
	}
    }

    /**
     * returningVar is a single tree; argList and intoList are arrays copied element by element.
     */
    public static class SQLCall extends AST {
	public DataViewMetaData dataViewMetaData;
	public String connection;
	public String procName;
	public AST[] argList;
	public AST returningVar;
	public AST[] intoList;
	public AST executing;

	public SQLCall(DataViewMetaData dataViewMetaData, String connection, String procName, AST[] argList, AST returningVar, AST[] intoList, AST executing) {
	    super(56);
	    this.dataViewMetaData = dataViewMetaData;
	    this.connection = connection;
	    this.procName = procName;
	    this.argList = argList;
	    this.returningVar = returningVar;
	    this.intoList = intoList;
	    this.executing = executing;
	}
    }

    public static class SQLIterate extends AST {
	public AST resultSet;
	public AST[] intoList;
	public AST executing;

	public SQLIterate(AST resultSet, AST[] intoList, AST executing) {
	    super(57);
	    this.resultSet = resultSet;
	    this.intoList = intoList;
	    this.executing = executing;
	}
    }

    public static class SQLPrepare extends AST {
	public String connection;
	public AST procedureName;
	public AST preparedCall;

	public SQLPrepare(String connection, AST procedureName, AST preparedCall) {
	    super(58);
	    this.connection = connection;
	    this.procedureName = procedureName;
	    this.preparedCall = preparedCall;
	}
    }

    public static class SQLExecute extends AST {
	public AST preparedCall;
	public AST[] usingList;
	public AST[] returningList;

	public SQLExecute(AST preparedCall, AST[] usingList, AST[] returningList) {
	    super(59);
	    this.preparedCall = preparedCall;
	    this.usingList = usingList;
	    this.returningList = returningList;
	}
    }

    /**
     * The only node whose constructor takes a boolean. ASTgen.copyTree passes Boolean.FALSE for it
     * and then copies isInto as a field.
     */
    public static class SQLVariable extends AST {
	public String connection;
	public boolean isInto;
	public AST packageVariable;
	public AST targetOrValue;

	public SQLVariable(String connection, boolean isInto, AST packageVariable, AST targetOrValue) {
	    super(60);
	    this.connection = connection;
	    this.isInto = isInto;
	    this.packageVariable = packageVariable;
	    this.targetOrValue = targetOrValue;
	}
    }
}
