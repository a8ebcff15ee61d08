// Stand-in for the product runtime class NXJDataView, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A container bound to a data source (usually a table) that holds its current record.
 */
public class NXJDataView extends NXJContainer {
    public static final int ConsistencyMode_INHERIT = 0;
    public static final int ConsistencyMode_NONE = 1;

    // The system commands, named as the compiler reserves them.
    public final NXJCommand ADD_UPDATE = systemCommand("ADD_UPDATE");
    public final NXJCommand CANCEL_ACTIVITY = systemCommand("CANCEL_ACTIVITY");
    public final NXJCommand CANCEL_ZOOM = systemCommand("CANCEL_ZOOM");
    public final NXJCommand CLEAR_TO_ADD = systemCommand("CLEAR_TO_ADD");
    public final NXJCommand CLEAR_TO_FIND = systemCommand("CLEAR_TO_FIND");
    public final NXJCommand DELETE = systemCommand("DELETE");
    public final NXJCommand EXIT = systemCommand("EXIT");
    public final NXJCommand EXPLAIN_ERROR = systemCommand("EXPLAIN_ERROR");
    public final NXJCommand FIND = systemCommand("FIND");
    public final NXJCommand FIRST_RECORD = systemCommand("FIRST_RECORD");
    public final NXJCommand HELP = systemCommand("HELP");
    public final NXJCommand LAST_RECORD = systemCommand("LAST_RECORD");
    public final NXJCommand MORE = systemCommand("MORE");
    public final NXJCommand NEXT_FIELD = systemCommand("NEXT_FIELD");
    public final NXJCommand NEXT_FORM = systemCommand("NEXT_FORM");
    public final NXJCommand NEXT_RECORD = systemCommand("NEXT_RECORD");
    public final NXJCommand NEXT_SET = systemCommand("NEXT_SET");
    public final NXJCommand NEXT_TAB = systemCommand("NEXT_TAB");
    public final NXJCommand PREVIOUS_FIELD = systemCommand("PREVIOUS_FIELD");
    public final NXJCommand PREVIOUS_FORM = systemCommand("PREVIOUS_FORM");
    public final NXJCommand PREVIOUS_RECORD = systemCommand("PREVIOUS_RECORD");
    public final NXJCommand PREVIOUS_SET = systemCommand("PREVIOUS_SET");
    public final NXJCommand PREVIOUS_TAB = systemCommand("PREVIOUS_TAB");
    public final NXJCommand RECALL_FIELD = systemCommand("RECALL_FIELD");
    public final NXJCommand SET_NULL = systemCommand("SET_NULL");
    public final NXJCommand SYSTEM_HELP = systemCommand("SYSTEM_HELP");
    public final NXJCommand UPDATE_OPERANDS = systemCommand("UPDATE_OPERANDS");
    public final NXJCommand ZOOM = systemCommand("ZOOM");

    // Set by generated constructors when the matching event section exists.
    public boolean us$hasBeforeRecordEventSection;
    public boolean us$hasPreviousRecordEventSection;
    public boolean us$hasNextRecordEventSection;
    public boolean us$hasOnLeaveEventSection;

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private final Map<String, String> targetMappings = new LinkedHashMap<String, String>();
    private NXJContainer masterDataView;
    private NXJMasterRelationshipExpression[] masterRelationshipCriteria;
    private NXJMasterAddExpression[] masterRelationshipAddExpr;

    public NXJDataView(String name, NXJContainer enclosingContainer) {
	super(name, enclosingContainer);
    }

    private NXJCommand systemCommand(String name) {
	return new NXJCommand(name, this, NXJCommand.ActiveMode_BOTH, true, NXJCommand.EditAction_ACCEPT);
    }

    /**
     * The nearest enclosing form, this one included.
     */
    public NXJForm getContainingForm() {
	for (NXJContainer c = this; c != null; c = c.getEnclosingContainer())
	    if (c instanceof NXJForm)
		return (NXJForm) c;
	return null;
    }

    public boolean isCurrentRecordStored() {
	return true;
    }

