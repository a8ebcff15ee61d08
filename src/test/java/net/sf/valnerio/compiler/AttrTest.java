package net.sf.valnerio.compiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AttrTest {

    private static Name n(String s) {
        return Name.fromString(s);
    }

    /** class T extends java.util.ArrayList { String name; void m() { int count = 0;
     *  EXEC SQL ... :name, :count, :missing; } } */
    @Test
    void hostVariablesAreResolvedAndUnknownOnesReported() {
        Namer.init(System.getProperty("java.class.path"));
        Report.init();
        Enter.init();
        ASTmake make = ASTgen.at(Position.makePos(3, 5));
        AST.Ident field = make.Ident(n("name"));
        AST.Ident local = make.Ident(n("count"));
        AST.Ident unknown = make.Ident(n("missing"));
        AST sql = make.SQLStatement(4, null, null, null, null, "SELECT 1 FROM t WHERE a = ? AND b = ? AND c = ?",
                                    new AST[]{field, local, unknown}, ASTgen.emptyASTs, null);
        AST.FunDef m = make.FunDef(n("m"), 1, make.TypeIdent(9), ASTgen.emptyVarDefs, ASTgen.emptyASTs,
                                   new AST[]{make.VarDef(n("count"), 0, make.TypeIdent(4), make.Literal(new IntConst(0))), sql});
        AST.ClassDef cls = make.ClassDef(n("T"), 1, ASTgen.emptyTypeFormals, make.QualIdent(n("java.util.ArrayList")),
                                         ASTgen.emptyASTs, new AST[]{make.VarDef(n("name"), 0, make.Ident(n("String")), null), m});
        AST.TopLevel unit = make.TopLevel(new AST[]{make.Package(make.QualIdent(n("p"))), cls}, n("T.jbiz"));

        Enter.enterUnit(unit);
        Enter.completeUnit(unit);
        Attr.attribUnit(unit);

        assertTrue(field.type.sametype(Type.stringType));
        assertEquals(4, field.symbol().kind);
        assertEquals(4, local.type.tag());
        assertEquals(4, local.symbol().kind);
        assertNull(unknown.symbol());
        assertEquals(1, Report.getNrErrors());
        assertEquals("p.T", cls.sym.fullName().toString());
        assertTrue(cls.sym.type.subtype(Namer.findClass("java.util.ArrayList").type));
        assertTrue(cls.sym.type.subtype(Namer.findClass("java.util.List").type));
        assertFalse(cls.sym.type.subtype(Namer.typeResultSet));
    }
}
