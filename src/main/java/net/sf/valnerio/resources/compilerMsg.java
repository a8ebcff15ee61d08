/*
 * Gives compiler diagnostics their localized text through string keys and static lookups. Each
 * public constant is a key whose value is exactly its own identifier, and callers pass it to one
 * of three static methods. All three methods share one MessageResourceBundle for the base name
 * net.sf.valnerio.resources.compiler. Whichever method is called first creates that bundle lazily
 * under double-checked locking, and every later call from any thread reuses the same instance. No
 * call order is needed, because each method runs the same initialization guard before its lookup.
 */
package net.sf.valnerio.resources;

import com.torrovo.i18n.MessageResourceBundle;
import com.torrovo.i18n.MnemonicMessage;

/**
 * A static resource bundle accessor class for package net.sf.valnerio.resources.
 */
public final class compilerMsg {

	/**
	 * Every constant below follows one rule: the string value is spelled exactly like the field
	 * name. Code can therefore use the field, such as compilerMsg.JBIZ_COMPILATION_FAILED, or the
	 * literal "JBIZ_COMPILATION_FAILED", and reach the same bundle key. If you rename a field, its
	 * value must still match the key in the compiler resource bundle, or the lookup no longer
	 * finds the entry. The lookup methods take any String, so a key that is not declared here can
	 * still be passed to them.
	 */
	public final static String JBIZ_COMPILATION_FAILED = "JBIZ_COMPILATION_FAILED"; 
	public final static String MUST_RETURN_ARRAY = "MUST_RETURN_ARRAY"; 
	public final static String UNKNOWN_CONTAINER_IN_DYNAMIC_REF = "UNKNOWN_CONTAINER_IN_DYNAMIC_REF"; 
	/**
	 * This key is separate from USING_DEFAULT_CONNECTION and USING_DATAVIEW_CONNECTION further
	 * down. Each needs its own entry in the bundle, and similar names never resolve to a shared
	 * text.
	 */
	public final static String MISC_USING_DEFAULT_CONNECTION = "MISC_USING_DEFAULT_CONNECTION"; 
	public final static String TYPE_HAS_NO_PARAMS = "TYPE_HAS_NO_PARAMS"; 
	public final static String WITH_DIFF_TYPE = "WITH_DIFF_TYPE"; 
	public final static String SETTER_VOID = "SETTER_VOID"; 
	public final static String NOT_A_STATEMENT = "NOT_A_STATEMENT"; 
	public final static String THROWABLE_SUBTYPES_CANT_HAVE_ARGS = "THROWABLE_SUBTYPES_CANT_HAVE_ARGS"; 
	public final static String DCM_HAS_NO_DEFAULT_CONNECTION = "DCM_HAS_NO_DEFAULT_CONNECTION"; 
	public final static String ERROR_LOADING_CLASS = "ERROR_LOADING_CLASS"; 
	/**
	 * NOT_FOUND_IN_CLASS, FIELD_NOT_FOUND, NOT_FOUND, CLASS_NOT_FOUND and CLASSTYPE_NOT_FOUND are
	 * five separate keys. Looking up one never falls back to another here, so each must be defined
	 * in the bundle by itself.
	 */
	public final static String NOT_FOUND_IN_CLASS = "NOT_FOUND_IN_CLASS"; 
	public final static String UNCLOSED_COMMENT = "UNCLOSED_COMMENT"; 
	public final static String BASIC_TYPE_CANT_DEREFERENCE = "BASIC_TYPE_CANT_DEREFERENCE"; 
	public final static String ABSOLUTE_DYNAMIC_REF_REQUIRES_FORM = "ABSOLUTE_DYNAMIC_REF_REQUIRES_FORM"; 
	public final static String BLOCK_MISSES_RETURN = "BLOCK_MISSES_RETURN"; 
	public final static String INVALID_DISPLAY_FORMAT = "INVALID_DISPLAY_FORMAT"; 
	public final static String USING_SQL_VARCHAR = "USING_SQL_VARCHAR"; 
	public final static String DUPLICATE_CASE = "DUPLICATE_CASE"; 
	public final static String THIS_NOT_ALLOWED_HERE = "THIS_NOT_ALLOWED_HERE"; 
	public final static String TYPE_TAKES_PARAMETERS = "TYPE_TAKES_PARAMETERS"; 
	public final static String NON_STATIC_IN_STATIC_CONTEXT = "NON_STATIC_IN_STATIC_CONTEXT"; 
	public final static String ITEM_NOT_FOUND_INFX = "ITEM_NOT_FOUND_INFX"; 
	public final static String MISSING_INDEX = "MISSING_INDEX"; 
	public final static String NO_COMMON_SUPERTYPE = "NO_COMMON_SUPERTYPE"; 
	public final static String RETURNING_INTO_CONFLICT = "RETURNING_INTO_CONFLICT"; 
	public final static String CONFLICT_AUDFIND_VS_LABEL = "CONFLICT_AUDFIND_VS_LABEL"; 
	public final static String ILLEGAL_CASE = "ILLEGAL_CASE"; 
	public final static String INCOMPATIBLE_TYPES = "INCOMPATIBLE_TYPES"; 
	public final static String MAY_ALREADY_BE_ASSIGNED = "MAY_ALREADY_BE_ASSIGNED"; 
	public final static String DETAIL_KEY_DUP = "DETAIL_KEY_DUP"; 
	/**
	 * ALREADY_DEFINED and DUP_DEFN are separate keys with separate bundle entries. Keep both
	 * unless every caller of the one being removed has been moved to the other.
	 */
	public final static String ALREADY_DEFINED = "ALREADY_DEFINED"; 
	public final static String INVALID_ZOOM_ACTIVE_MODE = "INVALID_ZOOM_ACTIVE_MODE"; 
	public final static String MASTER_DETAIL_COUNT_MISMATCH = "MASTER_DETAIL_COUNT_MISMATCH"; 
	public final static String UNKNOWN_VAR_IN_ABSOLUTE_DYNAMIC_REF = "UNKNOWN_VAR_IN_ABSOLUTE_DYNAMIC_REF"; 
	public final static String CYCLIC_INHERITANCE = "CYCLIC_INHERITANCE"; 
	public final static String CYCLIC_BINDING_OF_TYPE = "CYCLIC_BINDING_OF_TYPE"; 
	public final static String EXTERNAL_FORM_NAME = "EXTERNAL_FORM_NAME"; 
	public final static String USING_DEFAULT_CONNECTION = "USING_DEFAULT_CONNECTION"; 
	/**
	 * Same rule as ALREADY_DEFINED above: this key is looked up only by its own text, "DUP_DEFN".
	 */
	public final static String DUP_DEFN = "DUP_DEFN"; 
	public final static String READONLY_ATTRIBUTE = "READONLY_ATTRIBUTE"; 
	public final static String MUST_BE_PUBLIC = "MUST_BE_PUBLIC"; 
	public final static String CANT_OVERRIDE_STATIC = "CANT_OVERRIDE_STATIC"; 
	public final static String FIELD_ORDER_MISSING = "FIELD_ORDER_MISSING"; 
	public final static String REGISTER_POOL_VAR_NOT_FOUND = "REGISTER_POOL_VAR_NOT_FOUND"; 
	public final static String LOCAL_IN_INNERCLASS_NOT_FINAL = "LOCAL_IN_INNERCLASS_NOT_FINAL"; 
	public final static String IS_NOT_SUBTYPE_OF = "IS_NOT_SUBTYPE_OF"; 
	/**
	 * This is a short key whose value is the single word "VARIABLE". Like FIELD further down, the
	 * text it returns comes entirely from the bundle entry with that exact name.
	 */
	public final static String VARIABLE = "VARIABLE"; 
	public final static String CODE_SECTION_REQUIRED = "CODE_SECTION_REQUIRED"; 
	public final static String CLOSE_BRACE_MISMATCH = "CLOSE_BRACE_MISMATCH"; 
	public final static String INTERFACE_BODY = "INTERFACE_BODY"; 
	public final static String OPERATOR_CANT_BE_APPLIED = "OPERATOR_CANT_BE_APPLIED"; 
	public final static String NO_TYPE_ARGS_ALLOWED = "NO_TYPE_ARGS_ALLOWED"; 
	public final static String OVERRIDE_DOESNT_THROW = "OVERRIDE_DOESNT_THROW"; 
	public final static String UNKNOWN_VAR_IN_DYNAMIC_REF = "UNKNOWN_VAR_IN_DYNAMIC_REF"; 
	public final static String ILLEGAL_START_OF = "ILLEGAL_START_OF"; 
	/**
	 * REQUIRED_X_FOUND_Y and REQUIRED_X_BUT_FOUND_Y are two distinct keys that differ only by the
	 * word BUT. A caller that passes one of them gets only that entry's text, so a mix-up shows up
	 * as a missing or wrong message, not as a compile error.
	 */
	public final static String REQUIRED_X_FOUND_Y = "REQUIRED_X_FOUND_Y"; 
	public final static String DATAVIEW_VAR_CONTEXT = "DATAVIEW_VAR_CONTEXT"; 
	public final static String INCONVERTIBLE_TYPES_X_Y = "INCONVERTIBLE_TYPES_X_Y"; 
	public final static String TERMINATING_SEMICOLON = "TERMINATING_SEMICOLON"; 
	public final static String FIELD_QUERY_HAS_TOOMANY_PROJ_COLS = "FIELD_QUERY_HAS_TOOMANY_PROJ_COLS"; 
	public final static String AMBIGUOUS_VAR_IN_ABSOLUTE_DYNAMIC_REF = "AMBIGUOUS_VAR_IN_ABSOLUTE_DYNAMIC_REF"; 
	public final static String CLASS_NOT_FOUND = "CLASS_NOT_FOUND"; 
	public final static String ILLEGAL_INHERITANCE = "ILLEGAL_INHERITANCE"; 
	public final static String CANT_INHERIT_FROM_FINAL = "CANT_INHERIT_FROM_FINAL"; 
	public final static String FIELD_BELONGS_TO_NONEXISTANT_CONTAINER = "FIELD_BELONGS_TO_NONEXISTANT_CONTAINER"; 
	public final static String OVERRIDDEN_METHOD_DIFFERENT = "OVERRIDDEN_METHOD_DIFFERENT"; 
	public final static String TARGET_FIELD_WITH_UNKNOWN_COLUMN = "TARGET_FIELD_WITH_UNKNOWN_COLUMN"; 
	public final static String INVALID_CASE = "INVALID_CASE"; 
	public final static String MALFORMED_INT = "MALFORMED_INT"; 
	public final static String TRY_WITHOUT_CATCH_FINALLY = "TRY_WITHOUT_CATCH_FINALLY"; 
	public final static String CLASSFILE_HAS_WRONG_CLASS = "CLASSFILE_HAS_WRONG_CLASS"; 
	public final static String FIELD_QUERY_SQL_PROJECTS_ERROR = "FIELD_QUERY_SQL_PROJECTS_ERROR"; 
	public final static String CANT_RETURN_VALUE_FROM_VOID_METHOD = "CANT_RETURN_VALUE_FROM_VOID_METHOD"; 
	public final static String FIELD_NOT_FOUND = "FIELD_NOT_FOUND"; 
	public final static String MISSING_IS = "MISSING_IS"; 
	public final static String ONE_IS_DIFF_FROM_2 = "ONE_IS_DIFF_FROM_2"; 
	/**
	 * MAY_NOT_HAVE_BEEN_INITED, VARIABLE_MAY_NOT_BE_INITED and MAY_NOT_BE_INITED are three
	 * independent keys. Any of them can be given its own wording in the bundle, and each must
	 * exist there to be looked up.
	 */
	public final static String MAY_NOT_HAVE_BEEN_INITED = "MAY_NOT_HAVE_BEEN_INITED"; 
	public final static String SHOULD_BE_ABSTRACT = "SHOULD_BE_ABSTRACT"; 
	public final static String POSSIBLE_FALL_THRU_FROM_PIZZA_CASE = "POSSIBLE_FALL_THRU_FROM_PIZZA_CASE"; 
	public final static String CONFLICT_ACTION_VS_AUDFIND = "CONFLICT_ACTION_VS_AUDFIND"; 
	public final static String DUPLICATE_COMMAND = "DUPLICATE_COMMAND"; 
	public final static String NATIVE_BODY = "NATIVE_BODY"; 
	/**
	 * CANT_ACCESS_2 is a key of its own and is not CANT_ACCESS with a parameter. Its bundle entry
	 * is found only under the full text "CANT_ACCESS_2".
	 */
	public final static String CANT_ACCESS_2 = "CANT_ACCESS_2"; 
	public final static String NOT_CONVERTIBLE_TYPES = "NOT_CONVERTIBLE_TYPES"; 
	public final static String REPEATED_MODIFIER = "REPEATED_MODIFIER"; 
	public final static String ERROR_IDENTIFY_DRIVER = "ERROR_IDENTIFY_DRIVER"; 
	public final static String GOTO_FROM_NON_CONTINUATION = "GOTO_FROM_NON_CONTINUATION"; 
	public final static String NOT_LOOP_LABEL = "NOT_LOOP_LABEL"; 
	public final static String FIELD_QUERY_SQL_NOT_SELECT_STMT = "FIELD_QUERY_SQL_NOT_SELECT_STMT"; 
	public final static String TARGET_TABLENAME_MISMATCH = "TARGET_TABLENAME_MISMATCH"; 
	public final static String TOO_MANY_CLOSURE_ARGS = "TOO_MANY_CLOSURE_ARGS"; 
	public final static String EVENT_SECTION_NOT_ALLOWED = "EVENT_SECTION_NOT_ALLOWED"; 
	public final static String TYPE_INCOMPATIBLE = "TYPE_INCOMPATIBLE"; 
	public final static String POLYMORPHIC_VARIABLE_NOT_SUPPORTED = "POLYMORPHIC_VARIABLE_NOT_SUPPORTED"; 
	public final static String UNDEFINED_LABEL = "UNDEFINED_LABEL"; 
	public final static String DJ_NOT_SUPPORTED = "DJ_NOT_SUPPORTED"; 
	public final static String MASTER_FORM_NOT_FOUND = "MASTER_FORM_NOT_FOUND"; 
	public final static String UNKNOWN_CONNECTION = "UNKNOWN_CONNECTION"; 
	public final static String ILLEGAL_QUALIFIER = "ILLEGAL_QUALIFIER"; 
	public final static String ORPHANED_TOKEN = "ORPHANED_TOKEN"; 
	public final static String DECLARATION_EXPECTED = "DECLARATION_EXPECTED"; 
	public final static String GOTO_MUST_BE_FOLLOWED_BY_METHOD_APPLICATION = "GOTO_MUST_BE_FOLLOWED_BY_METHOD_APPLICATION"; 
	public final static String ESQL_CALL_NOT_SUPPORTED_FOR_DRIVER = "ESQL_CALL_NOT_SUPPORTED_FOR_DRIVER"; 
	public final static String MISSING_RETURN = "MISSING_RETURN"; 
	public final static String MALFORMED_EXPRESSION = "MALFORMED_EXPRESSION"; 
	public final static String POSSIBLE_PRECISION_LOSS = "POSSIBLE_PRECISION_LOSS"; 
	public final static String MUST_RETURN_TYPE = "MUST_RETURN_TYPE"; 
	public final static String INVALID_DATATYPE = "INVALID_DATATYPE"; 
	public final static String ARRAY_INCORRECT_DIMS = "ARRAY_INCORRECT_DIMS"; 
	public final static String GENERATED_JAVA_COMPILATION_FAILED = "GENERATED_JAVA_COMPILATION_FAILED"; 
	public final static String LOCK_TABLE_HAS_NO_INTO = "LOCK_TABLE_HAS_NO_INTO"; 
	public final static String DETAIL_KEY_NOT_COLUMN = "DETAIL_KEY_NOT_COLUMN"; 
	public final static String CANT_DECLARE_VAR_TYPE = "CANT_DECLARE_VAR_TYPE"; 
	public final static String ILLEGAL_MODIFIER_COMBINATION = "ILLEGAL_MODIFIER_COMBINATION"; 
	public final static String UNCLOSED_STR_LIT = "UNCLOSED_STR_LIT"; 
	public final static String NON_FINAL_STATIC_DECLS_NOT_ALLOWED = "NON_FINAL_STATIC_DECLS_NOT_ALLOWED"; 
	public final static String MUST_BE_FIRST_STMT = "MUST_BE_FIRST_STMT"; 
	public final static String INVALID_SQL_STATEMENT = "INVALID_SQL_STATEMENT"; 
	public final static String NO_DEFAULT_CONNECTION = "NO_DEFAULT_CONNECTION"; 
	public final static String ENCLOSING_FIELD_NOT_IN_SCOPE = "ENCLOSING_FIELD_NOT_IN_SCOPE"; 
	public final static String DUPLICATE_SYSTEM_COMMAND = "DUPLICATE_SYSTEM_COMMAND"; 
	public final static String MISSING_DATA_SERVICE_METHOD = "MISSING_DATA_SERVICE_METHOD"; 
	public final static String MODIFIER_NOT_ALLOWED = "MODIFIER_NOT_ALLOWED"; 
	public final static String UNKNOWN_COLUMN = "UNKNOWN_COLUMN"; 
	public final static String NOT_SWITCH_SELECTOR = "NOT_SWITCH_SELECTOR"; 
	/**
	 * NOT_FOUND is the shortest of the not-found keys. Because keys match by whole string, it
	 * never matches entries such as FIELD_NOT_FOUND or COMP_NOT_FOUND.
	 */
	public final static String NOT_FOUND = "NOT_FOUND"; 
	public final static String STORED_PROCEDURE_NO_MATCHING_SIGNATURE = "STORED_PROCEDURE_NO_MATCHING_SIGNATURE"; 
	public final static String UNBOUND_SECOND_DIMENSION = "UNBOUND_SECOND_DIMENSION"; 
	public final static String WRONG_NUM_ARGS_IN_PATTERN = "WRONG_NUM_ARGS_IN_PATTERN"; 
	public final static String CLASS_TYPE_REQUIRED = "CLASS_TYPE_REQUIRED"; 
	public final static String NOT_WITHIN_BOUND = "NOT_WITHIN_BOUND"; 
	public final static String UNREPORTED_EXCEPTION = "UNREPORTED_EXCEPTION"; 
	public final static String CANT_READ_UNICODE_IN_CLASS = "CANT_READ_UNICODE_IN_CLASS"; 
	public final static String STORED_PROCEDURE_AMBIGUOUS_SIGNATURE = "STORED_PROCEDURE_AMBIGUOUS_SIGNATURE"; 
	public final static String DECIMAL_REQUIRED_AMOUNT = "DECIMAL_REQUIRED_AMOUNT"; 
	public final static String UNDECLARED_TYPE_VAR = "UNDECLARED_TYPE_VAR"; 
	public final static String ILLEGAL_SUPER_QUALIFIER = "ILLEGAL_SUPER_QUALIFIER"; 
	public final static String CASE_FALL_THRU = "CASE_FALL_THRU"; 
	public final static String NUM_OF_PROJECTED_COLUMNS_MISMATCH = "NUM_OF_PROJECTED_COLUMNS_MISMATCH"; 
	public final static String STORED_PROCEDURE_INCOMPATIBLE_SIGNATURE = "STORED_PROCEDURE_INCOMPATIBLE_SIGNATURE"; 
	public final static String AMBIGUOUS_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF = "AMBIGUOUS_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF"; 
	public final static String MISSING_DATA_SERVICE_CONSTRUCTOR = "MISSING_DATA_SERVICE_CONSTRUCTOR"; 
	public final static String DUPLICATE_COMMAND_PROPERTY = "DUPLICATE_COMMAND_PROPERTY"; 
	public final static String NULL_NOT_ALLOWED_HERE = "NULL_NOT_ALLOWED_HERE"; 
	public final static String AMBIBUOUS_CAST = "AMBIBUOUS_CAST"; 
	public final static String COMP_NOT_FOUND = "COMP_NOT_FOUND"; 
	public final static String HAS_ACCESS = "HAS_ACCESS"; 
	public final static String BAD_CLASSFILE = "BAD_CLASSFILE"; 
	public final static String NOT_MEMBER_OF = "NOT_MEMBER_OF"; 
	public final static String INVALID_COMMAND_PROPERTY_NAME = "INVALID_COMMAND_PROPERTY_NAME"; 
	public final static String INCOMPATIBLE_METHOD_ARGS = "INCOMPATIBLE_METHOD_ARGS"; 
	public final static String FORM_NAME_MISMATCH = "FORM_NAME_MISMATCH"; 
	public final static String DYNAMIC_REF_IN_STAND_ALONE_COMPONENT = "DYNAMIC_REF_IN_STAND_ALONE_COMPONENT"; 
	public final static String CLASSTYPE_NOT_FOUND = "CLASSTYPE_NOT_FOUND"; 
	public final static String COMP_DECL_MISMATCH = "COMP_DECL_MISMATCH"; 
	public final static String ANONYMOUS_CLASS_IMPLEMENTS_INTERFACE = "ANONYMOUS_CLASS_IMPLEMENTS_INTERFACE"; 
	public final static String CLOSURE_IN_LOCAL_CLASS = "CLOSURE_IN_LOCAL_CLASS"; 
	public final static String EXPECTED_ONE_OF = "EXPECTED_ONE_OF"; 
	public final static String COMMAND_CAN_HAVE_ONLY_ONE_PARAMETER = "COMMAND_CAN_HAVE_ONLY_ONE_PARAMETER"; 
	public final static String DCM_CONNECTION_MISSING_VALUE = "DCM_CONNECTION_MISSING_VALUE"; 
	public final static String MASTER_CYCLE = "MASTER_CYCLE"; 
	public final static String FORM_HAS_MASTER = "FORM_HAS_MASTER"; 
	/**
	 * This key pairs with CANT_ACCESS_2 above. The two look similar but are stored and resolved as
	 * separate bundle entries.
	 */
	public final static String CANT_ACCESS = "CANT_ACCESS"; 
	public final static String UNKNOWN_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF = "UNKNOWN_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF"; 
	public final static String COLUMN_METADATA_NOT_AVAILABLE = "COLUMN_METADATA_NOT_AVAILABLE"; 
	public final static String INNER_CLASS_IN_INTERFACE = "INNER_CLASS_IN_INTERFACE"; 
	public final static String MALFORMED_DECLARATION = "MALFORMED_DECLARATION"; 
	public final static String FIELD_QUERY_TYPE_INCOMPATIBLE = "FIELD_QUERY_TYPE_INCOMPATIBLE"; 
	public final static String FIELD_QUERY_SQL_PARSE_ERROR = "FIELD_QUERY_SQL_PARSE_ERROR"; 
	public final static String NO_CONNECTION_ALLOWED = "NO_CONNECTION_ALLOWED"; 
	public final static String MISSING_BODY = "MISSING_BODY"; 
	public final static String ONE_WITHOUT_OTHER = "ONE_WITHOUT_OTHER"; 
	public final static String ARRAY_REQUIRED = "ARRAY_REQUIRED"; 
	public final static String ARRAY_INITIALIZER_FOR_NON_ARRAY = "ARRAY_INITIALIZER_FOR_NON_ARRAY"; 
	public final static String DETAIL_KEY_MULTI_VALUED_REQ = "DETAIL_KEY_MULTI_VALUED_REQ"; 
	public final static String DYNAMIC_PARAMETER_NOTEXPECTED = "DYNAMIC_PARAMETER_NOTEXPECTED"; 
	public final static String CANT_INSTANTIATE_ABSTRACT = "CANT_INSTANTIATE_ABSTRACT"; 
	public final static String MASTER_NOT_FOUND = "MASTER_NOT_FOUND"; 
	public final static String NO_QUALIFIER_ALLOWED_FOR_ANONYMOUS_CLASS = "NO_QUALIFIER_ALLOWED_FOR_ANONYMOUS_CLASS"; 
	public final static String CANT_THROW_EXCEPTIONS = "CANT_THROW_EXCEPTIONS"; 
	public final static String CANT_ACCESS_ABSTRACT = "CANT_ACCESS_ABSTRACT"; 
	/**
	 * This key's value is just "FIELD". Any bundle entry named FIELD is returned whole by
	 * getMessage(FIELD), just as for VARIABLE.
	 */
	public final static String FIELD = "FIELD"; 
	public final static String MULTIPLE_BOUNDS = "MULTIPLE_BOUNDS"; 
	public final static String X_Y_ARE_INCOMPATIBLE = "X_Y_ARE_INCOMPATIBLE"; 
	public final static String TABLE_HAS_NO_COLUMNS = "TABLE_HAS_NO_COLUMNS"; 
	public final static String MULTI_VALUE_NULLABLE = "MULTI_VALUE_NULLABLE"; 
	public final static String STMT_UNREACHABLE = "STMT_UNREACHABLE"; 
	public final static String CANT_DEREFERENCE = "CANT_DEREFERENCE"; 
	public final static String VARIABLE_MAY_NOT_BE_INITED = "VARIABLE_MAY_NOT_BE_INITED"; 
	public final static String CLASS_OR_CASE_NOT_FOUND = "CLASS_OR_CASE_NOT_FOUND"; 
	public final static String INVALID_LINE_NUMBER_DIRECTIVE = "INVALID_LINE_NUMBER_DIRECTIVE"; 
	public final static String BLOCK_STARTS_HERE = "BLOCK_STARTS_HERE"; 
	public final static String MISSING_METHOD_RETURN = "MISSING_METHOD_RETURN"; 
	public final static String INVALID_DYNAMIC_REF = "INVALID_DYNAMIC_REF"; 
	public final static String STORED_PROCEDURE_NOT_FOUND = "STORED_PROCEDURE_NOT_FOUND"; 
	public final static String EXCEPTION_ALREADY_CAUGHT = "EXCEPTION_ALREADY_CAUGHT"; 
	public final static String NAME_CLASH_IN_XLATION = "NAME_CLASH_IN_XLATION"; 
	public final static String LAYOUT_COMPONENT_NOT_FOUND = "LAYOUT_COMPONENT_NOT_FOUND"; 
	public final static String NO_INTERFACE_ALLOWED = "NO_INTERFACE_ALLOWED"; 
	public final static String CANT_GET_SQLCALL_METADATA = "CANT_GET_SQLCALL_METADATA"; 
	public final static String BAD_BASE_CLASS = "BAD_BASE_CLASS"; 
	public final static String WEAKER_ACCESS_PRIVS = "WEAKER_ACCESS_PRIVS"; 
	public final static String TABLE_COLUMNS_METADATA_NOT_AVAILABLE = "TABLE_COLUMNS_METADATA_NOT_AVAILABLE"; 
	public final static String ABSTRACT_BODY = "ABSTRACT_BODY"; 
	/**
	 * This is the BUT variant of REQUIRED_X_FOUND_Y. It has a separate entry in the bundle, and
	 * its value must stay exactly as spelled here.
	 */
	public final static String REQUIRED_X_BUT_FOUND_Y = "REQUIRED_X_BUT_FOUND_Y"; 
	public final static String MISSING_DETAIL_KEY = "MISSING_DETAIL_KEY"; 
	public final static String BAD_CONSTANT_POOL_TAG_AT = "BAD_CONSTANT_POOL_TAG_AT"; 
	public final static String VOID_NOT_ALLOWED = "VOID_NOT_ALLOWED"; 
	public final static String CANT_READ = "CANT_READ"; 
	public final static String CLASS_REQUIRED = "CLASS_REQUIRED"; 
	public final static String CONFLICT_INTO_RESULTSET_VS_EXECUTING = "CONFLICT_INTO_RESULTSET_VS_EXECUTING"; 
	public final static String GOTO_TO_NON_CONTINUATION = "GOTO_TO_NON_CONTINUATION"; 
	public final static String CLASS_CANT_WRITE = "CLASS_CANT_WRITE"; 
	public final static String INVALID_LOCKING_MODE = "INVALID_LOCKING_MODE"; 
	public final static String PACKAGE_SAME_AS_CLASS = "PACKAGE_SAME_AS_CLASS"; 
	public final static String NOT_AN_INTERFACE = "NOT_AN_INTERFACE"; 
	public final static String BAD_CLASS_SIGNATURE = "BAD_CLASS_SIGNATURE"; 
	public final static String CLASS_HAS_SAME_NAME_AS_PARENT = "CLASS_HAS_SAME_NAME_AS_PARENT"; 
	public final static String TOO_MANY_CONSTANTS = "TOO_MANY_CONSTANTS"; 
	public final static String MUST_BE_NONSTATIC = "MUST_BE_NONSTATIC"; 
	public final static String MULTI_VALUED_VARIABLE_NOT_BOUND = "MULTI_VALUED_VARIABLE_NOT_BOUND"; 
	public final static String WRONG_NUM_ARGS = "WRONG_NUM_ARGS"; 
	public final static String STRING_PATTERNS_NOT_SUPPORTED = "STRING_PATTERNS_NOT_SUPPORTED"; 
	public final static String ERROR_WRITING_SOURCE = "ERROR_WRITING_SOURCE"; 
	public final static String READONLY_ATTRIBUTE_REASON = "READONLY_ATTRIBUTE_REASON"; 
	public final static String CONSTANT_EXPR_REQUIRED = "CONSTANT_EXPR_REQUIRED"; 
	public final static String UNCLOSED_CHAR_LIT = "UNCLOSED_CHAR_LIT"; 
	public final static String ILLEGAL_MODIFIERS = "ILLEGAL_MODIFIERS"; 
	public final static String REDUNDANT_DEFAULT = "REDUNDANT_DEFAULT"; 
	public final static String FILE_CHOOSER_SIZE_LIMIT_IS_STRING = "FILE_CHOOSER_SIZE_LIMIT_IS_STRING"; 
	public final static String ERROR_READING_FILE = "ERROR_READING_FILE"; 
	public final static String ERROR_WRITING_CLASS = "ERROR_WRITING_CLASS"; 
	public final static String MISSING_CLOSING_QUOTE = "MISSING_CLOSING_QUOTE"; 
	public final static String BAD_SIGNATURE = "BAD_SIGNATURE"; 
	public final static String SQL_PARSE_ERROR = "SQL_PARSE_ERROR"; 
	public final static String NOT_PUBLIC = "NOT_PUBLIC"; 
	public final static String MISSING_INITIALIZER = "MISSING_INITIALIZER"; 
	public final static String ILLEGAL_FORWARD_REFERENCE = "ILLEGAL_FORWARD_REFERENCE"; 
	public final static String FLOAT_TOO_LARGE = "FLOAT_TOO_LARGE"; 
	public final static String CANT_BIND_TYPE1_TO_TYPE2 = "CANT_BIND_TYPE1_TO_TYPE2"; 
	public final static String OVERRIDE_NOT_CONTINUATION = "OVERRIDE_NOT_CONTINUATION"; 
	public final static String MALFORMED_FLOAT = "MALFORMED_FLOAT"; 
	public final static String BAD_CONSTANT_POOL_TAG = "BAD_CONSTANT_POOL_TAG"; 
	public final static String CLASSFILE_HAS_LATER_VERSION = "CLASSFILE_HAS_LATER_VERSION"; 
	public final static String MULTI_VALUED_VAR_MUST_BE_PUBLIC = "MULTI_VALUED_VAR_MUST_BE_PUBLIC"; 
	public final static String MISSING_EVAL_NEXT_FORM_COND = "MISSING_EVAL_NEXT_FORM_COND"; 
	public final static String METHOD_REQUIRED = "METHOD_REQUIRED"; 
	public final static String INVALID_ZOOM_CONSISTENCY_MODE = "INVALID_ZOOM_CONSISTENCY_MODE"; 
	public final static String DF_NOT_SUPPORTED = "DF_NOT_SUPPORTED"; 
	public final static String REDUNDANT_CASE = "REDUNDANT_CASE"; 
	public final static String INT_TOO_LARGE = "INT_TOO_LARGE"; 
	public final static String EXPECT_ENABLED_DISABLED = "EXPECT_ENABLED_DISABLED"; 
	public final static String UNKNOWN_OPTION = "UNKNOWN_OPTION"; 
	public final static String CLASSFILE_HAS_WRONG_VERSION = "CLASSFILE_HAS_WRONG_VERSION"; 
	public final static String NO_CONNECTION_FOR_SQLCALL = "NO_CONNECTION_FOR_SQLCALL"; 
	public final static String TYPE_NOT_ALLOWED_AS_DYNAMIC_PARAM = "TYPE_NOT_ALLOWED_AS_DYNAMIC_PARAM"; 
	public final static String JAVA_TYPE_REQUIRED = "JAVA_TYPE_REQUIRED"; 
	public final static String DCM_ALIAS_NOT_FOUND = "DCM_ALIAS_NOT_FOUND"; 
	public final static String CONFLICT_LABEL_VS_AUDFIND = "CONFLICT_LABEL_VS_AUDFIND"; 
	public final static String INVALID_ESCAPE_CHAR = "INVALID_ESCAPE_CHAR"; 
	public final static String STATIC_DECLS_NOT_ALLOWED = "STATIC_DECLS_NOT_ALLOWED"; 
	public final static String DEPRECATED = "DEPRECATED"; 
	public final static String DIFFERENT_LENGTHS = "DIFFERENT_LENGTHS"; 
	public final static String NOT_AN_ENCLOSING_CLASS = "NOT_AN_ENCLOSING_CLASS"; 
	public final static String TARGET_FIELD_WITH_NO_CONTAINING_DATA_VIEW = "TARGET_FIELD_WITH_NO_CONTAINING_DATA_VIEW"; 
	public final static String CANT_OVERRIDE = "CANT_OVERRIDE"; 
	public final static String NULLABLE_VARIABLE_ARRAY = "NULLABLE_VARIABLE_ARRAY"; 
	public final static String JDBC_CONNECTION_ERROR = "JDBC_CONNECTION_ERROR"; 
	public final static String TABLE_METADATA_NOT_AVAILABLE = "TABLE_METADATA_NOT_AVAILABLE"; 
	public final static String DUP_CLASS = "DUP_CLASS"; 
	public final static String EXPECTED = "EXPECTED"; 
	public final static String RETURN_OUTSIDE = "RETURN_OUTSIDE"; 
	/**
	 * This is the third connection-related key, along with USING_DEFAULT_CONNECTION and
	 * MISC_USING_DEFAULT_CONNECTION. All three are resolved independently.
	 */
	public final static String USING_DATAVIEW_CONNECTION = "USING_DATAVIEW_CONNECTION"; 
	public final static String CANT_READ_FILE = "CANT_READ_FILE"; 
	public final static String ILLEGAL_CHAR = "ILLEGAL_CHAR"; 
	public final static String MISSING_RETURN_VALUE = "MISSING_RETURN_VALUE"; 
	public final static String AMBIGUOUS_REFERENCE = "AMBIGUOUS_REFERENCE"; 
	public final static String BREAK_OUTSIDE = "BREAK_OUTSIDE"; 
	/**
	 * This is the shortest of the three initialization keys, and it resolves to its own entry.
	 */
	public final static String MAY_NOT_BE_INITED = "MAY_NOT_BE_INITED"; 
	public final static String FIELD_QUERY_SQL_PREPARE_ERROR = "FIELD_QUERY_SQL_PREPARE_ERROR"; 
	public final static String INVALID_COMMAND_PROPERTY_VALUE = "INVALID_COMMAND_PROPERTY_VALUE"; 
	public final static String CONFLICT_AUDFIND_VS_ACTION = "CONFLICT_AUDFIND_VS_ACTION"; 
	public final static String DUPLICATE_DEFAULT = "DUPLICATE_DEFAULT"; 
	public final static String CANT_CAST_TO = "CANT_CAST_TO"; 
	public final static String VAR_NOT_FOUND_IN_QUERY = "VAR_NOT_FOUND_IN_QUERY"; 
	/**
	 * Every constant here is a static final String set from a literal, so Java treats it as a
	 * compile-time constant and copies its value into any class that reads it. If you change a
	 * value, recompile those callers too, or they keep passing the old key.
	 */
	public final static String CONTINUE_OUTSIDE_LOOP = "CONTINUE_OUTSIDE_LOOP"; 

