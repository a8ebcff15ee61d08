package net.sf.valnerio.compiler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;
import com.torrovo.nxj.compiler.DatabaseTypeMapper;
import com.torrovo.nxj.compiler.esql.ESQLCallMetaData;
import com.torrovo.nxj.compiler.esql.ESQLParameterMetaData;
import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.compiler.util.ESQLUtil;
import com.torrovo.nxj.compiler.util.TypeInfo;
import com.torrovo.nxj.compiler.util.fx.DataViewMetaData;

/** Translates embedded SQL statements and calls to plain Java, innermost first. Statements are
 *  checked on their connection, then run on the host class's getConnection() with SQL errors
 *  going to setSqlStatus; calls, prepared calls and package variables go through the runtime's
 *  NXJPreparedCall, whose parameters are numbered like the markers of the call. */
class TransSQL {

    private static final String PREPARED_CALL = "com.torrovo.nxj.mgr.dataConnection.NXJPreparedCall";

    /** The locals of generated code; inside an EXECUTING body they get a suffix. */
    private static final java.util.List LOCALS = Arrays.asList(new String[]{"queryStmt", "stmt", "resultSet", "sqlEx", "call"});

    private static final Name stmtS = Name.fromString("stmt");
    private static final Name callS = Name.fromString("call");
    private static final Name resultSetS = Name.fromString("resultSet");
    private static final Name sqlExS = Name.fromString("sqlEx");

    static void translate(AST.TopLevel unit) {
	for (int i = 0; i < unit.defs.length; i++)
	    walk(unit.defs[i], null, 0);
    }

    /** Translates the SQL nodes below tree, then tree itself in its parent's slot; depth counts
     *  the SQL nodes around tree. */
    private static void walk(AST tree, AST parent, int depth) {
	if (tree == null)
	    return;
	int tag = tree.net$sf$valnerio$compiler$AST$$tag;
	boolean sql = tag >= 55 && tag <= 60;
	AST[] kids = tree.children();
	for (int i = 0; i < kids.length; i++)
	    walk(kids[i], tree, sql ? depth + 1 : depth);
	if (!sql || parent == null)
	    return;
	AST result = translate(tree);
	if (result == null)
	    return;
	if (depth > 0)
	    rename(result, "$" + depth, tree.children());
	ReplaceNode.replaceNode(parent, tree, result);
    }

    /** Gives the generated locals in tree the suffix, leaving the user's subtrees alone. */
    private static void rename(AST tree, String suffix, AST[] user) {
	if (tree == null || Arrays.asList(user).contains(tree))
	    return;
	if (tree instanceof AST.Ident && LOCALS.contains(((AST.Ident)tree).name.toString()))
	    ((AST.Ident)tree).name = Name.fromString(((AST.Ident)tree).name + suffix);
	else if (tree instanceof AST.VarDef && LOCALS.contains(String.valueOf(((AST.VarDef)tree).name)))
	    ((AST.VarDef)tree).name = Name.fromString(((AST.VarDef)tree).name + suffix);
	AST[] kids = tree.children();
	for (int i = 0; i < kids.length; i++)
	    rename(kids[i], suffix, user);
    }

    /** The Java for an SQL node, or null when it is left as it is (after an error). */
    private static AST translate(AST tree) {
	ASTmake make = ASTgen.at(tree.pos);
	make.share();
	switch (tree.net$sf$valnerio$compiler$AST$$tag) {
	case 55:
	    return statement(make, (AST.SQLStatement)tree);
	case 56:
	    return call(make, (AST.SQLCall)tree);
	case 57:
	    return iterate(make, (AST.SQLIterate)tree);
	case 58:
	    return prepare(make, (AST.SQLPrepare)tree);
	case 59:
	    return execute(make, (AST.SQLExecute)tree);
	default:
	    return variable(make, (AST.SQLVariable)tree);
	}
    }

    /* ---------- checks ---------- */

    /** The JDBC types of operands, null when one has none (reported) or Attr reported one. */
    private static TypeInfo[] typeInfos(AST[] trees) {
	if (trees == null)
	    return new TypeInfo[0];
	TypeInfo[] infos = new TypeInfo[trees.length];
	boolean ok = true;
	for (int i = 0; i < trees.length; i++)
	    ok &= (infos[i] = typeInfo(trees[i])) != null;
	return ok ? infos : null;
    }

