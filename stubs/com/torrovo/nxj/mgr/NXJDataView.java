// Stand-in for the product runtime class NXJDataView, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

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
    }

    public void setMasterDataView(NXJContainer master) {
    }

    public void us$setMasterDataView(NXJContainer master) {
    }

    public void setMasterRelationshipCriteria(NXJMasterRelationshipExpression[] criteria) {
    }

    public void setMasterRelationshipAddExpr(NXJMasterAddExpression[] expressions) {
    }

    // Plain properties from the layout: the stand-in ignores their values.
    public void setMasterRelationshipName(String value) {
    }

    public void us$setConnectionName(String value) {
    }

    public void us$setTargetTableName(String value) {
    }

    public void us$setBindingType(String value) {
    }

    public void us$setBindingClass(String value) {
    }

    public void us$setBindingService(String value) {
    }

    public void us$setBindingOuter(String value) {
    }

    public void us$setBindingProperty(String value) {
    }

    public void us$setCallFormName(String value) {
    }

    public void us$setCallFormParameters(String value) {
    }

    public void setSqlOptionalCondition(String value) {
    }

    public void setSqlOrderByClause(String value) {
    }

    public void setAddAllowed(boolean value) {
    }

    public void setDeleteAllowed(boolean value) {
    }

    public void setFindAllowed(boolean value) {
    }

    public void setUpdateAllowed(boolean value) {
    }

    public void setAutoFind(boolean value) {
    }

    public void us$setAutoRefresh(boolean value) {
    }

    public void setStartInAddMode(boolean value) {
    }

    public void setClearAfterAdd(boolean value) {
    }

    public void us$setBatchUpdate(boolean value) {
    }

    public void us$setCascadeUpdates(boolean value) {
    }

    public void us$setCascadeDeletes(boolean value) {
    }

    public void us$setAutoCommit(boolean value) {
    }

    public void us$setStopWithoutFields(boolean value) {
    }

    public void setFindCount(int value) {
    }

    public void setClientRecordCount(int value) {
    }

    public void setRecordsInMemory(int value) {
    }
}