   /**
    * Holds the one shared bundle. It stays null until the first lookup call and is never reset
    * afterward. The volatile modifier is what makes the double-checked locking in the methods
    * below correct. Without it, under the Java memory model, another thread could see a non-null
    * reference to a bundle that is not yet fully constructed.
    */
   private static volatile MessageResourceBundle resourceBundle = null;

   /**
    * Get the localized message for the specified identifier and returns it.
    */
   public static String getMessage(String identifier) {
    	// This first null check runs without a lock. Once the bundle exists, each call skips
    	// synchronization entirely and goes straight to the lookup.
    	if(resourceBundle == null) {
    		// All three methods lock on the compilerMsg class object. Threads racing to create the
    		// bundle, whichever method they entered through, therefore wait on the same monitor.
    		synchronized(compilerMsg.class) {
    			// This second check runs inside the lock. A thread that waited while another
    			// thread created the bundle now sees it as non-null and does not build a second
    			// instance.
    			if(resourceBundle == null) {
					// This builds the bundle from the base name and this class's own class loader.
					// The same constructor call appears in all three methods. If you change the
					// base name or loader in one place, change all three, or the bundle in use
					// will depend on which method happened to run first.
					resourceBundle = new MessageResourceBundle("net.sf.valnerio.resources.compiler", compilerMsg.class.getClassLoader());
    			}
    		}
    	}
		// Returns whatever the shared bundle gives for the identifier. The identifier is passed
		// exactly as given, so an undeclared or misspelled key is handled entirely by
		// MessageResourceBundle.getMessage.
		return resourceBundle.getMessage(identifier);
   }

