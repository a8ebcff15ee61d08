/*
 * Builds the compile-time model of a container from its .fx description, then turns that model
 * into the AST of a generated class. The .fx-reading constructor walks every control name and
 * follows its ':'-separated path down to the owning box, tab set or data view. It files each
 * entry, in .fx order, in one of the ordered maps. For a stand-alone unit, initContainerProps also
 * turns inherited subcomponent attributes into stashed initializer statements and master-detail
 * stashes. The lookup and recursive search methods resolve names across the nested tree, both for
 * dynamic reference checks and for building master expressions. generateStandaloneClassDef fixes
 * the order of the later steps: spread positions, check references, fill in master-detail code,
 * then build the class, after which nothing more may be stashed.
 */
package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.ide.layout.FormInfoReader;
import com.torrovo.util.Debug;
import com.torrovo.util.DynamicReferenceHelper;
import com.torrovo.util.Trace;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Position;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.StringConst;
import net.sf.valnerio.lang.ListBuffer;

import pizza.support.array;

/**
 * Compile-time meta data of a container (form, box, tab set, data view),
 * holding its fields, nested containers, data views and commands.
 */
public abstract class ContainerMetaData extends MetaData
{
	/**
	 * Holds ArgStash entries, one per inherited subcomponent that names a master data view.
	 * handleInhSubcompMasterDetailKeys adds them, and fillInMasterDetailRelationships turns each
	 * into two generated methods and two initializer statements.
	 */
	private ArrayList stashedMasterDetailDefs = new ArrayList();

	/**
	 * getContainingForm, getCompilationUnitMetaData, getQualifiedName and '..' steps of relative
	 * dynamic references all walk upward through this link.
	 */
	private ContainerMetaData parentContainer; // null for a stand-alone compilation unit

	/**
	 * Insertion order follows the .fx file. That order decides the order of generated declarations
	 * and which propertySetter_ group each field lands in. Re-putting an existing name keeps its
	 * first position.
	 */
	private Map fxComponents = new LinkedHashMap(); // key Name to FieldMetaData

	/**
	 * Keys are upper-cased, so command names that differ only in case count as duplicates.
	 */
	private Map developerCommands = new LinkedHashMap(); // key (upper-case command name) to CommandMetaData

	/**
	 * Filled in the same loop that reads fields, so a container must be registered before any .fx
	 * entry whose path runs through it.
	 */
	private Map nestedContainers = new LinkedHashMap(); // key Name to ContainerMetaData (boxes, tab sets...).

	private Map dataviews = new LinkedHashMap(); // key Name to DataViewMetaData

	/**
	 * Each entry is either 'property=reference' or a bare reference. initContainerProps sets it,
	 * and checkDynamicVariableReferences verifies each entry once.
	 */
	private String[] dynamicVarRefs; // string values

	/**
	 * Created on the first append. Once appendPropertyInitializerStatements has copied it out,
	 * appendInitializerStatement fails its assertion instead of adding.
	 */
	private ListBuffer stashedInitializerStatements; // ast (of Exec) statements
	
	private boolean initializerStatementsGenerated = false; // set once the stashed statements have been emitted

	/**
	 * Starts at zero and is pre-incremented, so the first id handed out is 1. Each container
	 * counts on its own.
	 */
	private int uniqueDVMethodCounter;

	/**
	 * Emitted as a us$setBackgroundColor call only when non-null and non-empty.
	 */
	private String backgroundColor;

	// reserved system command names

	private static Set systemCommandNames = new HashSet();

	/**
	 * Number of fields whose property initializers go into one generated propertySetter_ method.
	 * For example, 45 qualifying fields give methods _0, _1 and _2 holding 20, 20 and 5 fields.
	 */
	private static final int FIELD_GROUP_COUNT = 20;

	/**
	 * Created lazily when the first TARGET_FIELD attribute of an inherited subcomponent finds an
	 * ancestor with a target table. The values are sets, so a column repeated for one table is
	 * kept once.
	 */
	protected HashMap tableToCompColumns; // key target table to HashSet of column Names

	/**
	 * Every name is stored upper case because addDeveloperCommand upper-cases a command name
	 * before checking it against this set.
	 */
	static
	{
		systemCommandNames.add("ADD_UPDATE");
		systemCommandNames.add("CANCEL_ZOOM");
		systemCommandNames.add("CLEAR_TO_ADD");
		systemCommandNames.add("CLEAR_TO_FIND");
		systemCommandNames.add("DELETE");
		systemCommandNames.add("EXIT");
		systemCommandNames.add("EXPLAIN_ERROR");
		systemCommandNames.add("FIND");
		systemCommandNames.add("FIRST_RECORD");
		systemCommandNames.add("HELP");
		systemCommandNames.add("LAST_RECORD");
		systemCommandNames.add("MORE");
		systemCommandNames.add("NEXT_FIELD");
		systemCommandNames.add("NEXT_FORM");
		systemCommandNames.add("NEXT_RECORD");
		systemCommandNames.add("NEXT_SET");
		systemCommandNames.add("NEXT_TAB");
		systemCommandNames.add("PREVIOUS_FIELD");
		systemCommandNames.add("PREVIOUS_FORM");
		systemCommandNames.add("PREVIOUS_RECORD");
		systemCommandNames.add("PREVIOUS_SET");
		systemCommandNames.add("PREVIOUS_TAB");
		systemCommandNames.add("RECALL_FIELD");
		systemCommandNames.add("SET_NULL");
		systemCommandNames.add("SYSTEM_HELP");
		systemCommandNames.add("ZOOM");
		systemCommandNames.add("CANCEL_ACTIVITY");
		systemCommandNames.add("UPDATE_OPERANDS");
	}

	// HELPER, not for public use

	protected ContainerMetaData()
	{
		// Always throws after the super call, so no usable instance can come from this
		// constructor.
		super(null);
		throw new IllegalStateException();
	}

	/**
	 * Creates a container nested inside the given parent.
	 */
	public ContainerMetaData(Name containerName, ContainerMetaData parent)
	{
		// pos is not set here. setImpliedPosition later gives such a container the parent's
		// position if its own is still zero or below.
		super(containerName);
		defs = new ListBuffer();
		parentContainer = parent;
	}

