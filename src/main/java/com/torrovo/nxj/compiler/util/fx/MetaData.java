/*
 * Holds the compiler-side description of one program unit, plus helpers that read typed settings
 * from Swing attribute sets. Most getters look in a primary SimpleAttributeSet first and a
 * defaults set second, then convert the value to int, boolean, string or string array with lenient
 * fallbacks. initProperties fills baseClassName; setSuperClass later checks the declared
 * superclass against it, and getSuperClass prefers it when building the superclass tree. Generated
 * methods and declarations build up in defs through addCodeSection and addLocalDeclarations.
 * Static tables map attribute keys to setter objects and list, for each view name, the style keys
 * that view refuses.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.layoutInfo.XAttribute;
import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.util.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.ASTmake;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

import pizza.support.array;

/**
 * Instances must be built through the Name constructor, because the no-argument constructor
 * throws; the class is abstract, so a subclass supplies the concrete kind of unit.
 */
public abstract class MetaData {

  /**
   * Source position used for generated trees and error reports; -1 means no position has been
   * given, and setImpliedPosition treats any value of zero or below as unset.
   */
  protected int pos = -1;
  /**
   * Symbolic name set by the constructor and returned by getName; the reference is stored as
   * passed.
   */
  public Name name;

  /**
   * Indicates if this program unit is the first program unit among other program
   * units in the same source file.
   */
  protected boolean standAloneCompilationUnit;
  
  protected boolean generateHasBeenDone;
  protected boolean dynamicVarRefsChecked;
  /**
   * Set only by setSuperClass; getSuperClass returns it only when baseClassName is null.
   */
  private AST superClassType; // declared superclass
  /**
   * Filled by initProperties from DISPLAY_BASE_CLASS, with an empty value stored as null; when
   * present it wins over superClassType in getSuperClass and is the exact name setSuperClass
   * expects.
   */
  protected String baseClassName; // declared superclass

  /**
   * Contains the code sections and variable declarations.
   */
  protected ListBuffer defs;
  /**
   * Becomes true on the first setImpliedPosition call; a second call then fails that method's
   * check with an IllegalStateException.
   */
  private boolean impliedPositionSet;

  /** Special (i.e. internal) View name */
  public final static String VIEW_IMAGE = "img";
  public final static String VIEW_IMAGE_BUTTON = "image";
  public final static String VIEW_LABEL = "label";
  public final static String VIEW_TEXT = "text";
  public final static String VIEW_BUTTON = "button";
  public final static String VIEW_TEXT_AREA = "textarea";
  public final static String VIEW_STYLED_TEXT_BOX = "TextBox";
  public final static String VIEW_CHECK_BOX = "checkbox";
  public final static String VIEW_LINE = "hr";
  public final static String VIEW_GRID = "grid";
  public final static String VIEW_DATA_VIEW = "data_region";
  public final static String VIEW_TABLE = "table";
  public final static String VIEW_LINK = "a";
  public final static String VIEW_LIST = "select";
  public final static String VIEW_FIELD_SET = "fieldset";
  public final static String VIEW_NAVIGATION_BAR = "navigation_bar";
  public final static String VIEW_TABLE_CELL = "td";
  public final static String VIEW_TAB_SET = "notebook";
  public final static String VIEW_RADIO_GROUP = "radio_group";
  public final static String VIEW_REPEATING_AREA = "repeating_area";
  public final static String VIEW_IFRAME = "iframe";
  public final static String VIEW_JAVASCRIPT = "javascript";
  public final static String VIEW_MENU = "menu";
  public final static String VIEW_TREE = "tree";
  public final static String VIEW_FILE_CHOOSER = "file";
  public final static String VIEW_TAB_PAGE = "notebook_page";
  /**
   * Holds the same string as VIEW_FIELD_SET, so a view name alone cannot tell a group box from a
   * field set.
   */
  public static final String VIEW_GROUP_BOX = VIEW_FIELD_SET;

  /**
   * Numeric view ids run without gaps from 0 to 26; when an id is appended, LAST_VIEW_ID must be
   * kept equal to the highest id so that the range 0 to LAST_VIEW_ID still covers every id.
   */
  public final static int VIEW_ID_NULL = 0;
  public final static int VIEW_ID_BUTTON = 1;
  public final static int VIEW_ID_CHECK_BOX = 2;
  public final static int VIEW_ID_DATA_VIEW = 3;
  public final static int VIEW_ID_GROUP_BOX = 4;
  public final static int VIEW_ID_IFRAME = 5;
  public final static int VIEW_ID_IMAGE = 6;
  public final static int VIEW_ID_IMAGE_BUTTON = 7;
  public final static int VIEW_ID_JAVASCRIPT = 8;
  public final static int VIEW_ID_LABEL = 9;
  public final static int VIEW_ID_LINE = 10;
  public final static int VIEW_ID_LINK = 11;
  public final static int VIEW_ID_LIST = 12;
  public final static int VIEW_ID_RADIO_GROUP = 13;
  public final static int VIEW_ID_REPEATING_AREA = 14;
  public final static int VIEW_ID_STYLED_TEXT_BOX = 15;
  public final static int VIEW_ID_TABLE = 16;
  public final static int VIEW_ID_TABLE_CELL = 17;
  public final static int VIEW_ID_TAB_PAGE = 18;
  public final static int VIEW_ID_TAB_SET = 19;
  public final static int VIEW_ID_TEXT = 20;
  public final static int VIEW_ID_TEXT_AREA = 21;
  public final static int VIEW_ID_FILE_CHOOSER = 22;
  public final static int VIEW_ID_MENU = 23;
  public final static int VIEW_ID_TREE = 24;
  public final static int VIEW_ID_FIELD_SET = 25;
  public final static int VIEW_ID_NAVIGATION_BAR = 26;
  public final static int LAST_VIEW_ID = 26;

