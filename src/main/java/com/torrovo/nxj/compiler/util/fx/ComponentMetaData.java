package com.torrovo.nxj.compiler.util.fx;

import com.torrovo.nxj.compiler.util.CompilerSupport;
import com.torrovo.nxj.ide.layout.FormInfoReader;
import com.torrovo.util.Debug;

import java.io.IOException;

import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.ASTmake;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Position;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.StringConst;
import net.sf.valnerio.compiler.Switches;
import net.sf.valnerio.lang.ListBuffer;

public abstract class ComponentMetaData extends MetaData {

	private final ContainerMetaData parentContainer;
	private String view;
	private int viewId;
	private Boolean multiValued;
	private Boolean visible;
	private String styleClass;
	
	private static class ViewIdInfo {
		private final String viewFxName;
		private final String viewJbizName;
		private final Name declaredClassName;
		private final String implClassName;
		
		/**
		 * This constructor always throws, so a ViewIdInfo cannot be built without a view name.
		 */
		ViewIdInfo() {
			// does not make sense to create a ViewIdInfo with no arguments
			this((String) null);
			throw new IllegalStateException();
		}
		
		ViewIdInfo(String viewFxName, String viewJbizName,
				String declaredClassName, String implClassName) {
			this.viewFxName = viewFxName;
			this.viewJbizName = viewJbizName;
			this.declaredClassName = Name.fromString(declaredClassName);
			this.implClassName = implClassName;
		}
				
		/**
		 * Views built this way are recognised but unsupported: isSupportedComponent returns false,
		 * and the three getters below throw IllegalStateException.
		 */
		ViewIdInfo(String viewFxName) {
			this.viewFxName = viewFxName;
			//
			// The following values are set to 'null' for components that
			// are not supported by the NXJ framework.
			//
			this.viewJbizName = null;
			declaredClassName = null;
			implClassName = null;
		}
		
		public String getViewFxName() {
			return viewFxName;
		}
		
		public String getViewDeclaration() {
			if (viewJbizName == null) {
				throw new IllegalStateException();  // Web component not supported yet.
			}
			return viewJbizName;
		}
		
		private boolean isSupportedComponent() {
			return declaredClassName != null;
		}
		
		public Name getDeclaredClassName() {
			if (declaredClassName == null) {
				throw new IllegalStateException();  // Web component not supported yet.
			}
			return declaredClassName;
		}
			
		public String getImplementationClassName() {
			if (implClassName == null) {
				throw new IllegalStateException();  // Web component not supported yet.
			}
			return implClassName;
		}

	}
	
