/*
 * Generates code for the fixed set of form and data-view lifecycle methods of a compiled class.
 * methodMap pairs each lifecycle method name with a tagged LotusHelper, and generateStatements
 * switches on that tag to build the statement trees for the method. doAutoGen first walks the
 * class's own function definitions and gives each matching method a generated block. It then makes
 * new methods for any lifecycle names the class does not define. Those new methods are entered
 * into the given scope and returned.
 */
package net.sf.valnerio.compiler;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

import com.torrovo.nxj.mgr.datatypes.NXJType;

public class LotusHelper implements Constants {
    public static final Name Authors = Name.fromString("Authors");
    public static final Name createdTime = Name.fromString("createdTime");
    public static final Name formName = Name.fromString("formName");
    public static final Name modifiedTime = Name.fromString("modifiedTime");
    public static final Name notesId = Name.fromString("notesId");
    public static final Name parentId = Name.fromString("parentId");
    private static final Name currentDateTime = Name.fromString("currentDateTime");
    private static final Name currentTimeMillis = Name.fromString("currentTimeMillis");
    private static final Name setTimestamp = Name.fromString("setTimestamp");
    private static final Name isCurrentRecordStored = Name.fromString("isCurrentRecordStored");
    private static final Name messageBoxPrompt = Name.fromString("messageBoxPrompt");
    private static final Name ADD_UPDATE = Name.fromString("ADD_UPDATE");
    private static final Name run = Name.fromString("run");
    private static final Name LotusMigration = Name.fromString("LotusMigration");
    private static final Name UserName = Name.fromString("UserName");
    /**
     * Each nested subclass does nothing except fix the tag that generateStatements switches on,
     * here 1.
     */
    static class BeforeForm extends LotusHelper {
        BeforeForm() {
            super(1);
        }
    }
    static LotusHelper BeforeForm() {
	return new BeforeForm();
    }
    static class InitDataView extends LotusHelper {
        InitDataView() {
            super(2);
        }
    }
    static LotusHelper InitDataView() {
	return new InitDataView();
    }
    static class BeforeAdd extends LotusHelper {
        BeforeAdd() {
            super(3);
        }
    }
    static LotusHelper BeforeAdd() {
	return new BeforeAdd();
    }
    static class BeforeUpdate extends LotusHelper {
        BeforeUpdate() {
            super(4);
        }
    }
    static LotusHelper BeforeUpdate() {
	return new BeforeUpdate();
    }
    static class OnPreviousForm extends LotusHelper {
        OnPreviousForm() {
            super(5);
        }
    }
    static LotusHelper OnPreviousForm() {
	return new OnPreviousForm();
    }
    static class OnGotoForm extends LotusHelper {
        OnGotoForm() {
            super(6);
        }
    }
    static LotusHelper OnGotoForm() {
	return new OnGotoForm();
    }
    /**
     * Maps the six extra record fields to their NXJType codes, in insertion order; it is public
     * and is not read in this class.
     */
    public static final LinkedHashMap fieldMap;
    /**
     * Keys are lifecycle method names and values are their generators; doAutoGen only ever changes
     * a clone of it, so this map stays the same across classes.
     */
    private static final LinkedHashMap methodMap;
    static {
	fieldMap = new LinkedHashMap();
	fieldMap.put(formName, new Short(NXJType.STRING));
	fieldMap.put(Authors, new Short(NXJType.STRING));
	fieldMap.put(notesId, new Short(NXJType.STRING));
	fieldMap.put(parentId, new Short(NXJType.STRING));
	fieldMap.put(createdTime, new Short(NXJType.DATE_TIME));
	fieldMap.put(modifiedTime, new Short(NXJType.DATE_TIME));
	// The insertion order here is the order in which doAutoGen creates the missing methods, from
	// beforeForm through onGoToForm.
	methodMap = new LinkedHashMap();
	methodMap.put(Name.fromString("beforeForm"), BeforeForm());
	methodMap.put(Name.fromString("initDataView"), InitDataView());
	methodMap.put(Name.fromString("beforeAdd"), BeforeAdd());
	methodMap.put(Name.fromString("beforeUpdate"), BeforeUpdate());
	methodMap.put(Name.fromString("onPreviousForm"), OnPreviousForm());
	methodMap.put(Name.fromString("onGoToForm"), OnGotoForm());
    }