    private static TypeInfo typeInfo(AST tree) {
	Type t = tree.type;
	if (t == Type.errType)
	    return null;
	if (t == null)
	    t = tree.type = Namer.objectType; // not known to Attr: bound as an object
	if (t.tag == 11 && t.elemtype.subtype(Namer.typeNullable)) {
	    Report.error(tree.pos, "NULLABLE_VARIABLE_ARRAY", String.valueOf(tree));
	    return null;
	}
	TypeInfo info = t.tag == 11 || t.tag == 12 ? null : TypeInfo.get(t);
	if (info == null)
	    Report.error(tree.pos, "TYPE_NOT_ALLOWED_AS_DYNAMIC_PARAM", t.toString());
	return info;
    }

    /** The connection a statement is checked on: its CONNECTION name, else its data view's, else
     *  the default one; null when there is none. */
    private static CompileTimeDatabaseConnection connection(int pos, String name, DataViewMetaData dv) {
	DatabaseConnection.ConnectionCollection map = Main.dbConnectionMap;
	CompileTimeDatabaseConnection c = null;
	if (name != null) {
	    if (map != null)
		c = map.getConnectionByName(name);
	    if (c == null)
		Report.error(pos, "UNKNOWN_CONNECTION", name);
	} else if (dv != null) {
	    c = dv.getConnection(pos);
	    if (c != null)
		Report.warning(pos, "USING_DATAVIEW_CONNECTION", c.getName(), String.valueOf(dv.getName()));
	} else {
	    if (map != null)
		c = map.getDefaultConnection();
	    if (c != null)
		Report.warning(pos, "USING_DEFAULT_CONNECTION", c.getName());
	}
	return c;
    }

    /** The open JDBC connection, or null when it cannot be opened (reported). */
    private static Connection open(CompileTimeDatabaseConnection c, int pos) {
	String why = "no connection";
	try {
	    Connection con = c.getJdbcConnection();
	    if (con != null)
		return con;
	} catch (Exception e) {
	    why = e.toString();
	}
	Report.error(pos, "JDBC_CONNECTION_ERROR", c.getName(), why);
	return null;
    }

