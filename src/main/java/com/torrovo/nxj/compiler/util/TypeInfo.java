/*
 * Picks one shared TypeInfo constant for a compiler Type, supplying accessor names, a
 * java.sql.Types code, a scale and an nxj type label for code generation. All constants are built
 * when the class loads, and get chooses among them by the type's tag. For tag 10 it then narrows
 * the choice with sametype and subtype checks against String, the Namer nullable types and the
 * result-set type.
 */
package com.torrovo.nxj.compiler.util;

import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Namer;
import net.sf.valnerio.compiler.Names;
import net.sf.valnerio.compiler.Type;

/**
 * Holds type definitions for Generic Entity fields and various Epos functions
 * for code generation. The constant instances of this class are used instead
 * of a bunch of String constants throughout the code.
 * 
 */
public final class TypeInfo {

    /**
     * The four accessor Names are null in every nullable constant, so code reading them must
     * handle null for those.
     */
    public final Name getter;
    public final Name setter;
    public final Name usGetter;
    public final Name usSetter;
    /**
     * Holds a java.sql.Types code; scale is nonzero only in nullableAmountInfo, where DECIMAL uses
     * 2.
     */
    public final int sqlType;
    public final int scale;
    public final String nxjType;
    /**
     * isNullable is true only for the nullable constants; isObject is true for those and for
     * stringInfo, resultSetInfo and objectInfo.
     */
    public final boolean isNullable;
	public final boolean isObject;

	// Primitive type definitions
    public static final TypeInfo
    		byteInfo = new TypeInfo(Names.getByte, Names.setByte, Names.usGetByte, Names.usSetByte, java.sql.Types.TINYINT, 0, "Numeric", false, false),
            shortInfo = new TypeInfo(Names.getShort, Names.setShort, Names.usGetShort, Names.usSetShort, java.sql.Types.SMALLINT, 0, "Numeric", false, false),
            intInfo = new TypeInfo(Names.getInt, Names.setInt, Names.usGetInt, Names.usSetInt, java.sql.Types.INTEGER, 0, "Numeric", false, false),
            longInfo = new TypeInfo(Names.getLong, Names.setLong, Names.usGetLong, Names.usSetLong, java.sql.Types.BIGINT, 0, "Numeric", false, false),
            floatInfo = new TypeInfo(Names.getFloat, Names.setFloat, Names.usGetFloat, Names.usSetFloat, java.sql.Types.FLOAT, 0, "Float", false, false),
            doubleInfo = new TypeInfo(Names.getDouble, Names.setDouble, Names.usGetDouble, Names.usSetDouble, java.sql.Types.DOUBLE, 0, "Float", false, false),
            booleanInfo = new TypeInfo(Names.getBoolean, Names.setBoolean, Names.usGetBoolean, Names.usSetBoolean, java.sql.Types.BIT, 0, "Boolean", false, false);

    // Basic Object Definitions
	public static final TypeInfo
			stringInfo = new TypeInfo(Names.getString, Names.setString, Names.usGetString, Names.usSetString, java.sql.Types.VARCHAR, 0, "String", false, true),
			resultSetInfo = new TypeInfo(Names.getObject, Names.setObject, Names.usGetResultSet, Names.usSetObject, java.sql.Types.JAVA_OBJECT, 0, null, false, true),
			objectInfo = new TypeInfo(Names.getObject, Names.setObject, Names.usGetObject, Names.usSetObject, java.sql.Types.JAVA_OBJECT, 0, null, false, true);

	// Nullable TypeInfo object
	public static final TypeInfo
			nullableInfo = new TypeInfo(null, null, null, null, java.sql.Types.VARCHAR, 0, "String", true, true),
			nullableNumericInfo = new TypeInfo(null, null, null, null, java.sql.Types.NUMERIC, 0, "Numeric", true, true),
			nullableStringInfo = new TypeInfo(null, null, null, null, java.sql.Types.VARCHAR, 0, "String", true, true),
			nullableDateInfo = new TypeInfo(null, null, null, null, java.sql.Types.DATE, 0, "Date", true, true),
			nullableDateTimeInfo = new TypeInfo(null, null, null, null, java.sql.Types.TIMESTAMP, 0, "DateTime", true, true),
			nullableAmountInfo = new TypeInfo(null, null, null, null, java.sql.Types.DECIMAL, 2, "Amount", true, true),
			nullableFloatInfo = new TypeInfo(null, null, null, null, java.sql.Types.FLOAT, 0, "Float", true, true),
			nullableTimeInfo = new TypeInfo(null, null, null, null, java.sql.Types.TIME, 0, "Time", true, true),
			nullableBooleanInfo = new TypeInfo(null, null, null, null, java.sql.Types.BIT, 0, "Boolean", true, true),
			nullableBinaryInfo = new TypeInfo(null, null, null, null, java.sql.Types.LONGVARBINARY, 0, "Binary", true, true),
			nullableTextInfo = new TypeInfo(null, null, null, null, java.sql.Types.LONGVARCHAR, 0, "Text", true, true);

