// Stand-in for the product's layout (.fx) reader interface, written for this build.
package com.torrovo.nxj.ide.layout;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * The layout of one form or stand-alone component, read from its .fx file. Attribute sets are
 * keyed by the XAttribute constants.
 */
public abstract class FormInfoReader {

    public abstract void load(String fxFilePath) throws IOException;

    /**
     * The attributes of the form (or other top-level unit), or null when the file has none.
     */
    public abstract SimpleAttributeSet getFormAttributes() throws IOException;

    /**
     * The attributes of the named component (".top." is the top-level unit), or null.
     */
    public abstract SimpleAttributeSet getFieldAttributes(String fxName) throws IOException;

    /**
     * Always defines MASTER_REGION and RELATIONSHIP_METHOD.
     */
    public abstract SimpleAttributeSet getDefaultDataRegionAttributes();

    public abstract SimpleAttributeSet getDefaultFieldAttributes() throws IOException;

    public abstract SimpleAttributeSet getDefaultServiceAttributes() throws IOException;

    /**
     * The component names in layout order; containers come before their contents.
     */
    public abstract Set getControlAndFieldNames() throws IOException;

    public abstract Collection getDataViewNames() throws IOException;

    /**
     * The Swing components inherited from a base form, or null when there are none.
     */
    public abstract Collection getInheritedSubcomponents();

    public abstract AttributeSet getInheritedSubcomponentAttributes(JComponent component);

    public abstract AttributeSet getTopLevelComponentAttributes();

    public static class FormInfoReaderFactory {

	public static FormInfoReader getFormInfoReader() {
	    return new IniFormInfoReader();
	}
    }
}
