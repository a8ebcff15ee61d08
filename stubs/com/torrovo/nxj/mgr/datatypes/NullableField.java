// Stand-in for the product runtime class NullableField, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJClearToAddExpression;
import com.torrovo.nxj.mgr.NXJClearToFindExpression;
import com.torrovo.nxj.mgr.NXJContainer;
import com.torrovo.nxj.mgr.NXJZoomReturnValuesInto;
import com.torrovo.nxj.mgr.dataConnection.NXJDataConnectionException;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the Nullable<X>Field classes: a value shown in a screen field.
 */
public abstract class NullableField implements Nullable, NXJFontAwareControl {
    public static final int CaseConversion_NONE = 0;
    public static final int CaseConversion_UPPER = 1;
    public static final int CaseConversion_LOWER = 2;
    public static final int DisplayJustify_LEFT = 0;
    public static final int DisplayJustify_CENTER = 1;
    public static final int DisplayJustify_RIGHT = 2;

    /** Set by "x.clearAddExp = ...", "x.clearFindExp = ..." and "x.zoomReturnValuesInto = ..." statements. */
    public NXJClearToAddExpression clearAddExp;
    public NXJClearToFindExpression clearFindExp;
    public NXJZoomReturnValuesInto zoomReturnValuesInto;

    // Set by generated constructors when the matching event section exists.
    public boolean us$executesCodeBeforeInput;
    public boolean us$executesCodeAfterInput;
    public boolean us$executesDataAcceptValueChanges;
    public boolean us$executesSearchRangeAccept;

    private final NXJContainer container;
    private final String name;
    private final boolean isPublic;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private Object value;

    public NullableField(NXJContainer container, String name, boolean multiValued, boolean isPublic, int length) {
	this.container = container;
	this.name = name;
	this.isPublic = isPublic;
	setProperty("us$setMultiValued", Boolean.valueOf(multiValued));
	setProperty("us$setFieldLength", Integer.valueOf(length));
    }

    public String getName() {
	return name;
    }

    public NXJContainer getContainer() {
	return container;
    }

    /**
     * Stores a property under the name of its setter.
     */
    protected void setProperty(String setter, Object value) {
	properties.put(setter, value);
    }

    public boolean isNull() {
	return value == null;
    }

    public String getDisplayValue() {
	return value == null ? null : value.toString();
    }

    public void setValue(String value) {
	this.value = value;
    }

    protected void setObjectValue(Object value) {
	this.value = value;
    }

    /**
     * The list of NameValuePair options of a list-box field; generated fields with a query
     * override it.
     */
    public List us$evaluateListboxQuery() throws SQLException, NXJDataConnectionException {
	return null;
    }

    public void setZoomReturnValuesInto(NXJZoomReturnValuesInto targets) {
	zoomReturnValuesInto = targets;
    }

    public void us$setView(String value) {
	setProperty("us$setView", value);
    }

    public void setPassword(boolean value) {
	setProperty("setPassword", Boolean.valueOf(value));
    }

    public void us$setFieldLength(int value) {
	setProperty("us$setFieldLength", Integer.valueOf(value));
    }

    public void setAutoAccept(boolean value) {
	setProperty("setAutoAccept", Boolean.valueOf(value));
    }

    public void us$setAutoComplete(boolean value) {
	setProperty("us$setAutoComplete", Boolean.valueOf(value));
    }

    public void setAutoCompleteOptionsFromString(String value) {
	setProperty("setAutoCompleteOptionsFromString", value);
    }

    public void setRequired(boolean value) {
	setProperty("setRequired", Boolean.valueOf(value));
    }

    public void us$setReadersField(boolean value) {
	setProperty("us$setReadersField", Boolean.valueOf(value));
    }

    public void setFindable(boolean value) {
	setProperty("setFindable", Boolean.valueOf(value));
    }

    public void setUpdateable(boolean value) {
	setProperty("setUpdateable", Boolean.valueOf(value));
    }

    public void setStopForInput(boolean value) {
	setProperty("setStopForInput", Boolean.valueOf(value));
    }

    public void setCaseConversion(int value) {
	setProperty("setCaseConversion", Integer.valueOf(value));
    }

    public void setDisplayFormat(String value) {
	setProperty("setDisplayFormat", value);
    }

    public void setDisplayJustify(int value) {
	setProperty("setDisplayJustify", Integer.valueOf(value));
    }

    public void setFyiMessage(String value) {
	setProperty("setFyiMessage", value);
    }

    public void setZoomFormName(String value) {
	setProperty("setZoomFormName", value);
    }

    public void setZoomEnabled(boolean value) {
	setProperty("setZoomEnabled", Boolean.valueOf(value));
    }

    public void us$setMultiValuedOptions(boolean value) {
	setProperty("us$setMultiValuedOptions", Boolean.valueOf(value));
    }

    public void setAutoZoom(boolean value) {
	setProperty("setAutoZoom", Boolean.valueOf(value));
    }

    public void us$setIsCategory(boolean value) {
	setProperty("us$setIsCategory", Boolean.valueOf(value));
    }

    public void setNextField(String value) {
	setProperty("setNextField", value);
    }

    public void setDisplayName(String value) {
	setProperty("setDisplayName", value);
    }

    public void setMultiValued(boolean value) {
	setProperty("setMultiValued", Boolean.valueOf(value));
    }
}
