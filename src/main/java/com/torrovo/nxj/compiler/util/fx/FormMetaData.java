package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Position;

/**
 * Compile-time meta data of a FORM or an ACTIVITY FORM: a stand-alone data view that reads the
 * form entry of its .fx file and whose class extends NXJForm or NXJActivityForm.
 */
public class FormMetaData extends DataViewMetaData {

    /** True for FORM, false for ACTIVITY FORM. */
    private boolean isForm;
    /** Set once the superclass constructors, which already report errors, have returned. */
    private boolean kindKnown;
    /** The kind of the form under construction, read by getDeclarationType until isForm is set. */
    private static boolean constructingForm = true;

    public FormMetaData(boolean isForm, int pos, Name name, CompilerSupport.FxHelper helper, DatabaseConnection.ConnectionCollection conns) {
	super(pos, constructing(isForm, name), helper, conns);
	this.isForm = isForm;
	this.kindKnown = true;
    }

    private static Name constructing(boolean isForm, Name name) {
	constructingForm = isForm;
	return name;
    }

    private boolean isForm() {
	return kindKnown ? isForm : constructingForm;
    }

    public String getDeclarationType() {
	return isForm() ? "FORM" : "ACTIVITY FORM";
    }

    protected String getQualifiedFoundationClassName() {
	return isForm() ? "com.torrovo.nxj.mgr.NXJForm" : "com.torrovo.nxj.mgr.NXJActivityForm";
    }

    /**
     * Does the steps of generateStandaloneClassDef, which cannot be called here because it calls
     * generateClassDef again, then builds the class as a stand-alone data view: constructor
     * (String dataViewName, NXJContainer container).
     */
    public AST.ClassDef generateClassDef() {
	assert_(standAloneCompilationUnit);
	if (pos <= 0) {
	    pos = Position.makePos(1, 1);
	}
	setImpliedPosition(pos);
	checkDynamicVariableReferences();
	fillInMasterDetailRelationships();

	AST.ClassDef classDef = super.generateClassDef();
	// DataViewMetaData.generateClassDef defaults the base class to NXJDataView.
	if (!isSuperClassSpecified()) {
	    classDef.extending = CompilerSupport.buildSelectTree(pos, getQualifiedFoundationClassName());
	}
	return classDef;
    }
}