  /** Attribute keys used by the metadata classes. */
  final protected static XAttribute ACCELL_TYPE = XAttribute.ACCELL_TYPE;
  final protected static XAttribute ADD_ALLOWED = XAttribute.ADD_ALLOWED;
  final protected static XAttribute AUTO_ACCEPT = XAttribute.AUTO_ACCEPT;
  final protected static XAttribute AUTO_COMMIT = XAttribute.AUTO_COMMIT;
  final protected static XAttribute AUTO_COMPLETE = XAttribute.AUTO_COMPLETE;
  final protected static XAttribute AUTO_COMPLETE_OPTIONS = XAttribute.AUTO_COMPLETE_OPTIONS;
  final protected static XAttribute AUTO_FIND = XAttribute.AUTO_FIND;
  final protected static XAttribute AUTO_REFRESH = XAttribute.AUTO_REFRESH;
  final protected static XAttribute AUTO_ZOOM = XAttribute.AUTO_ZOOM;
  final protected static XAttribute BACKGROUND_COLOR = XAttribute.BACKGROUND_COLOR;
  final protected static XAttribute BATCH_RECORD_UPDATE = XAttribute.BATCH_RECORD_UPDATE;
  final protected static XAttribute BINARY_VARIABLES = XAttribute.BINARY_VARIABLES;
  final protected static XAttribute BINDING_CLASS = XAttribute.BINDING_CLASS;
  final protected static XAttribute BINDING_OUTER = XAttribute.BINDING_OUTER;
  final protected static XAttribute BINDING_PROPERTY = XAttribute.BINDING_PROPERTY;
  final protected static XAttribute BINDING_SERVICE = XAttribute.BINDING_SERVICE;
  final protected static XAttribute BINDING_TYPE = XAttribute.BINDING_TYPE;
  final protected static XAttribute CALL_FORM_NAME = XAttribute.CALL_FORM_NAME;
  final protected static XAttribute CALL_FORM_PARAMETERS = XAttribute.CALL_FORM_PARAMETERS;
  final protected static XAttribute CASCADE_DELETES = XAttribute.CASCADE_DELETES;
  final protected static XAttribute CASCADE_UPDATES = XAttribute.CASCADE_UPDATES;
  final protected static XAttribute CASE_CONVERSION = XAttribute.CASE_CONVERSION;
  final protected static XAttribute CATEGORY = XAttribute.CATEGORY;
  final protected static XAttribute CLASSES = XAttribute.CLASSES;
  final protected static XAttribute CLEAR_AFTER_ADD = XAttribute.CLEAR_AFTER_AU;
  final protected static XAttribute CLIENT_RECORD_COUNT = XAttribute.CLIENT_RECORD_COUNT;
  final protected static XAttribute CLICK_ON_FIELD = XAttribute.CLICK_ON_FIELD;
  final protected static XAttribute COMMAND_PARAMETER = XAttribute.COMMAND_PARAMETER;
  final protected static XAttribute CONNECTION = XAttribute.CONNECTION;
  final protected static XAttribute DB_LENGTH = XAttribute.DB_LENGTH;
  final protected static XAttribute DB_TYPE = XAttribute.DB_TYPE;
  final protected static XAttribute DELETE_ALLOWED = XAttribute.DELETE_ALLOWED;
  final protected static XAttribute DESCRIPTION = XAttribute.DESCRIPTION;
  final protected static XAttribute DISPLAY_BASE_CLASS = XAttribute.DISPLAY_BASE_CLASS;
  final protected static XAttribute DISPLAY_FORMAT = XAttribute.DISPLAY_FORMAT;
  final protected static XAttribute DISPLAY_JUSTIFY = XAttribute.DISPLAY_JUSTIFY;
  final protected static XAttribute DISPLAY_NAME = XAttribute.DISPLAY_NAME;
  final protected static XAttribute DOCUMENTATION_URI = XAttribute.DOCUMENTATION_URI;
  final protected static XAttribute DOUBLE_CLICK_COMMAND_PARAMETER = XAttribute.DBLCLICK_PARAMETER;
  final protected static XAttribute FIELD_LENGTH = XAttribute.FIELD_LENGTH;
  final protected static XAttribute FIELD_ORDER = XAttribute.FIELD_ORDER;
  final protected static XAttribute FIELD_TYPE = XAttribute.FIELD_TYPE;
  final protected static XAttribute FILE_TARGET = XAttribute.FILE_TARGET;
  final protected static XAttribute FIND_ALLOWED = XAttribute.FIND_ALLOWED;
  final protected static XAttribute FIND_COUNT = XAttribute.FIND_COUNT;
  final protected static XAttribute FINDABLE = XAttribute.FINDABLE;
  final protected static XAttribute FONT_FAMILY = XAttribute.FONT_FAMILY;
  final protected static XAttribute FONT_SIZE = XAttribute.FONT_SIZE;
  final protected static XAttribute FONT_STYLE = XAttribute.FONT_STYLE;
  final protected static XAttribute FONT_WEIGHT = XAttribute.FONT_WEIGHT;
  final protected static XAttribute FOREGROUND_COLOR = XAttribute.FOREGROUND_COLOR;
  final protected static XAttribute FORM_HEIGHT = XAttribute.FORM_HEIGHT;
  final protected static XAttribute FORM_WIDTH = XAttribute.FORM_WIDTH;
  final protected static XAttribute FYI_MESSAGE = XAttribute.FYI_MESSAGE;
  final protected static XAttribute IMAGE_HEIGHT = XAttribute.IMAGE_HEIGHT;
  final protected static XAttribute HIDE_WHEN_READ_ONLY = XAttribute.HIDE_WHEN_READ_ONLY;
  final protected static XAttribute HIDE_WHEN_UPDATEABLE = XAttribute.HIDE_WHEN_UPDATEABLE;
  final protected static XAttribute IMAGE_WIDTH = XAttribute.IMAGE_WIDTH;
  final protected static XAttribute IGNORE_PUSHED = XAttribute.IGNORE_PUSHED;
  final protected static XAttribute IS_DYNAMIC = XAttribute.IS_DYNAMIC;
  final protected static XAttribute KEY = XAttribute.KEY;
  /**
   * Several local names differ from the XAttribute constant they alias, such as this one,
   * START_IN_ADD_MODE and CLEAR_AFTER_ADD; tracing a setting back to the layout info needs the
   * name on the right-hand side.
   */
  final protected static XAttribute MASTER_DATA_VIEW_NAME = XAttribute.MASTER_REGION;
  final protected static XAttribute MASTER_RELATIONSHIP_METHOD_NAME = XAttribute.RELATIONSHIP_METHOD;
  final protected static XAttribute MASTER_RELATION_COLUMNS = XAttribute.DETAIL_KEYS;
  final protected static XAttribute MASTER_RELATION_EXPRESSIONS = XAttribute.MASTER_KEYS;
  final protected static XAttribute MAXIMUM_SIZE = XAttribute.MAXIMUM_SIZE;
  final protected static XAttribute MENU_ITEMS = XAttribute.MENU_ITEMS;
  final protected static XAttribute MENU_LABEL = XAttribute.MENU_LABEL;
  final protected static XAttribute MIME_TYPE = XAttribute.MIME_TYPE;
  final protected static XAttribute MULTI_VALUED = XAttribute.MULTI_VALUED;
  final protected static XAttribute NEXT_FIELD = XAttribute.NEXT_FIELD;
  final protected static XAttribute OPTIONS = XAttribute.OPTIONS;
  final protected static XAttribute MULTI_VALUED_OPTIONS = XAttribute.MULTI_VALUED_OPTIONS;
  final protected static XAttribute PASSWORD = XAttribute.PASSWORD;
  final protected static XAttribute PUBLISH_AS_WEB_SERVICE = XAttribute.PUBLISH_AS_WEB_SERVICE;
  final protected static XAttribute READERS_FIELD = XAttribute.READERS_FIELD;
  final protected static XAttribute RECORDS_IN_MEMORY = XAttribute.RECORDS_IN_MEMORY;
  final protected static XAttribute REQUIRED = XAttribute.REQUIRED;
  final protected static XAttribute RETRIEVE_VALUE = XAttribute.RETRIEVE_VALUE;
  final protected static XAttribute EXPLICIT_SEARCH_MODE = XAttribute.EXPLICIT_SEARCH_MODE;
  final protected static XAttribute SHOW_SELECTION = XAttribute.SHOW_TREE_SELECTION;
  final protected static XAttribute SHARE_INSTANCES = XAttribute.SHARE_INSTANCES;
  final protected static XAttribute SQL_OPTIONAL_CONDITION = XAttribute.SQL_OPTIONAL_CONDITION;
  final protected static XAttribute SQL_ORDER_BY_CLAUSE = XAttribute.SQL_ORDER_BY_CLAUSE;
  final protected static XAttribute START_IN_ADD_MODE = XAttribute.AUD_ON_ENTRY;
  final protected static XAttribute STATIC_CONTENT = XAttribute.STATIC_CONTENT;
  final protected static XAttribute STOP_FOR_INPUT = XAttribute.STOP_FOR_INPUT;
  final protected static XAttribute STOP_WITHOUT_FIELDS = XAttribute.STOP_WITHOUT_FIELDS;
  final protected static XAttribute STYLE_CLASS = XAttribute.STYLE_CLASS;
  final protected static XAttribute QUERY = XAttribute.QUERY;
  final protected static XAttribute QUERY_ROW_LIMIT = XAttribute.QUERY_ROW_LIMIT;
  final protected static XAttribute TAB_STOP = XAttribute.TAB_STOP;
  final protected static XAttribute TAG = XAttribute.TAG;
  final protected static XAttribute TARGET_FIELD = XAttribute.TARGET_FIELD;
  final protected static XAttribute TARGET_TABLE = XAttribute.TARGET_TABLE;
  final protected static XAttribute TEXT_DECORATION = XAttribute.TEXT_DECORATION;
  final protected static XAttribute TREE_NODES = XAttribute.TREE_NODES;
  final protected static XAttribute UPDATE_ALLOWED = XAttribute.UPDATE_ALLOWED;
  final protected static XAttribute UPDATEABLE = XAttribute.UPDATEABLE;
  final protected static XAttribute VALIDATE_DATA_SERVICE = XAttribute.VALIDATE_DATA_SERVICE;
  final protected static XAttribute VIEW = XAttribute.VIEW;
  final protected static XAttribute VISIBLE = XAttribute.VISIBLE;
  final protected static XAttribute NEXT_FORMS = XAttribute.NEXT_FORMS;
  final protected static XAttribute ZOOM_CONSISTENCY_MODE = XAttribute.ZOOM_CONSISTENCY_MODE;
  final protected static XAttribute ZOOM_ACTIVE_MODE = XAttribute.ZOOM_ACTIVE_MODE;
  final protected static XAttribute ZOOM_FORM = XAttribute.ZOOM_FORM;
  final protected static XAttribute RETURN_VALUES_INTO = XAttribute.RETURN_VALUES_INTO;
  final protected static XAttribute ZOOM_RETURN_EXPRESSIONS = XAttribute.ZOOM_RETURN_EXPRESSIONS;