    /**
     * Builds the statement createdTime.clearAddExp = getSession().currentDateTime and appends it
     * to stats.
     */
    private void appendInitStatements(ListBuffer stats,
				      ASTmake make) {
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Select(make.Ident(createdTime),
						      Names.clearAddExp),
					   make.Select(make.Apply(make.Ident(Names.getSession),
								  ASTgen.emptyASTs),
						       currentDateTime))));
    }
    /**
     * Appends modifiedTime.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis())), so
     * each call stamps the wall-clock time at run time, not at compile time.
     */
    private void appendModifiedTime(ListBuffer stats,
				    ASTmake make) {
	stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Apply(make.Select(make.Ident(modifiedTime),
						      setTimestamp),
					  new AST[] {
					      make.NewClass(
							    null,
							    make.QualIdent(Name.fromString("java.sql.Timestamp")),
							    new AST[] {
								make.Apply(make.Select(make.Ident(Name.fromString("System")),
										       currentTimeMillis),
									   ASTgen.emptyASTs)
							    },
							    null)
					  })));
    }
    /**
     * Returns an empty buffer when nothing applies to this class; both callers treat an empty
     * buffer as "generate nothing".
     */
    private ListBuffer generateStatements(AST.ClassDef ast,
							 ASTmake make) {
	ListBuffer stats = new ListBuffer();
	switch (net$sf$valnerio$compiler$LotusHelper$$tag) {
	case 1: // beforeForm
	    // Form classes get the creation-time setup here, while other classes get it in
	    // initDataView, so a given class receives it from only one of the two.
	    if (ast.sym.type.subtype(Namer.typeNXJForm)) {
		appendInitStatements(stats, make);
		stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Select(make.Ident(Names.PREVIOUS_FORM),
							       Names.editAction),
						   make.Select(make.Ident(Names.NXJCommand),
							       Names.EditAction_ACCEPT))));
	    }
	    break;
	case 2: // initDataView
	    if (!ast.sym.type.subtype(Namer.typeNXJForm)) {
		appendInitStatements(stats, make);
	    }
	    break;
	case 3: // beforeAdd
	    {
		AST[] sqlStats;
		// Each pass of the loop built below runs the nextid UPDATE and then breaks when the
		// session status, compared with StatusCode.SS_NOREC by operator code 13, makes the
		// condition true.
		sqlStats = new AST[]{
		    make.SQLStatement(6,
				      null, null, null,
				      ast.dataViewMetaData,
				      "UPDATE \"nxjnextid\" SET \"nextid\" = \"nextid\" + 1",
				      ASTgen.emptyASTs,
				      ASTgen.emptyASTs,
				      null),
		    make.Conditional(make.Binop(13,
						make.Select(make.Apply(make.Ident(Names.getSession),
								       ASTgen.emptyASTs),
							    Name.fromString("status")),
						make.Select(make.Ident(Names.StatusCode),
							    Names.SS_NOREC)),
				     make.Break(null),
				     null)
		};
		// The loop condition is the constant true, so the generated code leaves only through the
		// break above.
		stats.net$sf$valnerio$lang$ListBuffer$append(make.WhileLoop(make.Ident(Basic.trueS),
					    make.Block(sqlStats, 0)));
	    }
		// counter starts as null and is filled by the SELECT below, which passes it as the target
		// of the fetched nextid.
		Name name;
		name = Name.fromString("counter");
		stats.net$sf$valnerio$lang$ListBuffer$append(make.VarDef(name, 0,
					 make.Ident(Names._String),
					 make.Ident(Basic.nullS)));
		stats.net$sf$valnerio$lang$ListBuffer$append(make.SQLStatement(4,
					       null, null, null,
					       ast.dataViewMetaData,
					       "SELECT \"nextid\" FROM \"nxjnextid\"",
					       ASTgen.emptyASTs,
					       new AST[]{make.Ident(name)},
					       null));
	    // notesId is built by applying operator code 24 to the literal "NXJUID" and counter, so it
	    // depends on the counter value just read.
	    stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(notesId),
					       make.Binop(24,
							  make.Literal(new StringConst(Name.fromString("NXJUID"))),
							  make.Ident(name)))));
	    appendModifiedTime(stats, make);
	    // After the new id and timestamp are set, beforeAdd also sets Authors from
	    // LotusMigration.UserName().
	    stats.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(Authors),
					       make.Apply(make.Select(make.Ident(LotusMigration),
								      UserName),
							  ASTgen.emptyASTs))));
	    break;
	case 4: // beforeUpdate
	    // beforeUpdate only refreshes the modification time, so created and id fields set by
	    // beforeAdd keep their values.
	    appendModifiedTime(stats, make);
	    break;
	// onGoToForm and onPreviousForm generate the same guarded ADD_UPDATE.run() call, and they
	// generate it only for form classes.
	case 6: // onGoToForm
	    if (ast.sym.type.subtype(Namer.typeNXJForm)) {
		stats.net$sf$valnerio$lang$ListBuffer$append(make.Conditional(make.Binop(11,
							 make.Unop(4,
								   make.Apply(make.Ident(isCurrentRecordStored),
										   ASTgen.emptyASTs)),
							 make.Apply(make.Select(make.Apply(make.Ident(Names.getSession),
											   ASTgen.emptyASTs),
								  messageBoxPrompt),
								    new AST[] {
									make.Literal(new StringConst(Name.fromString("Save Changes?")))
								    })),
					      make.Exec(make.Apply(make.Select(make.Ident(ADD_UPDATE),
									       run),
								   ASTgen.emptyASTs)),
					      null));
	    }
	    break;
	case 5: // onPreviousForm
	    if (ast.sym.type.subtype(Namer.typeNXJForm)) {
		stats.net$sf$valnerio$lang$ListBuffer$append(make.Conditional(make.Binop(11,
							 make.Unop(4,
								   make.Apply(make.Ident(isCurrentRecordStored),
										   ASTgen.emptyASTs)),
							 make.Apply(make.Select(make.Apply(make.Ident(Names.getSession),
											   ASTgen.emptyASTs),
								  messageBoxPrompt),
								    new AST[] {
									make.Literal(new StringConst(Name.fromString("Save Changes?")))
								    })),
					      make.Exec(make.Apply(make.Select(make.Ident(ADD_UPDATE),
									       run),
								   ASTgen.emptyASTs)),
					      null));
	    }
	    break;
	// Reached only with a tag outside 1 to 6, which none of the constructors in this class set.
	default:
	    throw new Error();
	}
	return stats;
    }
    /**
     * Returns only the newly made methods; methods the class already defines are changed in place
     * through their stats array.
     */
    public static ListBuffer doAutoGen(AST.ClassDef ast,
						      Env scope) {
	// The clone is used to track what is still to be generated. Removing a name marks a method the
	// class defines itself, so it is never created a second time.
	HashMap mcMethodMap = (LinkedHashMap)methodMap.clone();
	{
	    AST[] defs = ast.defs;
	    for (int i = 0; i < defs.length; i++) {
		AST def = defs[i];
		switch (def.net$sf$valnerio$compiler$AST$$tag) {
		case 5: // function definition
		    {
			AST.FunDef fun = (AST.FunDef)def;
			AST[] stats = fun.stats;
			LotusHelper generator;
			// A function whose name is not in the map, or that repeats a name already removed,
			// gets null here and stays untouched.
			generator = (LotusHelper)mcMethodMap.remove(fun.name);
			if (generator != null) {
			    ASTmake make;
			    make = ASTgen.at(def.pos);
			    make.share();
			    ListBuffer generatorStats = generator.generateStatements(ast,
										     make);
			    // When no statements apply, for example beforeForm on a class that is not a form,
			    // the existing body is left exactly as it was.
			    if (generatorStats.length() != 0) {
				AST.Block generatedBlock;
				generatedBlock = make.Block(ASTgen.toArray(generatorStats),
							    0);
				((AST.FunDef)def).stats = Attr.prepend(stats, generatedBlock);
			    }
			}
		    }
		    break;
		default:
		    break;
		}
	    }
	}
	{
	    ListBuffer result;
	    result = new ListBuffer();
	    ASTmake make;
	    // Every method created below shares this single builder, which is positioned at the class
	    // declaration, not at any member.
	    make = ASTgen.at(ast.pos);
	    make.share();
	    {
		java.util.Iterator i = mcMethodMap.entrySet().iterator();
		while (i.hasNext()) {
		    java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
		    Name name = (Name)entry.getKey();
		    LotusHelper generator = (LotusHelper)entry.getValue();
		    ListBuffer defs = generator.generateStatements(ast,
				   		                   make);
		    // A name whose generator yields nothing gets no method at all. For example, for a
		    // class that is not a form, onPreviousForm and onGoToForm produce no synthesized
		    // method.
		    if (defs.length() != 0) {
			{
			    List stats;
			    // The new body first calls super.<name>() and then runs the generated statements,
			    // so inherited behaviour runs before them.
			    stats = List.Cons(make.Exec(make.Apply(make.Select(make.Ident(Basic.superS),
									       name),
								   ASTgen.emptyASTs)),
					      defs.net$sf$valnerio$lang$ListBuffer$toList());
			    {
				AST.FunDef def;
				// The created method takes no parameters, is built with modifier flags 1 and type
				// code 9, and declares that it throws Exception.
				def = make.FunDef(name,
						  1,
						  make.TypeIdent(9),
						  new AST.VarDef[0],
						  new AST[]{make.Ident(Name.fromString("Exception"))},
						  ASTgen.toArray(stats));
				// Each created method is entered into the class scope before it is returned.
				Enter.memberEnter(def, scope);
				result.net$sf$valnerio$lang$ListBuffer$append(def);
			    }
			}
		    }
		}
	    }
	    return result;
	}
    }

    /**
     * Set once by the constructor, this value selects the branch taken in generateStatements; only
     * the values 1 to 6 are used here.
     */
    public final int net$sf$valnerio$compiler$LotusHelper$$tag;

    LotusHelper(int tag) {
	this.net$sf$valnerio$compiler$LotusHelper$$tag = tag;
    }
}