    // Hooks that generated overrides call through super.
    public void initDataView() throws Exception {
    }

    public void beforeAdd() throws Exception {
    }

    public void beforeUpdate() throws Exception {
    }

    public void us$addTargetMapping(String columnName, String variableName) {
	targetMappings.put(columnName, variableName);
    }

    public void setMasterDataView(NXJContainer master) {
	masterDataView = master;
    }

    public void us$setMasterDataView(NXJContainer master) {
	masterDataView = master;
    }

    public void setMasterRelationshipCriteria(NXJMasterRelationshipExpression[] criteria) {
	masterRelationshipCriteria = criteria;
    }

    public void setMasterRelationshipAddExpr(NXJMasterAddExpression[] expressions) {
	masterRelationshipAddExpr = expressions;
    }

    // Plain properties from the layout: each setter stores its value under its own name.
    public void setMasterRelationshipName(String value) {
	properties.put("setMasterRelationshipName", value);
    }

    public void us$setConnectionName(String value) {
	properties.put("us$setConnectionName", value);
    }

    public void us$setTargetTableName(String value) {
	properties.put("us$setTargetTableName", value);
    }

    public void us$setBindingType(String value) {
	properties.put("us$setBindingType", value);
    }

    public void us$setBindingClass(String value) {
	properties.put("us$setBindingClass", value);
    }

    public void us$setBindingService(String value) {
	properties.put("us$setBindingService", value);
    }

    public void us$setBindingOuter(String value) {
	properties.put("us$setBindingOuter", value);
    }

    public void us$setBindingProperty(String value) {
	properties.put("us$setBindingProperty", value);
    }

    public void us$setCallFormName(String value) {
	properties.put("us$setCallFormName", value);
    }

    public void us$setCallFormParameters(String value) {
	properties.put("us$setCallFormParameters", value);
    }

    public void setSqlOptionalCondition(String value) {
	properties.put("setSqlOptionalCondition", value);
    }

    public void setSqlOrderByClause(String value) {
	properties.put("setSqlOrderByClause", value);
    }

    public void setAddAllowed(boolean value) {
	properties.put("setAddAllowed", Boolean.valueOf(value));
    }

    public void setDeleteAllowed(boolean value) {
	properties.put("setDeleteAllowed", Boolean.valueOf(value));
    }

    public void setFindAllowed(boolean value) {
	properties.put("setFindAllowed", Boolean.valueOf(value));
    }

    public void setUpdateAllowed(boolean value) {
	properties.put("setUpdateAllowed", Boolean.valueOf(value));
    }

    public void setAutoFind(boolean value) {
	properties.put("setAutoFind", Boolean.valueOf(value));
    }

    public void us$setAutoRefresh(boolean value) {
	properties.put("us$setAutoRefresh", Boolean.valueOf(value));
    }

    public void setStartInAddMode(boolean value) {
	properties.put("setStartInAddMode", Boolean.valueOf(value));
    }

    public void setClearAfterAdd(boolean value) {
	properties.put("setClearAfterAdd", Boolean.valueOf(value));
    }

    public void us$setBatchUpdate(boolean value) {
	properties.put("us$setBatchUpdate", Boolean.valueOf(value));
    }

    public void us$setCascadeUpdates(boolean value) {
	properties.put("us$setCascadeUpdates", Boolean.valueOf(value));
    }

    public void us$setCascadeDeletes(boolean value) {
	properties.put("us$setCascadeDeletes", Boolean.valueOf(value));
    }

    public void us$setAutoCommit(boolean value) {
	properties.put("us$setAutoCommit", Boolean.valueOf(value));
    }

    public void us$setStopWithoutFields(boolean value) {
	properties.put("us$setStopWithoutFields", Boolean.valueOf(value));
    }

    public void setFindCount(int value) {
	properties.put("setFindCount", Integer.valueOf(value));
    }

    public void setClientRecordCount(int value) {
	properties.put("setClientRecordCount", Integer.valueOf(value));
    }

    public void setRecordsInMemory(int value) {
	properties.put("setRecordsInMemory", Integer.valueOf(value));
    }
}
