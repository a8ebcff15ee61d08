package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;

/**
 * Builds the statement that sets one layout property at run time: target.setter(value), or
 * setter(value) on the object itself when the target is null. The default value is a string
 * literal (null when there is no value); subclasses build other kinds of values.
 */
class PropertySetter {
    private final String setterName;

    PropertySetter(String setterName) {
        this.setterName = setterName;
    }

    AST buildPropertySetStatement(int pos, String target, Object value) {
        AST fn = target == null ? ASTgen.at(pos).Ident(net.sf.valnerio.compiler.Name.fromString(setterName))
            : CompilerSupport.appendSelectTree(pos, CompilerSupport.buildSelectTree(pos, target), setterName);
        return ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(fn, new AST[] { buildPropertyValue(pos, value) }));
    }

    protected AST buildPropertyValue(int pos, Object value) {
        return CompilerSupport.buildOptionalStringLiteral(pos, convertValueToString(value));
    }

    protected String convertValueToString(Object value) {
        return value == null ? null : value.toString();
    }
}