	private static final ViewIdInfo[] viewIdMap;
	static {
		// Slot 0 is left null on purpose: findViewId returns 0 for an unknown view, and
		// isSupportedComponent treats a null entry as unsupported. Ids run from 1 to LAST_VIEW_ID, so
		// the array length must stay one more than the highest id.
		viewIdMap = new ViewIdInfo[LAST_VIEW_ID + 1];
		viewIdMap[VIEW_ID_BUTTON] = new ViewIdInfo("button", "NXJ BUTTON",
				"NXJButtonControl",
				"com.torrovo.nxj.mgr.datatypes.NXJButtonImpl");
		viewIdMap[VIEW_ID_CHECK_BOX] = new ViewIdInfo("checkbox");
		viewIdMap[VIEW_ID_DATA_VIEW] = new ViewIdInfo("data_region");
		viewIdMap[VIEW_ID_FIELD_SET] = new ViewIdInfo("fieldset");
		viewIdMap[VIEW_ID_FILE_CHOOSER] = new ViewIdInfo("file", "NXJ FILE CHOOSER",
				"NXJFileChooserControl",
				"com.torrovo.nxj.mgr.datatypes.NXJFileChooserImpl");
		viewIdMap[VIEW_ID_GROUP_BOX] = new ViewIdInfo("fieldset");
		viewIdMap[VIEW_ID_IFRAME] = new ViewIdInfo("iframe", "NXJ IFRAME",
				"NXJIframeControl",
				"com.torrovo.nxj.mgr.datatypes.NXJIframeControlImpl");
		viewIdMap[VIEW_ID_IMAGE] = new ViewIdInfo("img", "NXJ IMAGE",
				"NXJImageControl",
				"com.torrovo.nxj.mgr.datatypes.NXJImageImpl");
		viewIdMap[VIEW_ID_IMAGE_BUTTON] = new ViewIdInfo("image", "NXJ IMAGE BUTTON",
				"NXJImageButtonControl",
				"com.torrovo.nxj.mgr.datatypes.NXJImageButtonImpl");
		viewIdMap[VIEW_ID_JAVASCRIPT] = new ViewIdInfo("javascript", "NXJ JAVASCRIPT",
				"NXJJavascriptControl",
				"com.torrovo.nxj.mgr.datatypes.NXJJavascriptControlImpl");
		viewIdMap[VIEW_ID_LABEL] = new ViewIdInfo("label", "NXJ LABEL",
				"NXJLabelControl",
				"com.torrovo.nxj.mgr.datatypes.NXJLabelImpl");
		viewIdMap[VIEW_ID_LINE] = new ViewIdInfo("hr", "NXJ LINE",
				"NXJLineControl",
				"com.torrovo.nxj.mgr.datatypes.NXJLineImpl");
		viewIdMap[VIEW_ID_LINK] = new ViewIdInfo("a", "NXJ LINK",
				"NXJLinkControl",
				"com.torrovo.nxj.mgr.datatypes.NXJLinkImpl");
		viewIdMap[VIEW_ID_LIST] = new ViewIdInfo("select");
		viewIdMap[VIEW_ID_MENU] = new ViewIdInfo("menu", "NXJ MENU",
				"NXJMenuControl",
				"com.torrovo.nxj.mgr.datatypes.NXJMenuControlImpl");
		viewIdMap[VIEW_ID_NAVIGATION_BAR] = new ViewIdInfo("navigation_bar", "NXJ NAVIGATION BAR",
				"NXJNavigationBarControl",
				"com.torrovo.nxj.mgr.datatypes.NXJNavigationBarControlImpl");
		viewIdMap[VIEW_ID_RADIO_GROUP] = new ViewIdInfo("radio_group");
		viewIdMap[VIEW_ID_REPEATING_AREA] = new ViewIdInfo("repeating_area");
		viewIdMap[VIEW_ID_STYLED_TEXT_BOX] = new ViewIdInfo("TextBox", "NXJ STYLED TEXT BOX",
				"NXJStyledTextBoxControl",
				"com.torrovo.nxj.mgr.datatypes.NXJStyledTextBoxImpl");
		viewIdMap[VIEW_ID_TABLE] = new ViewIdInfo("table");
		viewIdMap[VIEW_ID_TABLE_CELL] = new ViewIdInfo("td");
		viewIdMap[VIEW_ID_TAB_PAGE] = new ViewIdInfo("notebook_page");
		viewIdMap[VIEW_ID_TAB_SET] = new ViewIdInfo("notebook");
		viewIdMap[VIEW_ID_TEXT] = new ViewIdInfo("text", "NXJ DYNAMIC TEXT",
				"NXJDynamicTextControl",
				"com.torrovo.nxj.mgr.datatypes.NXJDynamicTextImpl");
		viewIdMap[VIEW_ID_TEXT_AREA] = new ViewIdInfo("textarea");
		viewIdMap[VIEW_ID_TREE] = new ViewIdInfo("tree", "NXJ TREE",
				"NXJTreeControl",
				"com.torrovo.nxj.mgr.datatypes.NXJTreeControlImpl");

}
	
