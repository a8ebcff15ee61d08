/*
 * Carries a fixed bundle of generation arguments: a position, master expressions, detail keys, the
 * names of a find method and an add method, a master data view name and metadata, and a
 * subcomponent key. Values are set once by the full constructor, and no method changes them
 * afterward.
 */
package com.torrovo.nxj.compiler.util.fx;

import net.sf.valnerio.compiler.Name;

class ArgStash {
    private int genPos;
    private String[] masterExprs;
    private String[] detailKeys;
    private Name findExprMethodName;
    private Name addExprMethodName;
    private String masterDVName;
    private String subcompKey;
    private DataViewMetaData masterDV;

    /**
     * Always throws, so every instance must come from the full constructor.
     */
    public ArgStash() {
        throw new UnsupportedOperationException();
    }

    public ArgStash(final int genPos, final String[] masterExprs, final String[] detailKeys, final Name findExprMethodName, final Name addExprMethodName, final String masterDVName, final String subcompKey, final DataViewMetaData masterDV) {
        this.genPos = genPos;
        this.masterExprs = masterExprs;
        this.detailKeys = detailKeys;
        this.findExprMethodName = findExprMethodName;
        this.addExprMethodName = addExprMethodName;
        this.masterDVName = masterDVName;
        this.subcompKey = subcompKey;
        this.masterDV = masterDV;
    }

    public int getGenPos() {
        return this.genPos;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made through it are seen by every
     * other holder of this object.
     */
    public String[] getMasterExprs() {
        return this.masterExprs;
    }

    public String[] getDetailKeys() {
        return this.detailKeys;
    }

    public Name getFindExprMethodName() {
        return this.findExprMethodName;
    }

    public Name getAddExprMethodName() {
        return this.addExprMethodName;
    }

    public String getMasterDVName() {
        return this.masterDVName;
    }

    public String getSubcompKey() {
        return this.subcompKey;
    }

    public DataViewMetaData getMasterDV() {
        return this.masterDV;
    }
}
