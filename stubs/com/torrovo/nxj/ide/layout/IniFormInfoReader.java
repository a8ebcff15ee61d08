// Stand-in for the product's layout (.fx) reader, written for this build.
package com.torrovo.nxj.ide.layout;

import com.torrovo.nxj.compiler.layoutInfo.XAttribute;
import com.torrovo.util.INIFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * Reads a .fx file as INI sections: [.top.] holds the attributes of the form or stand-alone unit,
 * [.field.], [.data_region.] and [.service.] the defaults, and every other section one component
 * in layout order, named by its ':'-separated container path ("box1:city"). Keys are XAttribute
 * names (any case; unknown keys are ignored) and values stay strings. The data views are the
 * components whose VIEW is data_region. Section names are case-sensitive.
 */
class IniFormInfoReader extends FormInfoReader {

    private static final String TOP = ".top.";
    private static final String FIELD_DEFAULTS = ".field.";
    private static final String DATA_REGION_DEFAULTS = ".data_region.";
    private static final String SERVICE_DEFAULTS = ".service.";

    private final Map components = new HashMap();
    private final Set names = new LinkedHashSet();
    private final ArrayList dataViewNames = new ArrayList();
    private SimpleAttributeSet top;
    private SimpleAttributeSet fieldDefaults = new SimpleAttributeSet();
    private SimpleAttributeSet dataRegionDefaults = dataRegionDefaults(null);
    private SimpleAttributeSet serviceDefaults = new SimpleAttributeSet();

    public void load(String fxFilePath) throws IOException {
	INIFile ini = new INIFile(fxFilePath, false);
	for (Iterator it = ini.getSectionNames().iterator(); it.hasNext();) {
	    String section = (String) it.next();
	    SimpleAttributeSet attrs = toAttributes(ini.getSection(section));
	    if (section.equals(TOP)) {
		top = attrs;
	    } else if (section.equals(FIELD_DEFAULTS)) {
		fieldDefaults = attrs;
	    } else if (section.equals(DATA_REGION_DEFAULTS)) {
		dataRegionDefaults = dataRegionDefaults(attrs);
	    } else if (section.equals(SERVICE_DEFAULTS)) {
		serviceDefaults = attrs;
	    } else {
		components.put(section, attrs);
		names.add(section);
		if ("data_region".equals(attrs.getAttribute(XAttribute.VIEW)))
		    dataViewNames.add(section);
	    }
	}
    }

    private static SimpleAttributeSet toAttributes(Properties props) {
	SimpleAttributeSet attrs = new SimpleAttributeSet();
	for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();) {
	    String key = (String) it.next();
	    try {
		attrs.addAttribute(XAttribute.valueOf(key.toUpperCase(Locale.ROOT)), props.getProperty(key));
	    } catch (IllegalArgumentException e) {
		// not an attribute the compiler reads
	    }
	}
	return attrs;
    }

    /**
     * The code reads MASTER_REGION and RELATIONSHIP_METHOD from these defaults without a null
     * check, so both default to "".
     */
    private static SimpleAttributeSet dataRegionDefaults(SimpleAttributeSet attrs) {
	SimpleAttributeSet result = attrs == null ? new SimpleAttributeSet() : attrs;
	if (!result.isDefined(XAttribute.MASTER_REGION))
	    result.addAttribute(XAttribute.MASTER_REGION, "");
	if (!result.isDefined(XAttribute.RELATIONSHIP_METHOD))
	    result.addAttribute(XAttribute.RELATIONSHIP_METHOD, "");
	return result;
    }

    public SimpleAttributeSet getFormAttributes() {
	return top;
    }

    public SimpleAttributeSet getFieldAttributes(String fxName) {
	return TOP.equals(fxName) ? top : (SimpleAttributeSet) components.get(fxName);
    }

    public SimpleAttributeSet getDefaultDataRegionAttributes() {
	return dataRegionDefaults;
    }

    public SimpleAttributeSet getDefaultFieldAttributes() {
	return fieldDefaults;
    }

    public SimpleAttributeSet getDefaultServiceAttributes() {
	return serviceDefaults;
    }

    public Set getControlAndFieldNames() {
	return names;
    }

    public Collection getDataViewNames() {
	return dataViewNames;
    }

    public Collection getInheritedSubcomponents() {
	return null;
    }

    public AttributeSet getInheritedSubcomponentAttributes(JComponent component) {
	return new SimpleAttributeSet();
    }

    public AttributeSet getTopLevelComponentAttributes() {
	return top != null ? top : new SimpleAttributeSet();
    }
}