  /**
   * These keys are aliased the same way as those above; OPERAND is bound below to a setter with
   * the same method name string as TARGET_FIELD.
   */
  final protected static XAttribute ACTIVITY = XAttribute.ACTIVITY;
  final protected static XAttribute OPERAND = XAttribute.OPERAND;
  final protected static XAttribute PROCESS = XAttribute.PROCESS;
  final protected static XAttribute OBJECT_TYPE = XAttribute.OBJECT_TYPE;

  /**
   * Map from attribute keys to the AttributeSetter instances associated with
   * them. AttributeSetters provide the code generation for attributes that is
   * complicated enough to warrant an intermediate representation rather than
   * being represented merely as AST code.
   */
  protected static final Map attributeSetterMap = new LinkedHashMap();

  static {
    // Each entry pairs an attribute key with a fresh setter object built from a method name
    // string; keys that share a method name, such as TARGET_FIELD and OPERAND, still get separate
    // instances. The map is a LinkedHashMap, so iteration follows this insertion order, and a
    // later put with an existing key would replace the earlier entry.
    attributeSetterMap.put(MULTI_VALUED, new BooleanPropertySetter("us$setMultiValued"));
    attributeSetterMap.put(MULTI_VALUED_OPTIONS, new BooleanPropertySetter("us$setMultiValuedOptions"));
    attributeSetterMap.put(VISIBLE, new BooleanPropertySetter("setVisible"));
    attributeSetterMap.put(STYLE_CLASS, new PropertySetter("setStyleClass"));
    attributeSetterMap.put(PASSWORD, new BooleanPropertySetter("setPassword"));
    attributeSetterMap.put(FIELD_LENGTH, new IntegerPropertySetter("us$setFieldLength"));
    attributeSetterMap.put(AUTO_ACCEPT, new BooleanPropertySetter("setAutoAccept"));
    attributeSetterMap.put(AUTO_COMPLETE, new BooleanPropertySetter("us$setAutoComplete"));

    attributeSetterMap.put(TARGET_FIELD, new PropertySetter("us$setCandidateTargetColumnName"));
    attributeSetterMap.put(OPERAND, new PropertySetter("us$setCandidateTargetColumnName"));
    attributeSetterMap.put(RETRIEVE_VALUE, new BooleanPropertySetter("setValueRetrievedDuringFetch"));

    attributeSetterMap.put(IMAGE_WIDTH, new IntegerPropertySetter("setWidth"));
    attributeSetterMap.put(IMAGE_HEIGHT, new IntegerPropertySetter("setHeight"));

    // For each enum-style attribute, a local map translates the accepted attribute text into a
    // Java expression string, for example "fuzzy" to "NullableVariable.ExplicitSearchMode_FUZZY".
    // The setter also receives a default expression, which is one of that map's values. The local
    // maps are LinkedHashMaps, so they keep their insertion order.
    final Map explicitSearchModes = new LinkedHashMap();
    explicitSearchModes.put("exact", "NullableVariable.ExplicitSearchMode_EXACT");
    explicitSearchModes.put("fuzzy", "NullableVariable.ExplicitSearchMode_FUZZY");
    explicitSearchModes.put("default", "NullableVariable.ExplicitSearchMode_DEFAULT");
    attributeSetterMap.put(EXPLICIT_SEARCH_MODE, new StringKeyEnumPropertySetter("setExplicitSearchMode", explicitSearchModes, "NullableVariable.ExplicitSearchMode_DEFAULT"));

    attributeSetterMap.put(READERS_FIELD, new BooleanPropertySetter("us$setReadersField"));
    attributeSetterMap.put(REQUIRED, new BooleanPropertySetter("setRequired"));
    attributeSetterMap.put(FINDABLE, new BooleanPropertySetter("setFindable"));
    attributeSetterMap.put(UPDATEABLE, new BooleanPropertySetter("setUpdateable"));

    attributeSetterMap.put(STOP_FOR_INPUT, new BooleanPropertySetter("setStopForInput"));
    // Same pattern as the search modes: "upper" maps to the CaseConversion_UPPER expression, and
    // the NONE expression is passed as the default.
    final Map caseConversions = new LinkedHashMap();
    caseConversions.put("none", "NullableField.CaseConversion_NONE");
    caseConversions.put("upper", "NullableField.CaseConversion_UPPER");
    caseConversions.put("lower", "NullableField.CaseConversion_LOWER");
    attributeSetterMap.put(CASE_CONVERSION, new StringKeyEnumPropertySetter("setCaseConversion", caseConversions, "NullableField.CaseConversion_NONE"));

    attributeSetterMap.put(DISPLAY_FORMAT, new PropertySetter("setDisplayFormat"));
    final Map justifications = new LinkedHashMap();
    justifications.put("left", "NullableField.DisplayJustify_LEFT");
    justifications.put("center", "NullableField.DisplayJustify_CENTER");
    justifications.put("right", "NullableField.DisplayJustify_RIGHT");
    attributeSetterMap.put(DISPLAY_JUSTIFY, new StringKeyEnumPropertySetter("setDisplayJustify", justifications, "NullableField.DisplayJustify_LEFT"));
    attributeSetterMap.put(FYI_MESSAGE, new PropertySetter("setFyiMessage"));

    attributeSetterMap.put(ZOOM_FORM, new PropertySetter("setZoomFormName"));
    attributeSetterMap.put(RETURN_VALUES_INTO, new ZoomReturnValuesIntoPropertySetter("setZoomReturnValuesInto"));
    // The zoom entries use a plain setter for the form name and a dedicated setter for the return
    // targets; the consistency and active modes are enum-style, with the INHERIT and BOTH
    // expressions passed as defaults.
    final Map consistencyModes = new LinkedHashMap();
    consistencyModes.put("inherit", "NXJDataView.ConsistencyMode_INHERIT");
    consistencyModes.put("none", "NXJDataView.ConsistencyMode_NONE");
    attributeSetterMap.put(ZOOM_CONSISTENCY_MODE, new StringKeyEnumPropertySetter("setZoomFormConsistencyMode", consistencyModes, "NXJDataView.ConsistencyMode_INHERIT"));
    final Map activeModes = new LinkedHashMap();
    activeModes.put("both", "NXJCommand.ActiveMode_BOTH");
    activeModes.put("find", "NXJCommand.ActiveMode_FIND");
    activeModes.put("aud", "NXJCommand.ActiveMode_AUD");
    attributeSetterMap.put(ZOOM_ACTIVE_MODE, new StringKeyEnumPropertySetter("setZoomActiveMode", activeModes, "NXJCommand.ActiveMode_BOTH"));
    attributeSetterMap.put(AUTO_ZOOM, new BooleanPropertySetter("setAutoZoom"));

    // The map is keyed by Object, so Swing StyleConstants keys sit beside XAttribute keys; lookups
    // must use the same key objects, such as StyleConstants.Foreground, that the attribute set
    // holds.
    attributeSetterMap.put(StyleConstants.Foreground, new ColorPropertySetter("setForegroundColor"));
    attributeSetterMap.put(StyleConstants.Background, new ColorPropertySetter("setBackgroundColor"));
    attributeSetterMap.put(StyleConstants.FontFamily, new PropertySetter("setFontFamily"));
    attributeSetterMap.put(StyleConstants.FontSize, new PropertySetter("setFontSize"));

    // Five different keys are all bound to setters with the same method name: the FONT_STYLE
    // attribute and the Bold, Italic, StrikeThrough and Underline style constants.
    attributeSetterMap.put(FONT_STYLE, new PropertySetter("us$setFontStyle"));
    attributeSetterMap.put(StyleConstants.Bold, new PropertySetter("us$setFontStyle"));
    attributeSetterMap.put(StyleConstants.Italic, new PropertySetter("us$setFontStyle"));
    attributeSetterMap.put(StyleConstants.StrikeThrough, new PropertySetter("us$setFontStyle"));
    attributeSetterMap.put(StyleConstants.Underline, new PropertySetter("us$setFontStyle"));

    attributeSetterMap.put(MIME_TYPE, new PropertySetter("setAllowedMimeTypes"));
    attributeSetterMap.put(MAXIMUM_SIZE, new PropertySetter("setSizeLimit"));
    attributeSetterMap.put(FILE_TARGET, new PropertySetter("setStorageVariable"));

    attributeSetterMap.put(TREE_NODES, new PropertySetter("us$setTreeContent"));
    attributeSetterMap.put(SHOW_SELECTION, new BooleanPropertySetter("setShowSelection"));
    attributeSetterMap.put(MENU_ITEMS, new PropertySetter("us$setMenuContent"));

    attributeSetterMap.put(CONNECTION, new PropertySetter("us$setConnectionName"));
    attributeSetterMap.put(TARGET_TABLE, new PropertySetter("us$setTargetTableName"));
    attributeSetterMap.put(ADD_ALLOWED, new BooleanPropertySetter("setAddAllowed"));
    attributeSetterMap.put(DELETE_ALLOWED, new BooleanPropertySetter("setDeleteAllowed"));
    attributeSetterMap.put(FIND_ALLOWED, new BooleanPropertySetter("setFindAllowed"));
    attributeSetterMap.put(UPDATE_ALLOWED, new BooleanPropertySetter("setUpdateAllowed"));
    attributeSetterMap.put(AUTO_FIND, new BooleanPropertySetter("setAutoFind"));
    attributeSetterMap.put(START_IN_ADD_MODE, new BooleanPropertySetter("setStartInAddMode"));
    attributeSetterMap.put(STOP_WITHOUT_FIELDS, new BooleanPropertySetter("us$setStopWithoutFields"));
    attributeSetterMap.put(CLEAR_AFTER_ADD, new BooleanPropertySetter("setClearAfterAdd"));
    attributeSetterMap.put(SQL_OPTIONAL_CONDITION, new PropertySetter("setSqlOptionalCondition"));
    attributeSetterMap.put(SQL_ORDER_BY_CLAUSE, new PropertySetter("setSqlOrderByClause"));
    attributeSetterMap.put(MASTER_DATA_VIEW_NAME, new RefDataViewPropertySetter("us$setMasterDataView"));
    attributeSetterMap.put(MASTER_RELATIONSHIP_METHOD_NAME, new PropertySetter("setMasterRelationshipName"));
    attributeSetterMap.put(CASCADE_UPDATES, new BooleanPropertySetter("us$setCascadeUpdates"));
    attributeSetterMap.put(CASCADE_DELETES, new BooleanPropertySetter("us$setCascadeDeletes"));
    attributeSetterMap.put(FIND_COUNT, new IntegerPropertySetter("setFindCount"));
    attributeSetterMap.put(CLIENT_RECORD_COUNT, new IntegerPropertySetter("setClientRecordCount"));
    attributeSetterMap.put(RECORDS_IN_MEMORY, new IntegerPropertySetter("setRecordsInMemory"));
    attributeSetterMap.put(AUTO_COMMIT, new BooleanPropertySetter("us$setAutoCommit"));
    attributeSetterMap.put(AUTO_REFRESH, new BooleanPropertySetter("us$setAutoRefresh"));
    attributeSetterMap.put(COMMAND_PARAMETER, new PropertySetter("setCommandParameter"));
    attributeSetterMap.put(DOUBLE_CLICK_COMMAND_PARAMETER, new PropertySetter("setDoubleClickCommandParameter"));
    attributeSetterMap.put(BATCH_RECORD_UPDATE, new BooleanPropertySetter("us$setBatchUpdate"));

    /* Misc. stuff */
    attributeSetterMap.put(PUBLISH_AS_WEB_SERVICE, new BooleanPropertySetter("us$setPublishAsWebService"));
    attributeSetterMap.put(IGNORE_PUSHED, new BooleanPropertySetter("us$setIgnorePushed"));
    attributeSetterMap.put(SHARE_INSTANCES, new BooleanPropertySetter("us$setShareInstances"));
    attributeSetterMap.put(VALIDATE_DATA_SERVICE, new BooleanPropertySetter("us$setValidateDateService"));
    attributeSetterMap.put(HIDE_WHEN_READ_ONLY, new BooleanPropertySetter("us$setHideWhenReadOnly"));
    attributeSetterMap.put(HIDE_WHEN_UPDATEABLE, new BooleanPropertySetter("us$setHideWhenUpdateable"));

    // Keys declared above without an entry in this block, for example QUERY, KEY or
    // MASTER_RELATION_COLUMNS, make attributeSetterMap.get return null.
    attributeSetterMap.put(CATEGORY, new BooleanPropertySetter("us$setIsCategory"));
  }

