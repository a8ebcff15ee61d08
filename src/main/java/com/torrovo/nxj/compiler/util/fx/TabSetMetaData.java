/*
 * Declares the tab set container kind: both constructors pass their arguments straight to
 * ContainerMetaData, and the class only supplies its declaration label and the foundation class
 * name.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;

import net.sf.valnerio.compiler.Name;

public final class TabSetMetaData extends ContainerMetaData
{
//---------------------------------------------------------------------------
//  Instantiation
//---------------------------------------------------------------------------
    private TabSetMetaData() { throw new IllegalStateException(); }

    /**
     * Builds a top-level tab set from the form file, just as ContainerMetaData does.
     */
    public TabSetMetaData(int pos, Name name, CompilerSupport.FxHelper fxHelper, DatabaseConnection.ConnectionCollection conColl)
    { super(pos, name, fxHelper, conColl); }

    /**
     * Builds a tab set nested inside the given parent container.
     */
    public TabSetMetaData(Name name, ContainerMetaData parent) { super(name, parent); }

//---------------------------------------------------------------------------
//  Utilities
//---------------------------------------------------------------------------
    public String getDeclarationType() { return "TAB SET"; }

    /**
     * Gives the fully qualified class name that ContainerMetaData uses for tab sets.
     */
    protected String getQualifiedFoundationClassName() { return "com.torrovo.nxj.mgr.NXJTabSet"; }
}