	/**
	 * Reads a stand-alone container and its contents from its .fx file.
	 */
	public ContainerMetaData(int containerPos, Name containerName,
			CompilerSupport.FxHelper helper, DatabaseConnection.ConnectionCollection connColl)
	{
		super(containerName);

		defs = new ListBuffer();
		pos = containerPos;
		// Marks this container as the root. Only a root runs the inherited-subcomponent branch of
		// initContainerProps and gets the self-referencing name variable in generateClassDef.
		standAloneCompilationUnit = true;
		parentContainer = null;

		// Names are compared by reference, as everywhere in this class. A mismatch is reported,
		// but reading goes on.
		if (containerName != Name.fromString(helper.getComponentName()))
		{
			Report.error(pos, "COMP_DECL_MISMATCH", this
					.getDeclarationType()
					+ " " + containerName, containerName, helper
					.getComponentName());
		}

		try
		{
			FormInfoReader reader;
			try
			{
				// If the reader cannot be obtained, the constructor returns at once: no fields are
				// read and checkDataViewsRecursive is not run.
				reader = helper.getFormInfoReader();
			}
			catch (IOException ex)
			{
				Report.error(pos, "ERROR_READING_FILE", helper
						.getFxFileName(), ex.getMessage());
				return; // ------------------------------
			}

			SimpleAttributeSet containerAttrs;
			Name topName;
			// A form takes its own attributes from the form entry. Any other container reads them
			// from the '.top.' entry and treats a leading '.top' path segment as itself.
			if ((this instanceof FormMetaData))
			{
				containerAttrs = reader.getFormAttributes();
				topName = null;
			}
			else
			{
				containerAttrs = reader.getFieldAttributes(".top.");
				topName = Name.fromString(".top");
			}

			if (containerAttrs == null)
			{
				Report.error(pos, "ITEM_NOT_FOUND_INFX",
						getDeclarationType(), containerName.toString());
				// Falls back to the default data region attributes, so property initialization can
				// still run after the error is reported.
				containerAttrs = reader.getDefaultDataRegionAttributes();
			}

			// Sets this container's properties, dynamic references and background colour before
			// any component is read. For a stand-alone unit it also stashes the
			// inherited-subcomponent statements at this point.
			initContainerProps(reader, containerAttrs, connColl);

			// HANDLE FIELDS AND NESTED CONTAINERS FOR THIS FORM

			SimpleAttributeSet dfAttrs = reader.getDefaultFieldAttributes();

			// process fields/components/nested containers in the .fx order...
			loop:
			for (String fxName : (Set<String>) (Set) reader.getControlAndFieldNames())
			{
				// skip the top...
				if (".top.".equals(fxName))
				{
					continue; // ------------------------------
				}
				// Only the part before the first '.' after position 0 names the component. For
				// example, 'f1._x' yields 'f1' and is kept, 'f1.sub' is skipped because its
				// remainder does not start with '_', and 'f1' is taken whole.
				int namePos = 0;
				int topLevel = fxName.indexOf('.', namePos + 1);
				String compName;
				if (topLevel != -1)
				{
					String remainder = fxName.substring(topLevel + 1);
					compName = fxName.substring(namePos, topLevel);
					if (remainder.length() > 0 && remainder.charAt(0) != '_')
					{
						continue; // ------------------------------
					}
				}
				else
				{
					compName = fxName;
				}

				// skip repeating areas
				if (compName.endsWith(":UnifyRepeatingArea"))
				{
					continue; // ------------------------------
				}

				// walk the ':'-separated container path down to the owning container
				ContainerMetaData currContainer = this;
				int colon;
				// Each ':' segment names a nested container or a data view of the current one. For
				// example, 'box1:dv2:qty' descends into box1, then into its dv2, and adds qty
				// there.
				while ((colon = compName.indexOf(':')) != -1)
				{
					Name segmentName = Name.fromString(compName
							.substring(0, colon));
					compName = compName.substring(colon + 1);

					// For a container that is not a form, a leading ".top" path segment denotes
					// this container itself, so it is skipped only at the root. Forms keep topName
					// null, so there ".top" would be looked up like any other container name.
					if (topName != null && segmentName == topName
							&& currContainer == this)
					{
						continue;
					}

					// The child is found only if the .fx listed it before this entry, since the
					// maps are filled in this same loop. Nested containers are tried before data
					// views.
					ContainerMetaData child = currContainer
							.getContainerByName(segmentName);
					if (child == null)
					{
						child = currContainer.getDataViewByName(segmentName);
					}
					if (child == null)
					{
						Report.error(pos,
								"FIELD_BELONGS_TO_NONEXISTANT_CONTAINER",
								fxName, segmentName);
						// The whole entry is dropped; it is not added to the last container
						// reached.
						continue loop; // ------------------------------
					}
					currContainer = child;
				}

				Name name = Name.fromString(compName);

				// Attributes are fetched by the full .fx name, not by the stripped component name,
				// so entries such as 'f1._x' read their own attributes.
				SimpleAttributeSet attrs = reader.getFieldAttributes(fxName);
				String view = MetaData.getStrVal(MetaData.VIEW, attrs, dfAttrs);

				Trace
						.trace(
								(short) 32,
								8,
								"ContainerMetaData.<init>: "
										+ this.name
										+ ": Handling component '"
										+ fxName
										+ "' by adding '"
										+ name
										+ "' to container '"
										+ currContainer.name
										+ "' (component view is "
										+ view + ")");

				// The view attribute decides the kind. fieldset becomes a box, data_region a data
				// view, notebook a tab set, repeating areas and notebook pages are ignored, and
				// any other view becomes a field only when FieldMetaData accepts it.
				if ("fieldset".equals(view))
				{
					BoxMetaData box = new BoxMetaData(name, currContainer);
					box.initContainerProps(reader, attrs, connColl);
					currContainer.nestedContainers.put(name, box);
				} // Identified FIELD SETS
				else if ("data_region".equals(view))
				{
					DataViewMetaData dv = new DataViewMetaData(currContainer,
							name);
					dv.setPosition(pos); // the unit's, as for fields: its checks run before any DATA VIEW is parsed
					dv.initContainerProps(reader, attrs, connColl);
					// Data views live in their own map. Path walks reach them only when no nested
					// container of that name exists.
					currContainer.dataviews.put(name, dv);
				} // Identified DATA_REGIONS
				else if ("repeating_area".equals(view)
						|| "notebook_page".equals(view))
				{
					// skipped
				} // Identified REPEATING AREAS and NOTEBOOK PAGES
				else if ("notebook".equals(view))
				{
					ContainerMetaData tabSet = new TabSetMetaData(name,
							currContainer);
					tabSet.initContainerProps(reader, attrs, connColl);

					currContainer.nestedContainers.put(name, tabSet);
				} // Identified a NOTEBOOK
				else
				{

					// The field gets the unit's position, not a position of its own.
					if (FieldMetaData.isSupportedComponent(view, attrs, dfAttrs))
					{
						currContainer.addField(new FieldMetaData(name,
								currContainer, attrs, dfAttrs, pos));
					} // Identified SUPPORTED COMPONENTS
					else
					{
						Trace
								.trace(
										(short) 32,
										8,
										"ContainerMetaData.<init>: "
												+ this.name
												+ ": SKIPPING component '"
												+ name + "' view = " + view);
					} // Identified UNSUPPORTED COMPONENTS
				}

			} // for each field in .fx

			// This second pass only traces .fx data view names that have no top-level data view
			// here. The text before the first '.' is taken as the view name, so 'dv1.x' checks
			// 'dv1'.
			Iterator it = reader.getDataViewNames().iterator();
			while (it.hasNext())
			{
				String subVarName = (String) it.next();
				Name dvName;
				int dotPos = subVarName.indexOf('.');
				if (dotPos != -1)
				{
					dvName = Name.fromString(subVarName.substring(0, dotPos));
				}
				else
				{
					dvName = Name.fromString(subVarName);
				}
				DataViewMetaData dv = getDataViewByName(dvName);
				if (dv == null)
				{
					Trace
							.trace(
									(short) 32,
									1,
									"ContainerMetaData.<init>: "
											+ this.name
											+ " is missing data view '"
											+ dvName
											+ "' ('"
											+ subVarName
											+ "' in .fx)");
				}
			} // for each raw data view name in the
			// .fx file
		}
		catch (IOException ex)
		{
			Report.error(pos, "ERROR_READING_FILE", helper
					.getFxFileName(), ex.toString());
		}

		// Also runs after the outer IOException handler, so data views registered before a read
		// failure are still checked.
		checkDataViewsRecursive();
	} // constructor

	/**
	 * Initializes the container properties from the given attributes. For a
	 * stand-alone compilation unit, property initializer statements are also
	 * stashed for its inherited subcomponents.
	 */
	protected void initContainerProps(FormInfoReader reader,
			SimpleAttributeSet containerAttrs,
			DatabaseConnection.ConnectionCollection connColl)
	{
		// Missing values in containerAttrs fall back to the data region defaults, for forms and
		// boxes as well as data views.
		SimpleAttributeSet dfAttrs = reader.getDefaultDataRegionAttributes();
		initProperties(containerAttrs, dfAttrs);

		dynamicVarRefs = MetaData.getStrArrayVal(MetaData.BINARY_VARIABLES,
				containerAttrs, dfAttrs);
		backgroundColor = MetaData.getStrVal(MetaData.BACKGROUND_COLOR,
				containerAttrs, dfAttrs);

		// Only a container marked as a stand-alone unit handles inherited subcomponents. Each one
		// becomes property-set statements on its reference path, stashed through
		// appendInitializerStatement, plus an optional master-detail stash.
		if (this.standAloneCompilationUnit)
		{
			// HANDLE INHERITED SUBCOMPONENTS

			Collection inheritedSubcomps = reader.getInheritedSubcomponents();
			if (inheritedSubcomps != null)
			{
				int count = 0;
				Iterator it = inheritedSubcomps.iterator();
				while (it.hasNext())
				{
					try
					{
						JComponent subcomp = (JComponent) it.next();
						AttributeSet attrs_ = reader
								.getInheritedSubcomponentAttributes(subcomp);
						SimpleAttributeSet atts = new SimpleAttributeSet(
								attrs_); // impl- copy ctor
						String view = MetaData.getStrVal(MetaData.VIEW, atts,
								null);

						// Structural views produce nothing. count is bumped here because continue
						// jumps past the count++ at the end of the loop body, which keeps count
						// equal to the subcomponent index used in traces.
						if ("notebook_page".equals(view)
								|| "td".equals(view)
								|| "repeating_area".equals(view)
								|| "table".equals(view))
						{
							count++;
							continue; // ..to the next subcomponent
							// ------------------------------
						}

						String varRef = null;
						Object dataView = null;
						Object masterExprs = null; // array
						Object masterVars = null; // array

						// counter numbers attributes only for trace output. The three holders
						// below collect the master-detail attributes across the whole enumeration.
						int counter = 0;
						Enumeration enu_ = attrs_.getAttributeNames();
						while (enu_.hasMoreElements())
						{
							Object key = enu_.nextElement();
							Object value = attrs_.getAttribute(key);

							// The three master-detail keys are compared by identity and only
							// collected here. They are handled together after all attributes,
							// since the relationship needs all of them.
							if (key == MASTER_DATA_VIEW_NAME)
							{
								dataView = value;
								counter++;
								continue; // ..to the next att ------------------------------
							} // IF it IS the dataview
							if (key == MASTER_RELATION_EXPRESSIONS)
							{
								masterExprs = value;
								counter++;
								continue; // ..to the next att ------------------------------
							} // IF it IS the detail keys
							if (key == MASTER_RELATION_COLUMNS)
							{
								masterVars = value;
								counter++;
								continue; // ..to the next att ------------------------------
							} // IF it IS the detail columns

							// ordinary attributes
							PropertySetter setter = (PropertySetter) MetaData.attributeSetterMap
									.get(key);
							// An attribute produces no statement when it has no registered setter
							// or when this subcomponent's view does not support it.
							if (setter == null
									|| !MetaData.viewSupportsAttrSetter(view,
											key))
							{
								if (MetaData.trace_PIZZA_DEBUG)
								{
									Trace
											.trace(
													(short) 32,
													8,
													"ContainerMetaData.initContainerProps: "
															+ "skipping inherited subcomponent["
															+ count
															+ "] "
															+ "attribute "
															+ counter
															+ " '"
															+ key
															+ "' ("
															+ value
															+ ")");
								}
								counter++;
								continue; // ..for the NEXT ATTRIBUTE
								// ------------------------------
							}

							// Resolved once, on the first settable attribute, so a subcomponent
							// with nothing to set never needs its KEY value at this point.
							if (varRef == null)
							{
								varRef = extractInhSubcompVarRef((String) attrs_
										.getAttribute(MetaData.KEY));
							}

							if (MetaData.trace_PIZZA_DEBUG)
							{
								Trace
										.trace(
												(short) 32,
												8,
												"ContainerMetaData.initContainerProps: "
														+ "\n\t handling inherited subcomponent["
														+ count
														+ "] '"
														+ varRef
														+ "'\n\t\t "
														+ "setting attribute "
														+ counter + " '" + key
														+ "' to '" + value + "'");
							}
							// The setter builds a statement that sets the value on the
							// subcomponent reached through varRef, placed at this container's
							// position.
							appendInitializerStatement(setter
									.buildPropertySetStatement(pos, varRef,
											value));

							// For ZOOM_FORM a second statement calls setZoomEnabled on the same
							// reference: true when the value is non-null, false when it is null.
							if (key == MetaData.ZOOM_FORM)
							{
								// also enable or disable zooming
								appendInitializerStatement(ASTgen.at(pos)
										.Exec(
												ASTgen.at(pos)
														.Apply(
																CompilerSupport
																		.appendSelectTree(
																				pos,
																				CompilerSupport
																						.buildSelectTree(
																								pos,
																								varRef),
																				"setZoomEnabled"),
																new AST[]
																{ ASTgen.at(
																		pos)
																		.Ident(
																				value != null ? Basic.trueS
																						: Basic.falseS) })));
							}
							else if (key == MetaData.TARGET_FIELD)
							{
								// find the enclosing data region or form and
								// record the target column for its table
								Component comp = subcomp.getParent();
								// Walks up the Swing parent chain to the nearest data_region or
								// form ancestor. The column is recorded under that ancestor's
								// normalized target table, and the walk stops at that ancestor
								// even when it has no target table.
								while (comp != null && comp instanceof JComponent)
								{
									AttributeSet attr_ = reader
											.getInheritedSubcomponentAttributes((JComponent) comp);
									SimpleAttributeSet parentAtts = new SimpleAttributeSet(
											attr_); // impl- copy ctor
									String parentView = MetaData.getStrVal(
											MetaData.VIEW, parentAtts, null);

									if ("data_region".equals(parentView)
											|| "form".equals(parentView))
									{
										String targetTable = MetaData
												.getNormalizedStrVal(
														MetaData.TARGET_TABLE,
														parentAtts, null);
										if (targetTable != null)
										{
											if (tableToCompColumns == null)
												tableToCompColumns = new HashMap();

											HashSet columns = (HashSet) tableToCompColumns
													.get(targetTable);
											if (columns == null)
												columns = new HashSet();

											// The value's string form becomes the column Name. put
											// is called every time so that a newly created set
											// gets stored.
											columns.add(Name.fromString(value
													.toString()));
											tableToCompColumns.put(targetTable,
													columns);
										}
										break; // ------------------------------
									} // we have found the dataview

									comp = comp.getParent();
								}
							} // field has TARGET ITEM property
							counter++;
							continue; // ..to the NEXT ATTRIBUTE
							// ------------------------------
						} // for each trailing attribute...

						// The relationship is handled only when a master data view was given.
						// varRef may still be null here if no other attribute was settable, so it
						// is resolved now.
						if (dataView != null)
						{
							if (varRef == null)
							{
								varRef = extractInhSubcompVarRef((String) attrs_
										.getAttribute(MetaData.KEY));
							}

							handleInhSubcompMasterDetailKeys(varRef, dataView,
									masterExprs, masterVars);
							masterExprs = null;
							masterVars = null;
						}
					}
					catch (Exception ex)
					{
						// Any failure while handling one subcomponent is reported against the
						// unit's .fx file and traced with its index, and the loop goes on to the
						// next subcomponent. That includes a master data view without relation
						// expressions or columns, which fails in toString.
						Report.error(this.pos, "ERROR_READING_FILE",
								name.toString() + ".fx", ex.toString());
						Trace.trace((short) 32,
								1,
								"ContainerMetaData.initContainerProps: "
										+ "ex handling inherited subcomponent["
										+ count + "]", ex);
					}
					count++;

				} // inherited subcomp loop
			} // inherited subcomps != null

		}
	}

