// Stand-in for the product runtime class NullableField, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJClearToAddExpression;
import com.torrovo.nxj.mgr.NXJClearToFindExpression;
import com.torrovo.nxj.mgr.NXJContainer;
import com.torrovo.nxj.mgr.NXJZoomReturnValuesInto;
import com.torrovo.nxj.mgr.dataConnection.NXJDataConnectionException;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the Nullable<X>Field classes: a value shown in a screen field.
 */
public abstract class NullableField extends NXJControlImpl implements Nullable {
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

    private Object value;

    public NullableField(NXJContainer container, String name, boolean multiValued, boolean isPublic, int length) {
	super(container, name);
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
    }

    public void setPassword(boolean value) {
    }

    public void us$setFieldLength(int value) {
    }

    public void setAutoAccept(boolean value) {
    }

    public void us$setAutoComplete(boolean value) {
    }

    public void setAutoCompleteOptionsFromString(String value) {
    }

    public void setRequired(boolean value) {
    }

    public void us$setReadersField(boolean value) {
    }

    public void setFindable(boolean value) {
    }

    public void setUpdateable(boolean value) {
    }

    public void setStopForInput(boolean value) {
    }

    public void setCaseConversion(int value) {
    }

    public void setDisplayFormat(String value) {
    }

    public void setDisplayJustify(int value) {
    }

    public void setFyiMessage(String value) {
    }

    public void setZoomFormName(String value) {
    }

    public void setZoomEnabled(boolean value) {
    }

    public void us$setMultiValuedOptions(boolean value) {
    }

    public void setAutoZoom(boolean value) {
    }

    public void us$setIsCategory(boolean value) {
    }

    public void setNextField(String value) {
    }

    public void setDisplayName(String value) {
    }

    public void setMultiValued(boolean value) {
    }
}
