/*
 * Immutable description of one positional slot in a compiled stored-procedure call: the bound
 * argument AST, its TypeInfo, the JDBC and extended SQL types, the scale and the direction. The
 * getter and setter names come from the TypeInfo, so those two accessors need a non-null TypeInfo.
 */
package com.torrovo.nxj.compiler.esql;

import com.torrovo.nxj.compiler.util.TypeInfo;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.Name;

public final class ESQLParameterMetaData {

	private final AST ast;
	private final TypeInfo typeInfo;
	private final int jdbcType;
	private final int extendedType;
	private final int scale;
	private final boolean isInParam;
	private final boolean isOutParam;

	/**
	 * Placeholder slot used when a call has no return-code variable; all fields are null, zero or
	 * false, so getGetterName and getSetterName can't be used on it.
	 */
	ESQLParameterMetaData() {
		this.ast = null;
		this.typeInfo = null;
		this.jdbcType = 0;
		this.extendedType = 0;
		this.scale = 0;
		this.isInParam = false;
		this.isOutParam = false;
	}

	ESQLParameterMetaData(AST ast, TypeInfo typeInfo, int jdbcType, int extendedType, int scale,
			boolean isInParam, boolean isOutParam) {
		this.ast = ast;
		this.typeInfo = typeInfo;
		this.jdbcType = jdbcType;
		this.extendedType = extendedType;
		this.scale = scale;
		this.isInParam = isInParam;
		this.isOutParam = isOutParam;
	}

	public final AST getAST() {
		return this.ast;
	}

	public final TypeInfo getTypeInfo() {
		return this.typeInfo;
	}

	public final int getJdbcType() {
		return this.jdbcType;
	}

	public final int getExtendedType() {
		return this.extendedType;
	}

	public final int getScale() {
		return this.scale;
	}

	public final Name getGetterName() {
		return this.typeInfo.usGetter;
	}

	public final Name getSetterName() {
		return this.typeInfo.usSetter;
	}

	public final boolean isInParameter() {
		return this.isInParam;
	}

	public final boolean isOutParameter() {
		return this.isOutParam;
	}

	/**
	 * Compares identity with the shared result-set TypeInfo; it is false for the placeholder slot.
	 */
	public final boolean isResultSet() {
		return this.typeInfo == TypeInfo.resultSetInfo;
	}

}