	protected ContainerMetaData getParentContainer()
	{
		return parentContainer;
	}

	/**
	 * Returns this container when it is itself a form, otherwise the nearest form ancestor, or
	 * null when there is none.
	 */
	private FormMetaData getContainingForm()
	{
		ContainerMetaData parent = this;
		while (parent != null)
		{
			if ((parent instanceof FormMetaData))
			{
				return (FormMetaData) parent; // ------------------------------
			}

			parent = parent.getParentContainer();
		}

		return null;
	}

	/**
	 * Follows parent links to the root, which is this container when it has no parent.
	 */
	protected ContainerMetaData getCompilationUnitMetaData()
	{
		ContainerMetaData parent = this;
		while (parent.parentContainer != null)
		{
			parent = parent.parentContainer;
		}
		return parent;
	}

	/**
	 * Builds a dotted path of the enclosing containers below the root. For a tab set T in box B in
	 * root form F the result is 'B.T', because the root contributes nothing.
	 */
	protected String getQualifiedName()
	{
		StringBuffer buff = new StringBuffer();
		if (parentContainer != null)
		{
			parentContainer.appendQualifiedParentPrefix(buff);
		}
		buff.append(getName());

		return buff.toString();
	}

	/**
	 * Appends this container's name and a dot only when it has a parent, which leaves out the
	 * root. Parents append first, so the path runs from outer to inner.
	 */
	void appendQualifiedParentPrefix(StringBuffer buff)
	{
		if (parentContainer != null)
		{
			parentContainer.appendQualifiedParentPrefix(buff);
			buff.append(getName());
			buff.append(".");
		}
	}

	/**
	 * Used to create unique names for generated data view methods.
	 * <p>
	 * 
	 * @return an ever-increasing, one-based number.
	 */
	protected int getUniqueDVMethodId()
	{
		return ++uniqueDVMethodCounter;
	}

	/**
	 * @return null if not found
	 */
	public FieldMetaData getComponentByName(Name fieldName)
	{
		return (FieldMetaData) fxComponents.get(fieldName);
	}

	/**
	 * 
	 * @param compNameOrAlias
	 *            target field name to look up
	 * @return null if not found
	 */
	public FieldMetaData getComponentByTargetField(String compNameOrAlias)
	{
		// Scans linearly in .fx order and returns the first field whose target field equals the
		// argument. The argument must be non-null, since equals is called on it.
		String targetField = compNameOrAlias;

		Iterator it = fxComponents.values().iterator();
		while (it.hasNext())
		{
			FieldMetaData field = (FieldMetaData) it.next();
			if (targetField.equals(field.getTargetField()))
			{
				return field; // ------------------------------
			}
		}
		return null;
	}

	void addField(FieldMetaData md)
	{
		// A field whose name is already present replaces the earlier one, keeping the earlier
		// position in the order.
		fxComponents.put(md.getName(), md);
	}

	/**
	 * @return null if not found
	 */
	public ContainerMetaData getContainerByName(Name containerName)
	{
		return (ContainerMetaData) nestedContainers.get(containerName);
	}

	/**
	 * @return null if not found
	 */
	public DataViewMetaData getDataViewByName(Name tableName)
	{
		return (DataViewMetaData) dataviews.get(tableName);
	}

	protected Iterator getContainedDataViewIterator()
	{
		return dataviews.values().iterator();
	}

	protected int getDataViewCount()
	{
		return dataviews.size();
	}

	/**
	 * Resolves a dotted path. For 'box1.dv2.qty' the first segment is looked up as a nested
	 * container, then as a data view, and the rest is resolved inside it. At the last segment a
	 * field is tried first, then a nested container, then a data view, so a field hides a
	 * container of the same name.
	 */
	protected MetaData findQualifiedMetaData(String varOrArrayColName)
	{
		int index;
		if ((index = varOrArrayColName.indexOf('.')) != -1)
		{
			Name containerName = Name.fromString(varOrArrayColName.substring(
					0, index));
			String rest = varOrArrayColName.substring(index + 1);

			ContainerMetaData child = this.getContainerByName(containerName);
			if (child == null)
			{
				child = this.getDataViewByName(containerName);
			}

			if (child == null)
			{
				return null; // ------------------------------
			}
			else
			{
				return child.findQualifiedMetaData(rest); // ------------------------------
			}
		}
		else
		{
			Name name = Name.fromString(varOrArrayColName);
			FieldMetaData field = this.getComponentByName(name);
			if (field != null)
			{
				return field; // ------------------------------
			}

			ContainerMetaData container = this.getContainerByName(name);
			if (container != null)
			{
				return container; // ------------------------------
			}

			DataViewMetaData dataView = this.getDataViewByName(name);
			if (dataView != null)
			{
				return dataView; // ------------------------------
			}

			return null; // ------------------------------

		}

	}

	/**
	 * @return the data views with the given name in this container and all
	 *         nested ones, or null if there are none.
	 */
	private DataViewMetaData[] findRecursiveForNamedDataView(Name dataViewName)
	{
		// Collects matches from the whole subtree. It returns null rather than an empty array when
		// there are none, and callers test for null before checking the length.
		ArrayList temp = new ArrayList();
		appendNamedDataViewRecursive(temp, dataViewName);
		int tempLen = temp.size();
		if (tempLen < 1)
		{
			return null; // ------------------------------
		}

		DataViewMetaData[] dvs = (DataViewMetaData[]) temp
				.toArray((DataViewMetaData[]) array
						.asObject(new DataViewMetaData[tempLen]));
		temp = null;

		return (DataViewMetaData[]) array.asObject(dvs);
	}

