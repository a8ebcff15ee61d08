/*
 * Maps a property value through a string-keyed table and builds a select tree from the result. An
 * exact key match is tried first, then a case-insensitive one, and the configured default is used
 * last.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;

import java.util.Iterator;
import java.util.Map;

import net.sf.valnerio.compiler.AST;

final class StringKeyEnumPropertySetter extends PropertySetter 
{
    /**
     * Keys are property values and values are the strings passed to buildSelectTree.
     */
    private Map enumerationMap;
    private String defaultValue;

    private StringKeyEnumPropertySetter() { super(null); throw new IllegalStateException(); }

    StringKeyEnumPropertySetter(String name, Map enumerationMap, String defaultValue)
    {
        super(name);
        this.enumerationMap = enumerationMap;
        this.defaultValue = defaultValue;
    }

    protected AST buildPropertyValue(int pos, Object valueObj)
    {
        String valueStr = convertValueToString(valueObj);
        String mappedValue = (String) enumerationMap.get(valueStr);
        // For example, with key "Left" and value "left", the exact lookup misses and the loop
        // below finds "Left" regardless of case.
        if(mappedValue == null) {
            //  Fall back to a case-insensitive key match
            Iterator i = enumerationMap.entrySet().iterator();
            // The loop ends at the first case-insensitive match; if several keys differ only by
            // case, iteration order decides which one wins.
            while((mappedValue == null) && i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                if(key.equalsIgnoreCase(valueStr)) { mappedValue = (String) entry.getValue(); }
            }
            // The default may itself be null when no key matches.
            if(mappedValue == null) { mappedValue = defaultValue; }
        }
        return CompilerSupport.buildSelectTree(pos, mappedValue);
    }
}
