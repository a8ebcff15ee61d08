package net.sf.valnerio.compiler;

/** Translates embedded SQL statements and calls to plain Java. */
class TransSQL {

    static void translate(AST.TopLevel unit) {
    }
}