    /**
	 * Avoid instantiation of this class
	 */
    protected TypeInfo(){
    	// Always throws, so instances come only from the public constructor, and a subclass
    	// relying on this constructor cannot be created.
    	super();
    	getter = setter = usGetter = usSetter = null;
    	sqlType = scale = 0;
    	nxjType = null;
    	isNullable = isObject = false;
    	throw new IllegalStateException();
    }

    /**
     * Constructor
     * @param _getter
     * @param _usGetter unsafe getter
     * @param _setter
     * @param _usSetter
     * @param _sqlType
     */
    public TypeInfo(Name _getter, Name _setter, Name _usGetter, Name _usSetter, int _sqlType, int _scale, String _nxjType, boolean _isNullable, boolean _isObject){
	    // Arguments are taken in the order getter, setter, usGetter, usSetter; the constants above
	    // pass their Names in that same order.
	    this.getter = _getter;
	    this.setter = _setter;
	    this.usGetter = _usGetter;
	    this.usSetter = _usSetter;
	    this.sqlType = _sqlType;
	    this.scale = _scale;
	    this.nxjType = _nxjType;

	    isNullable = _isNullable;
		isObject = _isObject;
    }
    /**
     * Returns the shared constants rather than new objects, so callers may compare results by
     * identity; a null t throws NullPointerException at t.tag().
     */
    public static final TypeInfo get(Type t){
	    switch(t.tag()){
			case 1 :
				return byteInfo;
			case 3 :
				return shortInfo;
			case 4 :
				return intInfo;
			case 5 :
				return longInfo;
			case 6 :
				return floatInfo;
			case 7 :
				return doubleInfo;
			// Tags 2 and 9 yield null rather than throwing, so callers must null-check the result.
			case 2 :
			case 9 :
			    // no TypeInfo for these tags
				return null;
			case 8 :
				return booleanInfo;
			case 10 :
			    // Exact String is tested first, so a String type gets stringInfo before any
			    // nullable check runs.
			    if(t.sametype(Type.stringType)){
				    return stringInfo;
			    }else if(t.subtype(Namer.typeNullable)){
					// The first matching branch wins, so a type that is a subtype of several
					// nullable types gets the earliest one in this chain.
					if( t.subtype(Namer.typeNullableNumeric) ){
						return nullableNumericInfo;
					}else if( t.subtype(Namer.typeNullableString) ){
						// Text is tested inside the NullableString branch; a subtype of
						// typeNullableText that is also a subtype of typeNullableString gets
						// nullableTextInfo, while other NullableString subtypes get
						// nullableStringInfo.
						if( t.subtype(Namer.typeNullableText) ){
							return nullableTextInfo;
						}else{
							return nullableStringInfo;
						}
					}else if( t.subtype(Namer.typeNullableDate) ){
						return nullableDateInfo;
					}else if( t.subtype(Namer.typeNullableDateTime) ){
						return nullableDateTimeInfo;
					}else if( t.subtype(Namer.typeNullableAmount) ){
						return nullableAmountInfo;
					}else if( t.subtype(Namer.typeNullableFloat) ){
						return nullableFloatInfo;
					}else if( t.subtype(Namer.typeNullableTime) ){
						return nullableTimeInfo;
					}else if( t.subtype(Namer.typeNullableBoolean) ){
						return nullableBooleanInfo;
					}else if( t.subtype(Namer.typeNullableBinary) ){
						return nullableBinaryInfo;
					}else{
						// A nullable type matching none of the listed kinds falls back to
						// nullableInfo, which holds the same values as nullableStringInfo but is a
						// separate instance.
						return nullableInfo;
					}
				}else if(t.sametype(Namer.typeResultSet)){
				    return resultSetInfo;
			    }else{
				    return objectInfo;
			    }
			// Any tag not listed above throws IllegalStateException.
			default :
			    throw new IllegalStateException();
	    }
    }
}