	/**
	 * Dynamic Binary Variable references that the application program uses to
	 * indicate that specific properties of this component are dynamically
	 * controlled by the application program. Each entry in the array has the
	 * value of the property name and the variable name separated by an equal
	 * sign (e.g. "value=GroupName"). If there is no equal sign, a default
	 * property name is assumed.
	 */
	private String[] dynamicVarRefs;

	/**
	 * A horrible hack to create a non-standard constructor for this base-class
	 * only.
	 */
	private ComponentMetaData() {
		// This constructor always throws. It only satisfies the final-field and super-call rules.
		super(null);
		parentContainer = null;
		throw new IllegalStateException();
	}
	
	/**
	 * Constructor for generating the model from a containing container
	 * definition.
	 * 
	 * @param name
	 *            the name of the component.
	 * @param parent
	 *            the parent container definition.
	 */
	protected ComponentMetaData(Name name, ContainerMetaData parent) {
		super(name);
		// The parent is null for collection members and for stand-alone units, so callers must
		// test it before use.
		parentContainer = parent; // 'null' if it is a subordinate collection

	}
	
	/**
	 * Constructor for generating the model of a statically defined FX
	 * container definition. A {@code ComponentData} may be defined within
	 * another container or from within a multi-valued collection (in which case
	 * {@code parentContainer} is 'null').
	 * 
	 * @param attrs
	 *            static attributes loaded from the folder containing the FX
	 *            component.
	 * @param defaults
	 *            attributes containing default attribute values associated with
	 *            the FX form.
	 */
	protected ComponentMetaData(Name name,
			ContainerMetaData parentContainer, SimpleAttributeSet attrs,
			SimpleAttributeSet defaults) {
		super(name);
		this.parentContainer = parentContainer;
		initComponentProperties(attrs, defaults);
	}
	
	/**
	 * This constructor builds a stand-alone compilation unit from the form file's ".top." entry.
	 * Read failures are reported rather than thrown, which leaves the properties at their
	 * defaults.
	 */
	protected ComponentMetaData(int pos, Name name, CompilerSupport.FxHelper csh) {
		super(name);
		this.parentContainer = null;
		this.pos = pos;
		standAloneCompilationUnit = true;
		try {
			FormInfoReader reader;
			try {
				reader = csh.getFormInfoReader();
			} catch (IOException ioe) {
				Report.error(pos, "ERROR_READING_FILE", csh.getFxFileName(),
			  		ioe.getMessage());
				return;
			}
			SimpleAttributeSet attrs = reader.getFieldAttributes(".top.");
			// A missing top entry is routed into the same error report as a read failure.
			if (attrs == null) {
				// TODO: revisit error message
				throw new IOException("unable to locate '" + name + "'");
			}
			initComponentProperties(attrs, reader.getDefaultFieldAttributes());
		} catch (IOException ioe) {
			Report.error(pos, "ERROR_READING_FILE", csh.getFxFileName(),
					ioe.toString());
		}
		
		// This is a reference comparison, so it is correct only if Name.fromString returns one
		// shared instance per spelling. A failed reader lookup returns early and skips this check,
		// but other read errors still reach it.
		if (name != Name.fromString(csh.getComponentName())) {
			String qualifiedName;
			try {
				// getDeclarationType throws for unsupported views, and also for view id 0, whose
				// slot is empty. In either case the message falls back to the bare name.
				qualifiedName = getDeclarationType() + " " + name;
			} catch (Exception e) {
				qualifiedName = name.toString();
			}
			Report.error(pos, "COMP_DECL_MISMATCH", qualifiedName,
					name, csh.getComponentName());
		}
	}
	
