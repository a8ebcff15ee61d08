/*
 * Metadata for a box container that adds two optional boolean properties, hide-when-read-only and
 * hide-when-updateable, to the container's own handling. Attribute values are read during
 * container initialization. At generation time, a setter statement is emitted only for each
 * property that was actually given, and these statements come before the inherited ones.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.ide.layout.FormInfoReader;

import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.lang.ListBuffer;

public final class BoxMetaData
extends ContainerMetaData {
    private Boolean hideWhenReadOnly;
    private Boolean hideWhenUpdateable;

    /**
     * Always throws, so a box must be built from form data or copied from a base box.
     */
    private BoxMetaData() {
        throw new IllegalStateException();
    }

    public BoxMetaData(int position, Name formName, CompilerSupport.FxHelper fxHelper, DatabaseConnection.ConnectionCollection connCollection) {
        super(position, formName, fxHelper, connCollection);
    }

    public BoxMetaData(Name formName, ContainerMetaData baseBox) {
        super(formName, baseBox);
    }

    public String getDeclarationType() {
        return "BOX";
    }

    protected String getQualifiedFoundationClassName() {
        return "com.torrovo.nxj.mgr.NXJBox";
    }

    @Override
    protected void initContainerProps(FormInfoReader layout, SimpleAttributeSet attrs, DatabaseConnection.ConnectionCollection dbInfo) {
        // The inherited container properties are read first, so the box fields are filled on top
        // of an initialized container.
        super.initContainerProps(layout, attrs, dbInfo);
        // A null result means the attribute was absent; the field then stays null and no setter
        // statement is generated for it.
        this.hideWhenReadOnly = MetaData.getBooleanProperty(MetaData.HIDE_WHEN_READ_ONLY, attrs);
        this.hideWhenUpdateable = MetaData.getBooleanProperty(MetaData.HIDE_WHEN_UPDATEABLE, attrs);
    }

    @Override
    protected void appendPropertyInitializerStatements(ListBuffer stats) {
        PropertySetter propertySetter;
        int n = this.pos;
        String string = null;
        if (this.hideWhenReadOnly != null) {
            // The setter is looked up under the same attribute key used to read the value, which
            // keeps reading and emitting paired.
            propertySetter = (PropertySetter)MetaData.attributeSetterMap.get(MetaData.HIDE_WHEN_READ_ONLY);
            stats.net$sf$valnerio$lang$ListBuffer$append(propertySetter.buildPropertySetStatement(n, string, this.hideWhenReadOnly));
        }
        if (this.hideWhenUpdateable != null) {
            propertySetter = (PropertySetter)MetaData.attributeSetterMap.get(MetaData.HIDE_WHEN_UPDATEABLE);
            stats.net$sf$valnerio$lang$ListBuffer$append(propertySetter.buildPropertySetStatement(n, string, this.hideWhenUpdateable));
        }
        // Called after the box statements, so the hide settings come first in the generated
        // initializer list.
        super.appendPropertyInitializerStatements(stats);
    }
}