    /** Prepares the statement's SQL (a LOCK's table by a query on it) on its connection; for a
     *  SELECT INTO compares the projected columns with the targets in number and type. */
    private static void check(AST.SQLStatement s, String sql, int nParams, AST[] into, TypeInfo[] targets) {
	CompileTimeDatabaseConnection c = connection(s.pos, s.connection, s.dataViewMetaData);
	if (c == null) {
	    if (s.connection == null && s.dataViewMetaData == null)
		Report.warning(s.pos, "NO_DEFAULT_CONNECTION");
	    return;
	}
	Connection con = open(c, s.pos);
	if (con == null)
	    return;
	PreparedStatement ps = null;
	try {
	    ps = con.prepareStatement(s.kind == 5 ? "SELECT * FROM " + s.tableName : sql);
	    if (s.kind != 4)
		return;
	    ResultSetMetaData md = ESQLUtil.extractRSMetaData(ps, nParams, s.pos);
	    if (md == null)
		return;
	    int n = md.getColumnCount();
	    if (n != into.length) {
		Report.error(s.pos, "NUM_OF_PROJECTED_COLUMNS_MISMATCH", String.valueOf(n), String.valueOf(into.length));
		return;
	    }
	    for (int i = 1; i <= n; i++) {
		String column = DatabaseTypeMapper.getDataType(c.getDriverName(), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
		TypeInfo target = targets[i - 1];
		if (target.nxjType != null && !DatabaseTypeMapper.isValidDataType(target.nxjType, column, true))
		    Report.error(into[i - 1].pos, "TYPE_INCOMPATIBLE", column != null ? column : md.getColumnTypeName(i),
				 into[i - 1].type.toString());
	    }
	} catch (SQLException e) {
	    Report.error(s.pos, "SQL_PARSE_ERROR", e.toString());
	} finally {
	    try {
		if (ps != null)
		    ps.close();
	    } catch (SQLException e) {
	    }
	}
    }

    /** Any of the trees reported by Attr. */
    private static boolean erroneous(AST[] trees) {
	for (int i = 0; trees != null && i < trees.length; i++)
	    if (trees[i] != null && trees[i].type == Type.errType)
		return true;
	return false;
    }

    /* ---------- translation ---------- */

    /** SELECT ... INTO, the update kinds, LOCK TABLE and other statements, on the builders. */
    private static AST statement(ASTmake make, AST.SQLStatement s) {
	AST[] into = s.selectTargets == null ? ASTgen.emptyASTs : s.selectTargets;
	AST[] hostVars = s.dynamicParameters == null ? ASTgen.emptyASTs : s.dynamicParameters;
	if (erroneous(hostVars) || erroneous(into))
	    return null;
	TypeInfo[] params = typeInfos(hostVars);
	TypeInfo[] targets = typeInfos(into);
	if (params == null || targets == null)
	    return null;
	String sql = s.kind != 5 ? s.sqlText
	    : "LOCK TABLE " + s.tableName + " IN " + s.lockMode + " MODE" + (s.sqlText == null ? "" : " " + s.sqlText);
	check(s, sql, params.length, into, targets);

	CompilerSupport.SelectStmtInfo info = new CompilerSupport.SelectStmtInfo(true, params.length > 0);
	info.sqlstmt = sql;
	info.params = hostVars;
	info.pos = s.pos;
	AST.Block result;
	if (s.kind == 4) {
	    List targetList = List.Nil;
	    for (int i = into.length - 1; i >= 0; i--)
		targetList = List.Cons(into[i], targetList);
	    result = (AST.Block)CompilerSupport.buildSetSelect(make, null, info, targetList);
	} else {
	    result = (AST.Block)CompilerSupport.buildUpdateSqlStmt(make, null, info);
	}
	// the builders bind and fetch Nullable values: other types take TypeInfo's getters/setters.
	// This relies on the builders' shape: { [target resets;] ... try { clearSqlStatus();
	// stmt = prepare; one setter per parameter; ...; [if (resultSet.next()) { one store per
	// target }] } ... } with the try statement last.
	AST[] body = ((AST.Block)((AST.Try)result.stats[result.stats.length - 1]).body).stats;
	if (s.connection != null)
	    body[1] = make.Exec(make.Assign(make.Ident(stmtS), make.Apply(make.Select(connection(make, s.connection),
		Name.fromString("prepareStatement")), new AST[]{make.Ident(Name.fromString("queryStmt"))})));
	for (int i = 0; i < params.length; i++)
	    body[2 + i] = bind(make, make.Ident(stmtS), params[i].setter, hostVars[i], params[i], i + 1);
	if (s.kind == 4) {
	    AST.Conditional fetch = (AST.Conditional)body[body.length - 1];
	    AST[] row = ((AST.Block)fetch.thenpart).stats;
	    for (int i = 0; i < into.length; i++) {
		if (targets[i].isNullable)
		    continue;
		result.stats[i] = make.Exec(make.Assign(into[i], zero(make, into[i].type)));
		row[i] = store(make, make.Ident(resultSetS), targets[i].getter, into[i], targets[i], i + 1);
	    }
	    if (s.executing != null)
		body[body.length - 1] = make.WhileLoop(fetch.cond, make.Block(append(row, s.executing), 0));
	}
	return result;
    }

    /** CALL proc(args) [RETURNING r] [INTO targets [EXECUTING stat]]: the signature from the
     *  connection's metadata, then an NXJPreparedCall on "{[? =] call proc(?, ...)}". */
    private static AST call(ASTmake make, AST.SQLCall s) {
	AST[] into = s.intoList == null ? ASTgen.emptyASTs : s.intoList;
	AST[] ret = s.returningVar == null ? ASTgen.emptyASTs : new AST[]{s.returningVar};
	if (erroneous(s.argList) || erroneous(into) || erroneous(ret))
	    return null;
	TypeInfo[] targets = typeInfos(into);
	TypeInfo[] rets = typeInfos(ret);
	if (typeInfos(s.argList) == null || targets == null || rets == null)
	    return null;
	boolean intoResultSet = into.length == 1 && targets[0] == TypeInfo.resultSetInfo;
	if (intoResultSet && s.executing != null) {
	    Report.error(s.pos, "CONFLICT_INTO_RESULTSET_VS_EXECUTING");
	    return null;
	}
	boolean returnsResultSet = rets.length == 1 && rets[0] == TypeInfo.resultSetInfo;
	if (returnsResultSet && into.length > 0) {
	    Report.error(s.pos, "RETURNING_INTO_CONFLICT");
	    return null;
	}
	CompileTimeDatabaseConnection c = connection(s.pos, s.connection, s.dataViewMetaData);
	if (c == null) {
	    if (s.connection == null)
		Report.error(s.pos, "NO_CONNECTION_FOR_SQLCALL");
	    return null;
	}
	if (open(c, s.pos) == null)
	    return null;
	ESQLCallMetaData md;
	try {
	    md = ESQLUtil.findOrCreateMetaDataFactory(c).getCallMetaData(c, s.pos, s.procName, s.argList, s.returningVar, null);
	} catch (SQLException e) {
	    Report.error(s.pos, "CANT_GET_SQLCALL_METADATA", s.procName, e.toString());
	    return null;
	}
	if (md == null)
	    return null;

	ESQLParameterMetaData[] pmd = md.getParameterMetaData();
	StringBuffer text = new StringBuffer("{");
	int first = pmd.length == 0 || pmd[0].getTypeInfo() != null ? 0 : 1; // slot 0 may be a dummy
	if (pmd.length - first > s.argList.length)
	    text.append("? = ");
	text.append("call ").append(s.procName).append('(');
	for (int i = 0; i < s.argList.length; i++)
	    text.append(i == 0 ? "?" : ", ?");
	text.append(")}");

	ListBuffer stats = new ListBuffer();
	AST callRef = make.Ident(callS);
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(callRef, newCall(make, connection(make, s.connection),
	    make.Literal(new StringConst(Name.fromString(text.toString())))))));
	for (int i = first; i < pmd.length; i++) {
	    if (pmd[i].isOutParameter())
		stats.net$sf$valnerio$lang$ListBuffer$append(register(make, callRef, i + 1 - first, pmd[i].getJdbcType()));
	    if (pmd[i].isInParameter())
		stats.net$sf$valnerio$lang$ListBuffer$append(bind(make, callRef, pmd[i].getSetterName(), pmd[i].getAST(), pmd[i].getTypeInfo(), i + 1 - first));
	}
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Apply(make.Select(callRef, Name.fromString("execute")), ASTgen.emptyASTs)));
	for (int i = first; i < pmd.length; i++)
	    if (pmd[i].isOutParameter() && pmd[i].getAST() != null)
		stats.net$sf$valnerio$lang$ListBuffer$append(store(make, callRef, pmd[i].getGetterName(), pmd[i].getAST(), pmd[i].getTypeInfo(), i + 1 - first));
	AST rs = make.Apply(make.Select(callRef, Name.fromString("getResultSet")), ASTgen.emptyASTs);
	if (intoResultSet) {
	    stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(into[0], rs)));
	} else if (into.length > 0) {
	    stats.net$sf$valnerio$lang$ListBuffer$append(make.VarDef(resultSetS, 16, CompilerSupport.buildSelectTree(make, "java.sql.ResultSet"), rs));
	    stats.net$sf$valnerio$lang$ListBuffer$append(fetch(make, make.Ident(resultSetS), into, targets, s.executing));
	}
	// a result set handed to a variable stays open with its call
	boolean keepOpen = intoResultSet || returnsResultSet;
	return guarded(make, callS, PREPARED_CALL, stats, !keepOpen);
    }

    /** FETCH rs INTO targets [EXECUTING stat]: the first row, or every row through stat. */
    private static AST iterate(ASTmake make, AST.SQLIterate s) {
	AST[] rsTree = {s.resultSet};
	if (erroneous(rsTree) || erroneous(s.intoList))
	    return null;
	TypeInfo[] targets = typeInfos(s.intoList);
	if (targets == null)
	    return null;
	ListBuffer stats = new ListBuffer();
	AST rs = local(make, resultSetS, "java.sql.ResultSet", s.resultSet, stats);
	stats.net$sf$valnerio$lang$ListBuffer$append(fetch(make, rs, s.intoList, targets, s.executing));
	return guarded(make, null, null, stats, false);
    }

    /** PREPARE CALL proc INTO target: target = a new NXJPreparedCall of the procedure, named by a
     *  String expression or by the name itself. */
    private static AST prepare(ASTmake make, AST.SQLPrepare s) {
	AST[] target = {s.preparedCall};
	if (erroneous(target) || !knownConnection(s.pos, s.connection))
	    return null;
	ListBuffer stats = new ListBuffer();
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(s.preparedCall,
	    newCall(make, connection(make, s.connection), nameOf(make, s.procedureName)))));
	return guarded(make, null, null, stats, false);
    }

    /** EXECUTE call USING values RETURNING targets: the values bind the call's first markers,
     *  the targets read the markers after them. */
    private static AST execute(ASTmake make, AST.SQLExecute s) {
	AST[] callTree = {s.preparedCall};
	if (erroneous(callTree) || erroneous(s.usingList) || erroneous(s.returningList))
	    return null;
	TypeInfo[] ins = typeInfos(s.usingList);
	TypeInfo[] outs = typeInfos(s.returningList);
	if (ins == null || outs == null)
	    return null;
	ListBuffer stats = new ListBuffer();
	AST callRef = local(make, callS, PREPARED_CALL, s.preparedCall, stats);
	runCall(make, callRef, s.usingList, ins, s.returningList, outs, stats);
	return guarded(make, null, null, stats, false);
    }

    /** GET VAR v INTO target / SET VAR v USING value: a package variable as the one marker of a
     *  call made by NXJPreparedCall.variable. */
    private static AST variable(ASTmake make, AST.SQLVariable s) {
	AST[] operand = {s.targetOrValue};
	if (erroneous(operand) || !knownConnection(s.pos, s.connection))
	    return null;
	TypeInfo[] infos = typeInfos(operand);
	if (infos == null)
	    return null;
	ListBuffer stats = new ListBuffer();
	AST callRef = make.Ident(callS);
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(callRef, make.Apply(
	    CompilerSupport.buildSelectTree(make, PREPARED_CALL + ".variable"),
	    new AST[]{connection(make, s.connection), nameOf(make, s.packageVariable)}))));
	if (s.isInto)
	    runCall(make, callRef, ASTgen.emptyASTs, new TypeInfo[0], operand, infos, stats);
	else
	    runCall(make, callRef, operand, infos, ASTgen.emptyASTs, new TypeInfo[0], stats);
	return guarded(make, callS, PREPARED_CALL, stats, true);
    }

    /** False, reported, for a CONNECTION name the connections lack. */
    private static boolean knownConnection(int pos, String name) {
	if (name == null || Main.dbConnectionMap != null && Main.dbConnectionMap.getConnectionByName(name) != null)
	    return true;
	Report.error(pos, "UNKNOWN_CONNECTION", name);
	return false;
    }

    /* ---------- tree builders ---------- */

    /** Binds the values to markers 1..n, registers and after execute() reads the targets from
     *  the markers after them. */
    private static void runCall(ASTgen make, AST callRef, AST[] values, TypeInfo[] ins, AST[] targets, TypeInfo[] outs, ListBuffer stats) {
	for (int i = 0; i < values.length; i++)
	    stats.net$sf$valnerio$lang$ListBuffer$append(bind(make, callRef, ins[i].usSetter, values[i], ins[i], i + 1));
	for (int i = 0; i < targets.length; i++)
	    stats.net$sf$valnerio$lang$ListBuffer$append(register(make, callRef, values.length + i + 1, outs[i].sqlType));
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Apply(make.Select(callRef, Name.fromString("execute")), ASTgen.emptyASTs)));
	for (int i = 0; i < targets.length; i++)
	    stats.net$sf$valnerio$lang$ListBuffer$append(store(make, callRef, outs[i].usGetter, targets[i], outs[i], values.length + i + 1));
    }

    /** recv.setter(idx, value); a Nullable as the builders bind it (setNull or setObject). */
    private static AST bind(ASTgen make, AST recv, Name setter, AST value, TypeInfo info, int idx) {
	if (info.isNullable)
	    return CompilerSupport.buildDynParamSQLSetter(make, value, recv, idx);
	return make.Exec(make.Apply(make.Select(recv, setter), new AST[]{make.Literal(new IntConst(idx)), value}));
    }

    /** target = recv.getter(idx), cast for a class type; a Nullable takes setValue(getString). */
    private static AST store(ASTgen make, AST recv, Name getter, AST target, TypeInfo info, int idx) {
	if (info.isNullable)
	    return CompilerSupport.buildSetStmtOutValueStmt(make, target, null, recv, idx);
	AST value = make.Apply(make.Select(recv, getter), new AST[]{make.Literal(new IntConst(idx))});
	if (info.isObject && info != TypeInfo.stringInfo && target.type != Namer.objectType)
	    value = make.Typeop(31, value, CompilerSupport.buildSelectTree(make, target.type.toString()));
	return make.Exec(make.Assign(target, value));
    }

    private static AST register(ASTgen make, AST callRef, int idx, int sqlType) {
	return make.Exec(make.Apply(make.Select(callRef, Name.fromString("registerOutParameter")),
				    new AST[]{make.Literal(new IntConst(idx)), make.Literal(new IntConst(sqlType))}));
    }

    /** if (rs.next()) {row}, or while (rs != null && rs.next()) {row stat} with EXECUTING. */
    private static AST fetch(ASTgen make, AST rs, AST[] into, TypeInfo[] targets, AST executing) {
	AST[] row = new AST[into.length];
	for (int i = 0; i < into.length; i++)
	    row[i] = store(make, rs, targets[i].getter, into[i], targets[i], i + 1);
	AST next = make.Binop(11, make.Binop(13, rs, make.Ident(Basic.nullS)),
			      make.Apply(make.Select(rs, Name.fromString("next")), ASTgen.emptyASTs));
	if (executing == null)
	    return make.Conditional(next, make.Block(row, 0), null);
	return make.WhileLoop(next, make.Block(append(row, executing), 0));
    }

    /** { [T var = null;] try { clearSqlStatus(); stats } catch (java.sql.SQLException sqlEx) {
     *  setSqlStatus(sqlEx); } [finally { if (var != null) var.close(); }] }, as the builders. */
    private static AST guarded(ASTgen make, Name var, String type, ListBuffer stats, boolean close) {
	ListBuffer block = new ListBuffer();
	if (var != null)
	    block.net$sf$valnerio$lang$ListBuffer$append(make.VarDef(var, 0, CompilerSupport.buildSelectTree(make, type), make.Ident(Basic.nullS)));
	AST[] body = append(new AST[]{CompilerSupport.buildFunctionCall(make, null, "clearSqlStatus", null)}, ASTgen.toArray(stats));
	AST.Catch[] catchers = {make.Catch(make.VarDef(sqlExS, 0, CompilerSupport.buildSelectTree(make, "java.sql.SQLException"), null),
	    new AST[]{CompilerSupport.buildFunctionCall(make, null, "setSqlStatus", new AST[]{make.Ident(sqlExS)})})};
	AST finalizer = !close ? null : make.Conditional(make.Binop(13, make.Ident(var), make.Ident(Basic.nullS)),
	    make.Exec(make.Apply(make.Select(make.Ident(var), Name.fromString("close")), ASTgen.emptyASTs)), null);
	block.net$sf$valnerio$lang$ListBuffer$append(make.Try(make.Block(body, 0), catchers, finalizer));
	return make.Block(ASTgen.toArray(block), 0);
    }

    /** A name for the value: a plain name itself, else a final local set to it. */
    private static AST local(ASTgen make, Name name, String type, AST value, ListBuffer stats) {
	if (value instanceof AST.Ident)
	    return value;
	stats.net$sf$valnerio$lang$ListBuffer$append(make.VarDef(name, 16, CompilerSupport.buildSelectTree(make, type), value));
	return make.Ident(name);
    }

    /** getConnection() or, with a CONNECTION name, getConnection(name). */
    private static AST connection(ASTgen make, String name) {
	AST[] args = name == null ? ASTgen.emptyASTs : new AST[]{make.Literal(new StringConst(Name.fromString(name)))};
	return make.Apply(make.Ident(Name.fromString("getConnection")), args);
    }

    private static AST newCall(ASTgen make, AST con, AST text) {
	return make.NewClass(null, CompilerSupport.buildSelectTree(make, PREPARED_CALL), new AST[]{con, text}, null);
    }

    /** A String expression as it is, else the database name it spells, as a literal. */
    private static AST nameOf(ASTgen make, AST tree) {
	if (tree.type != null && tree.type.sametype(Type.stringType) || tree.fullName() == null)
	    return tree;
	return make.Literal(new StringConst(tree.fullName()));
    }

    /** 0, false or null for the type. */
    private static AST zero(ASTgen make, Type t) {
	if (t == null || t.tag >= 10)
	    return make.Ident(Basic.nullS);
	return t.tag == 8 ? make.Ident(Basic.falseS) : make.Literal(new IntConst(0));
    }

    private static AST[] append(AST[] a, AST b) {
	return append(a, new AST[]{b});
    }

    private static AST[] append(AST[] a, AST[] b) {
	AST[] r = new AST[a.length + b.length];
	System.arraycopy(a, 0, r, 0, a.length);
	System.arraycopy(b, 0, r, a.length, b.length);
	return r;
    }
}
