/*
 * Builds a `true` or `false` identifier node from a property value, to be used by the shared
 * `PropertySetter` machinery.
 */
package com.torrovo.nxj.compiler.util.fx;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Basic;

final class BooleanPropertySetter
extends PropertySetter {
    private BooleanPropertySetter() {
        super(null);
        throw new IllegalStateException();
    }

    BooleanPropertySetter(String string) {
        super(string);
    }

    @Override
    protected AST buildPropertyValue(int n, Object object) {
        // The value is first rendered as text and then parsed, so the result depends only on
        // whether `MetaData.parseBoolVal` accepts that text.
        String string = this.convertValueToString(object);
        return ASTgen.at(n).Ident(MetaData.parseBoolVal(string) ? Basic.trueS : Basic.falseS);
    }
}