	/**
	 * Sets all the properties from the input parameters.
	 * 
	 * @param inputAttrs
	 *            the attributes that were input. (May be null)
	 * @param defaultProperties
	 *            the values for attributes that were not input. (May be null)
	 */
	protected void initComponentProperties(SimpleAttributeSet inputAttrs,
			SimpleAttributeSet defaultProperties) {
		super.initProperties(inputAttrs, defaultProperties);
		dynamicVarRefs = MetaData.getStrArrayVal(
				MetaData.BINARY_VARIABLES, inputAttrs, defaultProperties);
		view = MetaData.getStrVal(MetaData.VIEW, inputAttrs, defaultProperties);
		// An unknown or null view gives id 0, and the view-based getters below then throw.
		viewId = findViewId(view);
		// multiValued and visible are read only from the input attributes, never from the
		// defaults. Null means unspecified, and then no setter statement is generated.
		multiValued = MetaData.getBooleanProperty(
				MetaData.MULTI_VALUED, inputAttrs);
		visible = MetaData.getBooleanProperty(MetaData.VISIBLE,
				inputAttrs);
		styleClass = MetaData.getStrVal(MetaData.STYLE_CLASS, inputAttrs,
				defaultProperties);
	}

	/**
	 * Returns the parent container of this component if defined within a
	 * container. If this component defines a multi-valued container, then this
	 * value is 'null'.
	 * 
	 * @return the parent container for this component.
	 */
	protected ContainerMetaData getParentContainer() {
		return parentContainer;
	}

	/**
	 * Returns the qualified name of this component.
	 * 
	 * @return the qualified name of this component.
	 */
	String getQualifiedName() {
		StringBuffer ss = new StringBuffer();
		if (parentContainer != null) {
			// The parent writes its own prefix, so nesting depth is handled by the container
			// chain.
			parentContainer.appendQualifiedParentPrefix(ss);
		}
		ss.append(getName());
		return ss.toString();
		
	}

	/**
	 * Returns the view type (NXJ defined GUI component).
	 * 
	 * @return the NXJ defined GUI component that implements this FX definition.
	 */
	public String getView() {
		return view;
	}

	/**
	 * Returns the view id associated with the view attribute.
	 *
	 * @return the view id associated with the view attribute.
	 */

	protected int getViewId() {
		return viewId;
	}

	/**
	 * Gets the variable declaration type used to define the Java variable that
	 * will be used to access this (non-multivalued) UI component.
	 * 
	 * @return the type of data that can access the component by default
	 */
	public String getDeclarationType() {
		// This throws for id 0 and for views without NXJ support.
		return viewIdMap[viewId].getViewDeclaration();
	}

	/**
	 * Returns the name of the class that will be used to implement this control
	 * defined within the framework.
	 * 
	 * @return the type of data that can access the component by default
	 */
	protected Name getDefaultDeclaredClassName() {
		return viewIdMap[viewId].getDeclaredClassName();
	}

	/**
	 * Returns the base class name of the Java class that will be used to
	 * implement this control in the framework.
	 * 
	 * <p><em>
	 * Note: The base class must support a public no-arg constructor.
	 * </em>
	 * 
	 * @return the binary class name of the superclass to extend.
	 * @see #getSuperClass()
	 * @see #getQualifiedFoundationClassName()
	 */
	protected String getBaseClassName() {
		return viewIdMap[viewId].getImplementationClassName();
	}

	//
	// => JavaClass
	//
	/**
	 * Returns the qualified name of the Java class that will be used to
	 * implement this control in the framework.
	 * 
	 * @return the binary class name of the superclass to extend.
	 * @see #getSuperClass()
	 * @see #getBaseClassName()
	 */
	protected String getQualifiedFoundationClassName() {
		return getBaseClassName();
	}
	
	//
	// => JavaClass
	//
	/**
	 * Returns an expression tree that represents the superclass of the
	 * container. The superclass will either be the name of the framework
	 * implementation for the control, or the class name specified via the
	 * "JavaClass()" option.
	 * 
	 * @return the expression tree of the superclass to extend.
	 * @see #getQualifiedFoundationClassName()
	 */
	protected AST getSuperClass()
	{
		// An explicit JavaClass superclass takes precedence over the framework implementation
		// class.
		AST superClass = super.getSuperClass();
    	if (superClass == null) {
    		superClass = CompilerSupport.buildSelectTree(pos,
    				getBaseClassName());
    	}
		return superClass;
	}