  /**
   * Evaluated once when the class is initialized, so a later change to the trace setting does not
   * change this flag.
   */
  final protected static boolean trace_PIZZA_DEBUG = Trace.isTraceEnabled((short) 32, 8);

  /**
   * Always throws IllegalStateException, so every subclass constructor must call the Name
   * constructor explicitly; an implicit super() call would compile but fail at run time.
   */
  protected MetaData() {
    throw new IllegalStateException(); // illegal use
  }

  /**
   * Only stores the name; pos stays -1 and defs stays null until they are set or first appended
   * to.
   */
  protected MetaData(final Name n) {
    this.name = n;
  }

  /**
   * Initializes properties from the given attribute map.
   */
  protected void initProperties(final SimpleAttributeSet frmAttrs, final SimpleAttributeSet defaultProps) {
    // Reads only DISPLAY_BASE_CLASS, from frmAttrs first and defaultProps second, and turns an
    // empty string into null. setSuperClass reads the field set here, so its base-class check
    // depends on this having run first.
    this.baseClassName = getNormalizedStrVal(DISPLAY_BASE_CLASS, frmAttrs, defaultProps);
  }

  /**
   * Returns the symbolic name of this object.
   */
  public Name getName() {
    return this.name;
  }

  /**
   * Records the declared superclass and reports an error if it does not match
   * the expected base class.
   */
  public void setSuperClass(final AST superClass) {
    // Stores the declared superclass (null is accepted) and then runs one of two exclusive checks.
    // With a base class attribute, the superclass's full name must equal it exactly: declaring
    // pkg.A against an attribute of pkg.B reports BAD_BASE_CLASS at the superclass position with
    // pkg.B as the argument. Without one, units other than ServiceMetaData must extend exactly
    // getQualifiedFoundationClassName. Errors go through Report and do not throw, and the
    // superclass stays stored either way.
    superClassType = superClass;

    if (superClassType != null && baseClassName != null) {
      final String fullname = superClassType.fullName().toString();
      if (!fullname.equals(baseClassName)) {
        Report.error(superClassType.pos, "BAD_BASE_CLASS", new String[] { baseClassName });
      }
    }

    if (superClassType != null && baseClassName == null) {
      // ServiceMetaData units skip the foundation-class check, so with no base class attribute
      // they may declare any superclass.
      if (!(this instanceof ServiceMetaData)) {
        final String foundationclassname = getQualifiedFoundationClassName();
        final String superclassname = superClassType.fullName().toString();
        if (!superclassname.equals(foundationclassname)) {
          Report.error(superClassType.pos, "BAD_BASE_CLASS", new String[] { foundationclassname });
        }
      }
    }
  }

