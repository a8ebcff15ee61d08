/*
 * Gathers a service's settings from its form attribute file and turns them into a class definition
 * tree. The constructor reads string and Boolean properties through FormInfoReader, falls back to
 * the default service attributes, and reports read or name errors instead of throwing them.
 * generateStandaloneClassDef fixes a position and then calls generateClassDef, which may run only
 * once. That method puts setter calls for each non-null property ahead of the no-argument
 * constructor's statements, adds a setUser method when publishAsWebService is set, and wraps the
 * collected defs in a ClassDef. setImplementList must be called before generation for its
 * interfaces to appear.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.ide.layout.FormInfoReader;
import com.torrovo.util.Debug;

import java.io.IOException;

import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Position;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.lang.ListBuffer;

public final class ServiceMetaData extends MetaData
{
//---------------------------------------------------------------------------
//  Instance attributes:
//---------------------------------------------------------------------------
    private String connectionName;
    /**
     * String properties stay null when getNormalizedStrVal yields nothing, and a null property
     * produces no setter statement in the constructor.
     */
    private String documentationUri;
    private String description;
    private String staticContent;
    private String classes;
    /**
     * Boolean properties are read from the form's own attribute set only; a null value skips its
     * setter statement and, for publishAsWebService, skips the setUser method as well.
     */
    private Boolean publishAsWebService;
    private Boolean ignorePushed;
    private Boolean shareInstances;
    private Boolean validateDataService;
    /**
     * Starts as the shared empty array, so the class gets no interfaces unless setImplementList
     * replaces it before generation.
     */
    private AST[] implementList = ASTgen.emptyASTs;

//---------------------------------------------------------------------------
//  Instantiation:
//---------------------------------------------------------------------------
    private ServiceMetaData() { throw new IllegalStateException(); }

    /**
     * Read failures go to Report.error and construction returns normally, which leaves some
     * properties null; generation still works and simply emits fewer statements.
     */
    public ServiceMetaData(int pos, Name name, CompilerSupport.FxHelper fxHelper, DatabaseConnection.ConnectionCollection conColl)
    {
        super(name);
        // defs gathers the class members, and generateClassDef adds to it later; the standalone
        // flag makes that method add a self-referencing field.
        this.defs = new ListBuffer();
        this.pos = pos;
        this.standAloneCompilationUnit = true;

        // A declared name that differs from the helper's component name is reported, but reading
        // continues with the declared name.
        if(name != Name.fromString(fxHelper.getComponentName())) {
            Report.error(pos, "COMP_DECL_MISMATCH", getDeclarationType()+" "+name, name, fxHelper.getComponentName());
        }

        try {
            FormInfoReader formInfoReader = null;
            // When the reader cannot be obtained there is nothing to read, so the constructor
            // stops here and every property keeps its initial value.
            try { formInfoReader = fxHelper.getFormInfoReader(); }
            catch(IOException e) {
                Report.error(pos, "ERROR_READING_FILE", fxHelper.getFxFileName(), e.getMessage());
                return;
            }

            SimpleAttributeSet attributeSet = formInfoReader.getFormAttributes();
            // With no form attributes the error is reported and the defaults are used in their
            // place, so both sets below are the default set.
            if(attributeSet == null) {
                Report.error(pos, "ITEM_NOT_FOUND_INFX", getDeclarationType(), name.toString());
                attributeSet = formInfoReader.getDefaultServiceAttributes();
            }

            SimpleAttributeSet defaultAttrSet = formInfoReader.getDefaultServiceAttributes();
            initProperties(attributeSet, defaultAttrSet);

            // Each string lookup gets the default set as a second source for attributes the form
            // leaves out.
            connectionName = getNormalizedStrVal(MetaData.CONNECTION, attributeSet, defaultAttrSet);
            documentationUri = getNormalizedStrVal(MetaData.DOCUMENTATION_URI, attributeSet, defaultAttrSet);
            description = getNormalizedStrVal(MetaData.DESCRIPTION, attributeSet, defaultAttrSet);
            staticContent = getNormalizedStrVal(MetaData.STATIC_CONTENT, attributeSet, defaultAttrSet);
            classes = getNormalizedStrVal(MetaData.CLASSES, attributeSet, defaultAttrSet);

            publishAsWebService = getBooleanProperty(MetaData.PUBLISH_AS_WEB_SERVICE, attributeSet);
            ignorePushed = getBooleanProperty(MetaData.IGNORE_PUSHED, attributeSet);
            shareInstances = getBooleanProperty(MetaData.SHARE_INSTANCES, attributeSet);
            validateDataService = getBooleanProperty(MetaData.VALIDATE_DATA_SERVICE, attributeSet);
        }
        catch(IOException e) { Report.error(pos, "ERROR_READING_FILE", fxHelper.getFxFileName(), e.toString()); }
    }

    /**
     * Stores the given array as it is; it is read only when generateClassDef builds the ClassDef.
     */
    public void setImplementList(AST[] value) { implementList = value; }

