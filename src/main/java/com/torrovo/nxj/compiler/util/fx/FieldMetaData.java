/*
 * Builds the compiler's metadata for one form control from its attribute sets and turns it into
 * AST for a generated subclass. initComponentProperties fills the fields, checks the data type,
 * zoom modes, display format and justification, reports problems through Report and substitutes
 * defaults so that compilation can go on. addCodeSection sets flags as event sections arrive.
 * generateClassDef then builds the class, optionally adding a listbox-query method, and emits a
 * constructor that calls super and then appendPropertyInitializerStatements. The isField flag and
 * springTypeCode, which indexes two static class-name tables, decide most of what gets read and
 * emitted.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.DatabaseTypeMapper;
import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.ESQLUtil;
import com.torrovo.nxj.mgr.NXJCommand;
import com.torrovo.nxj.mgr.NextFormOption;
import com.torrovo.nxj.mgr.datatypes.NXJDisplayFormatException;
import com.torrovo.nxj.mgr.datatypes.NXJType;

import java.lang.reflect.Field;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.ASTmake;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.IntConst;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.StringConst;
import net.sf.valnerio.compiler.Switches;
import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

/**
 * Compile-time description of one control, either a data field (isField) or another view such as a
 * label, button, image, tree or menu. Most property fields stay null unless the matching attribute
 * was read, and a null property means no setter statement is emitted for it.
 */
public final class FieldMetaData extends ComponentMetaData {

    private String nextField;
    private String dispName;
    private String dataType;
    /**
     * True for a 'field' tag whose dynamic flag does not parse true, and for a 'div' whose view is
     * javascript_field. It gates nearly every data-field property, the choice of runtime class and
     * the extra super-constructor arguments.
     */
    private boolean isField;

    /**
     * Boolean wrappers rather than primitives, so an attribute left unset (null) can be told apart
     * from an explicit false. A null value skips its setter in
     * appendPropertyInitializerStatements.
     */
    private Boolean autoAccept;
    private Boolean autoComplete;
    private String autoCompleteOptions;

    private Boolean autoZoom;
    private String caseConversion;
    
    /**
     * Database length and type are read for fields only and exposed through getDbLength and
     * getDbType.
     */
    private int dbLength;
    private String dbType;
    private String displayFormat;
    private String displayJustify;
    private Boolean password;
    private Integer fieldLength;
    private Boolean findable;
    private String fyiMessage;
    private Boolean readersField;
    private Boolean required;
    private Boolean retrieveValue;
    private String explicitSearchMode;
    private int screenArrayColumnDimension;
    private int screenArrayRowDimension;
    private Boolean stopForInput;
    /**
     * Normalized target-field attribute, replaced by a non-empty operand. When it is set, the
     * field is registered with its nearest enclosing data view under a dotted path.
     */
    private String targetField;
    private Boolean updateable;
    private String options;
    /**
     * A non-empty operand also drives generateListboxQueryForOperand when no static options were
     * given.
     */
    private String operand;
    private String foregroundColor;
    private String backgroundColor;
    private String fontFamily;
    private String fontSize;
    private String fontStyle;
    private String fontWeight;
    private String sizeLimit;
    private String allowedMimeTypes;
    private String storageVariable;
    private String menuNodes;
    private String treeNodes;
    private Boolean showSelection;
    private String commandParameter;
    private String doubleClickCommandParameter;
    private Boolean multiValuedOptions;
    private String zoomFormName;
    private String zoomActiveMode;
    private String zoomConsistencyMode;
    /**
     * Variable paths a zoom writes its results into. Each entry becomes one select tree in
     * appendZoomReturnValuesIntoInitializerStatements.
     */
    private String[] returnValuesInto;

    /**
     * Query text whose projected columns, at most two, fill a listbox. Non-empty text makes
     * generateClassDef call generateListboxQuery.
     */
    private String esqlStmt;
    private String fieldType;
    /**
     * Row cap for the generated listbox loop. Null means 200.
     */
    private Integer rowLimit;

    /**
     * Type code parsed from dataType. For fields it indexes the 13-entry runTimeBaseClass and
     * runTimeDeclaredClass tables, and it is also compared with JDBC column types in
     * generateListboxQuery.
     */
    private short springTypeCode;

    /**
     * Filled once by the static initializer, one entry per type code from 0 to 12. Read only for
     * fields, by getDefaultDeclaredClassName and getBaseClassName.
     */
    private static final Name[] runTimeDeclaredClass = new Name[13];
    private static final String[] runTimeBaseClass = new String[13];

    private boolean isArray;
    private String arrayName;
    private int arrayIndex;

    /**
     * Event-section flags set by addCodeSection and read by generateClassDef. All sections must
     * therefore be added before generation, or the matching constructor statements are missing.
     */
    private boolean hasBeforeEventSection = false;

    private boolean hasAfterEventSection = false;

    private boolean hasDataAcceptValueChangesSection = false;

    private boolean hasSearchRangeAcceptSection = false;

    /**
     * The onSelect and onExpand flags are recorded only for tree views.
     */
    private boolean hasOnSelectEventSection = false;

    private boolean hasOnExpandEventSection = false;

    /**
     * Image size is read only for the image view, which returns from initComponentProperties
     * before any other styling or field property is read.
     */
    private Integer imageWidth;
    private Integer imageHeight;

    private Boolean isCategory;

    static {
        // Initialize the run time declared class names and the run time base class names, indexed by type code
        StringBuffer buffer = new StringBuffer();
        // BOOLEAN uses the fixed type name "Boolean" instead of NXJType.getNXJTypeName. Every
        // other index takes the name the type table gives. If normalizeString turns a name into
        // "Xyz", the entries become "com.torrovo.nxj.mgr.datatypes.NXJXyzField" and
        // "NullableXyzField".
        for (int j = 0; j < 13; ++j) {
            String nxjTypeName;
            if (j == NXJType.BOOLEAN) {
                nxjTypeName = "Boolean";
            } else {
                nxjTypeName = NXJType.getNXJTypeName((short) j);
            }

            buffer.append("com.torrovo.nxj.mgr.datatypes.NXJ");
            buffer.append(CompilerSupport.normalizeString(nxjTypeName, true));
            buffer.append("Field");
            runTimeBaseClass[j] = buffer.toString();
            // The length is reset so that one buffer builds both names for each index.
            buffer.setLength(0);

            buffer.append("Nullable");
            buffer.append(CompilerSupport.normalizeString(nxjTypeName, true));
            buffer.append("Field");
            // The declared class is stored as a compiler Name and the base class as a plain
            // qualified string, matching what the two getters return.
            runTimeDeclaredClass[j] = Name.fromString(buffer.toString());
            buffer.setLength(0);
        }
    }

