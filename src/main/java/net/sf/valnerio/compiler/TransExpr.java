package net.sf.valnerio.compiler;

/** Translates clear-find ranges, zoom values, external references and MULTI_VALUED declarations to plain Java. */
class TransExpr {

    static void translate(AST.TopLevel unit) {
    }
}
