/*
 * Builds the compile-time model of a data view from layout attributes and turns it into a
 * generated class. initContainerProps reads the attributes into fields and loads the target
 * table's columns through a compile-time database connection. getConnection resolves that
 * connection: first the named one, then the nearest enclosing data view's, then the default. Later
 * passes link detail views to their masters, checking for cycles, duplicate keys and
 * key/expression count mismatches. They also collect columns used as implicit variables and
 * validate column bindings. generateClassDef then emits a constructor that calls a setter for each
 * property that was set, plus master-detail criteria methods and column-to-variable target
 * mappings. When the connection was not named by the view (connectionIsSurrogate), missing-column
 * and metadata problems are reported as warnings instead of errors.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.CompileTimeColumnMetaData;
import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;
import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.ide.layout.FormInfoReader;
import com.torrovo.util.Trace;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.ASTmake;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.Env;
import net.sf.valnerio.compiler.LotusHelper;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.StringConst;
import net.sf.valnerio.lang.ListBuffer;
import net.sf.valnerio.util.Enumeration;

public class DataViewMetaData extends ContainerMetaData {
	/**
	 * Target-table columns keyed by the Name of their exact spelling, kept in metadata order;
	 * filled by addColumn and searched by getColumnByName.
	 */
	private Map dbColumns;
	private String targetTableName;
	/**
	 * Column Name to ColumnBindingTargetInfo, filled by addTargetMapping only when a target table
	 * is set; a later mapping for the same column replaces the earlier one.
	 */
	private Map targetMappings;
	/**
	 * Bindings from addTargetBinding in call order; entries may have a null column name and
	 * duplicates are kept.
	 */
	private List targetBindings;
	private String connectionName;
	private DatabaseConnection.ConnectionCollection connectionMap;
	private CompileTimeDatabaseConnection connection;
	/**
	 * True when getConnection fell back to the default connection, or copied the flag from a
	 * parent view; it downgrades column and SQL errors to warnings.
	 */
	protected boolean connectionIsSurrogate;
	/**
	 * Once set, getConnection returns null at once instead of retrying the lookup and repeating
	 * the report.
	 */
	private boolean connectionErrorAlreadyReported;
	private Name masterDataViewName;
	private String masterRelationshipMethodName;
	/**
	 * Set by cycleCheckDV once the master is found; a non-null value also makes later cycle checks
	 * on this view return immediately.
	 */
	DataViewMetaData masterDataView;
	/**
	 * Details registered by addDetailDataView in link order; null until the first detail is
	 * linked.
	 */
	DataViewMetaData[] detailDataViews;
	private String[] masterRelationKeys;
	private String[] masterRelationValues;
	/**
	 * Set by appendGetMasterRelationMethod, so whichever walk pass runs first generates the
	 * relation methods and the other pass skips them.
	 */
	private boolean detailRelationshipGenerated;
	private Name masterRelationGetMethodName;
	private Name masterAddExprsGetMethodName;
	/**
	 * Name of the view that owns the generated expression methods; null means they live on the
	 * compilation unit.
	 */
	private Name masterExprMethodsPrefix;
	private Boolean cascadeUpdates;
	private Boolean cascadeDeletes;
	/**
	 * Columns referenced as implicit variables, each at most once; addImplicitVarDecls declares
	 * one variable per entry.
	 */
	private ListBuffer implicitlyReferencedColumns = new ListBuffer();
	/**
	 * These boxed settings stay null when not specified, and appendPropertyInitializerStatements
	 * emits a setter only for non-null ones.
	 */
	private Boolean addAllowed;
	private Boolean autoFind;
	private Boolean clearAfterAdd;
	private Boolean deleteAllowed;
	private Boolean findAllowed;
	private Integer findCount;
	private Integer clientRecordCount;
	private String sqlOptionalCondition;
	private String sqlOrderByClause;
	private Boolean startInAddMode;
	private Boolean updateAllowed;
	private Integer recordsInMemory;
	private Boolean autoRefresh;
	protected String activityName;
	protected String processName;
	/**
	 * Set by addCodeSection when the matching event section is declared; each true flag becomes an
	 * assignment in the constructor.
	 */
	private boolean hasNextRecordEventSection = false;
	private boolean hasPreviousRecordEventSection = false;
	private boolean hasBeforeRecordEventSection = false;
	private boolean hasOnLeaveEventSection = false;
	private Boolean isBatchUpdate;
	private String bindingType;
	private String bindingService;
	private String bindingClass;
	private String bindingOuter;
	private String bindingProperty;
	private String callFormName;
	private String callFormParameters;

	public DataViewMetaData(ContainerMetaData parent, Name name) {
		super(name, parent);
	}

	public DataViewMetaData(int position, Name name, CompilerSupport.FxHelper helper, DatabaseConnection.ConnectionCollection connections) {
		super(position, name, helper, connections);
	}

	public String[] us$getMasterRelationKeys() {
		return this.masterRelationKeys;
	}

	/**
	 * Step order matters here: the connection name and properties are read first, then the master
	 * relation, then the named connection is resolved, and last the columns are loaded, which may
	 * itself resolve a fallback connection.
	 */
	protected void initContainerProps(FormInfoReader reader, SimpleAttributeSet attributes, DatabaseConnection.ConnectionCollection connectionMap) {
		super.initContainerProps(reader, attributes, connectionMap);
		SimpleAttributeSet defaultDataRegionAttributes = reader.getDefaultDataRegionAttributes();
		String connName = MetaData.getNormalizedStrVal(MetaData.CONNECTION, attributes, null);
		// "<inherit>" counts as unspecified, so getConnection later resolves the connection from
		// an enclosing data view or the default.
		if (connName != null && connName.equalsIgnoreCase("<inherit>")) {
			connName = null;
		}

		this.callFormName = MetaData.getNormalizedStrVal(MetaData.CALL_FORM_NAME, attributes, null);
		this.callFormParameters = MetaData.getNormalizedStrVal(MetaData.CALL_FORM_PARAMETERS, attributes, null);
		String tableName = MetaData.getNormalizedStrVal(MetaData.TARGET_TABLE, attributes, null);
		String objectType = MetaData.getNormalizedStrVal(MetaData.OBJECT_TYPE, attributes, null);
		String process = MetaData.getNormalizedStrVal(MetaData.PROCESS, attributes, null);
		String activity = MetaData.getNormalizedStrVal(MetaData.ACTIVITY, attributes, null);
		// An explicit object type, or either process or activity attribute being present, makes
		// this an activity form, even if only one of the two is given.
		boolean isActivityForm = "activity_form".equals(objectType) || process != null || activity != null;
		if (isActivityForm) {
			// a subclass may inherit process and activity from the top-level component
			if (this.isSuperClassSpecified() && (process == null || activity == null)) {
				AttributeSet topLevelAttributes = reader.getTopLevelComponentAttributes();
				if (process == null) {
					process = (String)topLevelAttributes.getAttribute(MetaData.PROCESS);
					// An empty top-level value counts as absent, the same way the normalized
					// attribute reads yield null.
					if (process != null && process.length() == 0) {
						process = null;
					}
				}

				if (activity == null) {
					activity = (String)topLevelAttributes.getAttribute(MetaData.ACTIVITY);
					if (activity != null && activity.length() == 0) {
						activity = null;
					}
				}
			}

			this.activityName = activity;
			this.processName = process;
			// Activity forms get fixed settings whatever the attributes say; binding attributes
			// are not read on this path, so they stay null.
			this.addAllowed = new Boolean(false);
			this.findAllowed = new Boolean(true);
			this.deleteAllowed = new Boolean(false);
			this.updateAllowed = new Boolean(true);
			this.autoFind = new Boolean(true);
			this.findCount = new Integer(0);
			this.clientRecordCount = new Integer(0);
			this.recordsInMemory = new Integer(0);
			this.startInAddMode = new Boolean(false);
			this.clearAfterAdd = new Boolean(false);
			this.sqlOptionalCondition = null;
			this.sqlOrderByClause = null;
			this.isBatchUpdate = new Boolean(false);
			// The connection is forced to this name, so any CONNECTION attribute read above is
			// overridden.
			connName = "NXJBPMConnection";
			// Both parts are needed: process "Orders" and activity "Approve" give table
			// "Orders/Approve"; if either is missing, the TARGET_TABLE attribute value is kept.
			if (process != null && this.activityName != null) {
				tableName = process + "/" + this.activityName;
			}
		} else {
			this.addAllowed = MetaData.getBooleanProperty(MetaData.ADD_ALLOWED, attributes);
			this.findAllowed = MetaData.getBooleanProperty(MetaData.FIND_ALLOWED, attributes);
			this.deleteAllowed = MetaData.getBooleanProperty(MetaData.DELETE_ALLOWED, attributes);
			this.updateAllowed = MetaData.getBooleanProperty(MetaData.UPDATE_ALLOWED, attributes);
			this.autoFind = MetaData.getBooleanProperty(MetaData.AUTO_FIND, attributes);
			this.findCount = MetaData.getIntegerProperty(MetaData.FIND_COUNT, attributes);
			this.clientRecordCount = MetaData.getIntegerProperty(MetaData.CLIENT_RECORD_COUNT, attributes);
			this.recordsInMemory = MetaData.getIntegerProperty(MetaData.RECORDS_IN_MEMORY, attributes);
			this.startInAddMode = MetaData.getBooleanProperty(MetaData.START_IN_ADD_MODE, attributes);
			this.clearAfterAdd = MetaData.getBooleanProperty(MetaData.CLEAR_AFTER_ADD, attributes);
			this.sqlOptionalCondition = MetaData.getNormalizedStrVal(MetaData.SQL_OPTIONAL_CONDITION, attributes, null);
			this.sqlOrderByClause = MetaData.getNormalizedStrVal(MetaData.SQL_ORDER_BY_CLAUSE, attributes, null);
			this.isBatchUpdate = MetaData.getBooleanProperty(MetaData.BATCH_RECORD_UPDATE, attributes);
			this.bindingType = MetaData.getNormalizedStrVal(MetaData.BINDING_TYPE, attributes, null);
			this.bindingService = MetaData.getNormalizedStrVal(MetaData.BINDING_SERVICE, attributes, null);
			this.bindingClass = MetaData.getNormalizedStrVal(MetaData.BINDING_CLASS, attributes, null);
			this.bindingOuter = MetaData.getNormalizedStrVal(MetaData.BINDING_OUTER, attributes, null);
			this.bindingProperty = MetaData.getNormalizedStrVal(MetaData.BINDING_PROPERTY, attributes, null);
		}

		this.connectionMap = connectionMap;
		this.connectionName = connName;
		this.targetTableName = tableName;
		// getStrVal falls back to the default data-region attributes; an empty result means the
		// view has no master.
		String masterName = MetaData.getStrVal(MetaData.MASTER_DATA_VIEW_NAME, attributes, defaultDataRegionAttributes);
		if (masterName.length() == 0) {
			this.masterDataViewName = null;
		} else {
			this.masterDataViewName = Name.fromString(masterName);
		}

		// With no explicit master, a non-empty binding outer name serves as the master view name.
		if (this.masterDataViewName == null && this.bindingOuter != null && this.bindingOuter.length() != 0) {
			this.masterDataViewName = Name.fromString(this.bindingOuter);
		}

		this.masterRelationshipMethodName = MetaData.getStrVal(MetaData.MASTER_RELATIONSHIP_METHOD_NAME, attributes, defaultDataRegionAttributes);
		if (this.masterRelationshipMethodName.length() == 0) {
			this.masterRelationshipMethodName = null;
		}

		this.masterRelationKeys = MetaData.getStrArrayVal(MetaData.MASTER_RELATION_COLUMNS, attributes, defaultDataRegionAttributes);
		// An empty key array is normalized to null so later checks treat it as having no keys; the
		// expressions array is not normalized.
		if (this.masterRelationKeys != null && this.masterRelationKeys.length == 0) {
			this.masterRelationKeys = null;
		}

		this.masterRelationValues = MetaData.getStrArrayVal(MetaData.MASTER_RELATION_EXPRESSIONS, attributes, defaultDataRegionAttributes);
		this.cascadeUpdates = MetaData.getBooleanProperty(MetaData.CASCADE_UPDATES, attributes);
		this.cascadeDeletes = MetaData.getBooleanProperty(MetaData.CASCADE_DELETES, attributes);
		this.autoRefresh = MetaData.getBooleanProperty(MetaData.AUTO_REFRESH, attributes);
		this.dbColumns = new LinkedHashMap();
		// An unknown named connection is reported once, and the flag stops getConnection from
		// falling back to a parent or default connection.
		if (this.connectionName != null) {
			CompileTimeDatabaseConnection namedConnection = connectionMap.getConnectionByName(connName);
			if (namedConnection == null) {
				Report.error(-1, "UNKNOWN_CONNECTION", connName);
				this.connectionErrorAlreadyReported = true;
			}

			this.connection = namedConnection;
		}

		if (this.targetTableName != null) {
			// This may resolve and cache a fallback connection, which also sets
			// connectionIsSurrogate before any report below is chosen.
			CompileTimeDatabaseConnection tableConnection = this.getConnection(this.pos);
			if (null != tableConnection) {
				try {
					Iterator columns = tableConnection.getColumnMetaDataIterator(tableName);

					while(columns.hasNext()) {
						CompileTimeColumnMetaData columnData = (CompileTimeColumnMetaData)columns.next();
						String columnName = null;

						// A failure on one column is reported and the loop goes on with the next
						// column, so one bad column does not drop the rest.
						try {
							columnName = columnData.getName();
							this.addColumn(columnName, columnData.getNXJType(), columnData.getDisplaySize());
						} catch (SQLException e) {
							// A null name means getName itself threw, so the report names only the
							// table.
							if (columnName != null) {
								if (this.connectionIsSurrogate) {
									Report.warning(-1, "COLUMN_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, columnName, e.toString());
								} else {
									Report.error(-1, "COLUMN_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, columnName, e.toString());
								}
							} else if (this.connectionIsSurrogate) {
								Report.warning(-1, "TABLE_COLUMNS_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, e.toString());
							} else {
								Report.error(-1, "TABLE_COLUMNS_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, e.toString());
							}
						}
					}

					// A table that yields no columns at all is reported, since every later column
					// lookup against it would fail.
					if (this.dbColumns.size() == 0) {
						if (this.connectionIsSurrogate) {
							Report.warning(-1, "TABLE_HAS_NO_COLUMNS", tableConnection.getName(), this.targetTableName);
						} else {
							Report.error(-1, "TABLE_HAS_NO_COLUMNS", tableConnection.getName(), this.targetTableName);
						}
					}

					return;
				} catch (SQLException e) {
					if (this.connectionIsSurrogate) {
						Report.warning(-1, "TABLE_COLUMNS_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, e.toString());
					} else {
						Report.error(-1, "TABLE_COLUMNS_METADATA_NOT_AVAILABLE", tableConnection.getName(), this.targetTableName, e.toString());
					}
				}
			}
		}

	}

	public String getDeclarationType() {
		return "DATA VIEW";
	}

	/**
	 * Grows the array by one slot on each call and keeps link order; for example, two existing
	 * details are copied into a new array of length three and the new one goes last.
	 */
	private void addDetailDataView(DataViewMetaData detail) {
		int index;
		DataViewMetaData[] details;
		if (this.detailDataViews == null) {
			index = 0;
			details = new DataViewMetaData[1];
			this.detailDataViews = details;
		} else {
			index = this.detailDataViews.length;
			details = new DataViewMetaData[index + 1];
			System.arraycopy(this.detailDataViews, 0, details, 0, index);
			this.detailDataViews = details;
		}

		details[index] = detail;
	}

	protected void checkDataViewsRecursive() {
		// This view's master link is checked and established before delegating to the inherited
		// recursion.
		this.checkMasterDetailRelationship();
		super.checkDataViewsRecursive();
	}

	/**
	 * Runs only for views naming a master. It links the master through cycleCheckDV, then checks
	 * that each key is a column of the target table and appears once, and that there are as many
	 * keys as expressions.
	 */
	protected void checkMasterDetailRelationship() {
		if (this.masterDataViewName != null) {
			if (this instanceof FormMetaData) {
				Report.error(this.pos, "FORM_HAS_MASTER");
			}

			// A fresh visited set per call; views already linked return at once inside
			// cycleCheckDV.
			this.cycleCheckDV(new HashSet());
			String[] keys = this.masterRelationKeys;
			int keyCount = 0;
			int valueCount = 0;
			// Keys are checked only for connection-style or unspecified binding; otherwise both
			// counts stay zero and no mismatch can be reported.
			if (keys != null && (this.bindingType == null || this.bindingType.equals("connection"))) {
				keyCount = keys.length;
				HashSet seenKeys = new HashSet();
				boolean caseInsensitive = false;
				if (this.connection != null) {
					caseInsensitive = this.connection.isCaseInsensative();
				}

				for(int i = 0; i < keys.length; ++i) {
					String key = keys[i];
					Name keyName = Name.fromString(key);
					// A key that is not a column is reported, unless there is no target table and
					// a superclass is specified.
					if (this.getColumnByName(key, caseInsensitive) == null && (this.targetTableName != null || !this.isSuperClassSpecified())) {
						if (this.connectionIsSurrogate) {
							Report.warning(this.pos, "DETAIL_KEY_NOT_COLUMN", key, this.targetTableName);
						} else {
							Report.error(this.pos, "DETAIL_KEY_NOT_COLUMN", key, this.targetTableName);
						}
					}

					// Duplicates are found by the key's exact spelling, even when column lookup is
					// case-insensitive.
					if (seenKeys.contains(keyName)) {
						Report.error(this.pos, "DETAIL_KEY_DUP", key, this.getName().toString());
					} else {
						seenKeys.add(keyName);
					}
				}

				String[] values = this.masterRelationValues;
				if (values != null) {
					valueCount = values.length;
				}
			}

			// For example, two keys with one expression report a mismatch; so do keys present with
			// the expressions attribute missing (2 against 0).
			if (keyCount != valueCount) {
				Report.error(this.pos, "MASTER_DETAIL_COUNT_MISMATCH", this.getName().toString());
			}

		}
	}

	/**
	 * Walks the master chain depth-first, adding each view to visited before recursing. Coming
	 * back to a view already in visited reports a cycle on it. A master is linked only after its
	 * own chain has been checked, so for A to B to C, C gets detail B before B gets detail A.
	 */
	private void cycleCheckDV(Set visited) {
		if (this.masterDataView == null) {
			if (visited.contains(this)) {
				Report.error(this.pos, "MASTER_CYCLE", this.getName().toString());
			} else if (this.masterDataViewName != null) {
				visited.add(this);
				DataViewMetaData master = this.findMasterDataView();
				if (master != null) {
					master.cycleCheckDV(visited);
					master.addDetailDataView(this);
					this.masterDataView = master;
				}

			}
		}
	}

	private DataViewMetaData findMasterDataView() {
		Name masterName = this.masterDataViewName;
		ContainerMetaData compilationUnit = this.getCompilationUnitMetaData();
		// The special form name resolves to the compilation unit itself, but only when that unit
		// is a form.
		if (masterName == Names._form_) {
			if (!(compilationUnit instanceof FormMetaData)) {
				Report.error(this.pos, "MASTER_FORM_NOT_FOUND", masterName.toString(), this.getName().toString());
				return null;
			} else {
				return (DataViewMetaData)compilationUnit;
			}
		} else {
			MetaData found = compilationUnit.findQualifiedMetaData(masterName.toString());
			// A name that is not found, or that resolves to something other than a data view,
			// yields null without a report, and the view then stays unlinked.
			return found != null && found instanceof DataViewMetaData ? (DataViewMetaData)found : null;
		}
	}

	/**
	 * Returns true when the variable name matches a column of this view, using the connection's
	 * case rule, and records that column for addImplicitVarDecls.
	 */
	protected boolean canVariableBeImplicitlyDeclared(String variableName) {
		boolean caseInsensitive = false;
		if (this.connection != null) {
			caseInsensitive = this.connection.isCaseInsensative();
		}

		ColumnMetaData column = this.getColumnByName(variableName, caseInsensitive);
		if (column != null) {
			boolean alreadyReferenced = false;
			Enumeration referenced = this.implicitlyReferencedColumns.net$sf$valnerio$lang$ListBuffer$elements();

			// Scan compares by identity, so each column object is recorded once however often it
			// is referenced.
			while(referenced.hasMoreElements()) {
				ColumnMetaData referencedColumn = (ColumnMetaData)referenced.net$sf$valnerio$util$Enumeration$nextElement();
				if (referencedColumn == column) {
					alreadyReferenced = true;
					break;
				}
			}

			if (!alreadyReferenced) {
				// append returns the buffer, which is stored back into the field.
				this.implicitlyReferencedColumns = this.implicitlyReferencedColumns.net$sf$valnerio$lang$ListBuffer$append(column);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolution order: the connection already held, then the nearest enclosing data view's
	 * connection, then the default connection. The result is cached in the connection field, so
	 * later calls and the case-insensitivity checks use it.
	 */
	public CompileTimeDatabaseConnection getConnection(int position) {
		CompileTimeDatabaseConnection result = this.connection;
		if (result == null) {
			if (this.connectionErrorAlreadyReported) {
				return null;
			} else {
				DataViewMetaData parentDataView = null;

				ContainerMetaData parent;
				// Only the nearest enclosing data view is considered; the search does not continue
				// past it.
				for(parent = this.getParentContainer(); parent != null; parent = parent.getParentContainer()) {
					if (parent instanceof DataViewMetaData) {
						parentDataView = (DataViewMetaData)parent;
						break;
					}
				}

				// A parent that is an activity view does not lend its connection; the default
				// connection is used instead.
				if (parentDataView != null && parentDataView.activityName == null) {
					result = parentDataView.getConnection(position);
					// The parent has already reported its own failure, so this view only marks
					// itself without a second report.
					if (null == result) {
						this.connectionErrorAlreadyReported = true;
						return null;
					}

					// Inheriting the parent's flag keeps reports consistent: a child of a
					// surrogate-connected view also downgrades errors to warnings.
					this.connectionIsSurrogate = parentDataView.connectionIsSurrogate;
				} else {
					result = this.connectionMap.getDefaultConnection();
					if (null == result) {
						Report.warning(position, "NO_DEFAULT_CONNECTION");
						this.connectionErrorAlreadyReported = true;
						return null;
					}

					// A default connection was not chosen by the view, so problems found through
					// it become warnings.
					this.connectionIsSurrogate = true;
				}

				this.connection = result;
				return result;
			}
		} else {
			return result;
		}
	}

	/**
	 * Keyed by the exact column spelling; a repeated name replaces the value but keeps its first
	 * position in the LinkedHashMap.
	 */
	private void addColumn(String columnName, short nxjType, int displaySize) {
		this.dbColumns.put(Name.fromString(columnName), new ColumnMetaData(columnName, nxjType, displaySize));
	}

	/**
	 * Master-side pass: each linked detail generates its find and add expression methods into this
	 * view's own definitions, with this view passed as the master.
	 */
	protected void walkContainersForMDRelsInMasterDVs() {
		if (this.detailDataViews != null) {
			for(int i = 0; i < this.detailDataViews.length; ++i) {
				this.detailDataViews[i].appendGetMasterRelationMethod(this.defs, null, this);
			}
		}

		super.walkContainersForMDRelsInMasterDVs();
	}

	protected void walkContainersForMDRelsInDetailDVs() {
		// Detail-side pass: used when the master pass has not generated the methods; they then go
		// into the compilation unit's definitions, and the master is named by string.
		if (this.masterDataViewName != null && !this.detailRelationshipGenerated) {
			this.appendGetMasterRelationMethod(this.getCompilationUnitMetaData().defs, this.masterDataViewName.toString(), null);
		}

		super.walkContainersForMDRelsInDetailDVs();
	}

	/**
	 * Requires the dynamic variable check to have run, since that check fills
	 * implicitlyReferencedColumns through canVariableBeImplicitlyDeclared.
	 */
	protected void addImplicitVarDecls(ASTmake make) {
		assert_(this.dynamicVarRefsChecked);
		make.setPos(this.pos);
		Enumeration columns = this.implicitlyReferencedColumns.net$sf$valnerio$lang$ListBuffer$elements();

		while(columns.hasMoreElements()) {
			ColumnMetaData column = (ColumnMetaData)columns.net$sf$valnerio$util$Enumeration$nextElement();
			// Each variable uses the column's normalized name and a nullable type chosen from its
			// NXJ type.
			Name varName = Name.fromString(column.getNormalizedName());
			this.defs.net$sf$valnerio$lang$ListBuffer$append(make.VarDef(varName, 4097, make.Ident(CompilerSupport.getNullableVariableType(column.getNXJType())), null));
		}

	}

	private void appendGetMasterRelationMethod(ListBuffer buffer, String masterName, DataViewMetaData master) {
		int position = this.pos;
		// The flag is set even when there are no keys, so neither walk pass tries again for this
		// view.
		this.detailRelationshipGenerated = true;
		String[] keys = this.masterRelationKeys;
		if (null != keys) {
			// When generated into the master, the methods are later called on the master view by
			// name; otherwise the prefix is null and calls go to the compilation unit.
			this.masterExprMethodsPrefix = masterName == null ? this.masterDataViewName : null;
			ContainerMetaData idSource = this.masterDataView;
			if (idSource == null) {
				idSource = this.getCompilationUnitMetaData();
			}

			// The id comes from the master, or from the compilation unit when unlinked; for view
			// "Lines" with id 3 the names are us$getLines_3_FindExpressions and
			// us$getLines_3_AddExpressions.
			int methodId = idSource.getUniqueDVMethodId();
			StringBuffer methodName = new StringBuffer();
			methodName.append("us$get");
			methodName.append(this.name.toString());
			methodName.append('_');
			methodName.append(methodId);
			methodName.append('_');
			methodName.append("FindExpressions");
			Name findMethodName = Name.fromString(methodName.toString());
			this.masterRelationGetMethodName = findMethodName;
			methodName = new StringBuffer();
			methodName.append("us$get");
			methodName.append(this.name.toString());
			methodName.append('_');
			methodName.append(methodId);
			methodName.append('_');
			methodName.append("AddExpressions");
			Name addMethodName = Name.fromString(methodName.toString());
			this.masterAddExprsGetMethodName = addMethodName;
			String[] values = this.masterRelationValues;
			AST method = ContainerMetaData.buildMasterDetailFindExprMethod(position, values, keys, findMethodName, masterName, master);
			buffer.net$sf$valnerio$lang$ListBuffer$append(method);
			method = ContainerMetaData.buildMasterDetailAddExprMethod(position, values, keys, addMethodName, masterName, master);
			buffer.net$sf$valnerio$lang$ListBuffer$append(method);
		}
	}

	/**
	 * Appends one constructor statement per property that has a value; target is null, so setters
	 * are called on the view itself. The master-detail wiring goes to the compilation unit's
	 * initializer instead. That wiring depends on the walk passes having already set the generated
	 * method names.
	 */
	protected void appendPropertyInitializerStatements(ListBuffer buffer) {
		int position = this.pos;
		String target = null;
		ASTmake make = ASTgen.at(this.pos);
		make.share();
		if (this.connectionName != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setConnectionName")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.connectionName)})));
		}

		if (this.targetTableName != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setTargetTableName")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.targetTableName)})));
		}

		if (this.addAllowed != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.ADD_ALLOWED)).buildPropertySetStatement(position, target, this.addAllowed));
		}

		if (this.deleteAllowed != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.DELETE_ALLOWED)).buildPropertySetStatement(position, target, this.deleteAllowed));
		}

		if (this.findAllowed != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.FIND_ALLOWED)).buildPropertySetStatement(position, target, this.findAllowed));
		}

		if (this.updateAllowed != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.UPDATE_ALLOWED)).buildPropertySetStatement(position, target, this.updateAllowed));
		}

		if (this.autoFind != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.AUTO_FIND)).buildPropertySetStatement(position, target, this.autoFind));
		}

		if (this.autoRefresh != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.AUTO_REFRESH)).buildPropertySetStatement(position, target, this.autoRefresh));
		}

		if (this.startInAddMode != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.START_IN_ADD_MODE)).buildPropertySetStatement(position, target, this.startInAddMode));
		}

		if (this.clearAfterAdd != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.CLEAR_AFTER_ADD)).buildPropertySetStatement(position, target, this.clearAfterAdd));
		}

		if (this.sqlOptionalCondition != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.SQL_OPTIONAL_CONDITION)).buildPropertySetStatement(position, target, this.sqlOptionalCondition));
		}

		if (this.sqlOrderByClause != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.SQL_ORDER_BY_CLAUSE)).buildPropertySetStatement(position, target, this.sqlOrderByClause));
		}

		// The wiring refers to both this view and its master through paths from the unit's outer
		// instance, via generateDataViewRef.
		if (this.masterDataViewName != null) {
			ContainerMetaData compilationUnit = this.getCompilationUnitMetaData();
			Name qualifiedName = Name.fromString(this.getQualifiedName());
			compilationUnit.appendInitializerStatement(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(qualifiedName), Names.setMasterDataView), new AST[]{this.generateDataViewRef(this.masterDataViewName)})));
			if (this.masterRelationshipMethodName != null) {
				compilationUnit.appendInitializerStatement(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(qualifiedName), Names.setMasterRelationshipName), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.masterRelationshipMethodName)})));
			}

			// The criteria argument is the result of calling the generated find-expressions method
			// on the view named by masterExprMethodsPrefix.
			if (this.masterRelationGetMethodName != null) {
				compilationUnit.appendInitializerStatement(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(qualifiedName), Names.setMasterRelationshipCriteria), new AST[]{ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(this.masterExprMethodsPrefix), this.masterRelationGetMethodName), ASTgen.emptyASTs)})));
			}

			if (this.masterAddExprsGetMethodName != null) {
				compilationUnit.appendInitializerStatement(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(qualifiedName), Names.setMasterRelationshipAddExpr), new AST[]{ASTgen.at(position).Apply(ASTgen.at(position).Select(this.generateDataViewRef(this.masterExprMethodsPrefix), this.masterAddExprsGetMethodName), ASTgen.emptyASTs)})));
			}
		}

		if (this.hasBeforeRecordEventSection) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(Name.fromString("us$hasBeforeRecordEventSection")), make.Ident(Basic.trueS))));
		}

		if (this.hasPreviousRecordEventSection) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(Name.fromString("us$hasPreviousRecordEventSection")), make.Ident(Basic.trueS))));
		}

		if (this.hasNextRecordEventSection) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(Name.fromString("us$hasNextRecordEventSection")), make.Ident(Basic.trueS))));
		}

		if (this.hasOnLeaveEventSection) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Assign(make.Ident(Name.fromString("us$hasOnLeaveEventSection")), make.Ident(Basic.trueS))));
		}

		if (this.findCount != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.FIND_COUNT)).buildPropertySetStatement(position, target, this.findCount));
		}

		if (this.clientRecordCount != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.CLIENT_RECORD_COUNT)).buildPropertySetStatement(position, target, this.clientRecordCount));
		}

		if (this.recordsInMemory != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.RECORDS_IN_MEMORY)).buildPropertySetStatement(position, target, this.recordsInMemory));
		}

		if (this.isBatchUpdate != null) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(((PropertySetter)MetaData.attributeSetterMap.get(MetaData.BATCH_RECORD_UPDATE)).buildPropertySetStatement(position, target, this.isBatchUpdate));
		}

		if (null != this.bindingType) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setBindingType")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.bindingType)})));
		}

		if (null != this.bindingClass) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setBindingClass")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.bindingClass)})));
		}

		if (null != this.bindingService) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setBindingService")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.bindingService)})));
		}

		if (null != this.bindingOuter) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setBindingOuter")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.bindingOuter)})));
		}

		if (null != this.bindingProperty) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setBindingProperty")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.bindingProperty)})));
		}

		if (null != this.callFormName) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setCallFormName")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.callFormName)})));
		}

		if (null != this.callFormParameters) {
			buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Name.fromString("us$setCallFormParameters")), new AST[]{CompilerSupport.buildOptionalStringLiteral(position, this.callFormParameters)})));
		}

		// Statement order in the constructor: this view's properties, then inherited ones, then
		// field properties, then target mappings.
		super.appendPropertyInitializerStatements(buffer);
		this.appendFieldPropertyInitializerStatements(buffer);
		this.appendTargetMappingStatements(buffer);
	}

	/**
	 * Three stages. First, explicit mappings are only validated. Second, each explicit binding
	 * emits an addTargetMapping call. Third, each remaining table column emits a mapping to a
	 * variable of the same name, but only if exactly one such variable is found.
	 */
	private void appendTargetMappingStatements(ListBuffer buffer) {
		int position = this.pos;
		Map mappings = this.targetMappings;
		boolean caseInsensitive = false;
		if (this.connection != null) {
			caseInsensitive = this.connection.isCaseInsensative();
		}

		// Explicit mappings are checked only for connection-style or unspecified binding; this
		// stage emits no statements.
		if (mappings != null && (this.bindingType == null || this.bindingType.equals("connection"))) {
			Iterator mappingEntries = mappings.entrySet().iterator();

			while(mappingEntries.hasNext()) {
				Map.Entry mappingEntry = (Map.Entry)mappingEntries.next();
				String columnName = ((Name)mappingEntry.getKey()).toString();
				ColumnBindingTargetInfo info = (ColumnBindingTargetInfo)mappingEntry.getValue();
				int infoPosition = info.getPosition();
				// An unknown column is skipped only when there is no target table and a superclass
				// is specified, the same rule as for master keys.
				if (this.getColumnByName(columnName, caseInsensitive) == null && (this.targetTableName != null || !this.isSuperClassSpecified())) {
					ComponentMetaData field = info.getFieldMetaData();
					if (field != null) {
						if (this.connectionIsSurrogate) {
							Report.warning(infoPosition, "TARGET_FIELD_WITH_UNKNOWN_COLUMN", field.getQualifiedName(), columnName, this.targetTableName);
						} else {
							Report.error(infoPosition, "TARGET_FIELD_WITH_UNKNOWN_COLUMN", field.getQualifiedName(), columnName, this.targetTableName);
						}
					} else if (this.connectionIsSurrogate) {
						Report.warning(infoPosition, "UNKNOWN_COLUMN", columnName, this.targetTableName);
					} else {
						Report.error(infoPosition, "UNKNOWN_COLUMN", columnName, this.targetTableName);
					}
				}
			}
		}

		if (this.targetBindings != null) {
			Iterator bindings = this.targetBindings.iterator();

			while(bindings.hasNext()) {
				ColumnBindingTargetInfo binding = (ColumnBindingTargetInfo)bindings.next();
				int bindingPosition = binding.getPosition();
				String columnName = binding.getColumnName();
				// A binding with a null column name skips the check but still emits a mapping.
				if (columnName != null && this.getColumnByName(columnName, caseInsensitive) == null && (this.targetTableName != null || !this.isSuperClassSpecified())) {
					if (this.connectionIsSurrogate) {
						Report.warning(bindingPosition, "UNKNOWN_COLUMN", columnName, this.targetTableName);
					} else {
						Report.error(bindingPosition, "UNKNOWN_COLUMN", columnName, this.targetTableName);
					}
				}

				this.generateTargetMapping(buffer, bindingPosition, columnName, CompilerSupport.buildOptionalStringLiteral(bindingPosition, binding.getRelativeVarRef()));
			}
		}

		if (this.dbColumns != null) {
			Map tableColumns = this.tableToCompColumns;

			// The loop leaves tableColumns holding the outermost container's map, which may be
			// null.
			for(ContainerMetaData container = this; container != null; container = container.getParentContainer()) {
				tableColumns = container.tableToCompColumns;
			}

			Set compColumns = null;
			if (this.targetTableName != null && tableColumns != null) {
				compColumns = (Set)tableColumns.get(this.targetTableName);
			}

			Iterator columnEntries = this.dbColumns.entrySet().iterator();

			while(columnEntries.hasNext()) {
				Map.Entry columnEntry = (Map.Entry)columnEntries.next();
				Name columnKey = (Name)columnEntry.getKey();
				// Explicitly mapped columns get no automatic mapping. A warning is given when the
				// mapped field is not the same-named field directly in a data view, and a
				// non-field variable with the column's name also exists.
				if (mappings != null && mappings.get(columnKey) != null) {
					ColumnBindingTargetInfo info = (ColumnBindingTargetInfo)mappings.get(columnKey);
					if (!(info.getFieldMetaData().getName().equals(columnKey) && info.getFieldMetaData().getParentContainer() instanceof DataViewMetaData) && this.findRecursiveForNonFieldVariable(columnKey) != null) {
						Report.warning(this.pos, "MULTI_VALUED_VARIABLE_NOT_BOUND", columnKey.toString());
					}
					continue;
				}

				// A column already claimed for this table in the outermost container's set is
				// skipped, with the same warning when a non-field variable of that name exists.
				if (compColumns != null && compColumns.contains(columnKey)) {
					if (this.findRecursiveForNonFieldVariable(columnKey) != null) {
						Report.warning(this.pos, "MULTI_VALUED_VARIABLE_NOT_BOUND", columnKey.toString() + " in " + this.getName());
					}
					continue;
				}

				ContainerMetaData[] targets = this.findRecursiveForTargetField(columnKey);
				String varRef = columnKey.toString();
				// With no variable under the exact column name, the search retries with the
				// column's normalized name, and varRef follows whichever name was used.
				if (targets == null) {
					Name normalizedName = Name.fromString(((ColumnMetaData)columnEntry.getValue()).getNormalizedName());
					if (!normalizedName.equals(columnKey)) {
						targets = this.findRecursiveForTargetField(normalizedName);
						varRef = normalizedName.toString();
					}
				}

				// Zero matches or more than one leave the column unmapped, and only a trace line
				// records it.
				if (targets != null && targets.length == 1) {
					// qualify the variable with its enclosing containers up to the data view
					for(ContainerMetaData container = targets[0]; container != null && !(container instanceof DataViewMetaData); container = container.getParentContainer()) {
						// For example, a match for column QTY found in container Group1 directly
						// inside this view gives varRef "Group1.QTY".
						varRef = container.getName() + "." + varRef;
					}

					this.generateTargetMapping(buffer, position, columnKey.toString(), CompilerSupport.buildOptionalStringLiteral(position, varRef));
					Trace.trace((short)32, 4, "DataViewMetaData.appendTargetMappingStatements: found matching variable for column " + columnKey);
				} else {
					Trace.trace((short)32, 4, "DataViewMetaData.appendTargetMappingStatements:    NO matching variable for column " + columnKey);
				}
			}
		}

	}

	/**
	 * Ignored when the view has no target table, so such views never record mappings.
	 */
	void addTargetMapping(String columnName, FieldMetaData field, String varRef) {
		if (this.targetTableName != null) {
			if (this.targetMappings == null) {
				this.targetMappings = new LinkedHashMap();
			}

			this.targetMappings.put(Name.fromString(columnName), new ColumnBindingTargetInfo(columnName, field, varRef));
		}
	}

	/**
	 * Explicit mappings win; otherwise the first binding whose column Name is the same reference
	 * as columnName is returned, or null if none.
	 */
	protected ColumnBindingTargetInfo getTargetMappingOrBinding(Name columnName) {
		Map mappings = this.targetMappings;
		if (mappings != null) {
			ColumnBindingTargetInfo mapping = (ColumnBindingTargetInfo)mappings.get(columnName);
			if (mapping != null) {
				return mapping;
			}
		}

		List bindings = this.targetBindings;
		if (bindings != null) {
			Iterator iterator = bindings.iterator();

			while(iterator.hasNext()) {
				ColumnBindingTargetInfo binding = (ColumnBindingTargetInfo)iterator.next();
				if (columnName == Name.fromString(binding.getColumnName())) {
					return binding;
				}
			}
		}

		return null;
	}

	/**
	 * Emits a call to the target-mapping method with the column name as a string literal and the
	 * given variable reference.
	 */
	private void generateTargetMapping(ListBuffer buffer, int position, String columnName, AST varRef) {
		ListBuffer args = new ListBuffer();
		args.net$sf$valnerio$lang$ListBuffer$append(CompilerSupport.buildOptionalStringLiteral(position, columnName));
		args.net$sf$valnerio$lang$ListBuffer$append(varRef);
		buffer.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(position).Exec(ASTgen.at(position).Apply(ASTgen.at(position).Ident(Names.us_addTargetMapping), ASTgen.toArray(args))));
	}

	/**
	 * A null column name is stored as null; bindings are never merged.
	 */
	public void addTargetBinding(int position, Name columnName, String varRef) {
		if (this.targetBindings == null) {
			this.targetBindings = new LinkedList();
		}

		String column = columnName == null ? null : columnName.toString();
		this.targetBindings.add(new ColumnBindingTargetInfo(column, position, varRef));
	}

	/**
	 * Starts from the compilation unit's outer this, and selects the given name onto it unless the
	 * name is null, the form name, or the unit's own name, all of which mean the unit itself.
	 */
	private AST generateDataViewRef(Name dataViewName) {
		Name unitName = this.getCompilationUnitMetaData().getName();
		int position = this.pos;
		AST ref = ASTgen.at(position).Self(ASTgen.at(position).Ident(unitName), Basic.thisS);
		if (dataViewName != null && dataViewName != Names._form_ && dataViewName != unitName) {
			ref = CompilerSupport.appendSelectTree(position, ref, dataViewName.toString());
		}

		return ref;
	}

	/**
	 * addCodeSection compares incoming section names against these by reference.
	 */
	static Name beforeRecord;
	static Name onPreviousRecord;
	static Name onNextRecord;
	static Name onLeave;

	/**
	 * Records only which of the four record-event sections exist, then delegates; every section,
	 * recognized or not, reaches the superclass.
	 */
	public void addCodeSection(Name sectionName, int position, AST.VarDef[] params, AST[] args, AST.Block body) {
		if (sectionName == beforeRecord) {
			this.hasBeforeRecordEventSection = true;
		} else if (sectionName == onPreviousRecord) {
			this.hasPreviousRecordEventSection = true;
		} else if (sectionName == onNextRecord) {
			this.hasNextRecordEventSection = true;
		} else if (sectionName == onLeave) {
			this.hasOnLeaveEventSection = true;
		}

		super.addCodeSection(sectionName, position, params, args, body);
	}

	/**
	 * May run only once. Declarations are added in a fixed order: for a standalone unit a
	 * self-referencing field first, then fields, implicit column variables, commands, and last the
	 * constructor. A standalone view takes its name as a constructor argument, while a nested one
	 * passes its own name literal to the superclass. When no superclass is specified, the class
	 * extends the foundation data view.
	 */
	protected AST.ClassDef generateClassDef() {
		assert_(!this.generateHasBeenDone);
		this.generateHasBeenDone = true;
		int position = this.pos;
		ASTmake make = ASTgen.at(this.pos);
		make.share();
		if (this.standAloneCompilationUnit) {
			AST.VarDef selfDef = ASTgen.at(position).VarDef(this.getName(), 2, ASTgen.at(position).Ident(this.getName()), ASTgen.at(position).Self(null, Basic.thisS));
			this.defs.net$sf$valnerio$lang$ListBuffer$append(selfDef);
		}

		this.addFieldDecls();
		this.addImplicitVarDecls(make);
		this.addCommandDecls();
		ListBuffer superArgs = new ListBuffer();
		ListBuffer body = new ListBuffer();
		Name containerName = Name.fromString("container");
		AST.VarDef[] params;
		if (this.standAloneCompilationUnit) {
			Name dataViewName = Name.fromString("dataViewName");
			params = new AST.VarDef[]{make.VarDef(dataViewName, 0, make.Ident(Names._String), null), make.VarDef(containerName, 0, CompilerSupport.buildSelectTree(position, "com.torrovo.nxj.mgr.NXJContainer"), null)};
			superArgs.net$sf$valnerio$lang$ListBuffer$append(make.Ident(dataViewName));
			superArgs.net$sf$valnerio$lang$ListBuffer$append(make.Ident(containerName));
		} else {
			params = new AST.VarDef[]{make.VarDef(containerName, 0, CompilerSupport.buildSelectTree(position, "com.torrovo.nxj.mgr.NXJContainer"), null)};
			superArgs.net$sf$valnerio$lang$ListBuffer$append(make.Literal(new StringConst(this.getName())));
			superArgs.net$sf$valnerio$lang$ListBuffer$append(make.Ident(containerName));
		}

		// The super call must be the first statement of the constructor body, before any property
		// setter.
		body.net$sf$valnerio$lang$ListBuffer$append(make.Exec(make.Apply(make.Self(null, Basic.superS), ASTgen.toArray(superArgs))));
		this.appendPropertyInitializerStatements(body);
		AST.FunDef constructor = make.FunDef(Basic.initS, 1, null, params, ASTgen.emptyASTs, ASTgen.toArray(body));
		this.defs.net$sf$valnerio$lang$ListBuffer$append(constructor);
		AST superClass = this.getSuperClass();
		if (superClass == null) {
			superClass = CompilerSupport.buildSelectTree(position, "com.torrovo.nxj.mgr.NXJDataView");
		}

		AST.ClassDef classDef = make.ClassDef(this.getName(), 1, ASTgen.emptyTypeFormals, superClass, ASTgen.emptyASTs, ASTgen.toArray(this.defs));
		classDef.dataviewConstructor = constructor;
		classDef.dataViewMetaData = this;
		return classDef;
	}

	/**
	 * Declares a field named after the view, initialized with a new instance of the view's class
	 * that receives the enclosing instance as its container argument.
	 */
	protected AST.VarDef generateInstanceVariable() {
		ASTmake make = ASTgen.at(this.pos);
		make.share();
		assert_(this.defs != null);
		Name varName = this.getName();
		AST.Ident type = make.Ident(varName);
		return make.VarDef(varName, 17, type, make.NewClass(null, type, new AST[]{make.Self(null, Basic.thisS)}, null));
	}

	/**
	 * Case-insensitive lookup tries lower case, then upper case, then the exact spelling; for
	 * "orderId" that is "orderid", "ORDERID", "orderId". Activity views try the exact name, then
	 * scan for a column whose normalized name equals the argument. All other views match the exact
	 * spelling only, and a miss returns null.
	 */
	public ColumnMetaData getColumnByName(String columnName, boolean caseInsensitive) {
		ColumnMetaData column = null;
		if (caseInsensitive) {
			// columnName must be non-null here, since it is lower- and upper-cased.
			column = (ColumnMetaData)this.dbColumns.get(Name.fromString(columnName.toLowerCase()));
			if (column == null) {
				column = (ColumnMetaData)this.dbColumns.get(Name.fromString(columnName.toUpperCase()));
			}

			if (column == null) {
				column = (ColumnMetaData)this.dbColumns.get(Name.fromString(columnName));
			}
		} else if (this.activityName != null) {
			column = (ColumnMetaData)this.dbColumns.get(Name.fromString(columnName));
			if (column == null) {
				Iterator columns = this.dbColumns.values().iterator();

				while(columns.hasNext()) {
					ColumnMetaData candidate = (ColumnMetaData)columns.next();
					if (candidate.getNormalizedName().equals(columnName)) {
						column = candidate;
						break;
					}
				}
			}
		} else {
			column = (ColumnMetaData)this.dbColumns.get(Name.fromString(columnName));
		}

		return column;
	}

	/**
	 * Returns null when no connection can be resolved or when parsing fails; parse failures are
	 * reported with the driver's message.
	 */
	public PreparedStatement parseSQLStatement(int position, String sql) {
		CompileTimeDatabaseConnection statementConnection = this.getConnection(position);
		if (statementConnection == null) {
			return null;
		} else {
			try {
				return statementConnection.parseSQLStatement(sql);
			} catch (SQLException e) {
				if (this.connectionIsSurrogate) {
					Report.warning(position, "SQL_PARSE_ERROR", e.toString());
				} else {
					Report.error(position, "SQL_PARSE_ERROR", e.toString());
				}

				return null;
			}
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		this.getStringValue(buffer);
		return buffer.toString();
	}

	/**
	 * Writes a multi-line dump: name, inherited state, target table or "<null>", connection name
	 * if set, then each column's own string form.
	 */
	protected void getStringValue(StringBuffer buffer) {
		buffer.append("    DataView:   ");
		buffer.append(this.name.toString());
		buffer.append("\n");
		super.getStringValue(buffer);
		buffer.append("\n    targetTable:");
		if (this.targetTableName != null) {
			buffer.append(this.targetTableName);
		} else {
			buffer.append("<null>");
		}

		if (this.connectionName != null) {
			buffer.append("\n    connection: ");
			buffer.append(this.connectionName.toString());
		}

		buffer.append("\n\tColumns:");
		Iterator columnEntries = this.dbColumns.entrySet().iterator();

		while(columnEntries.hasNext()) {
			Map.Entry columnEntry = (Map.Entry)columnEntries.next();
			buffer.append(columnEntry.getValue());
		}

	}

	/**
	 * True only for connection-style or unspecified binding with a target table, and only when
	 * every entry of LotusHelper.fieldMap names a column whose NXJ type equals the mapped value.
	 * An empty field map therefore gives true, and the first missing or mismatched column gives
	 * false.
	 */
	public boolean lotusColumnCheck(Env env) {
		if (this.bindingType == null || this.bindingType.equals("connection")) {
			if (this.targetTableName == null) {
				return false;
			} else {
				boolean caseInsensitive = false;
				if (this.connection != null) {
					caseInsensitive = this.connection.isCaseInsensative();
				}

				Iterator fields = LotusHelper.fieldMap.entrySet().iterator();

				ColumnMetaData column;
				Map.Entry field;
				do {
					if (!fields.hasNext()) {
						return true;
					}

					field = (Map.Entry)fields.next();
					column = this.getColumnByName(field.getKey().toString(), caseInsensitive);
				} while(column != null && column.getNXJType() == ((Short)field.getValue()).shortValue());

				return false;
			}
		} else {
			return false;
		}
	}

	protected String getQualifiedFoundationClassName() {
		return "com.torrovo.nxj.mgr.NXJDataView";
	}

	static {
		beforeRecord = Name.fromString("beforeRecord");
		onPreviousRecord = Name.fromString("onPreviousRecord");
		onNextRecord = Name.fromString("onNextRecord");
		onLeave = Name.fromString("onLeave");
	}
}
