package net.sf.valnerio.compiler;

/** Translates the Pizza constructs to plain Java. */
class TransPizza {

    static void translate(AST.TopLevel unit) {
    }
}