	/**
	 * Checks this container's own data views first, then recurses into each data view and each
	 * nested container. A name present at several depths is therefore collected once per place.
	 */
	private void appendNamedDataViewRecursive(List temp, Name dataViewName)
	{
		DataViewMetaData exists = getDataViewByName(dataViewName);
		if (exists != null)
		{
			temp.add(exists);
		}

		Iterator it;
		it = dataviews.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData dv = (ContainerMetaData) entry.getValue();
			dv.appendNamedDataViewRecursive(temp, dataViewName);
		}

		it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData cmd = (ContainerMetaData) entry.getValue();
			cmd.appendNamedDataViewRecursive(temp, dataViewName);
		}
	}

	/**
	 * Returns null when no container in the subtree declares the variable. Callers treat one match
	 * as resolved, and more than one as ambiguous.
	 */
	protected ContainerMetaData[] findRecursiveForNamedVariable(Name variable)
	{
		ArrayList temp = new ArrayList();
		appendContainerOfNamedVariableRecursive(temp, variable);
		int tempLen = temp.size();
		if (tempLen < 1)
		{
			return null; // ------------------------------
		}
		else
		{
			ContainerMetaData[] rawContrs = (ContainerMetaData[]) temp
					.toArray((ContainerMetaData[]) array
							.asObject(new ContainerMetaData[tempLen]));
			return (ContainerMetaData[]) array.asObject(rawContrs);
		}
	}

	/**
	 * Collects this container and the nested containers that declare the
	 * named variable (field or variable definition).
	 */
	private void appendContainerOfNamedVariableRecursive(List temp,
			Name variable)
	{
		// Recursion goes only into nested containers, not data views. A variable inside a data
		// view is therefore found only when the search starts at that view.
		if (hasVariable(variable))
		{
			temp.add(this);
		}
		Iterator it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData cmd = (ContainerMetaData) entry.getValue();
			cmd.appendContainerOfNamedVariableRecursive(temp, variable);
		}
	}

	protected ContainerMetaData[] findRecursiveForNonFieldVariable(
			Name variable)
	{
		ArrayList temp = new ArrayList();
		appendContainerOfNonFieldVariableRecursive(temp, variable);
		int tempLen = temp.size();
		if (tempLen < 1)
		{
			return null; // ------------------------------
		}
		else
		{
			ContainerMetaData[] rawContrs = (ContainerMetaData[]) temp
					.toArray((ContainerMetaData[]) array
							.asObject(new ContainerMetaData[tempLen]));
			return (ContainerMetaData[]) array.asObject(rawContrs);
		}
	}

	/**
	 * Collects this container and the nested containers that declare the
	 * named non-field variable.
	 */
	private void appendContainerOfNonFieldVariableRecursive(List temp,
			Name variable)
	{
		// Same walk as the variable search: this container first, then nested containers, with
		// data views not entered.
		if (hasNonFieldVariable(variable))
		{
			temp.add(this);
		}
		Iterator it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData cmd = (ContainerMetaData) entry.getValue();
			cmd.appendContainerOfNonFieldVariableRecursive(temp, variable);
		}
	}

	/**
	 * @return the containers (this and nested ones) that have the given
	 *         target field, or null if there are none.
	 */
	protected ContainerMetaData[] findRecursiveForTargetField(Name targetField)
	{
		ArrayList temp = new ArrayList();
		appendContainerOfTargetFieldRecursive(temp, targetField);
		int tempLen = temp.size();
		if (tempLen < 1)
		{
			return null; // ------------------------------
		}
		else
		{
			ContainerMetaData[] rawContrs = (ContainerMetaData[]) temp
					.toArray((ContainerMetaData[]) array
							.asObject(new ContainerMetaData[tempLen]));
			return (ContainerMetaData[]) array.asObject(rawContrs);
		}
	}

	private void appendContainerOfTargetFieldRecursive(List temp,
			Name targetField)
	{
		// Same walk again: this container first, then nested containers, with data views not
		// entered.
		if (hasTargetField(targetField))
		{
			temp.add(this);
		}
		Iterator it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData cmd = (ContainerMetaData) entry.getValue();
			cmd.appendContainerOfTargetFieldRecursive(temp, targetField);
		}
	}

	// DEVELOPER COMMANDS

	public void addDeveloperCommand(int pos, Name name, AST.VarDef[] params,
			AST[] thrown, int activeMode, boolean enabled, int editAction, boolean uploadDisabled,
			AST.FunDef hideWhen, AST.Block body)
	{
		// Upper-casing with the default locale makes the checks case-insensitive. For example,
		// 'Save' and 'SAVE' collide, and 'exit' is rejected as a system command.
		String upname = name.toString().toUpperCase();
		// Any name starting with COMPLETE_ACTIVITY_ is reserved as well. A rejected name is
		// reported and not stored.
		if (systemCommandNames.contains(upname)
				|| upname.startsWith("COMPLETE_ACTIVITY_"))
		{
			Report.error(pos, "DUPLICATE_SYSTEM_COMMAND", name
					.toString(), upname);
			return;
		}
		else
		{
			CommandMetaData mdex = (CommandMetaData) developerCommands
					.get(upname);
			if (mdex != null)
			{
				// The error names the earlier command and the line of its position. The first
				// definition stays.
				Report.error(pos, "DUPLICATE_COMMAND", name
						.toString(), mdex.getName().toString(), String
						.valueOf(Position.line(mdex.getPosition())));
				return;
			}

			// Only the statements of the body block are handed on, not the block itself.
			CommandMetaData md = new CommandMetaData(pos, name, this, params,
					thrown, activeMode, enabled, editAction, uploadDisabled, hideWhen, body.stats);
			developerCommands.put(upname, md);
		}
	}

	// DATA VIEW STUFF

	protected void checkDataViewsRecursive()
	{
		// Asks each data view, then each nested container, to check its own data views, which
		// reaches the whole tree.
		Iterator it = dataviews.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			DataViewMetaData md = (DataViewMetaData) entry.getValue();
			md.checkDataViewsRecursive();
		}
		it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData cmd = (ContainerMetaData) entry.getValue();
			cmd.checkDataViewsRecursive();
		}
	}

	// Now, when all dataviews in the compilation unit have been handled, we can
	// add the MD relationship info to the appropriate dv def's.

	protected void fillInMasterDetailRelationships()
	{
		// Each stash yields two generated methods in defs and two initializer statements on the
		// detail reference. The statements pass the methods' results to
		// setMasterRelationshipCriteria and setMasterRelationshipAddExpr. This must run before
		// generateClassDef, which copies defs and closes the initializer stash.
		for (int i = 0; i < stashedMasterDetailDefs.size(); i++)
		{
			ArgStash holder = (ArgStash) stashedMasterDetailDefs.get(i);
			int pos = holder.getGenPos();
			String[] masterExprs = holder.getMasterExprs();
			String[] detailKeys = holder.getDetailKeys();
			Name findExprMethodName = holder.getFindExprMethodName();
			Name addExprMethodName = holder.getAddExprMethodName();
			String masterView = holder.getMasterDVName();
			String detailVarRef = holder.getSubcompKey();
			DataViewMetaData ddv = holder.getMasterDV();

			defs.net$sf$valnerio$lang$ListBuffer$append(buildMasterDetailFindExprMethod(pos, masterExprs,
					detailKeys, findExprMethodName, masterView, ddv));
			defs.net$sf$valnerio$lang$ListBuffer$append(buildMasterDetailAddExprMethod(pos, masterExprs,
					detailKeys, addExprMethodName, masterView, ddv));

			appendInitializerStatement(ASTgen.at(pos).Exec(
					ASTgen.at(pos).Apply(
							ASTgen.at(pos).Select(CompilerSupport
									.buildSelectTree(pos, detailVarRef),
									Names.setMasterRelationshipCriteria),
							new AST[]
							{ ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(
									findExprMethodName), ASTgen.emptyASTs) })));

			appendInitializerStatement(ASTgen.at(pos).Exec(
					ASTgen.at(pos).Apply(
							ASTgen.at(pos).Select(CompilerSupport
									.buildSelectTree(pos, detailVarRef),
									Names.setMasterRelationshipAddExpr),
							new AST[]
							{ ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(
									addExprMethodName), ASTgen.emptyASTs) })));

		} // stashed mdrels

		// After the stashes, the whole tree is walked twice: first for master data views, then for
		// detail data views.
		walkContainersForMDRelsInMasterDVs();
		walkContainersForMDRelsInDetailDVs();
	}

	protected void walkContainersForMDRelsInMasterDVs()
	{
		Iterator it = dataviews.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			((DataViewMetaData) entry.getValue()).walkContainersForMDRelsInMasterDVs();
		}
		it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			((ContainerMetaData) entry.getValue()).walkContainersForMDRelsInMasterDVs();
		}
	}
	protected void walkContainersForMDRelsInDetailDVs()
	{
		Iterator it = dataviews.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			((DataViewMetaData) entry.getValue()).walkContainersForMDRelsInDetailDVs();
		}
		it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			((ContainerMetaData) entry.getValue()).walkContainersForMDRelsInDetailDVs();
		}
	}

	// helper for inherited subcomps

	private String extractInhSubcompVarRef(String refStr)
	{
		// Turns a subcomponent KEY into a reference path. A trailing '.' is dropped. Then, while a
		// second ';' follows the first, the text up to a ':' lying between them is kept with a '.'
		// added, and everything after the second ';' is appended. For example, 'x;y:z;w' becomes
		// 'x;y.w'.
		if (refStr.endsWith("."))
		{
			refStr = refStr.substring(0, refStr.length() - 1);
		}
		int scpos = refStr.indexOf(';');
		if (scpos != -1)
		{
			for (int nspos = refStr.indexOf(';', scpos + 1); nspos != -1; nspos = refStr
					.indexOf(';', scpos + 1))
			{
				StringBuffer buff = new StringBuffer();

				char[] chars = refStr.toCharArray();

				int ii = refStr.indexOf(':', scpos + 1);
				if (ii != -1 && ii < nspos)
				{
					buff.append(chars, 0, ii);
					buff.append(".");
				}

				buff.append(chars, nspos + 1, chars.length - nspos - 1);
				refStr = buff.toString();
			}
		}

		// A leading '.top.' or '.top:' is removed; both are five characters long. For example,
		// '.top.f1.' ends as 'f1'.
		if (refStr.startsWith(".top.") || refStr.startsWith(".top:"))
		{
			refStr = refStr.substring(".top.".length());
		}

		return refStr;
	}

	/**
	 * The third argument carries the master relation expressions and the fourth the detail
	 * columns; initContainerProps passes them in that order.
	 * Both must be non-null, because each is parsed through toString().
	 */
	private void handleInhSubcompMasterDetailKeys(String varRef,
			Object dataView, Object masterExprsObj, Object detailKeysObj)
	{
		// stashes the master-detail definition; the find and add expression
		// methods are generated later by fillInMasterDetailRelationships

		int pos = this.pos;

		// Both values are parsed as string arrays. Their lengths may differ; the method builders
		// use only the shorter count.
		String[] masterExprs = MetaData.parseStrArrayVal(masterExprsObj
				.toString());
		String[] detailKeys = MetaData
				.parseStrArrayVal(detailKeysObj.toString());

		// One id names both generated methods. With id 3 they are us$get_3_FindExpressions and
		// us$get_3_AddExpressions.
		int dvUniqueIndex = getUniqueDVMethodId();
		StringBuffer buff = new StringBuffer();
		buff.append("us$get_");
		buff.append(dvUniqueIndex);
		buff.append('_');
		buff.append("FindExpressions");
		Name findExprMethodName = Name.fromString(buff.toString());
		buff = new StringBuffer();
		buff.append("us$get_");
		buff.append(dvUniqueIndex);
		buff.append('_');
		buff.append("AddExpressions");
		Name addExprMethodName = Name.fromString(buff.toString());

		// The master data view property is set right away through its registered setter. The
		// relationship expressions wait for fillInMasterDetailRelationships.
		appendInitializerStatement(((PropertySetter) MetaData.attributeSetterMap
				.get(MASTER_DATA_VIEW_NAME)).buildPropertySetStatement(pos,
				varRef, dataView));

		// The master view is resolved from the root of the unit. '<form>' means the form itself
		// and leaves no prefix for master expressions. Any other name is looked up as a dotted
		// path and kept only if it is a data view; otherwise ddv stays null.
		ContainerMetaData cmd = getCompilationUnitMetaData();
		String masterView = dataView.toString();
		DataViewMetaData ddv = null;
		if ("<form>".equals(masterView))
		{
			masterView = null;
			if (cmd instanceof FormMetaData)
			{
				ddv = (DataViewMetaData) cmd;
			}
		}
		else
		{
			MetaData forName = cmd.findQualifiedMetaData(masterView);
			if (forName instanceof DataViewMetaData)
			{
				ddv = (DataViewMetaData) forName;
			}
		}

		stashedMasterDetailDefs.add(new ArgStash(pos, masterExprs, detailKeys,
				findExprMethodName, addExprMethodName, masterView, varRef, ddv));
	}

	/**
	 * Builds a no-argument method returning an array of anonymous NXJMasterRelationshipExpression
	 * objects, one per detail column. Each names its column and evaluates to a one-element
	 * NXJSearchRange array built from EqualOP, the master value and null.
	 */
	protected static AST buildMasterDetailFindExprMethod(int pos,
			String[] masterExprs, String[] detailKeys, Name findExprMethodName,
			String masterView, DataViewMetaData ddv)
	{
		ListBuffer build = new ListBuffer();

		// Pairs are taken by index up to the shorter array. For example, three master expressions
		// and two detail keys give two entries, and the third expression is unused.
		int len = Math.min(detailKeys.length, masterExprs.length);
		for (int i = 0; i < len; i++)
		{
			String column = detailKeys[i];
			String mexpr = masterExprs[i];

			AST.FunDef expreCnameDef = ASTgen.at(pos).FunDef(Name
					.fromString("getColumnName"), 1, ASTgen.at(pos).Ident(Name
					.fromString("String")), ASTgen.emptyVarDefs,
					ASTgen.emptyASTs, new AST[]
					{ ASTgen.at(pos)
							.Return(ASTgen.at(pos)
									.Literal(new StringConst(Name
											.fromString(column)))) });

			ListBuffer searchRanges = new ListBuffer();
			AST masterExprTree;

			masterExprTree = buildMasterExprTreelet(pos, mexpr, masterView,
					ddv);

			searchRanges.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).NewClass(null, CompilerSupport
					.buildSelectTree(pos,
							"com.torrovo.nxj.mgr.datatypes.NXJSearchRange"),
					new AST[]
					{
							ASTgen.at(pos).Select(CompilerSupport
									.buildSelectTree(pos,
											"com.torrovo.nxj.mgr.datatypes.NXJSearchRange"),
									Name.fromString("EqualOP")),
							masterExprTree, ASTgen.at(pos).Ident(Basic.nullS) },
					null));
			masterExprTree = null;

			AST.FunDef evaluateDef = ASTgen.at(pos).FunDef(Name
					.fromString("evaluate"), 1, ASTgen.at(pos).ArrayTypeTerm(CompilerSupport
					.buildSelectTree(pos,
							"com.torrovo.nxj.mgr.datatypes.NXJSearchRange")),
					ASTgen.emptyVarDefs, new AST[]
					{ ASTgen.at(pos).Ident(Name.fromString("Exception")) },
					new AST[]
					{ ASTgen.at(pos).Return(ASTgen.at(pos).Aggregate(ASTgen
							.toArray(searchRanges), ASTgen.at(pos)
							.ArrayTypeTerm(CompilerSupport
									.buildSelectTree(
											pos,
											"com.torrovo.nxj.mgr.datatypes.NXJSearchRange")))) });

			build.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).NewClass(null, CompilerSupport
					.buildSelectTree(pos,
							"com.torrovo.nxj.mgr.NXJMasterRelationshipExpression"),
					ASTgen.emptyASTs, ASTgen.at(pos).ClassDef(null, 0,
							ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs,
							new AST[]
							{ expreCnameDef, evaluateDef })));
		} // for masterExpr is column

		AST array = ASTgen.at(pos).Aggregate(ASTgen.toArray(build),
				ASTgen.at(pos).ArrayTypeTerm(CompilerSupport.buildSelectTree(
						pos,
						"com.torrovo.nxj.mgr.NXJMasterRelationshipExpression")));

		return ASTgen.at(pos).FunDef(findExprMethodName, 1, ASTgen.at(pos)
				.ArrayTypeTerm(CompilerSupport.buildSelectTree(pos,
						"com.torrovo.nxj.mgr.NXJMasterRelationshipExpression")),
				ASTgen.emptyVarDefs, ASTgen.emptyASTs, new AST[]
				{ ASTgen.at(pos).Return(array) });
	} // buildMasterDetailFindExprMethod

	/**
	 * Same pairing as the find method. Here each anonymous NXJMasterAddExpression's evaluate
	 * returns the master value itself as a Nullable, so new detail rows can take it.
	 */
	protected static AST buildMasterDetailAddExprMethod(int pos,
			String[] masterExprs, String[] detailKeys, Name addExprMethodName,
			String masterView, DataViewMetaData ddv)
	{
		ListBuffer build = new ListBuffer();

		int len = Math.min(detailKeys.length, masterExprs.length);
		for (int i = 0; i < len; i++)
		{
			String column = detailKeys[i];
			String mexpr = masterExprs[i];

			AST.FunDef expreCnameDef = ASTgen.at(pos).FunDef(Name
					.fromString("getColumnName"), 1, ASTgen.at(pos).Ident(Name
					.fromString("String")), ASTgen.emptyVarDefs,
					ASTgen.emptyASTs, new AST[]
					{ ASTgen.at(pos)
							.Return(ASTgen.at(pos)
									.Literal(new StringConst(Name
											.fromString(column)))) });

			AST masterExprTree;

			masterExprTree = buildMasterExprTreelet(pos, mexpr, masterView,
					ddv);

			// public Nullable evaluate() throws Exception { return
			// <master expression>; }

			AST.FunDef evaluateDef = ASTgen.at(pos).FunDef(Name.fromString("evaluate"), 1, CompilerSupport.buildSelectTree(pos, "Nullable"),
					ASTgen.emptyVarDefs, new AST[]
					{ ASTgen.at(pos).Ident(Name.fromString("Exception")) },
					new AST[]
					{ ASTgen.at(pos).Return(masterExprTree) });
			masterExprTree = null;

			build.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).NewClass(null, CompilerSupport
					.buildSelectTree(pos,
							"com.torrovo.nxj.mgr.NXJMasterAddExpression"),
					ASTgen.emptyASTs, ASTgen.at(pos).ClassDef(null, 0,
							ASTgen.emptyTypeFormals, null, ASTgen.emptyASTs,
							new AST[]
							{ expreCnameDef, evaluateDef })));
		} // for masterExpr is column

		AST array = ASTgen.at(pos).Aggregate(ASTgen.toArray(build),
				ASTgen.at(pos).ArrayTypeTerm(CompilerSupport.buildSelectTree(
						pos, "com.torrovo.nxj.mgr.NXJMasterAddExpression")));

		return ASTgen.at(pos).FunDef(addExprMethodName, 1, ASTgen.at(pos)
				.ArrayTypeTerm(CompilerSupport.buildSelectTree(pos,
						"com.torrovo.nxj.mgr.NXJMasterAddExpression")),
				ASTgen.emptyVarDefs, ASTgen.emptyASTs, new AST[]
				{ ASTgen.at(pos).Return(array) });
	} // buildMasterDetailAddExprMethod

	/**
	 * Builds the tree for one master expression. A symbol reference is qualified with the master
	 * view path or with a better-matching container. Anything else is built as a symbol reference
	 * or literal by CompilerSupport.
	 */
	private static AST buildMasterExprTreelet(int pos, String mexpr,
			String masterView, DataViewMetaData ddv)
	{
		AST masterExprTree;

		if (CompilerSupport.isExpressionSymbolRef(mexpr))
		{
			AST prefixTree = (masterView != null ? CompilerSupport
					.buildSelectTree(pos, masterView) : null);

			StringBuffer sttb = null;
			if (Trace.isTraceEnabled((short) 32, 8))
			{
				sttb = new StringBuffer();
				sttb.append("ContainerMetaData.buildMasterExprTreelet: ");
				sttb.append("\n\t var is '");
				sttb.append(mexpr);
				sttb.append("'");
			}

			// Nothing changes when the master view knows the name directly, when ddv is null, or
			// when the name is not a plain identifier. In those cases the master view prefix
			// stays.
			if (ddv != null && ddv.findQualifiedMetaData(mexpr) == null)
			{
				if (sttb != null)
				{
					sttb.append("\n\t ...not known");
				}
				if (CompilerSupport.isIdentifier(mexpr))
				{
					Name name = Name.fromString(mexpr);

					// look for a unique container declaring the variable
					if (sttb != null)
					{
						sttb.append("... hunting");
					}
					// The search starts at the master view and goes down through nested
					// containers. If exactly one container declares the name, its qualified name
					// replaces the prefix.
					ContainerMetaData[] cmds = ddv
							.findRecursiveForNamedVariable(name);
					if (cmds == null || cmds.length != 1)
					{
						ColumnBindingTargetInfo colInfo;

						if (sttb != null && cmds != null)
						{
							sttb.append("... ignoring ambiguous matches");
						}

						// With no match or several matches, a column mapping of the view may
						// rewrite the name to its relative reference. The master view prefix is
						// kept in that case.
						colInfo = ddv.getTargetMappingOrBinding(name);
						if (colInfo != null)
						{
							if (sttb != null)
							{
								sttb
										.append("\n\t ... found a var being mapped to desired master key.");
							}

							mexpr = colInfo.getRelativeVarRef();

						} // var mapped to the master key
						else if (sttb != null)
						{
							sttb.append("... no luck.");
						}

					} // no unique container found
					else
					{
						if (sttb != null)
						{
							sttb.append("... found unique match.");
						}
						prefixTree = CompilerSupport.buildSelectTree(pos,
								cmds[0].getQualifiedName());
					}
				}
			} // not a direct member of the master data view

			if (sttb != null)
			{
				Trace.trace((short) 32,
						8, sttb.toString());
			}
			// The chosen prefix and the name, possibly rewritten, are joined into one select tree.
			masterExprTree = CompilerSupport.appendSelectTree(pos, prefixTree,
					mexpr);
			sttb = null;
		} // master expr refers to some kind of symbol of the dv
		else
		{
			ASTgen ast = ASTgen.at(pos);
			ast.share();
			masterExprTree = CompilerSupport.buildSymbolRefOrLiteral(ast,
					mexpr);
		} // just some kind of literal
		return masterExprTree;
	}

	/**
	 * Returns null in this class, so the mapping fallback in buildMasterExprTreelet finds nothing
	 * unless a subclass overrides it.
	 */
	protected ColumnBindingTargetInfo getTargetMappingOrBinding(Name refName)
	{
		return null;
	}

	// -------------------- NON-FX1 / multi uses --------------------

	protected void addFieldDecls()
	{

		// var decls ([paramized]class defs and instance-vars...)
		Iterator it = fxComponents.keySet().iterator(); // Name
		// Fields come first, each with its optional generated class before its instance variable.
		// Then come data views and nested containers, each as class definition plus instance
		// variable, all in map insertion order.
		while (it.hasNext())
		{
			Name fieldName = (Name) it.next();
			FieldMetaData field = (FieldMetaData) fxComponents.get(fieldName);

			AST.ClassDef paramClasDef = field.generateClassDef();
			if (paramClasDef != null)
			{
				defs.net$sf$valnerio$lang$ListBuffer$append(paramClasDef);
			}

			defs.net$sf$valnerio$lang$ListBuffer$append(field.generateInstanceVariable());
		} // for each field

		it = dataviews.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			DataViewMetaData dataView = (DataViewMetaData) entry.getValue();

			defs.net$sf$valnerio$lang$ListBuffer$append(dataView.generateClassDef());
			defs.net$sf$valnerio$lang$ListBuffer$append(dataView.generateInstanceVariable());
		} // for each dataview

		it = nestedContainers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			ContainerMetaData child = (ContainerMetaData) entry.getValue();

			defs.net$sf$valnerio$lang$ListBuffer$append(child.generateClassDef());
			defs.net$sf$valnerio$lang$ListBuffer$append(child.generateInstanceVariable());
		} // for each nested container

	} // Metadata.addFieldDecls

	protected void appendInitializerStatement(AST assignVarCmds)
	{
		// Stashing after the statements were copied out would lose them, so the assertion guards
		// against it.
		assert_(!initializerStatementsGenerated);
		ListBuffer temp = stashedInitializerStatements;
		if (temp == null)
		{
			stashedInitializerStatements = temp = new ListBuffer();
		}
		temp.net$sf$valnerio$lang$ListBuffer$append(assignVarCmds);
	}

	protected void appendPropertyInitializerStatements(ListBuffer initstat)
	{
		// Closes the stash before copying it. The emitted order is the stashed statements, then
		// the background colour call, then each field's zoom return values.
		initializerStatementsGenerated = true;
		ListBuffer picked;
		if ((picked = stashedInitializerStatements) != null)
		{
			initstat.net$sf$valnerio$lang$ListBuffer$appendList(picked.net$sf$valnerio$lang$ListBuffer$toList());
		}

		if (backgroundColor != null && backgroundColor.length() > 0)
		{
			int pos = this.pos;
			initstat.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos)
					.Exec(
							ASTgen.at(pos).Apply(ASTgen.at(pos).Ident(Name
									.fromString("us$setBackgroundColor")),
									new AST[]
									{ CompilerSupport
											.buildOptionalStringLiteral(pos,
													backgroundColor) })));
		}

		Iterator it;

		it = this.fxComponents.values().iterator();
		while (it.hasNext())
		{
			FieldMetaData field = (FieldMetaData) it.next();
			field.appendZoomReturnValuesIntoInitializerStatements(initstat);
		}
	}

	/**
	 * Appends the property initializers of the fields that need no generated
	 * class.
	 */
	protected void appendFieldPropertyInitializerStatements(ListBuffer initstat)
	{
		// Fields that need a generated class are skipped; generateClassDef uses the same filter
		// when grouping setters.
		Iterator it = this.fxComponents.values().iterator();
		while (it.hasNext())
		{
			FieldMetaData field = (FieldMetaData) it.next();
			if (!field.needsGeneratedClass())
			{
				field.appendPropertyInitializerStatements(field.getName(),
						initstat);
			}
		}
	}

	/**
	 * Sets the position if not yet set and passes it on to all contained
	 * elements.
	 */
	protected void setImpliedPosition(int pos_)
	{
		// A position of zero or less counts as unset. The resulting position, own or implied, is
		// passed to every field, data view, nested container and command.
		if (this.pos <= 0)
		{
			this.pos = pos_;
		}
		int localPos = this.pos;

		Iterator it2 = fxComponents.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			FieldMetaData bmd = (FieldMetaData) entry.getValue();

			bmd.setImpliedPosition(localPos);
		}

		it2 = dataviews.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			DataViewMetaData bmd = (DataViewMetaData) entry.getValue();

			bmd.setImpliedPosition(localPos);
		}

		it2 = nestedContainers.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			ContainerMetaData amd = (ContainerMetaData) entry.getValue();

			amd.setImpliedPosition(localPos);
		}

		Iterator it3 = developerCommands.values().iterator();
		while (it3.hasNext())
		{
			CommandMetaData cmd = (CommandMetaData) it3.next();

			cmd.setImpliedPosition(localPos);
		}
	}

	protected void checkDynamicVariableReferences()
	{
		// Runs once per container; a second call fails the assertion.
		assert_(!dynamicVarRefsChecked);
		dynamicVarRefsChecked = true;

		if (dynamicVarRefs != null)
		{
			for (int i = 0; i < dynamicVarRefs.length; i++)
			{
				String currRef = dynamicVarRefs[i];

				String field, refString;
				// For 'p = r' the property is 'p', trimmed, and the reference is ' r', untrimmed.
				// An entry without '=' gets an empty property.
				int eqpos = currRef.indexOf('=');
				if (eqpos != -1)
				{
					field = currRef.substring(0, eqpos).trim(); // property
					refString = currRef.substring(eqpos + 1);
				}
				else
				{
					field = "";
					refString = currRef;
				}
				verifyDynamicReference(this.pos, name.toString(), field,
						refString);

			}
		} // the container's own dynamic references

		// Then fields, data views and nested containers check their own references, which covers
		// the whole tree.
		Iterator it2 = fxComponents.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			FieldMetaData bmd = (FieldMetaData) entry.getValue();

			bmd.checkDynamicVariableReferences();
		}

		it2 = dataviews.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			DataViewMetaData bmd = (DataViewMetaData) entry.getValue();

			bmd.checkDynamicVariableReferences();
		}

		it2 = nestedContainers.entrySet().iterator();
		while (it2.hasNext())
		{
			Map.Entry entry = (Map.Entry) it2.next();
			ContainerMetaData amd = (ContainerMetaData) entry.getValue();

			amd.checkDynamicVariableReferences();
		}

		return;
	}

	/**
	 * Reports and returns false when refString cannot be parsed, names an unknown or ambiguous
	 * scope, or names a variable that is neither found nor implicitly declarable. Otherwise it
	 * returns true.
	 */
	boolean verifyDynamicReference(int pos, String container, String property,
			String refString)
	{
        DynamicReferenceHelper drh;
        try
        {
            drh = new DynamicReferenceHelper(refString,
                                             Locale.getDefault());
        }
        catch (Exception ex)
        {
            Report.error(pos,
                                  "INVALID_DYNAMIC_REF",
                                  container,
                                  property,
                                  refString,
                                  ex.getMessage());
            return false; // ------------------------------
        }

		if (Trace.isTraceEnabled((short) 32, 4))
		{
			Trace.trace((short) 32,
					4, "ContainerMetaData.verifyDynamicReference: " + container + "." + property + "=" + refString);
		}

		// An old-style reference is resolved from the containing form. A named view must match
		// exactly one data view anywhere under the form, and the variable must be declared by
		// exactly one container from the scope down.
		if (drh.isOldStyleReference())
		{

			FormMetaData cu = this.getContainingForm();
			if (cu == null)
			{
				Report.error(pos,
						"ABSOLUTE_DYNAMIC_REF_REQUIRES_FORM", container,
						property, refString);
				return false;
			} // no containing form

			String containerViewStr = drh.getViewName();
			String varName = drh.getVariableName();

			DataViewMetaData cmd = null;
			// No view name means the form itself; the assignment only compiles because a form is a
			// data view.
			if (containerViewStr == null)
			{
				cmd = cu;
			} // no view given: the containing form

			else
			{
				Name viewName = Name.fromString(containerViewStr);
				DataViewMetaData[] refs = ((ContainerMetaData) cu)
						.findRecursiveForNamedDataView(viewName);
				// A missing view gives a warning. Several views give an error naming the first two
				// matches.
				if (refs == null)
				{
					Report.warning(pos,
							"UNKNOWN_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF",
							container, property, refString, viewName
									.toString());
					return false;
				} // no dataview found at all with that name
				else if (refs.length > 1)
				{
					Report
							.error(
									pos,
									"AMBIGUOUS_DATAVIEW_IN_ABSOLUTE_DYNAMIC_REF",
									container, property, refString, viewName
											.toString(),
									refs[0].getQualifiedName(),
									refs[1].getQualifiedName());
					return false;
				} // too many dataviews found at all with that name
				cmd = refs[0];
			} // dataview-scoped

			ContainerMetaData[] refs = cmd
					.findRecursiveForNamedVariable(Name.fromString(varName));
			// No declaring container is accepted only when the scope can declare the variable
			// implicitly. Several declaring containers is an error naming the first two qualified
			// references.
			if (refs == null)
			{
				if (cmd.canVariableBeImplicitlyDeclared(varName))
				{
					return true;
				}
				Report
						.warning(pos, "UNKNOWN_VAR_IN_ABSOLUTE_DYNAMIC_REF",
								container, property, refString, varName);
				return false;
			} // no variable found at all with that name
			else if (refs.length > 1)
			{
				String fqname = refs[0].getQualifiedName();
				String refname = (fqname != null ? fqname
						+ "." + varName : varName);
				String fqname2 = refs[1].getQualifiedName();
				String refname2 = (fqname2 != null ? fqname2
						+ "." + varName : varName);

				Report.error(pos,
						"AMBIGUOUS_VAR_IN_ABSOLUTE_DYNAMIC_REF", container,
						property, refString, varName, refname, refname2);
				return false;
			} // too many variables found at all with that name

		} // old-style reference, type determined scope

		else
		{
			// A relative reference walks its path from this container. Every element but the last
			// is either '..' for the parent or the name of a nested container or data view. For
			// example, '..', 'dv1', 'qty' moves to the parent, then to its dv1, and checks qty
			// there.
			ContainerMetaData cmd = this;
			int nameLen = drh.getPathSize();
			Name parentStep = Name.fromString("..");
			for (int i = 0; i < nameLen - 1; i++)
			{
				String currName_ = drh.getPathElementAt(i);
				Name currName = Name.fromString(currName_);

				if (parentStep == currName)
				{
					cmd = cmd.getParentContainer();
					if (cmd == null)
					{
						// Stepping above the root fails without any report.
						return false; // ------------------------------
					}
					else
					{
						continue; // ------------------------------
					}
				}

				ContainerMetaData nested = cmd.getContainerByName(currName);
				if (nested == null)
				{
					nested = cmd.getDataViewByName(currName);
				}

				if (nested == null)
				{
					Report.warning(pos,
							"UNKNOWN_CONTAINER_IN_DYNAMIC_REF", container,
							property, refString, currName.toString(), cmd
									.getQualifiedName());
					return false;
				} // no such container

				cmd = nested;
				continue;
			} // for each container in the path (not the variable name)

			// found the relev. dv
			String currName_ = drh.getPathElementAt(nameLen - 1);
			// The last element must be a field or variable definition of the reached container, or
			// implicitly declarable there. An unknown variable is reported as a warning only.
			if (cmd.hasVariable(Name.fromString(currName_)))
			{
			} // variable found
			else
			{
				if (!cmd.canVariableBeImplicitlyDeclared(currName_))
				{
					Report
							.warning(pos, "UNKNOWN_VAR_IN_DYNAMIC_REF",
									container, property, refString, currName_,
									cmd.getQualifiedName());
					return false;
				}
			} // variable NOT found
		} // relative path reference

		return true;
	}

	/**
	 * True if a field has the given target field, or if no field has the
	 * given name and a variable definition of that name exists.
	 */
	private boolean hasTargetField(Name fqTargetField)
	{
		// A matching target field wins. Failing that, a field with the same name but a different
		// target hides any variable definition of that name.
		FieldMetaData found = getComponentByTargetField(fqTargetField
				.toString());
		if (found != null)
		{
			return true;
		}

		found = getComponentByName(fqTargetField);
		if (found != null)
		{
			return false;
		}

		if (defs != null)
		{
			net.sf.valnerio.util.Enumeration enu = defs.net$sf$valnerio$lang$ListBuffer$elements();
			while (enu.hasMoreElements())
			{
				AST ast = (AST) enu.net$sf$valnerio$util$Enumeration$nextElement();
				if (ast instanceof AST.VarDef)
				{
					AST.VarDef def = (AST.VarDef) ast;
					if (fqTargetField == def.name)
					{
						return true; // ------------------------------
					}
				}
			}

		}
		return false;
	}

	/**
	 * True if a field or a variable definition of the given name exists in
	 * this container.
	 */
	private boolean hasVariable(Name name)
	{
		// Fields are checked before the variable definitions in defs. Names are compared by
		// identity.
		FieldMetaData field = getComponentByName(name);
		if (field != null)
		{
			return true;
		}

		if (defs != null)
		{
			net.sf.valnerio.util.Enumeration enu = defs.net$sf$valnerio$lang$ListBuffer$elements();
			while (enu.hasMoreElements())
			{
				AST ast = (AST) enu.net$sf$valnerio$util$Enumeration$nextElement();
				if (ast instanceof AST.VarDef)
				{
					AST.VarDef def = (AST.VarDef) ast;
					if (name == def.name)
					{
						return true; // ------------------------------
					}
				}
			}

		}
		return false;
	}

	/**
	 * True if a variable definition of the given name with modifier bit
	 * 0x1000 set and NXJ flag 2 clear exists in this container.
	 */
	private boolean hasNonFieldVariable(Name name)
	{
		if (defs != null)
		{
			net.sf.valnerio.util.Enumeration enu = defs.net$sf$valnerio$lang$ListBuffer$elements();
			while (enu.hasMoreElements())
			{
				AST ast = (AST) enu.net$sf$valnerio$util$Enumeration$nextElement();
				if (!(ast instanceof AST.VarDef))
				{
					continue;
				}
				AST.VarDef def = (AST.VarDef) ast;
				if (name != def.name)
				{
					continue;
				}

				if ((def.mods & 0x1000) == 0)
				{
					continue; // not the correct kind.
				}

				if ((def.NXJFlags & 2) != 0)
				{
					continue;
				}
				else
				{
					return true; // ------------------------------
				}
			}

		}
		return false;
	}

	/**
	 * Always false here. A subclass returning true makes unknown variables in dynamic references
	 * acceptable.
	 */
	protected boolean canVariableBeImplicitlyDeclared(String qvarname)
	{
		return false;
	}

	// -------------------- INHERITED TEMPLATE'S --------------------

	public abstract String getDeclarationType();

	protected String getQualifiedFoundationClassName()
	{
		// Used by generateClassDef as the superclass when getSuperClass returns null.
		return "com.torrovo.nxj.mgr.NXJContainer";
	}

	protected void addCommandDecls()
	{
		// class defs and instance variables of the developer commands
		Iterator it = developerCommands.values().iterator();
		// Each command adds its class definition and an instance variable placed at this
		// container's position, in insertion order.
		while (it.hasNext())
		{
			CommandMetaData datum = (CommandMetaData) it.next();
			defs.net$sf$valnerio$lang$ListBuffer$append(datum.generateClassDef());
			defs.net$sf$valnerio$lang$ListBuffer$append(datum.generateInstanceVariable(pos));
		} // for each command

	}

	protected AST.ClassDef generateClassDef()
	{
		// Generation runs once per container; a second call fails the assertion.
		assert_(!generateHasBeenDone);
		generateHasBeenDone = true;

		int pos = this.pos;

		String foundationClassName = getQualifiedFoundationClassName();
		// A stand-alone unit gets a variable named after its class and initialized with this.
		if (standAloneCompilationUnit)
		{
			AST.VarDef nameDef = ASTgen.at(pos).VarDef(this.getName(),
					2, ASTgen.at(pos).Ident(this.getName()),
					ASTgen.at(pos).Self(null, Basic.thisS));
			defs.net$sf$valnerio$lang$ListBuffer$append(nameDef);
		}

		// Declarations go into defs before the constructor and setter methods, so the class body
		// lists fields, data views, containers and commands first.
		addFieldDecls();
		addCommandDecls();

		// construct.super(...)
		ListBuffer longCtorSuperArgs = new ListBuffer();
		ListBuffer CtorInitStatements = new ListBuffer();

		Name ccArgName = Name.fromString("name");
		Name ccArgContainer = Name.fromString("enclosingContainer");
		AST.VarDef[] ctorParams;
		// A stand-alone unit's constructor takes the name and the enclosing container. A nested
		// one takes only the container and passes its own name to super as a string literal.
		if (standAloneCompilationUnit)
		{
			ctorParams = new AST.VarDef[]
			{
					ASTgen.at(pos).VarDef(ccArgName, 0, ASTgen.at(pos).Ident(
							Names._String), null),
					ASTgen.at(pos).VarDef(ccArgContainer, 0, CompilerSupport
							.buildSelectTree(pos,
									"com.torrovo.nxj.mgr.NXJContainer"), null) };
			longCtorSuperArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Ident(ccArgName));
			longCtorSuperArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Ident(ccArgContainer));
		}
		else
		{
			ctorParams = new AST.VarDef[]
			{ ASTgen.at(pos).VarDef(ccArgContainer, 0, CompilerSupport
					.buildSelectTree(pos, "com.torrovo.nxj.mgr.NXJContainer"),
					null) };
			longCtorSuperArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Literal(new StringConst(
					this.getName())));
			longCtorSuperArgs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Ident(ccArgContainer));
		}
		// The super call comes first in the constructor, ahead of every property statement and
		// setter-group call.
		CtorInitStatements.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).Exec(
				ASTgen.at(pos).Apply(
						ASTgen.at(pos).Self(null, Basic.superS),
						ASTgen.toArray(longCtorSuperArgs))));

		// property initializers, then the calls of the per-field setter groups
		appendPropertyInitializerStatements(CtorInitStatements);

		// Counts the fields the setter groups will hold, using the same needsGeneratedClass test
		// as the emitting loop below, so the calls made here match the methods defined there.
		int fieldCount = 0;
		Iterator it = fxComponents.values().iterator();
		while (it.hasNext())
		{
			FieldMetaData field = (FieldMetaData) it.next();
			if (!field.needsGeneratedClass())
			{
				fieldCount++;
			}
		} // counting non-class-instance field types...

		// Ceiling division: 45 fields in groups of 20 give 3 calls, _0 to _2, while zero
		// qualifying fields give no call.
		int splitSize = (fieldCount + FIELD_GROUP_COUNT - 1)
				/ FIELD_GROUP_COUNT;
		for (int i = 0; i < splitSize; i++)
		{
			// call propertySetter_0..n
			CtorInitStatements.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos)
					.Exec(
							ASTgen.at(pos).Apply(
									ASTgen.at(pos).Ident(Name
											.fromString(getName()
													+ "propertySetter_"
													+ Integer.toString(i))),
									ASTgen.emptyASTs)));
		}

		// constructor
		AST.FunDef initMethod = ASTgen.at(pos).FunDef(Basic.initS, 1, null,
				ctorParams, ASTgen.emptyASTs, ASTgen
						.toArray(CtorInitStatements));
		ctorParams = null;

		defs.net$sf$valnerio$lang$ListBuffer$append(initMethod);

		// one private setter method per group of FIELD_GROUP_COUNT fields
		int run = 0;
		ListBuffer blockCmds = new ListBuffer();
		it = fxComponents.values().iterator();
		{
			while (it.hasNext())
			{
				// run counts qualifying fields. Each time it reaches a multiple of 20, the
				// collected statements become method (run - 1) / 20, so fields 1 to 20 fill _0 and
				// fields 21 to 40 fill _1.
				FieldMetaData field = (FieldMetaData) it.next();
				if (!field.needsGeneratedClass())
				{
					run++;
					field.appendPropertyInitializerStatements(field.getName(),
							blockCmds);
					if (run % FIELD_GROUP_COUNT == 0)
					{
						defs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).FunDef(Name
								.fromString(getName()
										+ "propertySetter_"
										+ Integer
												.toString((run - 1)
														/ FIELD_GROUP_COUNT)),
								2, ASTgen.at(pos)
										.TypeIdent(9),
								ASTgen.emptyVarDefs, ASTgen.emptyASTs,
								ASTgen.toArray(blockCmds)));
						blockCmds = new ListBuffer();
					}
				}
			}
		}
		// A partial last group is emitted with the same index formula: for 45 fields run is 45 and
		// the method is _2 with 5 fields. With no qualifying fields nothing is emitted, which
		// matches zero calls.
		if (run % FIELD_GROUP_COUNT != 0)
		{
			defs.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(pos).FunDef(Name.fromString(getName()
					+ "propertySetter_"
					+ Integer.toString((run - 1) / FIELD_GROUP_COUNT)),
					2, ASTgen.at(pos).TypeIdent(9),
					ASTgen.emptyVarDefs, ASTgen.emptyASTs, ASTgen
							.toArray(blockCmds)));
		}

		// An explicit superclass takes precedence over the foundation class.
		AST superTree = getSuperClass();
		if (superTree == null)
		{
			superTree = CompilerSupport.buildSelectTree(pos, foundationClassName);
		} // default to the foundation class

		AST.ClassDef newClasDef = ASTgen.at(pos).ClassDef(this.getName(),
				1, ASTgen.emptyTypeFormals, superTree,
				ASTgen.emptyASTs, ASTgen.toArray(defs));
		// The constructor is also recorded on the class definition as its dataviewConstructor.
		newClasDef.dataviewConstructor = initMethod;
		initMethod = null;
		return newClasDef;
	} // build class

	/**
	 * Generates the class definition of a stand-alone compilation unit.
	 */
	public AST.ClassDef generateStandaloneClassDef()
	{
		// The order matters. Positions are set before checks report at them, references are
		// checked, master-detail methods and statements are added, and only then does
		// generateClassDef copy defs and close the initializer stash.
		Debug.NXJAssert(standAloneCompilationUnit);
		// An unset position is replaced by a fixed start position, so every contained element
		// receives a valid one.
		if (pos <= 0)
		{
			pos = Position.makePos(1, 1);
		}
		setImpliedPosition(pos);
		checkDynamicVariableReferences();

		fillInMasterDetailRelationships();

		return generateClassDef();
	}

	protected AST.VarDef generateInstanceVariable()
	{
		int pos = this.pos;

		Name containerClassName = this.getName();
		AST classTreelet = ASTgen.at(pos).Ident(containerClassName);

		// The instance is created with this as its enclosing container, matching the
		// single-argument constructor generated for a nested container.
		AST initializer = ASTgen.at(pos).NewClass(null, classTreelet,
				new AST[]
				{ ASTgen.at(pos).Self(null, Basic.thisS) }, null);

		return ASTgen.at(pos).VarDef(containerClassName,
				17, classTreelet, initializer);
	} // ..generateInstanceVariable

	/**
	 * Builds debug text: fields by their own string form, then nested containers and data views
	 * recursively, each starting on a new line.
	 */
	protected void getStringValue(StringBuffer b)
	{
		b.append("        Container:   ");
		b.append(name.toString());

		Iterator it = fxComponents.entrySet().iterator();
		b.append("\n\t    Fields:");
		while (it.hasNext())
		{
			b.append(((Map.Entry) it.next()).getValue());
		} // for each subfield

		it = nestedContainers.entrySet().iterator();
		b.append("\n\t    Containers:");
		while (it.hasNext())
		{
			b.append("\n");
			((ContainerMetaData) ((Map.Entry) it.next()).getValue())
					.getStringValue(b);
		} // for each nested container

		it = dataviews.entrySet().iterator();
		b.append("\n\t    Data Views:");
		while (it.hasNext())
		{
			b.append("\n");
			((DataViewMetaData) ((Map.Entry) it.next()).getValue())
					.getStringValue(b);
		} // for each dataview
	}
} // class ContainerMetaData