//---------------------------------------------------------------------------
//  Utilities:
//---------------------------------------------------------------------------
    public String getDeclarationType() { return Names.SERVICE.toString(); }

    /**
     * Used as the superclass only when getSuperClass returns null.
     */
    protected String getQualifiedFoundationClassName() { return "com.torrovo.nxj.mgr.datatypes.NXJService"; }

    /**
     * The statements are appended in a fixed order: connection, documentation URI, description,
     * static content, classes, then the four Boolean flags.
     */
    private void appendPropertyInitializerStatements(ListBuffer stats)
    {
        int pos = this.pos;

        ASTgen.at(this.pos).share();

        //  Add service attrs as statements ...
        if(connectionName != null) {
            // Emits a call to us$setConnectionName whose argument is built by
            // buildOptionalStringLiteral from the stored value; the next four blocks follow the
            // same pattern for their own setters.
            stats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name.fromString("us$setConnectionName")), new AST[]{ CompilerSupport.buildOptionalStringLiteral(pos, connectionName) })));
        }
        if(documentationUri != null) {
            stats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name.fromString("us$setDocumentationUri")), new AST[]{ CompilerSupport.buildOptionalStringLiteral(pos, documentationUri) })));
        }
        if(description != null) {
            stats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name.fromString("us$setDescription")), new AST[]{ CompilerSupport.buildOptionalStringLiteral(pos, description) })));
        }
        if(staticContent != null) {
            stats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name.fromString("us$setStaticContent")), new AST[]{ CompilerSupport.buildOptionalStringLiteral(pos, staticContent) })));
        }
        if(classes != null) {
            stats.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name.fromString("us$setClasses")), new AST[]{ CompilerSupport.buildOptionalStringLiteral(pos, classes) })));
        }

        // Boolean statements come from the PropertySetter registered under the same key in
        // attributeSetterMap, passing a null second argument.
        if(publishAsWebService != null) { stats.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter) attributeSetterMap.get(MetaData.PUBLISH_AS_WEB_SERVICE)).buildPropertySetStatement(pos, null, publishAsWebService)); }
        if(ignorePushed != null) { stats.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter) attributeSetterMap.get(MetaData.IGNORE_PUSHED)).buildPropertySetStatement(pos, null, ignorePushed)); }
        if(shareInstances != null) { stats.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter) attributeSetterMap.get(MetaData.SHARE_INSTANCES)).buildPropertySetStatement(pos, null, shareInstances)); }
        if(validateDataService != null) { stats.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter) attributeSetterMap.get(MetaData.VALIDATE_DATA_SERVICE)).buildPropertySetStatement(pos, null, validateDataService)); }
    }

    private AST.ClassDef generateClassDef()
    {
        // A second call would add a second self field and prepend the setter statements again, so
        // the flag permits only one call.
        assert_(generateHasBeenDone == false);
        generateHasBeenDone = true;

        int pos = this.pos;

        if(standAloneCompilationUnit) {
            // Declares a member named after the service, typed as the service and initialized to
            // `this`.
            AST.VarDef thisVarDef = ASTgen.at(pos).VarDef(getName(), 2, ASTgen.at(pos).Ident(getName()), ASTgen.at(pos).Self(null, Basic.thisS));
            defs.net$sf$valnerio$lang$ListBuffer$append(thisVarDef);
        }

        AST.FunDef initMethodDef = null;
        // The search stops at the first constructor with no parameters; constructors that take
        // parameters are left unchanged.
        for(int k = 0; k < defs.length() && initMethodDef == null; k++) {
            AST def = (AST) defs.net$sf$valnerio$lang$ListBuffer$getAt(k);
            if(def instanceof AST.FunDef) {
                AST.FunDef d = (AST.FunDef) def;
                if(d.name.toString().equals("<init>") && (d.params.length == 0)) { initMethodDef = d; }
            }
        }

        ListBuffer stats = new ListBuffer();
        //  First append any pseudo-attribute initialization stats ...
        appendPropertyInitializerStatements(stats);

        // With no such constructor, one is created whose body is only the property statements.
        if(initMethodDef == null) {
            //  Just create 'em
            defs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).FunDef(Basic.initS, 1, null, ASTgen.emptyVarDefs, ASTgen.emptyASTs, ASTgen.toArray(stats)));
        }
        else {
            //  Insert our stats ahead of the existing constructor's stats
            AST[] ctorStats = initMethodDef.stats;
            // For example, 3 property statements and 2 existing ones give an array of 5, with ours
            // at indexes 0 to 2 and the original ones at 3 and 4.
            AST[] newStats = new AST[ctorStats.length + stats.length()];
            for(int k = 0, numStats = stats.length(); k < numStats; k++) { newStats[k] = (AST) stats.net$sf$valnerio$lang$ListBuffer$getAt(k); }
            System.arraycopy(ctorStats, 0, newStats, stats.length(), ctorStats.length);
            initMethodDef.stats = newStats;
        }

        //  In the case of a webservice, create a setUser method that manages the user name authentication
        //
        //		public ... setUser(String userName) {
        //			return this.us$loginWasp(userName);
        //		}
        if(publishAsWebService != null) {
            // Only nullness is tested here, so setUser is generated even when publishAsWebService
            // is false.
            Name userName = Name.fromString("userName");
            AST.VarDef paramDef = ASTgen.at(pos).VarDef(userName, 0, ASTgen.at(pos).Ident(Names._String), null);
            AST.VarDef[] paramsAsts = { paramDef };
            AST setLoginWasp = ASTgen.at(pos).Select(ASTgen.at(pos).Self(null, Basic.thisS), Name.fromString("us$loginWasp"));
            AST applied = ASTgen.at(pos).Apply(setLoginWasp, new AST[]{ ASTgen.at(pos).Ident(userName) });
            AST.FunDef setUserDef = ASTgen.at(pos).FunDef(Name.fromString("setUser"), 1, ASTgen.at(pos).TypeIdent(0x08), paramsAsts, ASTgen.emptyASTs, new AST[]{ ASTgen.at(pos).Return(applied) });

            defs.net$sf$valnerio$lang$ListBuffer$append(setUserDef);
        }

        //  Finally, build the class def and return
        AST superClass = getSuperClass();
        // A missing explicit superclass falls back to the foundation class named by
        // getQualifiedFoundationClassName.
        if(superClass == null) { superClass = CompilerSupport.buildSelectTree(pos, getQualifiedFoundationClassName()); }
        AST.ClassDef result = ASTgen.at(pos).ClassDef(getName(), 1, ASTgen.emptyTypeFormals, superClass, implementList, ASTgen.toArray(defs));

        //  The NXJFlags field of the class def carries the validate-data-service flag to the emitting logic
        if((validateDataService != null) && validateDataService.booleanValue()) { result.NXJFlags |= 4; }
        return result;
    }

    public AST.ClassDef generateStandaloneClassDef()
    {
        Debug.NXJAssert(standAloneCompilationUnit);

        // A non-positive position is replaced by Position.makePos(1, 1) so that the generated
        // trees carry a real position.
        if(pos <= 0) { pos = Position.makePos(1, 1); }
        setImpliedPosition(pos);

        return generateClassDef();
    }
}