    /**
     * addCodeSection compares incoming section names with these using ==, not equals.
     */
    static Name onField = Name.fromString("onField");
    static Name beforeField = Name.fromString("beforeField");
    static Name afterField = Name.fromString("afterField");
    static Name onDataAccept = Name.fromString("onDataAccept");
    static Name onSearchRangeAccept = Name.fromString("onSearchRangeAccept");

    private static final Name whenValueChanges = Name.fromString("whenValueChanges");  // a field only section
    /**
     * Tree-view section names, consulted only when the view is a tree.
     */
    private static final Name onSelect = Name.fromString("onSelect");  
    private static final Name onExpand = Name.fromString("onExpand");  

    /**
     * Hands both attribute sets to the superclass constructor, with namedAttrSet holding the
     * control's own values and defaultFieldAttrSet the fallbacks.
     */
    FieldMetaData(Name path, ContainerMetaData containerMetaData, SimpleAttributeSet namedAttrSet, SimpleAttributeSet defaultFieldAttrSet, int position) {
        super(path, containerMetaData, namedAttrSet, defaultFieldAttrSet);
    }

    /**
     * Reads this control's properties from namedAttrSet, falling back to defaultFieldAttrSet
     * wherever a getter is given it. Image views read only their size, a line reads only its
     * foreground color, and other non-field views stop after styling plus file, tree or menu
     * settings. Fields then read every data property and validate them, reporting each problem at
     * this.pos and keeping a usable value.
     */
    protected void initComponentProperties(SimpleAttributeSet namedAttrSet, SimpleAttributeSet defaultFieldAttrSet) {
        super.initComponentProperties(namedAttrSet, defaultFieldAttrSet);

        // This has to be computed before anything else, because the command-parameter choice and
        // the early return for non-fields both depend on it.
        this.isField = (componentIsField(getView(), namedAttrSet, defaultFieldAttrSet));

        int viewId = getViewId();

        // A control gets a double-click parameter or a command parameter, never both.
        if (this.isField || viewId == VIEW_ID_LABEL || viewId == VIEW_ID_TEXT || viewId == VIEW_ID_TEXT_AREA || viewId == VIEW_ID_STYLED_TEXT_BOX || viewId == VIEW_ID_IMAGE || viewId == VIEW_ID_LINE) {
            // Null is passed in place of defaultFieldAttrSet here, so no default-set fallback is
            // supplied for this attribute. The same holds for the other getNormalizedStrVal calls
            // below that pass null.
            doubleClickCommandParameter = MetaData.getNormalizedStrVal(MetaData.DOUBLE_CLICK_COMMAND_PARAMETER, namedAttrSet, null);
        } else if (viewId == VIEW_ID_BUTTON || viewId == VIEW_ID_IMAGE_BUTTON || viewId == VIEW_ID_LINK) {
            commandParameter = MetaData.getNormalizedStrVal(MetaData.COMMAND_PARAMETER, namedAttrSet, null);
        }

        // Image buttons, iframes, navigation bars and javascript views read no styling. isField
        // was already decided, though, so a javascript_field still got its double-click parameter
        // above.
        switch (viewId) {
        case VIEW_ID_IMAGE_BUTTON:
        case VIEW_ID_IFRAME:
        case VIEW_ID_NAVIGATION_BAR:
        case VIEW_ID_JAVASCRIPT:

            break;
        case VIEW_ID_IMAGE:

            imageWidth = MetaData.getIntegerProperty(MetaData.IMAGE_WIDTH, namedAttrSet);
            imageHeight = MetaData.getIntegerProperty(MetaData.IMAGE_HEIGHT, namedAttrSet);
            // This returns rather than breaks, so an image view never reads colors, fonts or field
            // properties.
            return;
        default:
            foregroundColor = getStrVal(MetaData.FOREGROUND_COLOR, namedAttrSet, defaultFieldAttrSet);

            // A line takes only its foreground color.
            if (viewId == VIEW_ID_LINE) {

                return;
            }

            backgroundColor = getStrVal(MetaData.BACKGROUND_COLOR, namedAttrSet, defaultFieldAttrSet);
            this.fontFamily = getStrVal(MetaData.FONT_FAMILY, namedAttrSet, defaultFieldAttrSet);
            this.fontSize = getStrVal(MetaData.FONT_SIZE, namedAttrSet, defaultFieldAttrSet);
            this.fontStyle = getStrVal(MetaData.FONT_STYLE, namedAttrSet, defaultFieldAttrSet);
            this.fontWeight = getStrVal(MetaData.FONT_WEIGHT, namedAttrSet, defaultFieldAttrSet);

            if (viewId == VIEW_ID_FILE_CHOOSER) {
                this.allowedMimeTypes = getStrVal(MetaData.MIME_TYPE, namedAttrSet, defaultFieldAttrSet);
                this.sizeLimit = getStrVal(MetaData.MAXIMUM_SIZE, namedAttrSet, defaultFieldAttrSet);
                this.storageVariable = getStrVal(MetaData.FILE_TARGET, namedAttrSet, defaultFieldAttrSet);
            }
            if (viewId == VIEW_ID_TREE) {
                this.showSelection = MetaData.getBooleanProperty(MetaData.SHOW_SELECTION, namedAttrSet);
                this.treeNodes = getStrVal(MetaData.TREE_NODES, namedAttrSet, defaultFieldAttrSet);
                // An empty tree definition is folded to null, so no us$setTreeContent call is
                // emitted. Menu items get the same treatment below.
                if (this.treeNodes != null && this.treeNodes.length() == 0) {
                    this.treeNodes = null;
                }
            }
            if (viewId == VIEW_ID_MENU) {
                this.menuNodes = getStrVal(MetaData.MENU_ITEMS, namedAttrSet, defaultFieldAttrSet);
                if (this.menuNodes != null && this.menuNodes.length() == 0) {
                    this.menuNodes = null;
                }

            }
            // Non-field controls end here, and everything below is specific to data fields.
            if (!isField) {
                return;
            }

            this.options = MetaData.getStrVal(MetaData.OPTIONS, namedAttrSet, defaultFieldAttrSet);
            this.multiValuedOptions = MetaData.getBooleanProperty(MetaData.MULTI_VALUED_OPTIONS, namedAttrSet);
            this.esqlStmt = MetaData.getStrVal(MetaData.QUERY, namedAttrSet, defaultFieldAttrSet);
            this.fieldType = MetaData.getStrVal(MetaData.FIELD_TYPE, namedAttrSet, defaultFieldAttrSet);
            this.rowLimit = MetaData.getIntegerProperty(MetaData.QUERY_ROW_LIMIT, namedAttrSet);
            
            this.dataType = MetaData.getStrVal(MetaData.ACCELL_TYPE, namedAttrSet, defaultFieldAttrSet);
            this.autoAccept = MetaData.getBooleanProperty(MetaData.AUTO_ACCEPT, namedAttrSet);
            this.autoComplete = MetaData.getBooleanProperty(MetaData.AUTO_COMPLETE, namedAttrSet);
            this.autoCompleteOptions = MetaData.getStrVal(MetaData.AUTO_COMPLETE_OPTIONS, namedAttrSet, defaultFieldAttrSet);
            this.autoZoom = MetaData.getBooleanProperty(MetaData.AUTO_ZOOM, namedAttrSet);
            this.caseConversion = MetaData.getNormalizedStrVal(MetaData.CASE_CONVERSION, namedAttrSet, null);
            this.dbLength = MetaData.getIntVal(MetaData.DB_LENGTH, namedAttrSet, defaultFieldAttrSet);
            this.dbType = MetaData.getStrVal(MetaData.DB_TYPE, namedAttrSet, defaultFieldAttrSet);
            this.dispName = MetaData.getStrVal(MetaData.DISPLAY_NAME, namedAttrSet, defaultFieldAttrSet);
            this.displayFormat = MetaData.getStrVal(MetaData.DISPLAY_FORMAT, namedAttrSet, defaultFieldAttrSet);
            this.displayJustify = MetaData.getNormalizedStrVal(MetaData.DISPLAY_JUSTIFY, namedAttrSet, null);
            this.password = MetaData.getBooleanProperty(MetaData.PASSWORD, namedAttrSet);
            this.fieldLength = MetaData.getIntegerProperty(MetaData.FIELD_LENGTH, namedAttrSet);
            this.findable = MetaData.getBooleanProperty(MetaData.FINDABLE, namedAttrSet);
            this.fyiMessage = MetaData.getStrVal(MetaData.FYI_MESSAGE, namedAttrSet, defaultFieldAttrSet);
            this.nextField = MetaData.getStrVal(MetaData.NEXT_FIELD, namedAttrSet, defaultFieldAttrSet);
            this.readersField = MetaData.getBooleanProperty(MetaData.READERS_FIELD, namedAttrSet);
            this.required = MetaData.getBooleanProperty(MetaData.REQUIRED, namedAttrSet);
            this.retrieveValue = MetaData.getBooleanProperty(MetaData.RETRIEVE_VALUE, namedAttrSet);
            this.explicitSearchMode = MetaData.getNormalizedStrVal(MetaData.EXPLICIT_SEARCH_MODE, namedAttrSet, null);

            // Screen-array dimensions are reset to 0 for every field.
            screenArrayColumnDimension = 0;
            screenArrayRowDimension = 0;

            this.stopForInput = MetaData.getBooleanProperty(MetaData.STOP_FOR_INPUT, namedAttrSet);

            this.targetField = MetaData.getNormalizedStrVal(MetaData.TARGET_FIELD, namedAttrSet, defaultFieldAttrSet);

            this.operand = MetaData.getStrVal(MetaData.OPERAND, namedAttrSet, defaultFieldAttrSet);
            // A non-empty operand overrides any target-field attribute. For example, operand
            // "CUST.NAME" makes targetField "CUST.NAME" even if a different target was given.
            if (this.operand != null && this.operand.length() != 0) {
                this.targetField = this.operand;
            }

            this.updateable = MetaData.getBooleanProperty(MetaData.UPDATEABLE, namedAttrSet);
            this.isCategory = MetaData.getBooleanProperty(MetaData.CATEGORY, namedAttrSet);

            this.zoomFormName = MetaData.getStrVal(MetaData.ZOOM_FORM, namedAttrSet, defaultFieldAttrSet);

            this.zoomConsistencyMode = MetaData.getNormalizedStrVal(MetaData.ZOOM_CONSISTENCY_MODE, namedAttrSet, null);
            // An unparsable consistency mode is reported and replaced with "inherit", so a setter
            // is still emitted with that value.
            if (this.zoomConsistencyMode != null && NextFormOption.parseFormConsistencyMode(this.zoomConsistencyMode) == -1) {
                Report.error(this.pos, "INVALID_ZOOM_CONSISTENCY_MODE", this.zoomConsistencyMode, this.name.toString());
                this.zoomConsistencyMode = "inherit";
            }

            this.zoomActiveMode = MetaData.getNormalizedStrVal(MetaData.ZOOM_ACTIVE_MODE, namedAttrSet, null);
            // An unparsable active mode is reported and replaced with "both".
            if (this.zoomActiveMode != null && NXJCommand.parseActiveMode(this.zoomActiveMode) == -1) {
                Report.error(this.pos, "INVALID_ZOOM_ACTIVE_MODE", this.zoomActiveMode, this.name.toString());
                this.zoomActiveMode = "both";
            }

            this.returnValuesInto = MetaData.getStrArrayVal(MetaData.RETURN_VALUES_INTO, namedAttrSet, defaultFieldAttrSet);

            // A missing data type is reported and defaulted to "String", so parseTypeName always
            // gets text.
            if (this.dataType == null) {
                Report.error(this.pos, "INVALID_DATATYPE", name.toString(), "null");
                this.dataType = "String";
            }

            this.springTypeCode = NXJType.parseTypeName(this.dataType);

            // An unknown type name is reported, but springTypeCode keeps the INVALID value
            // returned by parseTypeName.
            if (this.springTypeCode == NXJType.INVALID) {
                Report.error(this.pos, "INVALID_DATATYPE", name.toString(), this.dataType);
            }

            // Climbs the parents to the nearest data view, prefixing each container passed on the
            // way. For example, field AMT in panel P in group G under a data view goes "AMT", then
            // "P.AMT", then "G.P.AMT", and the climb stops at the data view.
            if (this.targetField != null) {
                DataViewMetaData dataViewMetaData = null;
                String qualifiedTargetFieldName = name.toString();

                ContainerMetaData scopedContainerMetaData = getParentContainer();

                while (scopedContainerMetaData != null) {
                    if (scopedContainerMetaData instanceof DataViewMetaData) {
                        dataViewMetaData = (DataViewMetaData)scopedContainerMetaData;
                        break;
                    } else {
                        qualifiedTargetFieldName = scopedContainerMetaData.getName() + "." + qualifiedTargetFieldName;
                        scopedContainerMetaData = scopedContainerMetaData.getParentContainer();
                    }
                }

                // If no ancestor is a data view, the error is reported and no mapping is added.
                if (dataViewMetaData == null) {
                    Report.error(this.pos, "TARGET_FIELD_WITH_NO_CONTAINING_DATA_VIEW", name.toString());
                } else {
                    dataViewMetaData.addTargetMapping(this.targetField, this, qualifiedTargetFieldName);
                }
            }

            try {
                // Display formats are validated against the compiler's default locale, not the
                // locale of the form's users.
                Locale loc = Locale.getDefault();

                // TEXT, BINARY, RESERVED and ANY accept no display format at all, so any non-empty
                // format is an error. STRING is validated only when no superclass is specified.
                // Every other code is always validated, including a null or empty format.
                switch (this.springTypeCode) {
                case NXJType.TEXT:
                case NXJType.BINARY:
                case NXJType.RESERVED:
                case NXJType.ANY:
                    if (this.displayFormat != null && !this.displayFormat.isEmpty()) {
                        Report.error(this.pos, "DF_NOT_SUPPORTED", this.name.toString());
                    }
                    break;
                case NXJType.STRING:
                    if (!isSuperClassSpecified()) {
                        NXJType.validateDisplayFormat(loc, this.displayFormat, this.springTypeCode);
                    }
                    break;
                default:
                    NXJType.validateDisplayFormat(loc, this.displayFormat, this.springTypeCode);
                }

            } catch (NXJDisplayFormatException ancExc) {
                Report.error(this.pos, "INVALID_DISPLAY_FORMAT", this.name.toString(), ancExc.getMessage());
            }

            // Justification is rejected for the same type codes that reject display formats.
            if (this.displayJustify != null) {
                switch (this.springTypeCode) {
                case NXJType.TEXT:
                case NXJType.BINARY:
                case NXJType.RESERVED:
                case NXJType.ANY:
                    Report.error(this.pos, "DJ_NOT_SUPPORTED", this.name.toString());
                    break;
                }
            }

            break;
        }
    }