  /**
   * Read by setSuperClass only when baseClassName is null and the unit is not a ServiceMetaData;
   * an override supplies the fully qualified name expected there.
   */
  protected String getQualifiedFoundationClassName() {
    return "";
  }

  /**
   * True when a superclass was declared or a base class attribute was read, which are the two
   * sources getSuperClass can draw from.
   */
  protected boolean isSuperClassSpecified() {
    return superClassType != null || baseClassName != null;
  }

  /**
   * The base class attribute takes priority: when baseClassName is set, a select tree is built
   * from it at this unit's pos and the declared tree is ignored. Otherwise the declared tree is
   * returned, or null if none was set.
   */
  protected AST getSuperClass() {
    AST superClass = superClassType;
    final String superClassName = baseClassName;
    if (superClassName != null) {
      superClass = CompilerSupport.buildSelectTree(pos, superClassName);
    }
    return superClass;
  }

  /**
   * Gets the string from primary or defaults through getStrVal and parses it with parseIntVal, so
   * a missing key, an unparsable value and a real 0 all give 0.
   */
  protected static final int getIntVal(final XAttribute attrkey, final SimpleAttributeSet primary, final SimpleAttributeSet defaults) {
    return parseIntVal(getStrVal(attrkey, primary, defaults));
  }

  /**
   * Reads only the one attribute set, with no defaults fallback, and returns null rather than 0
   * for a missing key or an empty string, so unset stays distinguishable from zero. An Integer is
   * returned as is; any other value is traced when it is not a String and is then parsed from
   * toString.
   */
  protected static final Integer getIntegerProperty(final XAttribute attrkey, final SimpleAttributeSet attrset) {
    Object value = null;
    if (attrset != null && attrset.isDefined(attrkey)) {
      value = attrset.getAttribute(attrkey);
    }
    if (value == null)
      return null;
    if (value instanceof Integer) {
      return (Integer) value;
    }
    if (!(value instanceof String)) {
      Trace.trace((short) 32, 2, "MetaData.getIntegerProperty: attr '" + attrkey.toString() + "' has unexpected type '" + value.getClass().getName() + "'");
    }
    final String tempVal = value.toString();
    if (tempVal.length() == 0)
      return null;
    try {
      return Integer.valueOf(tempVal);
    } catch (final Exception e) {
      Trace.trace((short) 32, 2, "MetaData.getIntegerProperty: attr '" + attrkey.toString() + "' has non-parsable value '" + tempVal + "'", e);
      // The text is not trimmed, so " 5" fails here too; every parse failure is traced and yields
      // 0, which looks the same as an explicit 0.
      return new Integer(0);
    }
  }

