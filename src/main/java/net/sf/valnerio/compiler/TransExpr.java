package net.sf.valnerio.compiler;

import net.sf.valnerio.lang.List;
import com.torrovo.nxj.compiler.util.CompilerSupport;

/** Translates clear-find ranges, zoom values, external references, String assignments to
 *  Nullables and MULTI_VALUED declarations to plain Java.
 *  A clear-find list becomes an anonymous NXJClearToFindExpression whose evaluate() returns one
 *  NXJSearchRange per range (the shape ContainerMetaData gives master/detail expressions); a zoom
 *  list an anonymous NXJZoomReturnExpressions or NXJZoomReturnValuesInto returning the values;
 *  `Form # field` the field of the session's active form of that name. MULTI_VALUED (mods
 *  0x1000) is only read by the layout code: the declaration prints as a plain one. */
class TransExpr {

    static final String SEARCH_RANGE = "com.torrovo.nxj.mgr.datatypes.NXJSearchRange";

    static void translate(AST.TopLevel unit) {
	scan(unit, null, false);
    }

    /** Replaces the extended nodes in the slots of t (innermost first) through ReplaceNode. The
     *  slots are t's public AST fields and arrays; the lists of tags 48-50 are taken by trans. */
    private static void scan(AST t, AST.ClassDef cls, boolean lifted) {
	if (t instanceof AST.ClassDef) {
	    cls = (AST.ClassDef)t;
	    lifted = false;
	}
	AST[] kids = t.children();
	for (int i = 0; i < kids.length; i++)
	    slot(t, kids[i], cls, lifted);
    }

    private static void slot(AST parent, AST child, AST.ClassDef cls, boolean lifted) {
	if (child == null)
	    return;
	AST n = trans(child, cls, lifted);
	if (n != child)
	    ReplaceNode.replaceNode(parent, child, n);
    }

    /** The tree that stands for t once translated; lifted: t is moved into an anonymous class,
     *  so a plain this or super there must name the class cls. */
    private static AST trans(AST t, AST.ClassDef cls, boolean lifted) {
	scan(t, cls, lifted);
	int pos = t.pos;
	ASTmake make = ASTgen.at(pos);
	switch (t.net$sf$valnerio$compiler$AST$$tag) {
	case 39: {
	    AST.Self s = (AST.Self)t;
	    if (!lifted || s.encl != null || cls.name == null)
		return t;
	    return make.Self(make.Ident(cls.name), s.name);
	}
	case 31: {
	    // a String assigned to a Nullable variable or field (as LotusHelper's notesId, Authors): x.setValue(s)
	    AST.Assign a = (AST.Assign)t;
	    if (a.lhs.type == null || !a.lhs.type.subtype(Namer.typeNullable) || !Type.stringType.sametype(a.rhs.type))
		return t;
	    return make.Apply(make.Select(a.lhs, Name.fromString("setValue")), new AST[]{a.rhs});
	}
	case 48:
	    return lift(pos, "com.torrovo.nxj.mgr.NXJClearToFindExpression", SEARCH_RANGE,
			((AST.ClearFindExpression)t).ranges, cls);
	case 49:
	    return lift(pos, "com.torrovo.nxj.mgr.NXJZoomReturnExpressions", "Object",
			((AST.ZoomReturnExpressions)t).exprs, cls);
	case 50:
	    return lift(pos, "com.torrovo.nxj.mgr.NXJZoomReturnValuesInto", "com.torrovo.nxj.mgr.datatypes.Nullable",
			((AST.ZoomReturnValuesInto)t).exprs, cls);
	case 51:
	    return make.Select(CompilerSupport.buildSelectTree(pos, SEARCH_RANGE), Name.fromString("NullValue"));
	case 52: {
	    // kinds: 34 exact value, 40 not equal, 118 range (an open end is null)
	    AST.SearchRange r = (AST.SearchRange)t;
	    String op = r.kind == 34 ? "EqualOP" : r.kind == 40 ? "NotEqualOP" : "RangeOP";
	    return make.NewClass(null, CompilerSupport.buildSelectTree(pos, SEARCH_RANGE), new AST[]{
		    make.Select(CompilerSupport.buildSelectTree(pos, SEARCH_RANGE), Name.fromString(op)),
		    r.exp1 != null ? r.exp1 : make.Ident(Basic.nullS),
		    r.exp2 != null ? r.exp2 : make.Ident(Basic.nullS)}, null);
	}
	case 53:
	    return externalRef((AST.ExternalRef)t);
	default:
	    return t;
	}
    }

    /** new <base>() { public <elem>[] evaluate() throws Exception { return new <elem>[]{...}; } } */
    private static AST lift(int pos, String base, String elem, List l, AST.ClassDef cls) {
	AST[] elems = ASTgen.toArray(l);
	for (int i = 0; i < elems.length; i++)
	    elems[i] = trans(elems[i], cls, true);
	ASTmake make = ASTgen.at(pos);
	AST.FunDef evaluate = make.FunDef(Name.fromString("evaluate"), 1,
		make.ArrayTypeTerm(CompilerSupport.buildSelectTree(pos, elem)), ASTgen.emptyVarDefs,
		new AST[]{make.Ident(Name.fromString("Exception"))},
		new AST[]{make.Return(make.Aggregate(elems, make.ArrayTypeTerm(CompilerSupport.buildSelectTree(pos, elem))))});
	return make.NewClass(null, CompilerSupport.buildSelectTree(pos, base), ASTgen.emptyASTs,
		make.ClassDef(null, 0, ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs, new AST[]{evaluate}));
    }

    /** Form # field: ((Form)getSession().getForm("Form")).field; Form # alone: the form. Inside
     *  a form its name is also the variable that holds it, which is used as it is. The form part
     *  must name a form class or such a variable, else EXTERNAL_FORM_NAME. */
    private static AST externalRef(AST.ExternalRef t) {
	Symbol s = t.form.symbol();
	if (s == null || (s.kind != Symbol.TYP && s.kind != Symbol.VAR) || s.type == null
	    || !s.type.subtype(Namer.typeNXJForm)) {
	    Report.error(t.pos, "EXTERNAL_FORM_NAME", t.form.toString());
	    return t;
	}
	ASTmake make = ASTgen.at(t.pos);
	AST form = t.form;
	if (s.kind == Symbol.TYP) {
	    AST lookup = make.Apply(make.Select(make.Apply(make.Ident(Name.fromString("getSession")), ASTgen.emptyASTs),
						Name.fromString("getForm")),
				    new AST[]{make.Literal(new StringConst(s.name))});
	    form = make.Typeop(31, lookup, t.form);
	}
	return t.name == null ? form : make.Select(form, t.name);
    }
}