   /**
    * Get the localized message for the specified identifier and parameters, and returns it.
    */
   public static String getMessage(String identifier, Object params[]) {
    	// This is the same lazy initialization as in the single-argument getMessage. Either method
    	// can be the one that creates the bundle, and the other then reuses it.
    	if(resourceBundle == null) {
    		// This locks on the same class monitor as the other two methods, so only one bundle
    		// instance is ever published.
    		synchronized(compilerMsg.class) {
    			// This re-check prevents a second construction when two threads both passed the
    			// unlocked check above.
    			if(resourceBundle == null) {
					// This must stay identical to the constructor calls in the other two methods,
					// so that all lookups read from the same base name and loader.
					resourceBundle = new MessageResourceBundle("net.sf.valnerio.resources.compiler", compilerMsg.class.getClassLoader());
    			}
    		}
    	}
		// The params array goes to the bundle unchanged, neither copied nor checked here. How
		// placeholders are filled, and what happens with a null array or too few elements, depends
		// on the bundle's two-argument getMessage.
		return resourceBundle.getMessage(identifier, params);
   }

   /**
    * Get the localized message decorated with mnemonic characters for the specified
    * identifier, and returns it.
    */
   public static MnemonicMessage getMnemonicMessage(String identifier) {
    	// This is the same guard as in both getMessage methods. A first call to getMnemonicMessage
    	// therefore creates the bundle that later plain lookups will use.
    	if(resourceBundle == null) {
    		// This uses the same class-level lock as the other lookups, so concurrent first calls
    		// through different methods still produce a single bundle.
    		synchronized(compilerMsg.class) {
    			// This inner check ensures that a thread blocked on the lock does not replace a
    			// bundle another thread just stored.
    			if(resourceBundle == null) {
					// This is the third copy of the bundle construction, and it must match the
					// ones at the other two sites.
					resourceBundle = new MessageResourceBundle("net.sf.valnerio.resources.compiler", compilerMsg.class.getClassLoader());
    			}
    		}
    	}
		// This looks up the plain one-argument text for the identifier and wraps it in a new
		// MnemonicMessage. There is no separate mnemonic lookup, so the mnemonic markup has to be
		// in the bundle text itself for MnemonicMessage to find it. Each call builds a fresh
		// MnemonicMessage, and nothing is cached.
		return new MnemonicMessage(resourceBundle.getMessage(identifier));
   }

}