  /**
   * Trims before parsing, so " 12 " gives 12; null, "abc" or a number outside the int range gives
   * 0, because the NumberFormatException is swallowed.
   */
  static final int parseIntVal(final String str) {
    if (str == null)
      return 0;
    final String arg = str.trim();
    try {
      return Integer.parseInt(arg);
    } catch (final NumberFormatException e) {
    }
    return 0;
  }

  /**
   * Falls back to defaults only when primary has no local value (isDefined ignores resolving
   * parents). A missing key gives false and a Boolean is used directly; any other value goes
   * through parseBoolVal, so "TRUE" is true while "yes" or "1" is false.
   */
  protected static final boolean getBoolVal(final XAttribute attrkey, final SimpleAttributeSet primary, final SimpleAttributeSet defaults) {
    Object value = null;
    if (primary != null && primary.isDefined(attrkey)) {
      value = primary.getAttribute(attrkey);
    }
    // A key that primary defines with a null value also falls through to defaults.
    if (value == null && defaults != null && defaults.isDefined(attrkey)) {
      value = defaults.getAttribute(attrkey);
    }
    if (value == null)
      return false;
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue();
    }
    if (!(value instanceof String)) {
      Trace.trace((short) 32, 2, "MetaData.getBoolVal: attr '" + attrkey.toString() + "' has unexpected type '" + value.getClass().getName() + "'");
    }
    return parseBoolVal(value.toString());
  }

  /**
   * Single-set counterpart of getBoolVal that returns null instead of false for a missing key or
   * an empty string, so unset stays distinguishable from false. Other text goes through
   * Boolean.valueOf: "True" gives TRUE, "on" gives FALSE.
   */
  protected static final Boolean getBooleanProperty(final XAttribute attrkey, final SimpleAttributeSet attrset) {
    Object value = null;
    if (attrset != null && attrset.isDefined(attrkey)) {
      value = attrset.getAttribute(attrkey);
    }
    if (value == null)
      return null;
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (!(value instanceof String)) {
      Trace.trace((short) 32, 2, "MetaData.getBooleanProperty: attr '" + attrkey.toString() + "' has unexpected type '" + value.getClass().getName() + "'");
    }
    final String tempVal = value.toString();
    if (tempVal.length() == 0)
      return null;
    return Boolean.valueOf(tempVal);
  }

  /**
   * Boolean.valueOf accepts only "true" in any letter case; null and all other text give false.
   */
  static final boolean parseBoolVal(final String str) {
    return (str == null) ? false : Boolean.valueOf(str).booleanValue();
  }

  /**
   * Primary wins when it defines the key locally, and defaults are consulted otherwise. A
   * non-String value is traced and converted with toString rather than rejected, so callers always
   * get a String or null.
   */
  protected static final String getStrVal(final XAttribute attrkey, final SimpleAttributeSet primary, final SimpleAttributeSet defaults) {
    Object value = null;
    if (primary != null && primary.isDefined(attrkey)) {
      value = primary.getAttribute(attrkey);
    }
    if (value == null && defaults != null && defaults.isDefined(attrkey)) {
      value = defaults.getAttribute(attrkey);
    }
    if (value == null)
      return null;
    if (value instanceof String) {
      return (String) value;
    }
    Trace.trace((short) 32, 2, "MetaData.getStrVal: attr '" + attrkey.toString() + "' has unexpected type '" + value.getClass().getName() + "'");
    return value.toString();
  }

  /**
   * Same lookup as getStrVal, but an empty string becomes null, so "" and a missing key are
   * treated alike; whitespace-only values are kept.
   */
  protected static final String getNormalizedStrVal(final XAttribute attrkey, final SimpleAttributeSet primary, final SimpleAttributeSet defaults) {
    String attrval = getStrVal(attrkey, primary, defaults);
    if (attrval != null && attrval.length() == 0) {
      attrval = null;
    }
    return attrval;
  }

  /**
   * Unlike getStrVal, this calls getAttribute without isDefined, and
   * SimpleAttributeSet.getAttribute also searches the resolving parent chain. A value inherited
   * through a resolve parent of frmAttrs is therefore found before defaultProps is tried.
   */
  protected static final String getDefaultStringVal(final XAttribute attrkey, final SimpleAttributeSet frmAttrs, final SimpleAttributeSet defaultProps) {
    Object value = null;
    if (frmAttrs != null) {
      value = frmAttrs.getAttribute(attrkey);
    }
    if (value == null && defaultProps != null) {
      value = defaultProps.getAttribute(attrkey);
    }
    if (value == null)
      return null;
    if (value instanceof String) {
      return (String) value;
    }
    Trace.trace((short) 32, 2, "MetaData.getDefaultStringVal: attr '" + attrkey.toString() + "' has unexpected type '" + value.getClass().getName() + "'");
    return value.toString();
  }

  /**
   * Combines getStrVal's primary-then-defaults lookup with parseStrArrayVal's split on semicolons.
   */
  protected static final String[] getStrArrayVal(final XAttribute attrkey, final SimpleAttributeSet primary, final SimpleAttributeSet defaults) {
    return parseStrArrayVal(getStrVal(attrkey, primary, defaults));
  }

  /**
   * Splits on ';' with StringTokenizer, which drops empty tokens and does not trim: "a;;b" gives
   * {"a","b"}, "a; b" gives {"a"," b"}, and ";" yields no tokens and so null. Null or empty input
   * also returns null, never an empty array.
   */
  static final String[] parseStrArrayVal(final String str) {
    if (str == null || str.length() == 0)
      return null;
    final StringTokenizer syntok = new StringTokenizer(str, ";");
    final ArrayList tmp = new ArrayList();
    while (syntok.hasMoreTokens()) {
      tmp.add(syntok.nextToken());
    }
    final int size = tmp.size();
    if (size < 1)
      return null;
    // The tokens are copied into a String array of exactly the counted size.
    return (String[]) array.asObject(tmp.toArray((Object[]) array.asObject(new String[size])));
  }

  /**
   * Sets the explicit position with no checks; a later setImpliedPosition keeps it when it is
   * above zero.
   */
  public void setPosition(final int pos) {
    this.pos = pos;
  }

  /**
   * May run once per object; a second call throws IllegalStateException through assert_. It fills
   * pos only when nothing positive was set explicitly: with pos still -1, a call with 120 stores
   * 120, but after setPosition(40) it leaves 40. The flag is set even when pos is kept.
   */
  void setImpliedPosition(final int pos) {
    assert_(!impliedPositionSet);
    impliedPositionSet = true;
    if (this.pos <= 0) { // position not already explicitly set
      this.pos = pos;
    }
  }

  /**
   * Reports only whether setImpliedPosition has run, not whether setPosition was called, so a unit
   * positioned only explicitly answers false.
   */
  protected boolean isPositionSet() {
    return impliedPositionSet;
  }

  public int getPosition() {
    return pos;
  }

  /**
   * Add the given block as a code section to this NXJ object.
   */
  public void addCodeSection(final Name name, final int pos, final AST.VarDef locals[], final AST[] throwis, final AST.Block codeblk) {
    // The tree maker is anchored at the given pos, so the generated method carries the code
    // section's source position rather than the unit's. Only codeblk.stats is read, so codeblk
    // must not be null; each call appends one method after the earlier definitions.
    final ASTmake gen = ASTgen.at(pos);
    gen.share();
    // With no throws list supplied, the method declares a single throws of Exception, so the
    // section body may throw checked exceptions without declaring them.
    final AST throwlist[] = (throwis == null) ? new AST[] { gen.Ident(Name.fromString("Exception")) } : throwis;
    // defs is created lazily on the first addition, so it stays null on units that receive no code
    // or declarations.
    if (defs == null) {
      defs = new ListBuffer();
    }
    // public void method
    defs.net$sf$valnerio$lang$ListBuffer$append(gen.FunDef(name, 1, gen.TypeIdent(9), locals, throwlist, codeblk.stats));
  }

  /**
   * Adds local variable declarations to a program unit object.
   */
  public void addLocalDeclarations(List localdecls) {
    // The reversed array goes to the array overload, which appends in array order, so the
    // declarators of one member land in defs oldest first.
    if (defs == null) {
      defs = new ListBuffer();
    }
    // addDef returns the declarators of one member newest first
    addLocalDeclarations(ASTgen.reverseArray(localdecls));
  }

  /**
   * Adds local variable declarations to a program unit object.
   */
  public void addLocalDeclarations(final AST[] localdecls) {
    // Appends each declaration in array order after whatever defs already holds; a null array
    // fails with a NullPointerException on its length, while an empty one only creates defs.
    if (defs == null) {
      defs = new ListBuffer();
    }
    for (int idx = 0; idx < localdecls.length; idx++) {
      defs.net$sf$valnerio$lang$ListBuffer$append(localdecls[idx]);
    }
  }

  /**
   * Runs regardless of the JVM's -ea flag, unlike the assert statement, and the exception it
   * throws carries no message.
   */
  static final void assert_(final boolean test) {
    if (false == test) {
      throw new IllegalStateException();
    }
  }

  /**
   * Style keys refused by container views (data_region, fieldset, notebook); the set includes
   * STYLE_CLASS but leaves Background allowed.
   */
  private static final Set containerDisallowedSetters;
  /**
   * Style keys refused by control views (iframe, img, image, javascript); it adds Background but,
   * unlike the container set, leaves out STYLE_CLASS.
   */
  private static final Set controlDisallowedSetters;

  static {
    // This block must stay above the map block below: Java runs static initializers in source
    // order, and the map would otherwise store null sets, making viewSupportsAttrSetter allow
    // everything for those views.
    containerDisallowedSetters = new HashSet();
    containerDisallowedSetters.add(StyleConstants.Foreground);
    containerDisallowedSetters.add(StyleConstants.FontFamily);
    containerDisallowedSetters.add(StyleConstants.FontSize);
    containerDisallowedSetters.add(FONT_STYLE);
    containerDisallowedSetters.add(STYLE_CLASS);
  }

  static {
    controlDisallowedSetters = new HashSet();
    controlDisallowedSetters.add(StyleConstants.Foreground);
    controlDisallowedSetters.add(StyleConstants.Background);
    controlDisallowedSetters.add(StyleConstants.FontFamily);
    controlDisallowedSetters.add(StyleConstants.FontSize);
    controlDisallowedSetters.add(FONT_STYLE);
  }

  private final static Map viewToDisallowedSetters;

  static {
    // Keys are literal strings equal to the VIEW_ constants: "data_region" is VIEW_DATA_VIEW and
    // "image" is VIEW_IMAGE_BUTTON, and renaming a constant does not update them. Views share set
    // instances, so adding a key to one set affects every view mapped to it.
    viewToDisallowedSetters = new LinkedHashMap();
    viewToDisallowedSetters.put("data_region", containerDisallowedSetters);
    viewToDisallowedSetters.put("fieldset", containerDisallowedSetters);
    viewToDisallowedSetters.put("notebook", containerDisallowedSetters);
    viewToDisallowedSetters.put("iframe", controlDisallowedSetters);
    viewToDisallowedSetters.put("img", controlDisallowedSetters);
    viewToDisallowedSetters.put("image", controlDisallowedSetters);
    viewToDisallowedSetters.put("javascript", controlDisallowedSetters);

    // The line view gets its own set: background, font family, font size and font style are
    // refused, but Foreground remains allowed.
    final Set tmp = new HashSet();
    tmp.add(StyleConstants.Background);
    tmp.add(StyleConstants.FontFamily);
    tmp.add(StyleConstants.FontSize);
    tmp.add(FONT_STYLE);
    viewToDisallowedSetters.put("hr", tmp);

    viewToDisallowedSetters.put("notebook", containerDisallowedSetters);
  }

  /**
   * Views missing from the table, such as "button" or "label", accept any key. The sets hold
   * attribute keys and match by equals, so the second argument must be a key such as
   * StyleConstants.Foreground: ("img", StyleConstants.Foreground) gives false, while ("hr",
   * StyleConstants.Foreground) gives true.
   */
  public static boolean viewSupportsAttrSetter(final String viewName, final Object attrSetter) {
    final Set disabledelts = (Set) viewToDisallowedSetters.get(viewName);
    if (disabledelts == null)
      return true;
    if (disabledelts.contains(attrSetter))
      return false;
    return true;
  }
}
