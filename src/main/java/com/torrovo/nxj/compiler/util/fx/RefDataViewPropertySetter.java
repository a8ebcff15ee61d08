/*
 * Turns a form reference property value into an expression tree: a missing value or "<form>"
 * becomes a `this` reference, and any other text becomes a select tree built from that string.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Basic;

final class RefDataViewPropertySetter extends PropertySetter
{
    private RefDataViewPropertySetter() { super(null); throw new IllegalStateException(); }

    RefDataViewPropertySetter(String name) { super(name); }

    protected AST buildPropertyValue(int pos, Object valueObj)
    {
        AST valueAST = null;
        String valueStr = convertValueToString(valueObj);
        // A null value and the literal "<form>" both mean the form itself, so neither is treated
        // as a dotted name.
        if((valueStr == null) || "<form>".equals(valueStr)) {
            valueAST = ASTgen.at(pos).Self(null, Basic.thisS);
        }
        else {
            valueAST = CompilerSupport.buildSelectTree(pos, valueStr);
        }
        return valueAST;
    }
}