    public FieldMetaData(Name path, ContainerMetaData containerMetaData) {
        super(path, containerMetaData);
    }

    public FieldMetaData(int endIndex, Name path, CompilerSupport.FxHelper helper) {
        super(endIndex, path, helper);
    }

    /**
     * Fields declare themselves as "FIELD", and any other control uses the superclass's kind.
     */
    public String getDeclarationType() {
        if (isField) {
            return "FIELD";
        } else {
            return super.getDeclarationType();
        }
    }

    /**
     * For a field, this is the Nullable...Field name stored at index springTypeCode.
     */
    public final Name getDefaultDeclaredClassName() {
        if (isField) {
            return runTimeDeclaredClass[this.springTypeCode];
        } else {
            return super.getDefaultDeclaredClassName();
        }
    }

    /**
     * For a field, this is the fully qualified NXJ...Field name at index springTypeCode. Other
     * controls defer to the superclass.
     */
    protected String getBaseClassName() {
        if (isField) {
            return runTimeBaseClass[this.springTypeCode];
        } else {
            return super.getBaseClassName();
        }
    }

    /**
     * The foundation class name is the same as the base class name, so it follows the isField
     * choice too.
     */
    protected String getQualifiedFoundationClassName() {
        return getBaseClassName();
    }

    /**
     * Lists every field declared in this class by reflection, static ones included, as
     * tab-indented "name = value" lines under the control's name. Fields whose names begin with
     * "class" are skipped.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n\t    ");
        buffer.append(getName());
        buffer.append("\n");

        try {
            // The class is looked up by its own name. A ClassNotFoundException is rethrown
            // unchecked through sneakyThrow.
            Class obj_Class = Class.forName("com.torrovo.nxj.compiler.util.fx.FieldMetaData");

            Field[] fields = obj_Class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field aField = fields[i];

                if (!aField.getName().startsWith("class")) {
                    buffer.append("\t\t");
                    buffer.append(aField.getName());
                    buffer.append(" = ");

                    try {
                        Object obj = aField.get(this);
                        buffer.append(obj);
                        buffer.append("\n");

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        // If a field cannot be read, the listing built so far is returned without
                        // the trailing newline.
                        return buffer.toString();
                    }
                }
            }

        } catch (ClassNotFoundException ex) {
            throw sneakyThrow(ex);
        }

        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * This method is overridden to add the arguments
     * <li> true (boolean)
     * <li> field length, 100 if not set (int)
     **/
    protected void addAdditionalSuperArgs(ListBuffer argListBuffer) {
        // Only fields get the two extra arguments. For example, fieldLength 40 appends true and
        // 40, while an unset length appends true and 100.
        if (isField) {
            argListBuffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(this.pos).Ident(Basic.trueS));
            argListBuffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(this.pos).Literal(new IntConst(((this.fieldLength != null) ? this.fieldLength.intValue() : 100))));
        }
    }

    /**
     * Appends one statement per property that was set, either through the PropertySetter
     * registered under the attribute key in attributeSetterMap or as a direct call to a setter
     * tree from genSetterMethodTree. The order of the appends is the order in which the setters
     * run at runtime. generateClassDef passes null for containingClass, and then each
     * PropertySetter also gets null as the class name.
     */
    void appendPropertyInitializerStatements(Name containingClass, ListBuffer initStmts) {
        // Superclass properties are appended first, so these setters run after them.
        super.appendPropertyInitializerStatements(containingClass, initStmts);

        int pos = this.pos;
        ASTmake fcg = ASTgen.at(this.pos);
        fcg.share();

        // A source position is required, because every generated tree and error here is placed at
        // this.pos.
        assert_(this.isPositionSet());

        if (this.isField) {
            // A field is told its view name before any of its other properties are set.
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "us$setView"), new AST[] { fcg.Literal(new StringConst(Name.fromString(getView()))) })));
        }

        if (this.isField && this.password != null) {
            // The cast requires attributeSetterMap to map each key used in this method to a
            // PropertySetter.
            AST propInit = ((PropertySetter)attributeSetterMap.get(PASSWORD)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.password);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.fieldLength != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(FIELD_LENGTH)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.fieldLength);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.autoAccept != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(AUTO_ACCEPT)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.autoAccept);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.autoComplete != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(AUTO_COMPLETE)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.autoComplete);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }
        
        if (this.isField && this.autoCompleteOptions != null) {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setAutoCompleteOptionsFromString"),
                                                new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg, this.autoCompleteOptions) })));
        }

        // Target field, retrieve value and explicit search mode are emitted without an isField
        // check. initComponentProperties reads them only for fields, so for other controls they
        // stay null and nothing is emitted.
        if (this.targetField != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(TARGET_FIELD)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.targetField);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.retrieveValue != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(RETRIEVE_VALUE)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.retrieveValue);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.explicitSearchMode != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(EXPLICIT_SEARCH_MODE)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.explicitSearchMode);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.required != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(REQUIRED)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.required);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.readersField != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(READERS_FIELD)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.readersField);

            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.findable != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(FINDABLE)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.findable);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.updateable != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(UPDATEABLE)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.updateable);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.stopForInput != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(STOP_FOR_INPUT)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.stopForInput);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.caseConversion != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(CASE_CONVERSION)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.caseConversion);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        // An empty display format emits nothing, just like a null one. The FYI message below
        // behaves the same way.
        if (this.isField && this.displayFormat != null && this.displayFormat.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setDisplayFormat"), new AST[] { CompilerSupport.buildOptionalStringLiteral(
                    fcg, this.displayFormat) })));
        }

        if (this.isField && this.displayJustify != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(DISPLAY_JUSTIFY)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.displayJustify);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.fyiMessage != null && this.fyiMessage.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setFyiMessage"), new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg,
                    this.fyiMessage) })));
        }

        // A non-empty zoom form both names the form and turns zooming on. That makes two
        // statements, in that order.
        if (this.isField && this.zoomFormName != null && this.zoomFormName.length() > 0) {
            // Generate the form name for the field
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setZoomFormName"), new AST[] { fcg.Literal(new StringConst(Name
                    .fromString(this.zoomFormName))) })));

            // Enable Zooming if form name is specified
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setZoomEnabled"), new AST[] { fcg.Ident(Basic.trueS) })));
        }

        if (this.isField && this.multiValuedOptions != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(MULTI_VALUED_OPTIONS)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.multiValuedOptions);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        // Zoom modes are emitted without an isField check, since only fields read them.
        if (this.zoomConsistencyMode != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(ZOOM_CONSISTENCY_MODE)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.zoomConsistencyMode);

            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.zoomActiveMode != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(ZOOM_ACTIVE_MODE)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.zoomActiveMode);

            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.autoZoom != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(AUTO_ZOOM)).buildPropertySetStatement(pos, (containingClass == null ? null : containingClass.toString()), this.autoZoom);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.isField && this.isCategory != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(CATEGORY)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.isCategory);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        // Styling setters are not gated on isField, because non-field views also read colors and
        // fonts. An empty string counts as unset.
        if (this.foregroundColor != null && this.foregroundColor.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setForegroundColor"), new AST[] { CompilerSupport.buildOptionalStringLiteral(
                    fcg, this.foregroundColor) })));
        }

        if (this.backgroundColor != null && this.backgroundColor.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setBackgroundColor"), new AST[] { CompilerSupport.buildOptionalStringLiteral(
                    fcg, this.backgroundColor) })));
        }

        if (this.fontFamily != null && fontFamily.length() > 0) {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg
                    .Apply(genSetterMethodTree(containingClass, "setFontFamily"), new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg, this.fontFamily) })));
        }

        if (this.fontSize != null && this.fontSize.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setFontSize"), new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg,
                    this.fontSize) })));
        }

        if (this.fontStyle != null && this.fontStyle.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "us$setFontStyle"), new AST[] { CompilerSupport.buildOptionalStringLiteral(
                    fcg, this.fontStyle) })));
        }

        if (this.fontWeight != null && this.fontWeight.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "us$setFontWeight"), new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg,
                    this.fontWeight) })));
        }

        if (this.allowedMimeTypes != null && this.allowedMimeTypes.length() > 0) {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setAllowedMimeTypes"), new AST[] { CompilerSupport
                    .buildOptionalStringLiteral(fcg, this.allowedMimeTypes) })));
        }

        // At most one of commandParameter and doubleClickCommandParameter is ever set, depending
        // on the view, so a control emits at most one of these two statements.
        if (this.commandParameter != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(COMMAND_PARAMETER)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.commandParameter);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.doubleClickCommandParameter != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(DOUBLE_CLICK_COMMAND_PARAMETER)).buildPropertySetStatement(pos, (containingClass == null
                    ? null : containingClass.toString()), this.doubleClickCommandParameter);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.sizeLimit != null && this.sizeLimit.length() > 0)
        {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setSizeLimit"),
                                                new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg, this.sizeLimit) })));
        }

        if (this.storageVariable != null && this.storageVariable.length() > 0) {
            initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Apply(genSetterMethodTree(containingClass, "setStorageVariable"),
                                                new AST[] { CompilerSupport.buildOptionalStringLiteral(fcg,
                                                                                                        this.storageVariable) })));
        }

        // Tree and menu content use the position-taking overload of buildOptionalStringLiteral,
        // and the tree's showSelection flag is emitted between them.
        if (this.treeNodes != null) {
            AST method = genSetterMethodTree(containingClass, "us$setTreeContent");
            initStmts.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(method,
                                                                      new AST[] { CompilerSupport.buildOptionalStringLiteral(pos, this.treeNodes) })));
        }

        if (this.showSelection != null)
        {
            AST propInit = ((PropertySetter)attributeSetterMap.get(SHOW_SELECTION)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.showSelection);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }

        if (this.menuNodes != null) {
            AST method = genSetterMethodTree(containingClass, "us$setMenuContent");
            initStmts.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(method,
                                                                      new AST[] { CompilerSupport.buildOptionalStringLiteral(pos, this.menuNodes) })));
        }
        
        // Image size is emitted only for the image view, the one view that reads it.
        if (getViewId() == VIEW_ID_IMAGE && this.imageWidth != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(IMAGE_WIDTH)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.imageWidth);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }
        
        if (getViewId() == VIEW_ID_IMAGE && this.imageHeight != null) {
            AST propInit = ((PropertySetter)attributeSetterMap.get(IMAGE_HEIGHT)).buildPropertySetStatement(pos, (containingClass == null ? null
                    : containingClass.toString()), this.imageHeight);
            initStmts.net$sf$valnerio$lang$ListBuffer$append(propInit);
        }


    }

    /**
     * Emits one assignment "<name>.zoomReturnValuesInto = ..." built from a select tree for each
     * target path. For example, targets {"A.X", "Y"} give a list of two references. With no
     * targets read, nothing is emitted.
     */
    void appendZoomReturnValuesIntoInitializerStatements(ListBuffer initStmts) {
        if (this.returnValuesInto == null) {
            return;
        }

        assert_(this.isPositionSet());
        int pos = this.pos;
        ASTmake fcg = ASTgen.at(this.pos);
        fcg.share();

        ListBuffer vrefs = new ListBuffer();

        for (int i = 0; i < this.returnValuesInto.length; ++i) {
            vrefs.net$sf$valnerio$lang$ListBuffer$append(CompilerSupport.buildSelectTree(pos, this.returnValuesInto[i]));
        }

        initStmts.net$sf$valnerio$lang$ListBuffer$append(fcg.Exec(fcg.Assign(fcg.Select(fcg.Ident(this.name), Names.zoomReturnValuesInto), fcg.ZoomReturnValuesInto(vrefs.net$sf$valnerio$lang$ListBuffer$toList()))));

    }

    /**
     * Sets the event flags by identity comparison before handing the section to the superclass.
     * onField counts as both a before and an after section, and either onDataAccept or
     * whenValueChanges sets the data-accept flag. Field flags are set only when isField is true,
     * and tree flags only for tree views.
     */
    public void addCodeSection(Name name, int pos, AST.VarDef[] formalParams, AST[] exceptionSpecs, AST.Block codeBlock) {
        // Tree views record whether onSelect and onExpand sections are defined.
        if (getViewId() == VIEW_ID_TREE)
        {
            if (name == onSelect)
                    hasOnSelectEventSection = true;

            if (name == onExpand)
                    hasOnExpandEventSection = true;
        }
        if (isField) {
            if (name == beforeField || name == onField) {
                this.hasBeforeEventSection = true;
            }
            if (name == afterField || name == onField) {
                this.hasAfterEventSection = true;
            }
            if (name == onDataAccept || name == whenValueChanges) {
                this.hasDataAcceptValueChangesSection = true;
            }
            if (name == onSearchRangeAccept) {
                this.hasSearchRangeAcceptSection = true;
            }
        }
        // The superclass still receives every section, whether or not it set a flag here.
        super.addCodeSection(name, pos, formalParams, exceptionSpecs, codeBlock);
    }

    /**
     * Returns null if no generated class is needed, else returns the control compiled into a class.
     **/
    protected AST.ClassDef generateClassDef() {

        // Generation may run only once per instance. The flag is set before any other work, so a
        // second call fails the assertion.
        assert_(!this.generateHasBeenDone);
        this.generateHasBeenDone = true;
        assert_(this.isPositionSet());
        int pos = this.pos;
        ASTmake fcg = ASTgen.at(this.pos);
        fcg.share();

        AST nextAST;

        // The query-backed listbox method is added when the field type is absent or SELECT, or the
        // view is dialog_field, and the query text is non-empty. Both listbox generators run
        // before the needsGeneratedClass check below.
        if ((this.fieldType == null || "SELECT".equalsIgnoreCase(this.fieldType) || "dialog_field".equalsIgnoreCase(getView()))
                && (this.esqlStmt != null && !"".equals(this.esqlStmt))) {
            generateListboxQuery();
        }

        // The operand-backed list applies under the same type and view condition, but only when
        // the operand is non-empty and no static options were given.
        if ((this.fieldType == null || "SELECT".equalsIgnoreCase(this.fieldType) || "dialog_field".equalsIgnoreCase(getView()))
                && (this.operand != null && !"".equals(this.operand))
                && (this.options == null || "".equals(this.options))) {
            generateListboxQueryForOperand();
        }

        // If no generated class is needed and the call is not from the editor, null is returned
        // and no class is built.
        if (!needsGeneratedClass() && !Switches.calledFromEditor) {
            return null;
        }

        // defs may already hold declarations, so a new buffer is created only when it is absent.
        if (this.defs == null) {
            this.defs = new ListBuffer();
        }

        // A standalone unit gets a member variable named after the control and initialised to this
        // instance.
        if (this.standAloneCompilationUnit) {
            AST.VarDef memberVar = ASTgen.at(pos).VarDef(getName(), 2,
                    ASTgen.at(pos).Ident(getName()),
                    ASTgen.at(pos).Self(null, Basic.thisS));
            memberVar.NXJFlags = memberVar.NXJFlags | 2;
            this.defs.net$sf$valnerio$lang$ListBuffer$append(memberVar);
        }

        ListBuffer constructorStatements = new ListBuffer();
        AST.VarDef[] constructorParams;
        AST[] superConstructorArgs;

        // A standalone class declares its own constructor parameters and forwards all of them to
        // super: container, control name and multi-valued flag, plus a public flag and a length
        // for fields, which makes five parameters instead of three. A nested class declares none
        // and builds its super arguments with buildArgListForSuperCall from the parent container's
        // name.
        if (this.standAloneCompilationUnit) {
            final Name containerParam = Name.fromString("container");
            final Name controlNameParam = Name.fromString("controlName");
            final Name isMultiValuedParam = Name.fromString("isMultiValued");
            final Name isPublicParam = Name.fromString("isPublic");
            final Name lengthParam = Name.fromString("length");
            constructorParams = new AST.VarDef[(this.isField ? 5 : 3)];
            constructorParams[0] = fcg.VarDef(containerParam, 0, CompilerSupport.buildSelectTree(pos, "com.torrovo.nxj.mgr.NXJContainer"), null);
            constructorParams[1] = fcg.VarDef(controlNameParam, 0, fcg.Ident(Names._String), null);
            constructorParams[2] = fcg.VarDef(isMultiValuedParam, 0, fcg.TypeIdent(8), null);
            if (this.isField) {
                constructorParams[3] = fcg.VarDef(isPublicParam, 0, fcg.TypeIdent(8), null);
                constructorParams[4] = fcg.VarDef(lengthParam, 0, fcg.TypeIdent(4), null);
            }

            ListBuffer argListBuffer = new ListBuffer();
            argListBuffer.net$sf$valnerio$lang$ListBuffer$append(fcg.Ident(containerParam));
            argListBuffer.net$sf$valnerio$lang$ListBuffer$append(fcg.Ident(controlNameParam));
            argListBuffer.net$sf$valnerio$lang$ListBuffer$append(fcg.Ident(isMultiValuedParam));
            if (this.isField) {
                argListBuffer.net$sf$valnerio$lang$ListBuffer$append(fcg.Ident(isPublicParam));
                argListBuffer.net$sf$valnerio$lang$ListBuffer$append(fcg.Ident(lengthParam));
            }
            superConstructorArgs = ASTgen.toArray(argListBuffer);
        } else {
            constructorParams = ASTgen.emptyVarDefs;
            superConstructorArgs = buildArgListForSuperCall(getParentContainer().getName());
        }

        // The super call has to be the first constructor statement, so it is appended before the
        // property setters and event flags.
        nextAST = fcg.Exec(fcg.Apply(fcg.Self(null, Basic.superS), superConstructorArgs));
        constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

        // Property setters are appended with a null containing class, after the super call and
        // before the event-flag assignments.
        appendPropertyInitializerStatements(null, constructorStatements);

        // Generate statement to set the hasBeforeEventSection to true.
        if (this.hasBeforeEventSection) {
            nextAST = fcg.Exec(fcg.Assign(fcg.Ident(Name.fromString("us$executesCodeBeforeInput")), fcg.Ident(Basic.trueS)));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        // Generate statement to set the hasAfterEventSection to true.
        if (this.hasAfterEventSection) {
            nextAST = fcg.Exec(fcg.Assign(fcg.Ident(Name.fromString("us$executesCodeAfterInput")), fcg.Ident(Basic.trueS)));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        // Generate statement to set the hasDataAcceptValueChangesSection to true.
        if (this.hasDataAcceptValueChangesSection) {
            nextAST = fcg.Exec(fcg.Assign(fcg.Ident(Name.fromString("us$executesDataAcceptValueChanges")), fcg.Ident(Basic.trueS)));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        // Generate statement to set the hasSearchRangeAcceptSection to true.
        if (this.hasSearchRangeAcceptSection) {
            nextAST = fcg.Exec(fcg.Assign(fcg.Ident(Name.fromString("us$executesSearchRangeAccept")), fcg.Ident(Basic.trueS)));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        // Tell the runtime control whether onSelect and onExpand sections are defined.
        if (this.hasOnSelectEventSection)
        {
            AST method = genSetterMethodTree(null, "us$hasOnSelect");
            nextAST = ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(method,
                                                                      new AST[] {ASTgen.at(pos).Ident(Basic.trueS)}));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        if (this.hasOnExpandEventSection)
        {
            AST method = genSetterMethodTree(null, "us$hasOnExpand");
            nextAST = ASTgen.at(pos).Exec(ASTgen.at(pos).Apply(method,
                                                                      new AST[] {ASTgen.at(pos).Ident(Basic.trueS)}));
            constructorStatements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
        }

        // Builds the constructor from the collected parameters and statements and adds it to defs
        // after any earlier declarations.
        AST.FunDef methodDef = fcg.FunDef(Basic.initS, 1, null, constructorParams, ASTgen.emptyASTs, ASTgen.toArray(constructorStatements));

        this.defs.net$sf$valnerio$lang$ListBuffer$append(methodDef);

        AST superClassName = getSuperClass();
        // A superclass tree is required here. Without one, the class definition cannot be built.
        assert_(superClassName != null);

        AST.ClassDef classDef = fcg.ClassDef(getName(), 1, ASTgen.emptyTypeFormals, superClassName, ASTgen.emptyASTs, ASTgen.toArray(this.defs));
        return classDef;
    }

    /**
     * @return Returns the dbLength.
     **/
    public int getDbLength() {
        return this.dbLength;
    }

    /**
     * @return Returns the dbType.
     **/
    public String getDbType() {
        return this.dbType;
    }

    /**
     * @return Returns the targetField.
     **/
    public String getTargetField() {
        return this.targetField;
    }

    /**
     * Both dimensions are 0 for every field, as set in initComponentProperties.
     */
    public int getScreenArrayColumnDimension() {
        return this.screenArrayColumnDimension;
    }

    public int getScreenArrayRowDimension() {
        return this.screenArrayRowDimension;
    }

    public boolean getIsArray() {
        return isArray;
    }

    public String getArrayName() {
        return arrayName;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    /**
     * Validates the query, then builds and registers, through addLocalDeclarations, a method
     * us$evaluateListboxQuery that runs the query and returns a java.util.List of NameValuePair
     * rows. Every failure is reported and yields null. With an enclosing data view, the statement
     * is prepared so its column count and types can be checked. Without one, the columns are
     * counted from the query text.
     */
    private AST generateListboxQuery() {
        String nxjType;
        AST nextAST;
        DataViewMetaData dbDataViewMetaData = null;
        ContainerMetaData scopedContainerMetaData = getParentContainer();

        // This finds the nearest enclosing data view, or leaves null if there is none.
        while (scopedContainerMetaData != null) {
            if (scopedContainerMetaData instanceof DataViewMetaData) {
                dbDataViewMetaData = (DataViewMetaData)scopedContainerMetaData;
                break;
            } else {
                scopedContainerMetaData = scopedContainerMetaData.getParentContainer();
            }
        }

        ESQLUtil stmt = null;

        assert_(this.esqlStmt != null);
        boolean fRet = true;

        try {
            stmt = new ESQLUtil(this.esqlStmt);
            boolean bRet = stmt.tokenize();
            // Tokenizing must succeed, and the statement must be a SELECT. Either failure is
            // reported and ends the method.
            if (!bRet) {
                Report.error(this.pos, "FIELD_QUERY_SQL_PARSE_ERROR", this.esqlStmt, this.name.toString());
                return null;
            }

            if (!stmt.isSelectStmt()) {
                Report.error(this.pos, "FIELD_QUERY_SQL_NOT_SELECT_STMT", this.esqlStmt, this.name.toString());
                return null;
            }

            // check the no. of columns in the projects list
            int cols = -1;
            if (dbDataViewMetaData != null) {
                bRet = stmt.prepare(this.pos, dbDataViewMetaData);
                if (!bRet) {
                    Report.error(this.pos, "FIELD_QUERY_SQL_PREPARE_ERROR", this.esqlStmt, this.name.toString());
                    return null;
                }

                ResultSetMetaData rsMetaData = stmt.projects(this.pos);
                if (rsMetaData == null) {
                    Report.error(this.pos, "FIELD_QUERY_SQL_PROJECTS_ERROR", this.esqlStmt, this.name.toString());
                    return null;
                }
                cols = rsMetaData.getColumnCount();
                // A query may project one or two columns. Three or more is an error.
                if (cols > 2) {
                    Report.error(this.pos, "FIELD_QUERY_HAS_TOOMANY_PROJ_COLS", this.esqlStmt, this.name.toString());
                    return null;
                }

                for (int i = 1; i <= cols; i++) {
                    String n = rsMetaData.getColumnName(i);
                    int t = rsMetaData.getColumnType(i);
                    int p = rsMetaData.getPrecision(i);
                    int s = rsMetaData.getScale(i);

                    // A column whose JDBC type equals springTypeCode is accepted as is. Any other
                    // column is mapped through the connection driver's type table and checked
                    // against dataType. Every column is checked before returning, so each
                    // incompatible one gets its own error.
                    if (t != springTypeCode) {
                        String driverName = dbDataViewMetaData.getConnection(this.pos).getDriverName();
                        nxjType = DatabaseTypeMapper.getDataType(driverName, t, p, s);
                        if (!DatabaseTypeMapper.isValidDataType(this.dataType, nxjType, true)) {
                            Report.error(this.pos, "FIELD_QUERY_TYPE_INCOMPATIBLE", n.toString());
                            fRet = false;
                        }
                    }

                }
            } else {
                // Without a data view, columns are counted by splitting the text before the first
                // "from" on commas. For example, "select code, descr from t" gives 2. Text with no
                // "from" leaves cols at -1.
                String lowerStmt = this.esqlStmt.toLowerCase();
                int index = lowerStmt.indexOf("from");
                if (index != -1) {
                    cols = lowerStmt.substring(0, index).split(",").length;
                }
            }

            if (!fRet) {
                return null;
            }

            int pos = this.pos;
            ASTmake fcg = ASTgen.at(this.pos);
            fcg.share();

            ListBuffer statements = new ListBuffer();

            final Name rowCount = Name.fromString("us$rowCount");

            // int us$rowCount = 0;
            nextAST = fcg.VarDef(rowCount, 0, fcg.TypeIdent(4), fcg.Literal(new IntConst(0)));
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            // java.util.List us$list = new java.util.ArrayList();
            final Name us$list = Name.fromString("us$list");
            final Name us$proj1 = Name.fromString("us$proj1");

            nextAST = fcg.VarDef(us$list, 0, CompilerSupport.buildSelectTree(pos, "java.util.List"), fcg.NewClass(null,
                    CompilerSupport.buildSelectTree(pos, "java.util.ArrayList"), ASTgen.emptyASTs, null));
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            // String us$proj1;
            nextAST = fcg.VarDef(us$proj1, 0, CompilerSupport.buildSelectTree(pos, "String"), null);
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            // Generate us$proj2 unless exactly one column is projected
            List projects = null;
            AST element = null;
            // With one column, that column serves as both name and value of each pair. Any other
            // count, including -1, declares us$proj2 and pairs the first column with the second.
            if (cols == 1) {
                projects = List.cons(fcg.Ident(us$proj1));
                element = fcg.NewClass(null, CompilerSupport.buildSelectTree(pos, "com.torrovo.pub.NameValuePair"),
                                       new AST[] { fcg.Ident(us$proj1), fcg.Ident(us$proj1) }, null);
            } else {
                final Name us$proj2 = Name.fromString("us$proj2");
                nextAST = fcg.VarDef(us$proj2, 0, CompilerSupport.buildSelectTree(pos, "String"), null);
                statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);
                projects = List.cons(fcg.Ident(us$proj1), fcg.Ident(us$proj2));
                element = fcg.NewClass(null, CompilerSupport.buildSelectTree(pos, "com.torrovo.pub.NameValuePair"),
                                       new AST[] { fcg.Ident(us$proj1), fcg.Ident(us$proj2) }, null);
            }

            // Loop body: stop once the row limit is passed, else add the name/value pair to us$list
            AST cond = fcg.Conditional(fcg.Binop(12, fcg.Unop(8, fcg.Ident(rowCount)), fcg.Literal(new IntConst(((this.rowLimit != null) ? this.rowLimit.intValue() : 200)))),
                                      fcg.Break(null), null);
            AST[] statementList = { cond, fcg.Exec(fcg.Apply(fcg.Select(fcg.Ident(us$list), Name.fromString("add")), new AST[] { element })) };
            // The projection variables and the per-row block are handed to sqlSelectTree, which
            // builds the statement that runs the query. dbDataViewMetaData may be null here.
            nextAST = stmt.sqlSelectTree(fcg, dbDataViewMetaData, projects, fcg.Block(statementList, 0));

            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            nextAST = fcg.Return(fcg.Ident(us$list));
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            // Generate the us$evaluateListboxQuery() method definition to lazily evaluate the list of values
            final Name us$evaluateListboxQuery = Name.fromString("us$evaluateListboxQuery");
            
            // The generated method declares SQLException and the data-connection exception, so its
            // callers must handle query failures.
            AST[] exceptionTypes = new AST[2];
            exceptionTypes[0] = CompilerSupport.buildSelectTree(pos, "java.sql.SQLException");
            exceptionTypes[1] = CompilerSupport.buildSelectTree(pos, "com.torrovo.nxj.mgr.dataConnection.NXJDataConnectionException");

            AST.FunDef methodDef = fcg.FunDef(us$evaluateListboxQuery, 1, CompilerSupport.buildSelectTree(pos, "java.util.List"),
            		ASTgen.emptyVarDefs, exceptionTypes, ASTgen.toArray(statements));

            addLocalDeclarations(List.cons(methodDef));

            return methodDef;
        } catch (SQLException e) {
            Report.error(this.pos, "FIELD_QUERY_SQL_PARSE_ERROR", e.toString());
        } finally {
            // The statement is closed on every exit path. A failure while closing is reported, not
            // thrown.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Throwable te) {
                Report.error(this.pos, "FIELD_QUERY_SQL_PARSE_ERROR", te.toString());
            }
        }

        return null;
    }

    /**
     * Builds a method us$evaluateListboxQuery that casts the form containing this control's data
     * view to NXJActivityForm and returns its us$getListValues result for the operand text. Unlike
     * the query version, it declares no exceptions and needs no data view at compile time. Any
     * exception while building is reported and gives null.
     */
    private AST generateListboxQueryForOperand() {
        try {
            int pos = this.pos;
            ASTmake fcg = ASTgen.at(this.pos);
            fcg.share();

            ListBuffer statements = new ListBuffer();
            final Name us$evaluateListboxQuery = Name.fromString("us$evaluateListboxQuery");
            AST.VarDef[] formalParams = ASTgen.emptyVarDefs;
            AST valueType = CompilerSupport.buildSelectTree(pos, "java.util.List");
            AST[] exceptionTypes = ASTgen.emptyASTs;

            final Name us$thisForm = Name.fromString("us$form");
            AST us$thisFormDecl = fcg.Ident(Name.fromString("NXJActivityForm"));
            AST us$thisFormDefaultInitializer = fcg.Typeop(31, fcg.Apply(fcg.Select(fcg.Apply(fcg.Select(fcg.Ident(Basic.thisS), Name.fromString("getContainingDataView")), ASTgen.emptyASTs), Name.fromString("getContainingForm")),
                                                                                        ASTgen.emptyASTs), us$thisFormDecl);
            AST nextAST = fcg.VarDef(us$thisForm, 0, us$thisFormDecl, us$thisFormDefaultInitializer);
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            nextAST = fcg.Return(fcg.Apply(fcg.Select(fcg.Ident(us$thisForm), Name.fromString("us$getListValues")),
                                           new AST[] { CompilerSupport.buildOptionalStringLiteral(pos, this.operand) }));
            statements.net$sf$valnerio$lang$ListBuffer$append(nextAST);

            AST.FunDef methodDef = fcg.FunDef(us$evaluateListboxQuery, 1, valueType, formalParams, exceptionTypes, ASTgen.toArray(statements));

            addLocalDeclarations(List.cons(methodDef));

            return methodDef;
        } catch (Exception e) {
            Report.error(this.pos, "FIELD_QUERY_SQL_PARSE_ERROR", e.toString());
        }

        return null;

    }

    /**
     * A 'field' tag counts unless its dynamic flag parses true. A 'div' counts only when the view
     * is javascript_field. Any other tag is not a field.
     */
    private static boolean componentIsField(String view, SimpleAttributeSet namedAttrSet, SimpleAttributeSet defaultFieldAttrSet) {
        // Uses only default attributes for calculation
        String fieldTagName = MetaData.getDefaultStringVal(MetaData.TAG, namedAttrSet, defaultFieldAttrSet);

        if ("field".equals(fieldTagName)) {
            boolean isDynamic = parseBoolVal(MetaData.getDefaultStringVal(MetaData.IS_DYNAMIC, namedAttrSet, defaultFieldAttrSet));
            if (!isDynamic) {
                return true;
            }
        } else if ("div".equals(fieldTagName)) {
            fieldTagName = view;
            if ("javascript_field".equals(fieldTagName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A field is always supported. Otherwise the tag, read with the normal getter rather than the
     * default-only one, goes to the superclass's check together with the view.
     */
    static boolean isSupportedComponent(String foundationClassView, SimpleAttributeSet namedAttrSet, SimpleAttributeSet defaultComponentAttrSet) {

        if (componentIsField(foundationClassView, namedAttrSet, defaultComponentAttrSet)) {
            return true;
        } else {
            final String tagType = MetaData.getStrVal(MetaData.TAG, namedAttrSet, defaultComponentAttrSet);
            return ComponentMetaData.isSupportedComponent(tagType, foundationClassView);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original checked exception
        // propagates unchanged. The RuntimeException return type lets callers write "throw
        // sneakyThrow(ex)".
        throw (T) thrown;
    }
}
