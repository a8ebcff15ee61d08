/*
 * Converts a list of component names into a ZoomReturnValuesInto tree, with one select tree for
 * each name that parseStrArrayVal extracts from the property text.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.lang.ListBuffer;

final class ZoomReturnValuesIntoPropertySetter extends PropertySetter 
{
    private ZoomReturnValuesIntoPropertySetter() { super(null); throw new IllegalStateException(); }

    ZoomReturnValuesIntoPropertySetter(String name) { super(name); }

    protected AST buildPropertyValue(int pos, Object valueObj)
    {
        String valueStr = convertValueToString(valueObj);
        // Each element is turned into its own select tree, in the order given, so an empty array
        // yields an empty list.
        String[] valueStrArray = MetaData.parseStrArrayVal(valueStr);

        ListBuffer componentNameASTList = new ListBuffer();
        for(int k = 0; k < valueStrArray.length; k++) {
            componentNameASTList.net$sf$valnerio$lang$ListBuffer$append(CompilerSupport.buildSelectTree(pos, valueStrArray[k]));
        }

        // The buffer is turned into a list because ZoomReturnValuesInto receives the list form,
        // not the buffer.
        return ASTgen.at(pos).ZoomReturnValuesInto(componentNameASTList.net$sf$valnerio$lang$ListBuffer$toList());
    }
}
