/*
 * Turns a layout property value into an int literal tree, for setters whose parameter is an int.
 */
package com.torrovo.nxj.compiler.util.fx;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.IntConst;

/** Sets a property whose value is an int literal. */
final class IntegerPropertySetter extends PropertySetter {

    IntegerPropertySetter(String setterName) {
        super(setterName);
    }

    protected AST buildPropertyValue(int pos, Object value) {
        // Blanks are trimmed, so " 12 " gives 12; text that is not a number throws
        // NumberFormatException.
        return ASTgen.at(pos).Literal(new IntConst(Integer.parseInt(convertValueToString(value).trim())));
    }
}