	/**
	 * Finalizes the data for this field and ensures that the dynamic binary
	 * variables point to defined binary variable.
	 */
	void checkDynamicVariableReferences() {
		// This may run only once per instance, and only after a position has been set.
		// generateStandaloneClassDef keeps that order.
		assert_(!dynamicVarRefsChecked);
		dynamicVarRefsChecked = true;
		assert_(isPositionSet());
		if (dynamicVarRefs != null) {
			for (int i = 0; i < dynamicVarRefs.length; i++) {
				String deref = dynamicVarRefs[i];
				String propName;
				String varName;
				// The entry is split at the first '='. For example, "value=GroupName" gives
				// property "value" and variable "GroupName", and "a=b=c" gives variable "b=c".
				// Only the property name is trimmed.
				int equalPos = deref.indexOf('=');
				if (equalPos != -1) {
					propName = deref.substring(0, equalPos).trim();
					varName = deref.substring(equalPos + 1);
				} else {
					propName = ""; // Default property name
					varName = deref;
				}
				// If stand-alone, then parentContainer is null
				if (parentContainer != null) {
					parentContainer.verifyDynamicReference(pos,
							name.toString(), propName, varName);
				}
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append(" (");
		sb.append(view);
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Answers whether the component needs a generated class.
	 * 
	 * @return {@code true} if there is a generated class, otherwise
	 *         {@code false}.
	 */
	boolean needsGeneratedClass() {
		if (standAloneCompilationUnit) {
			// always needs a generated class
			return true;
		}
		if (isSuperClassSpecified()) {
			return true;
		}
		// With no extra definitions and no JavaClass override, the framework class is used as is.
		if (defs == null || defs.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an array of AST arguments, suitable for passing as arguments in a
	 * super constructor call within the generator source.
	 * 
	 * @return the source code elements of the 'Container' argument list.
	 */
	protected final AST[] buildArgListForSuperCall(Name parentContainerName) {
		ListBuffer args = new ListBuffer();
		int p = pos;
		AST parentExpr;
		// A null name yields plain this, which is used when the instance is created inside the
		// parent itself.
		if (parentContainerName == null) {
			// this.this
			parentExpr = ASTgen.at(p).Self(null, Basic.thisS);
		} else {
			// <parentContainerName>.this
			parentExpr = ASTgen.at(p).Self
					(ASTgen.at(p).Ident(parentContainerName), Basic.thisS);
		}
		args.net$sf$valnerio$lang$ListBuffer$append(parentExpr);
		args.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(p).Literal(new StringConst(getName())));
		// An unset multiValued is passed as false.
		Name name = multiValued != null && multiValued.booleanValue() ?
				Basic.trueS : Basic.falseS;
		args.net$sf$valnerio$lang$ListBuffer$append(ASTgen.at(p).Ident(name));
		addAdditionalSuperArgs(args);
		return ASTgen.toArray(args);
	}
	
	/**
	 * Appends additional arguments, if needed, for the super constructor of an
	 * auto-generated class definition.
	 * 
	 * @param args
	 *            the listbuffer of arguments to modify.
	 */
	protected void addAdditionalSuperArgs(ListBuffer args) {
		// generally, there are no arguments -- subclasses may over-ride this
	}
	
	protected AST genSetterMethodTree(Name receiverName, String methodName) {
		Name methodNameElement = Name.fromString(methodName);
		int p = pos;
		AST methodCode;
		if (receiverName != null) {
			// <receiverName>.<methodNameElement> => method
			methodCode = ASTgen.at(p).Select(ASTgen.at(p).Ident
								(receiverName), methodNameElement);
		} else {
			// <methodNameElement> => method
			methodCode = ASTgen.at(p).Ident(methodNameElement);
		}
		return methodCode;
	}

	//
	// => FXmetadata
	//
	void appendPropertyInitializerStatements(Name receiverName,
			ListBuffer initializerCode) {
		int p = pos;
		assert_(isPositionSet());
		
		// Each property is emitted only when it was given. An empty style class is treated like an
		// absent one.
		if (visible != null) {
			PropertySetter implControl = (PropertySetter)
			 MetaData.attributeSetterMap.get(MetaData.VISIBLE);
			AST stmt = implControl.buildPropertySetStatement(p,
					receiverName == null ? null : receiverName.toString(),
							visible);
			initializerCode.net$sf$valnerio$lang$ListBuffer$append(stmt);
		}
		if (styleClass != null && styleClass.length() > 0) {
			// <receiver>.setStyleClass(styleClass)
			AST methodCall = genSetterMethodTree
								(receiverName, "setStyleClass");
			AST styleClassLit = CompilerSupport.buildOptionalStringLiteral
									(p, styleClass);
			AST methodApply = ASTgen.at(p).Apply(methodCall,
					new AST[] { styleClassLit });
			AST methodInvoke = ASTgen.at(p).Exec(methodApply);
			initializerCode.net$sf$valnerio$lang$ListBuffer$append(methodInvoke);
		}
		if (multiValued != null) {
			PropertySetter implControl = (PropertySetter)
			 MetaData.attributeSetterMap.get(MetaData.MULTI_VALUED);
			AST stmt = implControl.buildPropertySetStatement(p,
					receiverName == null ? null : receiverName.toString(),
							multiValued);
			initializerCode.net$sf$valnerio$lang$ListBuffer$append(stmt);
		}
	}
	
	//
	// => FXmetadata
	//
	protected AST.ClassDef generateClassDef() {
		assert_(!generateHasBeenDone);
		generateHasBeenDone = true;
		assert_(isPositionSet());
		int p = pos;
		ASTmake tmake = ASTgen.at(pos);
		tmake.share();
		// Inside the editor a class is generated even when nothing needs one.
		if (!needsGeneratedClass() && !Switches.calledFromEditor) {
			return null;
		}
		
		if (defs == null) {
			defs = new ListBuffer();
		}
		
		// Stand-alone classes get a field named after the class and initialised to this.
		if (standAloneCompilationUnit) {
			AST ast = ASTgen.at(p).VarDef(getName(),
					2, ASTgen.at(p).Ident(getName()),
							ASTgen.at(p).Self(null, Basic.thisS));
			ast.NXJFlags |= 2;
			defs.net$sf$valnerio$lang$ListBuffer$append(ast);
		}

		ListBuffer initializerCode = new ListBuffer();
		AST[] initializerArgs;
		AST.VarDef[] vars;
		// A stand-alone class takes the three super arguments as constructor parameters, in the
		// same order as buildArgListForSuperCall (container, name, multi-valued flag). Unlike that
		// method, this path never calls addAdditionalSuperArgs.
		if (standAloneCompilationUnit) {
			Name parentName = Name.fromString("container");
			Name controlNameName = Name.fromString("controlName");
			Name isMultiValuedName = Name.fromString("isMultiValued");
			vars = new AST.VarDef[3];
			vars[0] = tmake.VarDef(parentName, 0, CompilerSupport
					.buildSelectTree(p, "com.torrovo.nxj.mgr.NXJContainer"), null);
			vars[1] = tmake.VarDef(controlNameName, 0,
					tmake.Ident(Names._String), null);
			// type tag 8: boolean
			vars[2] = tmake.VarDef(isMultiValuedName, 0,
					tmake.TypeIdent(8), null);

			ListBuffer initArgs = new ListBuffer();
			initArgs.net$sf$valnerio$lang$ListBuffer$append(tmake.Ident(parentName));
			initArgs.net$sf$valnerio$lang$ListBuffer$append(tmake.Ident(controlNameName));
			initArgs.net$sf$valnerio$lang$ListBuffer$append(tmake.Ident(isMultiValuedName));
			initializerArgs = ASTgen.toArray(initArgs);
		} else {
			vars = ASTgen.emptyVarDefs;
			// The nested path needs a non-null parent container, so collection members must not
			// reach here. The generated constructor takes no parameters, which is why
			// generateInstanceVariable instantiates it with no arguments.
			initializerArgs = buildArgListForSuperCall(parentContainer.getName());
		}
		// super(args);
		AST superCode = tmake.Exec(tmake.Apply(tmake.Self(null, Basic.superS),
				initializerArgs));
		// The super call must stay the first statement of the generated constructor. Property
		// setters follow it, with a null receiver, so they become unqualified calls on the new
		// instance.
		initializerCode.net$sf$valnerio$lang$ListBuffer$append(superCode);
		appendPropertyInitializerStatements(null, initializerCode);
		
		defs.net$sf$valnerio$lang$ListBuffer$append(tmake.FunDef(Basic.initS, 1, null,
				vars, ASTgen.emptyASTs, ASTgen.toArray(initializerCode)));

		// getSuperClass falls back to the framework base class, so this is non-null for supported
		// views. Unsupported views throw before reaching the assert.
		AST superClass = getSuperClass();
		assert_(superClass != null);
		AST classDef = tmake.ClassDef(getName(),
				1,  ASTgen.emptyTypeFormals, superClass
				, ASTgen.emptyASTs, ASTgen.toArray(defs));

		return (AST.ClassDef)classDef;
	}
	
	public AST.ClassDef generateStandaloneClassDef() {
		Debug.NXJAssert(standAloneCompilationUnit);
		// A non-positive pos counts as unset and is replaced with line 1, column 1. This has to
		// happen before setImpliedPosition and the position asserts that follow.
		if (pos <= 0) {
			pos = Position.makePos(1, 1);
		}
		setImpliedPosition(pos);
		checkDynamicVariableReferences();
		return generateClassDef();
	}
	
	//
	// => FXmetadata
	//
	protected AST.VarDef generateInstanceVariable() {
		Name variableTypeName;
		AST initializerCode;
		int p = pos;
		AST.VarDef instVar;
		assert_(isPositionSet());
		// Without a generated class, the framework class is instantiated directly. A null parent
		// name makes the container argument plain this.
		if (!needsGeneratedClass()) {
			variableTypeName = getDefaultDeclaredClassName();
			initializerCode =
					ASTgen.at(p).NewClass(null, getSuperClass(),
							buildArgListForSuperCall(null), null);
		} else {
			// The generated class's no-arg constructor supplies the super arguments itself.
			variableTypeName = getName();
			initializerCode =
					ASTgen.at(p).NewClass(null,
							ASTgen.at(p).Ident(variableTypeName),
							ASTgen.emptyASTs, null);
		}
		int flag =  multiValued != null && multiValued.booleanValue() ?
				4097 : 1;
		instVar = ASTgen.at(p).VarDef(getName(), flag,
				ASTgen.at(p).Ident(variableTypeName), initializerCode);
		instVar.NXJFlags |= 2;
		return instVar;
	}
	
	//
	// => <static>
	//
	private static int findViewId(String viewFXname) {
		// Every slot from 1 to LAST_VIEW_ID must be filled, because this loop dereferences each entry
		// without a null check. The first match wins, so "fieldset" always resolves to 4, never to
		// 25. A null or unknown name returns 0.
		for (int i = 1; i <= LAST_VIEW_ID; i++) {
			final String viewName = viewIdMap[i].getViewFxName();
			if (viewName != null && viewName.equals(viewFXname)) {
				return i;
			}
		}
		return 0;
	}
	
	//
	// => <static>
	//
	static boolean isSupportedComponent(String typeName, String viewName) {
		// typeName is not consulted; only the view name decides.
		int viewId = findViewId(viewName);
		ViewIdInfo viewIdInfo = viewIdMap[viewId];
		return viewIdInfo != null && viewIdInfo.isSupportedComponent();
	}

}
