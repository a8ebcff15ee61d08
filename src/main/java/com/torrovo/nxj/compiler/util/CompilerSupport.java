/*
 * Helpers that build syntax trees for generated Java: they turn dotted name strings into select,
 * cast and external-reference trees, and text into literals. They also build function calls,
 * import lists, constructor argument lists and JDBC statement blocks for SQL updates and
 * single-row selects. Name strings flow from buildSelectTree through appendSelectTree into
 * appendSelectTreeInternal, and malformed input is reported through Report.error and answered with
 * AST.ErrorAST. buildUpdateSqlStmt and buildSetSelect share one prologue: a final query string, a
 * PreparedStatement from getConnection(), and parameter binding from buildDynParamSetters inside a
 * try whose catch calls setSqlStatus and whose finally closes the statement. Three public static
 * flags are shared state read by buildStdImportList, and the nested classes carry parse results,
 * command conflict tracking and lazily loaded form info.
 */
package com.torrovo.nxj.compiler.util;

import com.torrovo.nxj.compiler.layoutInfo.XAttribute;
import com.torrovo.nxj.ide.layout.FormInfoReader;
import com.torrovo.nxj.mgr.datatypes.NXJType;
import com.torrovo.util.Debug;
import com.torrovo.util.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.text.SimpleAttributeSet;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.ASTgen;
import net.sf.valnerio.compiler.ASTmake;
import net.sf.valnerio.compiler.Basic;
import net.sf.valnerio.compiler.DoubleConst;
import net.sf.valnerio.compiler.IntConst;
import net.sf.valnerio.compiler.LongConst;
import net.sf.valnerio.compiler.Name;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.StringConst;
import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;
import net.sf.valnerio.lang.Pair;

/**
 * Everything here is static or a static nested class, so no instance of this holder is needed to
 * use it.
 */
public final class CompilerSupport {

 /**
  * The ACTION_* codes are the context values that CommandDefaults.setAction switches on;
  * ACTION_BOTH conflicts with the other two.
  */
 public static final int ACTION_BOTH = 1;
 public static final int ACTION_AUD = 2;
 public static final int ACTION_FIND = 3;
 /**
  * The LABEL_* codes play the same role for CommandDefaults.setLabel, with LABEL_BOTH setting the
  * label for both modes at once.
  */
 public static final int LABEL_BOTH = 4;
 public static final int LABEL_FIND = 5;
 public static final int LABEL_AUD = 6;

 /**
  * Carries one parsed SQL statement into buildUpdateSqlStmt and buildSetSelect; only the sqlstmt,
  * params and pos fields are read in this class.
  */
 public static class SelectStmtInfo {
	 public SelectStmtInfo(boolean sqlclear, boolean dyn_parm) {
	  this.sqlclear = sqlclear;
	  this.dyn_parm = dyn_parm;
	 }
	 /**
	  * Embedded verbatim as the initializer of the generated final "queryStmt" string, so it must
	  * be complete SQL text whose placeholders match params.
	  */
	 public String sqlstmt;
	 public boolean sqlclear;
	 public boolean dyn_parm;
	 /**
	  * One field expression per placeholder, in placeholder order; buildDynParamSetters reads its
	  * length directly, so it must be non-null before a builder is called.
	  */
	 public AST[] params;
	 public AST[] executingBlock;
	 /**
	  * Source position passed to ASTgen.at before the statement trees are built.
	  */
	 public int pos;

	 public String toString() {
	  return "SelectStmtInfo:" + sqlstmt;
	 }
 }

 /**
  * Holds the bound expressions of one array dimension; the upper bound and the estimate stay null
  * until they are set.
  */
 public static class ArrayDimension { 
  public AST lowerBound;
  public AST upperBound = null;
  public AST estimate   = null;
  public int pos;
 }

 /**
  * One archive entry: the element name, its optional archive name and its cache mode, with the
  * source position.
  */
 public static class ArchiveEntry {
  public ArchiveEntry(String entryName, String archiveName, String cacheMode, int pos) {
   this.name = Name.fromString(entryName);
   // A null archive name stays null rather than being turned into a Name.
   this.archName = archiveName == null? null : Name.fromString(archiveName);
   this.cacheMode = cacheMode;
   this.pos = pos;
  }
  public Name name; // name of element
  public Name archName; // name of archive
  public String cacheMode; // caching attributes
  public int pos;

  /**
   * Renders as "(name,archive,cache) " with a trailing space, and prints "null" for any absent
   * part.
   */
  public String toString() {
   return new StringBuffer()
    .append("(")
    .append(name)
    .append(",")
    .append(archName)
    .append(",")
    .append(cacheMode)
    .append(") ")
    .toString();
  }  
 }
 
 // object used to pass Name along with ("source") character index
 public static class NamePos
 {
	 public Name name;
	 public int   pos;
	 
	 NamePos(String name, int pos)
	 {
		this.name = Name.fromString(name);
		this.pos  = pos;
	 }

	 NamePos(Name name)
	 {
		this.name = name; 
		this.pos  = pos;
	 }

	 /**
	  * Factory that converts the string to a Name and keeps the given character index.
	  */
	 public static NamePos fromString(String name, int pos)
	 {
		return new NamePos(name, pos);
	 }
	 
	 public static NamePos fromName(Name name)
	 {
		return new NamePos(name);
	 }
	
	 public String toString() 
	 { 
		return name.toString(); 
	 }
 }

 /**
  * Describes a parsed function header: the identifier, the return type tree, the parameter
  * definitions and the declared exception types.
  */
 public static class FunctionSignature {
  public AST.Ident     name;
  public AST           returnType;
  /**
   * The parameter and exception arrays default to the shared empty arrays, so loops over them need
   * no null check unless a caller stores null.
   */
  public AST.VarDef[]  params      = ASTgen.emptyVarDefs;
  public AST[]         exceptions  = ASTgen.emptyASTs;

  public String toString() {
   return new StringBuffer("FunctionSignature[")
    .append(name).append("] ")
    .toString();
  }
 }

 /**
  * Removes underscores and lower-cases every other character, upper-casing the first one when
  * asked and each character that follows an underscore; for example "DATE_TIME" with
  * capitalize_first true gives "DateTime". A null input throws NullPointerException from
  * toCharArray.
  */
 public static String normalizeString(String strin,	boolean capitalize_first) 
 {
   char[]       input;
   int          in_length;
   boolean      cap_letter; // true ==> capitalize next char
   int          out_index; 
   char         ch; // current char
   StringBuffer result;
   String       out;

   // Need to remove underscores from the name and convert the characters
   // to lower case with an upper case first letter

   input      = strin.toCharArray();
   in_length  = input.length;
   cap_letter = capitalize_first;
   out_index  = 0;

   result = new StringBuffer(in_length);
   // The buffer is pre-sized to the input length so setCharAt can write by index; it is shortened
   // afterwards once the underscores have been counted out.
   result.setLength(in_length);

   for(int index=0; index<in_length; index++)
   {
	ch = input[index];

	// Runs of underscores only set the flag, so "A__B" becomes "AB" with the B upper-cased, and a
	// trailing underscore leaves nothing behind.
	if(ch =='_')  // ignore all underlines, but capitalize next letter
	{
     cap_letter = true;
     continue;
	}

    // out_index falls behind index by one for every underscore skipped, which keeps the output
    // packed to the left.
    result.setCharAt(out_index++, (cap_letter)?
                                  Character.toUpperCase(ch)
                                  :Character.toLowerCase(ch));

    cap_letter = false;
   }

   // Truncation drops the unused tail left by skipped underscores; "DATE_TIME" has nine characters
   // but writes only eight.
   if(out_index != in_length)
   { result.setLength(out_index); }
   
   out = result.toString();

   // When nothing changed, the original instance is returned instead of the new copy, so an empty
   // input comes back as itself.
   return (strin.equals(out))?strin:out;
 }  

 /**
  * Maps an NXJType code to the Name of its nullable variable wrapper class, such as
  * NullableStringVariable, which is among the classes listed in stdImports.
  */
 public static Name getNullableVariableType(short type) {
  String type_name;

  // BOOLEAN is mapped to "Boolean" directly instead of through the normalized NXJ type name. Any
  // other code gives, for example, "NullableDateTimeVariable" for a type name "DATE_TIME".
  if (type == NXJType.BOOLEAN)
  {
    type_name = "Boolean";
  }
  else
  {
    type_name = normalizeString(NXJType.getNXJTypeName(type), true);
  }

  return Name.fromString("Nullable" + type_name + "Variable");
 }

 /**
  Builds a StringL(iteral) or a NullL(iteral)
*/
public static AST buildOptionalStringLiteral(int pos, String value) {
  AST result;

  // A null value produces the null identifier, so the generated code passes null; any non-null
  // value, including an empty one, becomes a string literal positioned at pos.
  if (value == null)
    result = ASTgen.at(pos).Ident(Basic.nullS);
  else
    result = ASTgen.at(pos).Literal(new StringConst(Name.fromString(value)));

  return result;
}

 /**
  Builds a StringL(iteral) or a NullL(iteral)
*/
public static AST buildOptionalStringLiteral(ASTgen tgen, String value) {
  AST result;

  // Same as the positioned overload, but the nodes take whatever position the given generator
  // already holds.
  if (value == null)
    result = tgen.Ident(Basic.nullS);
  else
    result = tgen.Literal(new StringConst(Name.fromString(value)));

  return result;
}

 /**
  * Returns true only for a non-null, non-empty string whose first character may start a Java
  * identifier and whose remaining characters may all continue one; "a1" passes, while "1a" and
  * "a.b" fail.
  */
 public static boolean isIdentifier(String str) {
  int len;
  
  if (str == null)
    return false;

  len = str.length();
  if (len < 1)
    return false;

  if (Character.isJavaIdentifierStart(str.charAt(0)) == false)
    return false;

  for (int i = 1; i < len; i++)
    if (Character.isJavaIdentifierPart(str.charAt(i)) == false)
      return false;

  return true;
}

 /**
  * Looks only at the first character, so "a-b" and "x.y" both count as symbol references; an empty
  * string gives false and a null string throws.
  */
 public static boolean isExpressionSymbolRef(String str) {
   if (str.length() == 0)
     return false;
   if (Character.isJavaIdentifierStart(str.charAt(0)))
     return true;

   return false;
 }

 /**
  * Classifies text as a symbol reference, a number or a string. Text that starts like an
  * identifier becomes a select tree, text that starts with a digit or '-' becomes a long or double
  * literal, and anything else becomes a string literal.
  */
 public static AST buildSymbolRefOrLiteral(ASTgen tgen, String str) {
   if (isExpressionSymbolRef(str))
     return buildSelectTree(tgen, str);
   else {
    int len = str.length();
    // An empty string cannot be classified by its first character, so it becomes an empty string
    // literal.
    if (len == 0)
      return buildOptionalStringLiteral(tgen, str);

    char firstChar = str.charAt(0);
    // Text with a '.' is parsed as a double, so "1.5" gives DoubleConst 1.5; all other numeric
    // text is parsed as a long.
    if (firstChar == '-' || Character.isDigit(firstChar)) {
    if (str.indexOf('.') == -1) {
     long value;
     switch (firstChar) {
     case '0' :
      int radix = 8;
      // A leading '0' selects octal, or hex when followed by 'x'; for example "0x1F" drops its
      // prefix and parses "1F" in radix 16 to 31, "017" parses in radix 8 to 15, and "0" parses to
      // 0.
      if (len > 1 && str.charAt(1) == 'x') {
       radix = 16;
       str = str.substring(2);
      }
      // Text that Long.parseLong rejects throws NumberFormatException to the caller: "08" in
      // octal, "0x" with nothing after the prefix, or a bare "-".
      value = Long.parseLong(str, radix);
      break;
     default :
      // Every other start, including '-', is decimal, so "-12" gives -12, while "-0x10" reaches
      // this line and is rejected by parseLong.
      value = Long.parseLong(str, 10);
      break;
     }
  
     return tgen.Literal(new LongConst(value));
    } else {
     // Double.parseDouble accepts forms such as "-0.5" and throws NumberFormatException for text
     // such as "1.2.3".
     double value = Double.parseDouble(str);
     return tgen.Literal(new DoubleConst(value));
    }
   } else {
    // Matching single or double quotes around the text are stripped, so 'abc' becomes abc; a lone
    // quote, or mismatched quotes, stay in the literal.
    if (firstChar == '\'' || firstChar == '"')
      if (len > 1 && str.charAt(len - 1) == firstChar)
        str = str.substring(1, len - 1);

    return tgen.Literal(new StringConst(Name.fromString(str)));
   }
  }
}

 /**
  * The only attributes a field may override relative to its heading; setters are emitted in this
  * array order.
  */
 private static final XAttribute[] setterAttributes = {XAttribute.NEXT_FIELD, XAttribute.DISPLAY_NAME, XAttribute.MULTI_VALUED, XAttribute.STOP_FOR_INPUT, XAttribute.UPDATEABLE};

 /**
  * For each attribute in setterAttributes whose field value is non-null and differs from the
  * heading's value, appends a "this.setXxx(value)" statement to stmtBuffer. The setter name comes
  * from normalizeString applied to the attribute's toString.
  */
 public static void createFieldAttributeSetters(ASTgen tgen, SimpleAttributeSet headingSet, SimpleAttributeSet fieldSet, ListBuffer stmtBuffer) {
   Object value;
   AST literal;
   Name name;

   for (int i = 0; i < setterAttributes.length; i++) {
     value = fieldSet.getAttribute(setterAttributes[i]);
     // An absent field value or one equal to the heading's leaves the inherited setting alone, so
     // no setter is generated for it.
     if (value == null || value.equals(headingSet.getAttribute(setterAttributes[i])))
       continue;
     name = Name.fromString(value.toString());

     // Display name and next field are textual and go in as string literals; the other attributes
     // go in as identifiers named by the value's text.
     if (setterAttributes[i] != XAttribute.DISPLAY_NAME && setterAttributes[i] != XAttribute.NEXT_FIELD)
       literal = tgen.Ident(name);
     else
       literal = tgen.Literal(new StringConst(name));

     // buildFunctionCall wraps the call in an Exec node, so what gets appended is a complete
     // statement rather than a bare expression.
     stmtBuffer.net$sf$valnerio$lang$ListBuffer$append(buildFunctionCall(tgen, Basic.thisS, "set" + normalizeString(setterAttributes[i].toString(), true), new AST[] { literal }));
   }
 }

 /**
  * Fully qualified class names that buildStdImportList always turns into import trees, one per
  * entry.
  */
 private static final String[] stdImports = {
  "java.sql.ResultSet"
 ,"java.sql.SQLException"
  ,"com.torrovo.nxj.mgr.LotusMigration"
  ,"com.torrovo.nxj.mgr.NXJDataView"
  ,"com.torrovo.nxj.mgr.NXJForm"
  ,"com.torrovo.nxj.mgr.NXJActivityForm"
  ,"com.torrovo.nxj.mgr.NXJSession"
  ,"com.torrovo.nxj.mgr.NXJCommand" 
  ,"com.torrovo.nxj.mgr.NXJClearToAddExpression"
  ,"com.torrovo.nxj.mgr.NXJClearToFindExpression"
  ,"com.torrovo.nxj.mgr.NXJZoomReturnExpressions" 
  ,"com.torrovo.nxj.mgr.NXJZoomReturnValuesInto" 
  ,"com.torrovo.nxj.mgr.StatusCode"   
  ,"com.torrovo.nxj.mgr.datatypes.CopyBack"
  ,"com.torrovo.nxj.mgr.datatypes.Nullable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableVariable" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableAmount" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableAmountVariable" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableAmountField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableAny" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableAnyVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableBinary" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableBinaryVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableBinaryField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableBoolean"
  ,"com.torrovo.nxj.mgr.datatypes.NullableBooleanVariable" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableBooleanField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableCopyBack"
  ,"com.torrovo.nxj.mgr.datatypes.NullableDate"
  ,"com.torrovo.nxj.mgr.datatypes.NullableDateVariable" 
  ,"com.torrovo.nxj.mgr.datatypes.NullableDateField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableDateTime"
  ,"com.torrovo.nxj.mgr.datatypes.NullableDateTimeVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableDateTimeField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableFactory"
  ,"com.torrovo.nxj.mgr.datatypes.NullableFloat"
  ,"com.torrovo.nxj.mgr.datatypes.NullableFloatVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableFloatField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableNumeric"
  ,"com.torrovo.nxj.mgr.datatypes.NullableNumericVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableNumericField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableString"
  ,"com.torrovo.nxj.mgr.datatypes.NullableStringVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableStringField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableText"
  ,"com.torrovo.nxj.mgr.datatypes.NullableTextVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableTextField"
  ,"com.torrovo.nxj.mgr.datatypes.NullableTime"
  ,"com.torrovo.nxj.mgr.datatypes.NullableTimeVariable"
  ,"com.torrovo.nxj.mgr.datatypes.NullableTimeField"        
  ,"com.torrovo.nxj.mgr.datatypes.NXJException"
  ,"com.torrovo.nxj.mgr.datatypes.NXJUndefinedValueException"
  ,"com.torrovo.nxj.mgr.datatypes.NXJNullValueException"
  ,"com.torrovo.nxj.mgr.datatypes.NXJType"
  ,"com.torrovo.nxj.mgr.datatypes.NXJButtonControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJDynamicTextControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJFileChooserControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJFontAwareControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJIframeControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJImageButtonControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJImageControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJJavascriptControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJLabelControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJLineControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJLinkControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJStyledTextBoxControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJTreeControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJTreeNode"
  ,"com.torrovo.nxj.mgr.datatypes.NXJLeafNode"
  ,"com.torrovo.nxj.mgr.datatypes.NXJNavigationBarControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJNonLeafNode"
  ,"com.torrovo.nxj.mgr.datatypes.NXJMenuControl"
  ,"com.torrovo.nxj.mgr.datatypes.NXJMenuNode"
  ,"com.torrovo.nxj.mgr.datatypes.NXJMenu"
  ,"com.torrovo.nxj.mgr.datatypes.NXJMenuItem"
  ,"com.torrovo.nxj.mgr.datatypes.NXJMenuSeparator"
  ,"com.torrovo.nxj.mgr.DataViewEventListener"
  ,"com.torrovo.nxj.mgr.FormEventListener"
  ,"com.torrovo.nxj.mgr.FieldEventListener"
  ,"com.torrovo.nxj.mgr.FileChooserEventListener" 

  /* Bring in needed modules of NXJDataConnection */
  ,"com.torrovo.nxj.mgr.dataConnection.NXJDataConnection"
  ,"com.torrovo.nxj.mgr.dataConnection.NXJDataConnectionException"
  ,"com.torrovo.nxj.mgr.dataConnection.NXJDataConnectionOperationException"
  ,"com.torrovo.nxj.mgr.dataConnection.NXJParameter"
  ,"com.torrovo.nxj.mgr.dataConnection.NXJPreparedCall"

  /* Bring in needed modules of NXJExceptionHandler */
  ,"com.torrovo.nxj.mgr.NXJExceptionHandler"
  ,"com.torrovo.nxj.mgr.NXJExceptionHandler.NXJExceptionEvent"
  ,"com.torrovo.nxj.mgr.NXJExceptionHandlingLimitExceededException" 
  ,"com.torrovo.nxj.mgr.NXJScriptException"
  ,"com.torrovo.nxj.mgr.NXJFormScriptException"
  ,"com.torrovo.nxj.mgr.NXJDataViewScriptException"
  ,"com.torrovo.nxj.mgr.NXJFieldScriptException"
  ,"com.torrovo.nxj.mgr.NXJDataViewTargetException"
  ,"com.torrovo.nxj.mgr.NXJFileUploadException"
  ,"com.torrovo.nxj.mgr.NXJRereadAndVerifyException"
  
  /* Bring in needed modules of NXJJavaDataSourceAdapter
   */
  ,"com.torrovo.nxj.mgr.dataConnection.javaAdapter.NXJJavaClassDataSource"
  ,"com.torrovo.nxj.mgr.dataConnection.javaAdapter.NXJJavaClassTargetController"
  ,"com.torrovo.nxj.mgr.dataConnection.spi.NXJColumnSearchCriteria"
  ,"com.torrovo.nxj.mgr.dataConnection.spi.NXJColumnSearchRange"
  ,"com.torrovo.nxj.mgr.dataConnection.NXJColumnSortCriteria"

  ,"com.torrovo.pub.NameValuePair"

 };

 private static final String[] NotesImports = {
   "com.torrovo.nxj.mgr.notes.NotesACL"
  ,"com.torrovo.nxj.mgr.notes.NotesACLEntry"
  ,"com.torrovo.nxj.mgr.notes.NotesAgent"
  ,"com.torrovo.nxj.mgr.notes.NotesBase"
  ,"com.torrovo.nxj.mgr.notes.NotesDatabase"
  ,"com.torrovo.nxj.mgr.notes.NotesDateRange"
  ,"com.torrovo.nxj.mgr.notes.NotesDateTime"
  ,"com.torrovo.nxj.mgr.notes.NotesDbDirectory"
  ,"com.torrovo.nxj.mgr.notes.NotesDocument"
  ,"com.torrovo.nxj.mgr.notes.NotesDocumentCollection"
  ,"com.torrovo.nxj.mgr.notes.NotesEmbeddedObject"
  ,"com.torrovo.nxj.mgr.notes.NotesException"
  ,"com.torrovo.nxj.mgr.notes.NotesForm"
  ,"com.torrovo.nxj.mgr.notes.NotesFunction"
  ,"com.torrovo.nxj.mgr.notes.NotesInternational"
  ,"com.torrovo.nxj.mgr.notes.NotesItem"
  ,"com.torrovo.nxj.mgr.notes.NotesLog"
  ,"com.torrovo.nxj.mgr.notes.NotesName"
  ,"com.torrovo.nxj.mgr.notes.NotesNewsletter"
  ,"com.torrovo.nxj.mgr.notes.NotesOutline"
  ,"com.torrovo.nxj.mgr.notes.NotesOutlineEntry"
  ,"com.torrovo.nxj.mgr.notes.NotesRegistration"
  ,"com.torrovo.nxj.mgr.notes.NotesReplication"
  ,"com.torrovo.nxj.mgr.notes.NotesRichTextItem"
  ,"com.torrovo.nxj.mgr.notes.NotesRichTextParagraphStyle"
  ,"com.torrovo.nxj.mgr.notes.NotesRichTextStyle"
  ,"com.torrovo.nxj.mgr.notes.NotesRichTextTab"
  ,"com.torrovo.nxj.mgr.notes.NotesSession"
  ,"com.torrovo.nxj.mgr.notes.NotesStringBuffer"
  ,"com.torrovo.nxj.mgr.notes.NotesTimer"
  ,"com.torrovo.nxj.mgr.notes.NotesUIDatabase"
  ,"com.torrovo.nxj.mgr.notes.NotesUIDocument"
  ,"com.torrovo.nxj.mgr.notes.NotesUIView"
  ,"com.torrovo.nxj.mgr.notes.NotesUIWorkspace"
  ,"com.torrovo.nxj.mgr.notes.NotesView"
  ,"com.torrovo.nxj.mgr.notes.NotesViewColumn"
  ,"com.torrovo.nxj.mgr.notes.NotesViewEntry"
  ,"com.torrovo.nxj.mgr.notes.NotesViewEntryCollection"
  ,"com.torrovo.nxj.mgr.notes.NotesViewNavigator"

  };

  /**
   * List of classes to be imported when the BPM functionality is used in the source program.
   */
  private static final String[] BPMImports = {
        "com.torrovo.nxj.bpm.engine.LabelPath"
       ,"com.torrovo.nxj.bpm.engine.BPMObjects" 
       ,"com.torrovo.nxj.bpm.engine.BPMObjectId" 
       ,"com.torrovo.nxj.bpm.engine.LabelPathFormatException"
       ,"com.torrovo.nxj.bpm.engine.client.BPMProxy"
       ,"com.torrovo.nxj.bpm.engine.client.QueryCriteria"
          ,"com.torrovo.nxj.bpm.engine.client.BPMProxyException"
          ,"com.torrovo.nxj.bpm.engine.processMediation.Process"
          ,"com.torrovo.nxj.bpm.engine.processMediation.Operand"
          ,"com.torrovo.nxj.bpm.engine.processMediation.Status"
          ,"com.torrovo.nxj.bpm.engine.processMediation.Policy" 
          ,"com.torrovo.nxj.bpm.engine.processMediation.ACE"  
          ,"com.torrovo.nxj.bpm.engine.processMediation.ACL"
          ,"com.torrovo.nxj.bpm.engine.processMediation.MetaDataParser"
          ,"com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationException"
       ,"com.torrovo.nxj.bpm.portal.PortalConstants"
       ,"com.torrovo.nxj.bpm.portal.PortalException"
  }; 

  /**
   * List of classes to be imported when the WASP Web Services functionality is used in the source program.
   */
  private static final String[] WASPImports = {
       "org.systinet.wasp.webservice.ServiceClient"
  }; 

  /**
   * Read on every buildStdImportList call and never reset there, so whoever sets them must do so
   * before the import list is built.
   */
  public static boolean addBPMImports = false;
  public static boolean addWASPImports = false;
  public static boolean addNotesImports = false;
  
 /**
  * Prepends one import tree per class name onto imp_lst, first for stdImports and then for each
  * enabled optional list. Because every entry is consed onto the front, the result holds them in
  * reverse array order, ahead of whatever imp_lst already held.
  */
 public static List buildStdImportList(List imp_lst, ASTgen astgen) {
  int len;

  len = stdImports.length;
   // Each dotted class name is turned into a select tree by buildSelectTree before it is wrapped
   // in an Import node.
   for (int ii = 0; ii < len; ii++)
	imp_lst = new List.Cons(astgen.Import(buildSelectTree(astgen, stdImports[ii])), imp_lst);

  if (addBPMImports) {
    len = BPMImports.length;
      for (int ii = 0; ii < len; ii++)
        imp_lst = new List.Cons(astgen.Import(buildSelectTree(astgen, BPMImports[ii])), imp_lst);
    }
  if (addWASPImports) {
      len = WASPImports.length;
        for (int ii = 0; ii < len; ii++)
          imp_lst = new List.Cons(astgen.Import(buildSelectTree(astgen, WASPImports[ii])), imp_lst);
  }
  if (addNotesImports) {
    len = NotesImports.length;
    for (int ii = 0; ii < len; ii++)
      imp_lst = new List.Cons(astgen.Import(buildSelectTree(astgen, NotesImports[ii])), imp_lst);
  }
  
  return imp_lst;
 }

 /**
 Builds the arguments for a field's constructor.  This is hard coded and
 implies that the constructor has the following signature:
  <CONSTRUCTOR>(Form, String, NXJType, int, String)
*/
 public static List buildArglistForFieldInit(ASTgen tgen, Name name, Name displayName, SimpleAttributeSet attributes)
 {
  // Arguments are appended in constructor parameter order: the form, the display name, the type,
  // the length and the help text.
  ListBuffer args = new ListBuffer();
  
  // Builds "name.this" for the form argument, so name must be the enclosing form class name.
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Select(tgen.Ident(name), Basic.thisS)); // Form
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new StringConst(displayName))); // Display Name
  // The ACCELL_TYPE attribute must be present, or toString throws; its upper-cased text becomes a
  // constant on NXJType, so "string" becomes NXJType.STRING.
  String accellType = attributes.getAttribute(XAttribute.ACCELL_TYPE).toString();
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Select(tgen.Ident(Name.fromString("NXJType")), Name.fromString(accellType.toUpperCase()))); // Accell Type
  // The FIELD_LENGTH attribute must be present and hold integer text, or this throws
  // NullPointerException or NumberFormatException.
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new IntConst(Integer.parseInt(attributes.getAttribute(XAttribute.FIELD_LENGTH).toString())))); // Length
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new StringConst(Name.fromString("Enter " + displayName)))); //help string

  return args.net$sf$valnerio$lang$ListBuffer$toList();
 }

 /**
 Builds the arguments for a dataview's constructor.  This is hard coded and
 implies that the constructor has the following signature:
  <CONSTRUCTOR>(String, Connection, String, String)
*/
 public static List buildArglistForDataViewInit(ASTgen tgen, String qualifiedName, AST.Select connection, String tableName, String aliasName)
 {
  ListBuffer args = new ListBuffer();

  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new StringConst(Name.fromString(qualifiedName)))); // Class Name
  // The connection tree is appended as given, not copied, so it becomes the second constructor
  // argument in place.
  args.net$sf$valnerio$lang$ListBuffer$append(connection); // Connection
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new StringConst(Name.fromString(tableName)))); // Table Name
  args.net$sf$valnerio$lang$ListBuffer$append(tgen.Literal(new StringConst(Name.fromString(aliasName)))); // Alias Name

  return args.net$sf$valnerio$lang$ListBuffer$toList();
 }

 /**
 Builds the statement tree for a function call.
*/
 public static AST buildFunctionCall(ASTgen tgen, Name receiver, String function, AST[] arguments)
 {
	Name name = Name.fromString(function);
	// A null argument array is treated as no arguments.
	if (arguments == null)
	  arguments = new AST[0];

	// A null receiver gives a bare call such as "f()", while any other receiver gives
	// "receiver.f(args)"; either way the call is wrapped as a statement.
	return tgen.Exec(tgen.Apply(
			receiver == null ?  
			tgen.Ident(name) : tgen.Select(tgen.Ident(receiver), name),
			arguments));
 }

 /**
  * Prints preString and then every element followed by the delimiter, trailing delimiter included,
  * and ends the line; for elements a and b with "," it prints "prea,b,". An empty list prints
  * preString followed by "<empty>".
  */
 public static void printList(PrintStream out, List list, String delimiter, String preString) {
  out.print(preString);
  if (!list.isEmpty()) {
    while (!list.isEmpty()) {      
      out.print(list.net$sf$valnerio$lang$List$head());
      out.print(delimiter);
      list = list.net$sf$valnerio$lang$List$tail();
    }
    out.println();
  } else
   out.println("<empty>");
 }

 public static void dumpParseTree(PrintStream stream, AST.TopLevel parseTree) {
 }

 /**
  * Builds the expression "getConnection().prepareStatement(expr)", so the generated class must
  * supply a getConnection() method.
  */
 private static final AST getPreparedStatment(ASTgen tgen, AST expr) {
  return tgen.Apply(
    tgen.Select(
      tgen.Apply(tgen.Ident(Name.fromString("getConnection")), ASTgen.emptyASTs),
      Name.fromString("prepareStatement")),
     new AST[] { expr });
  }

 /**
  * Returns a block that declares the final "queryStmt" string and a null "stmt", then runs a try.
  * The try clears the SQL status, prepares the statement, binds the parameters and calls
  * executeUpdate. A SQLException is passed to setSqlStatus, and the finally closes stmt when it is
  * not null.
  */
 public static AST buildUpdateSqlStmt(ASTgen tgen, Name formName, SelectStmtInfo stmtInfo) {
   // The generator returned by this call is not kept, so only the call's own effect on the
   // position matters here.
   ASTgen.at(stmtInfo.pos);

   // Main code tree
   AST last_ast;

   // Type of the query string variable
   AST q_stmt_type = tgen.Ident(Name.fromString("String"));

   // Local variable names
   Name q_stmt_name  = Name.fromString("queryStmt");
   // The local names queryStmt, stmt and sqlEx are fixed, so the generated block relies on them
   // not clashing with names already in scope where it is inserted.
   AST  q_stmt_ast   = tgen.Ident(q_stmt_name);

   Name stmt_name    = Name.fromString("stmt");
   AST  stmt_ast     = tgen.Ident(stmt_name);

   // MAIN BLOCK

   // Statements to go into the main block
   ListBuffer stmt_buff = new ListBuffer();

   // Create the tree for the QueryStmt var dec (final)
   stmt_buff.net$sf$valnerio$lang$ListBuffer$append(tgen.VarDef(q_stmt_name, 16,
		q_stmt_type, tgen.Literal(new StringConst(Name.fromString(stmtInfo.sqlstmt))) ));


   // PreparedStatement variable
   stmt_buff.net$sf$valnerio$lang$ListBuffer$append(tgen.VarDef(stmt_name, 0,
		buildSelectTree(tgen, "java.sql.PreparedStatement"), tgen.Ident(Basic.nullS) ));

   // try/catch/finally tree
   {

     // Order matters inside the try: the status is cleared before any JDBC call, and parameters
     // can only be bound after stmt has been assigned.
     ListBuffer try_stmt = new ListBuffer();

     // Clear the SQL status
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(buildFunctionCall(tgen, null, "clearSqlStatus", null));

     // Create PreparedStatement with dynamic parameters
     last_ast = tgen.Assign(stmt_ast, getPreparedStatment(tgen, q_stmt_ast));
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(tgen.Exec(last_ast));
     // Appends one binding statement per stmtInfo.params entry, using 1-based JDBC indexes.
     buildDynParamSetters(tgen, stmtInfo, try_stmt,stmt_ast);

     // stmt.executeUpdate
     last_ast =  tgen.Apply(tgen.Select(stmt_ast, Name.fromString("executeUpdate"))
    ,  ASTgen.emptyASTs);
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(tgen.Exec(last_ast));

     //The try block part
     AST.Block try_blk = tgen.Block(ASTgen.toArray(try_stmt), 0);

     // Declare of finally block
     AST finally_ast = null;

     // Form the catch block tree
     AST[] cat_blk = new AST[1];
     // The catch body reports the caught exception through setSqlStatus instead of rethrowing it,
     // so the generated code carries on after a failed update.
     cat_blk[0] = tgen.Block(new AST[] { buildFunctionCall(tgen, null, "setSqlStatus",
      new AST[] { tgen.Ident(Name.fromString("sqlEx")) }) }, 0);

     AST.Catch[] catch_stmt = new AST.Catch[1];
     catch_stmt[0] = tgen.Catch(tgen.VarDef(Name.fromString("sqlEx"),
    0, buildSelectTree(tgen, "java.sql.SQLException"), null), cat_blk);

     // Form the finally block
     // stmt.close()
     AST stmt_close = tgen.Exec(tgen.Apply(tgen.Select(stmt_ast, Name.fromString("close"))
      ,  ASTgen.emptyASTs));

     // if(stmt!=null) stmt.close();
     last_ast = tgen.Binop(13, stmt_ast, tgen.Ident(Basic.nullS));
     // Guarding close() with the null test covers a failure inside prepareStatement, where stmt
     // was never assigned.
     last_ast = tgen.Conditional(last_ast, stmt_close, null);
     finally_ast = last_ast;

     // Append the try/catch/finally block
     last_ast = tgen.Try(try_blk, catch_stmt, finally_ast);

     stmt_buff.net$sf$valnerio$lang$ListBuffer$append(last_ast);
   }

   // All statements are wrapped in one block, so the generated locals stay scoped to it.
   return tgen.Block(ASTgen.toArray(stmt_buff), 0);
 }
 

 /**
  * Uses -1 as the sentinel for "no explicit position", which the three-argument overload replaces
  * with the generator's current position.
  */
 public static AST buildSelectTree(ASTgen tgen, String dotsequence_string) {
  return buildSelectTree(tgen, dotsequence_string, -1);
 }

 public static AST buildSelectTree(ASTgen tgen, String dotsequence_string, int pos) {
  // The generator must be the shared one, because its position is read and restored through a cast
  // to ASTmake.
  Debug.NXJAssert(tgen.isShared());

  // without an explicit position, take the generator's current one
  if(-1==pos) {
   // The value returned by the first setPos call becomes the position handed on, and the second
   // call sets it back on the generator.
   pos = ((ASTmake)tgen).setPos(pos); // get
   ((ASTmake)tgen).setPos(pos); // set + return
  }

  // From here on, the tree is built from the position alone through static ASTgen.at calls rather
  // than through tgen.
  return buildSelectTree(pos,dotsequence_string);
 }

 /**
  Create a selection (e.g., "FrmSticky.AdctSticky1Proc1Scan.ProcVal")
  tree, starting with the first name in the argument. 
 */
 public static AST buildSelectTree(int pos, String dotsequence_string) {
  // Starting with no left tree means the first name becomes an identifier, or "this" when a cast
  // segment comes first.
  return appendSelectTree(pos,null,dotsequence_string);
 }

 /**
  Append to or create the selection (e.g., "FrmSticky.AdctSticky1Proc1Scan.ProcVal")
  tree, starting with the first name in the argument.
  Each "prefix:Type;" segment casts the tree built so far to Type.
 */
 public static AST appendSelectTree(int pos, AST left, String dotsequence_string) {
  // Trace switch for the cast messages below; the category and level are passed as they stand.
  boolean dbg_on = Trace.isTraceEnabled((short) 32, 4);

  // Each ';' ends a cast segment of the form "path:Type;" or "Type;", and the loop consumes
  // segments from the left until none remain.
  int semicolon = dotsequence_string.indexOf(';');

  while(-1!=semicolon) {
   // The search for ':' runs backwards from the ';', so it finds the colon belonging to the
   // current segment; for "a.b:Foo;c" the colon comes just after "a.b".
   int colon = dotsequence_string.lastIndexOf(':',semicolon);
   int cast_idx = 0;

   // cast specification
   if(-1!=colon){
	// A colon at index 0 has an empty path before it, so nothing is appended and the cast applies
	// to the tree built so far.
	if(colon>0){
	 left = appendSelectTreeInternal(pos,left,dotsequence_string.substring(0,colon));
	}
    cast_idx = colon+1;
   }
   else cast_idx = 0;

   // The text between the colon, or the segment start, and the ';' is the target type; for
   // "a.b:Foo;c" it is "Foo".
   String cast_as = dotsequence_string.substring(cast_idx,semicolon);
   if(dbg_on)Trace.trace((short) 32, 4
    ,"CompilerSupport.appendSelectTree: casting "+left
    +" to "+cast_as);
   AST type_ast = buildSelectTree(pos,cast_as);
   ASTgen gen = ASTgen.at(pos);
   // With nothing built yet, the cast applies to "this", so "Foo;x" yields x selected from "this"
   // cast to Foo.
   if(left==null) left = gen.Self(null,Basic.thisS);
   left = gen.Typeop(31,left,type_ast);
   // Dropping the consumed segment leaves "c" for "a.b:Foo;c", which is later selected from
   // "(Foo)a.b".
   dotsequence_string = dotsequence_string.substring(semicolon+1);
   semicolon = dotsequence_string.indexOf(';');
  }
  
  // An empty remainder, as after a trailing cast such as "Foo;", returns the cast itself.
  if(dotsequence_string.length()>0) left = appendSelectTreeInternal(pos,left,dotsequence_string);
  return left;
 }

 /**
  * Tokenizes the path on ':', '.' and '#' with the delimiters kept, so it can require names and
  * delimiters to alternate. Each name is attached to the tree by Select, or by ExternalRef when
  * '#' precedes it. An empty path, or one that starts or ends with a delimiter or has two
  * delimiters in a row, is reported as an error and answered with AST.ErrorAST.
  */
 private static AST appendSelectTreeInternal(int pos, AST left, String dotsequence_string) {
  // Because ':' is a delimiter here too, "a:b" builds the same select as "a.b".
  StringTokenizer stk = new StringTokenizer(dotsequence_string,":.#",true);
  if(!stk.hasMoreTokens()){
	Trace.trace((short) 32, 1,"CompilerSupport.appendSelectTreeInternal: empty token",new Exception(dotsequence_string));
	Report.error(pos,"ILLEGAL_START_OF","identifier");
    return AST.ErrorAST;
  }
  String token = stk.nextToken();
  // A single-character token is a delimiter when indexOf finds it; no multi-character name token
  // can match the three-character delimiter string.
  if(":.#".indexOf(token)!=-1){
	Trace.trace((short) 32, 1,"CompilerSupport.appendSelectTreeInternal: starts with a delimiter",new Exception(dotsequence_string));
	Report.error(pos,"ILLEGAL_START_OF","identifier");
    return AST.ErrorAST;
  }

  // a leading "this" is dropped together with its delimiter
  if(left==null && token.equals("this") && stk.hasMoreTokens()){
   token = stk.nextToken(); // skip past the delimiter after "this"
   if(stk.hasMoreTokens()) token = stk.nextToken(); // and get next token
  }

  AST tree;
  // The first name starts a fresh identifier, or extends the tree passed in when this call
  // continues after a cast.
  if(left==null) tree = ASTgen.at(pos).Ident(Name.fromString(token));
  else tree = ASTgen.at(pos).Select(left,Name.fromString(token));

  // wait_for_delim is true right after a name, so a delimiter is expected next; a second delimiter
  // in a row finds it false.
  boolean wait_for_delim = true;
  boolean external_ref = false;

  while(stk.hasMoreTokens()){
   token = stk.nextToken();
   if(":.#".indexOf(token)!=-1){
     if(!wait_for_delim){
       Trace.trace((short) 32, 1,"CompilerSupport.appendSelectTreeInternal: unexpected delimiter",new Exception(dotsequence_string));
	   Report.error(pos,"ILLEGAL_START_OF","identifier");
       return AST.ErrorAST;
     }
     wait_for_delim = false;
     // Only the delimiter directly before a name decides its kind, so "a#b.c" gives c selected
     // from the external reference b on a.
     external_ref = token.equals("#");
   }
   else {
	 wait_for_delim = true;
     // Names that follow '#' become ExternalRef nodes, and names that follow '.' or ':' become
     // Select nodes.
     if(external_ref){
	  tree = ASTgen.at(pos).ExternalRef(tree,Name.fromString(token));
     }
     else tree = ASTgen.at(pos).Select(tree,Name.fromString(token));
   }
  }

  // token holds the last token read, so a path such as "a." that ends on a delimiter is rejected
  // here.
  if(":.#".indexOf(token)!=-1){
	Trace.trace((short) 32, 1,"CompilerSupport.appendSelectTreeInternal: ended with a delimiter",new Exception(dotsequence_string));
    Report.error(pos,"ILLEGAL_START_OF","identifier");
	return AST.ErrorAST;
  }

  return tree;
 }


 /**
  Builds the statement binding one dynamic parameter:
	if (field.isNull()) stmt.setNull(idx, sqlType);
	else stmt.setXxx(idx, field.getDisplayValue());
 */
public static final AST buildDynParamSQLSetter(ASTgen lang, AST accellfield, AST q_refsym, int param_idx){
	// idx_ast is shared by both branches, so setNull and the value setter target the same 1-based
	// parameter index.
	AST  idx_ast = lang.Literal(new IntConst(param_idx));
	
	// parameters are always bound as objects
	int type = 0;

	AST set_value_blk;
	String setter;
	AST set_null_blk;
	AST cond_ast;
	String sql_type = null;
	AST  value_ast = lang.Apply(lang.Select(accellfield, Name.fromString("getDisplayValue"))
		, ASTgen.emptyASTs); 

	// type is fixed at 0, so this switch selects setObject with java.sql.Types.JAVA_OBJECT, and
	// the display value is bound unconverted.
	switch(type){
		case 4:
			 setter = "setString";
			 sql_type = "java.sql.Types.VARCHAR";
			 break;
		case 1:
			 setter = "setInt";
			 sql_type = "java.sql.Types.INTEGER";
			 value_ast = lang.Apply(lang.Select(lang.Ident(Name.fromString("Integer")),Name.fromString("parseInt"))
				,new AST[]{value_ast});
			 break;
		case 0:
			 setter = "setObject";
			 sql_type = "java.sql.Types.JAVA_OBJECT";
			 break;
		default:
			return null;
	}
	
	 // The SQL type constant is turned into a select tree from its dotted name.
	 set_null_blk = lang.Block(new AST[]{lang.Exec(lang.Apply(lang.Select(q_refsym,Name.fromString("setNull"))
		, new AST[]{idx_ast,buildSelectTree(lang,sql_type)}))}, 0);
	 
	 set_value_blk = lang.Block(new AST[]{lang.Exec(lang.Apply(lang.Select(q_refsym, Name.fromString(setter))
		, new AST[]{ idx_ast, value_ast }))}, 0);
	                              
	// The null test is made on the field at run time of the generated code, not while compiling.
	cond_ast = lang.Apply(lang.Select(accellfield, Name.fromString("isNull")), ASTgen.emptyASTs);
	cond_ast = lang.Conditional(cond_ast, set_null_blk, set_value_blk);

	return cond_ast;
}

/**
 * Builds "field.setValue(resultSet.getString(idx))", which copies column idx of the current row as
 * text into the field; idx is 1-based like JDBC column indexes.
 */
public static final AST buildSetStmtOutValueStmt(ASTgen lang, AST accellfield, AST q_refsym, AST res_refsym, int param_idx){
	AST  idx_ast = lang.Literal(new IntConst(param_idx));

	AST jdbc_get;

	// getString is used for every column, so each output field receives text whatever the column's
	// SQL type.
	jdbc_get = lang.Apply(lang.Select(res_refsym, Name.fromString("getString")),
			   new AST[]{idx_ast});
	
	return lang.Exec(lang.Apply(lang.Select(accellfield,Name.fromString("setValue"))
		,new AST[]{jdbc_get}));
}

/**
 * Returns a block that first resets each non-null output field with setValue(Basic.emptyS). It
 * then prepares and runs the query with the same prologue, catch and finally as
 * buildUpdateSqlStmt. Only when resultSet.next() is true are columns 1 to n copied into the n
 * fields of out_params, in list order, so at most the first row is read.
 */
public static final AST buildSetSelect(ASTgen lang, Name formName, SelectStmtInfo stmtInfo, List out_params){
   ASTgen.at(stmtInfo.pos);

   AST last_ast;
   
   Name stmt_name, q_stmt_name;
   AST stmt_ast, q_stmt_ast;

   // The array copy of out_params is used only for the reset loop; the list itself is walked again
   // further down.
   AST[] b_stmt = ASTgen.toArray(out_params);
   
   int cleanup_len = b_stmt.length;
   
   Name method_name = Name.fromString("setValue");
   // The same one-element argument array is shared by every reset call.
   AST[] meth_args = { lang.Literal(new StringConst(Basic.emptyS))};
   
   // Statements to go into the main block
   ListBuffer stmt_buff = new ListBuffer();

   // Reset every output field first
   for(int param_idx = 0; param_idx<cleanup_len; param_idx++){
	AST meth_rec = b_stmt[param_idx];
	// Null entries get no reset call.
	if(meth_rec == null) continue;
	
	stmt_buff.net$sf$valnerio$lang$ListBuffer$append(
		lang.Exec(lang.Apply(lang.Select(meth_rec, method_name)
		, meth_args)));
   } 

   // Type of the query string variable
   AST q_stmt_type = lang.Ident(Name.fromString("String"));

   // Local variable names
   q_stmt_name  = Name.fromString("queryStmt");
   q_stmt_ast   = lang.Ident(q_stmt_name);
   stmt_name    = Name.fromString("stmt");
   stmt_ast     = lang.Ident(stmt_name);

   // MAIN BLOCK

   // Create the tree for the QueryStmt var dec (final)
   stmt_buff.net$sf$valnerio$lang$ListBuffer$append(lang.VarDef(q_stmt_name, 16,
		q_stmt_type, lang.Literal(new StringConst(Name.fromString(stmtInfo.sqlstmt))) ));

   // PreparedStatement variable
   stmt_buff.net$sf$valnerio$lang$ListBuffer$append(lang.VarDef(stmt_name, 0,
		buildSelectTree(lang, "java.sql.PreparedStatement"), lang.Ident(Basic.nullS) ));

   // try/catch/finally tree
   {

     ListBuffer try_stmt = new ListBuffer();

     // Clear the SQL status
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(buildFunctionCall(lang, null, "clearSqlStatus", null));

     // Create PreparedStatement with dynamic parameters
     last_ast = lang.Assign(stmt_ast, getPreparedStatment(lang, q_stmt_ast));
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(lang.Exec(last_ast));
     buildDynParamSetters(lang, stmtInfo, try_stmt,stmt_ast);

     AST jdbc_dyn_zoom;
     
     Name result_name = Name.fromString("resultSet");
     AST result_ast_symadr = lang.Ident(result_name);
     
     // final ResultSet resultSet = stmt.executeQuery()
     jdbc_dyn_zoom = lang.Apply(lang.Select(stmt_ast, Name.fromString("executeQuery"))
    ,  ASTgen.emptyASTs);
     // The result set is declared final inside the try, so it is only visible to the transfer
     // block built below.
     try_stmt.net$sf$valnerio$lang$ListBuffer$append(lang.VarDef(result_name, 16
      , buildSelectTree(lang, "java.sql.ResultSet"), jdbc_dyn_zoom));

     // The transfer array holds one statement per output field, including any null entries.
     AST[] value_transfer = new AST[out_params.length()];
     cleanup_len = out_params.length();

     AST transfer_blk;
     AST cond_ast;

     // param_idx+1 pairs the list position with the JDBC column number, so the third field in
     // out_params receives column 3.
     for(int param_idx = 0; param_idx<cleanup_len; param_idx++, out_params = out_params.net$sf$valnerio$lang$List$tail()){
	  value_transfer[param_idx] =
	   buildSetStmtOutValueStmt(lang,
       (AST)out_params.net$sf$valnerio$lang$List$head(),
       stmt_ast,
       result_ast_symadr,
       param_idx+1);
     } 

     transfer_blk = lang.Block(value_transfer, 0);
     
	 // The guard on next() leaves the fields at their reset values when the query returns no rows.
	 cond_ast = lang.Apply(lang.Select(result_ast_symadr, Name.fromString("next")), ASTgen.emptyASTs);
	 cond_ast = lang.Conditional(cond_ast, transfer_blk, null);
	 try_stmt.net$sf$valnerio$lang$ListBuffer$append(cond_ast);

     // Declare of finally block
     AST finally_ast = null;

     // Form the catch block tree
     AST[] cat_blk = new AST[1];
     // Unlike the update builder, the catch body here is the setSqlStatus call itself rather than
     // a block wrapped around it.
     cat_blk[0] = buildFunctionCall(lang, null, "setSqlStatus",
      new AST[] { lang.Ident(Name.fromString("sqlEx")) });

     AST.Catch[] catch_stmt = new AST.Catch[1];
     catch_stmt[0] = lang.Catch(lang.VarDef(Name.fromString("sqlEx"),
    0, buildSelectTree(lang, "java.sql.SQLException"), null), cat_blk);

     // The try block part
     AST.Block try_blk = lang.Block(ASTgen.toArray(try_stmt), 0);

     // Form the finally block
     // stmt.close()
     AST stmt_close = lang.Exec(lang.Apply(lang.Select(stmt_ast, Name.fromString("close"))
      ,  ASTgen.emptyASTs));

     // if(stmt!=null) stmt.close();
     last_ast = lang.Binop(13, stmt_ast, lang.Ident(Basic.nullS));
	 last_ast = lang.Conditional(last_ast, stmt_close, null);
     finally_ast = last_ast;

     // Append the try/catch/finally block
     last_ast = lang.Try(try_blk, catch_stmt, finally_ast);

     stmt_buff.net$sf$valnerio$lang$ListBuffer$append(last_ast);
   }

   // The reset statements come before the declarations, so fields are cleared even when preparing
   // the statement fails.
   return lang.Block(ASTgen.toArray(stmt_buff), 0);
}

/**
 * Appends one binding statement to stmt_buff for each entry of stmtInfo.params, targeting q_refsym
 * with 1-based indexes. The callers invoke it right after the prepareStatement assignment, since
 * binding needs the statement.
 */
public static final void buildDynParamSetters(ASTgen lang, SelectStmtInfo stmtInfo, ListBuffer stmt_buff, AST q_refsym) {

 int cleanup_len;

 int param_idx = 0;

 AST[] param_assignl = stmtInfo.params;

 // An empty params array appends nothing, which suits SQL without placeholders; a null array
 // throws.
 cleanup_len = param_assignl.length;

 AST last_ast; 

 // param_idx advances in step with i, so the parameter at position i binds to index i+1.
 for(int i = 0; i<cleanup_len; i++, param_idx++){
	  last_ast = buildDynParamSQLSetter(lang, param_assignl[i],
							 q_refsym,
                             param_idx+1);
	  stmt_buff.net$sf$valnerio$lang$ListBuffer$append(last_ast);
 }  

}
       
/**
 * Builds a binary node with the caller's operator code, unchanged.
 */
public static AST buildOperationNode(ASTgen lang,int op,AST symadr1,AST symadr2){
 return lang.Binop(op,symadr1,symadr2);                    
}

/**
 * Replaces everything from the last '.' to the end with new_suffix, or appends it when there is no
 * dot; "form.4gl" with ".fx" gives "form.fx" and "form" gives "form.fx". The dot itself is
 * replaced, so new_suffix must bring its own.
 */
public static final String replaceFileNameSuffix(String file_name, String new_suffix) {
 StringBuffer sb = new StringBuffer();
 int dot;
 int len = file_name.length();

 //search back for last "."
 dot = file_name.lastIndexOf('.');

 sb.append(file_name);

 // With no dot the whole name is kept and the suffix is added after it.
 if(dot<0){
	sb.append(new_suffix);	
 }
 else{
	// len was taken before the append, and since the buffer starts as the full name it covers the
	// whole suffix region.
	sb.replace(dot, len, new_suffix);
 }
 return sb.toString();

}
 
/**
 * Turns a list of Pair(predicate, statement list) into a nested if/else-if chain; a null or empty
 * list gives null.
 */
public static AST buildCascadingElseTree(ASTgen tgen,List decl_blocks){
 if(decl_blocks==null) return null;
 if(decl_blocks.isEmpty()) return null;
 
 Pair p = (Pair)decl_blocks.net$sf$valnerio$lang$List$head();
 AST pred = (AST)p.fst;
 List stmts = (List)p.snd;
 // A null predicate marks the final else, and any pairs after it are ignored;
 // [(p1,s1),(p2,s2),(null,s3)] gives "if(p1){s1} else if(p2){s2} else {s3}".
 if(pred==null)return tgen.Block(ASTgen.toArray(stmts),0);

 ASTgen.at(pred.pos);

 // The recursion supplies the else branch, which is null when the list runs out without a null
 // predicate, so the chain then has no final else.
 return tgen.Conditional(pred,
   tgen.Block(ASTgen.toArray(stmts),0),
   buildCascadingElseTree(tgen,decl_blocks.net$sf$valnerio$lang$List$tail()));
}

/**
 * Folds the list right-associatively: [a,b,c] gives "a op (b op c)", a single element comes back
 * as itself, and an empty list gives null.
 */
public static AST buildCascadingOperationTree(ASTgen tgen, int op, List asts){
 if(asts.isEmpty()) return null;
 
 AST head = (AST)asts.net$sf$valnerio$lang$List$head();
 // The tail is built first, and its null result is the signal that head is the last element.
 AST tail = buildCascadingOperationTree(tgen,op,asts.net$sf$valnerio$lang$List$tail());
 if(null==tail) return head;

 ASTgen.at(head.pos);
 return tgen.Binop(op,head,tail);
}

/**
 * Records which command action and label defaults have been declared, and reports conflicts
 * between the combined form and the AUD or Find specific forms.
 */
public static class CommandDefaults {

 /**
  * A combined action after any specific action is refused with one error; otherwise, any action
  * after a combined action is refused with the other. A repeated specific action is accepted and
  * simply sets its flags again.
  */
 public void setAction(int context, int pos, boolean refuse_errors){
  // After a rejected call the state is unchanged, so the earlier declaration stays in force.
  if(context==ACTION_BOTH && (haveAUDAction || haveFindAction)){
	Report.error(pos,"CONFLICT_ACTION_VS_AUDFIND");
	return;
  }
  else{
    // This branch also catches a second combined action, because haveAction is already set by the
    // first.
    if(haveAction){
      Report.error(pos,"CONFLICT_AUDFIND_VS_ACTION");
      return;
	}
  }

  // A context code outside the three action codes passes the checks but changes nothing.
  switch(context){
	case ACTION_BOTH:
	 haveAction=true;
	 isAUDEnabled=true;
	 isFindEnabled=true;
	 break;
    case ACTION_FIND:
	 haveFindAction=true;
	 isFindEnabled=true;
	 break;
    case ACTION_AUD:
	 haveAUDAction=true;
	 isAUDEnabled=true;
	 break;
    default:
	 break;
  }
 }
 /**
  * Follows the same conflict rules as setAction, but stores the label tree for the mode or modes
  * it applies to.
  */
 public void setLabel(int context, int pos, AST label) {
  if(context==LABEL_BOTH && (haveAUDLabel || haveFindLabel)){
    Report.error(pos,"CONFLICT_LABEL_VS_AUDFIND");
    return;
  }
  // Unlike setAction, this test runs for every context, so a repeated combined label is also
  // reported.
  if(haveLabel){
    Report.error(pos,"CONFLICT_AUDFIND_VS_LABEL");
    return;
  }
  
  switch(context){
	case LABEL_BOTH:
	 haveLabel = true;
	 audModeLabel = label;
	 findModeLabel = label;
	 break;
	case LABEL_FIND:
	 haveFindLabel = true;
	 findModeLabel = label;
	 break;
    case LABEL_AUD:
	 haveAUDLabel = true;
	 audModeLabel = label;
	 break;
    default:
	 break;
  }
 }

 /**
  * The have* flags record what has been declared and drive the conflict checks.
  */
 public boolean haveAction;
 public boolean haveFindAction;
 public boolean haveAUDAction;

 public boolean haveLabel;
 public boolean haveFindLabel;
 public boolean haveAUDLabel;

 /**
  * A combined action sets both enabled flags; each specific action sets only its own.
  */
 public boolean isAUDEnabled;
 public boolean isFindEnabled;

 /**
  * A combined label stores the same tree in both fields.
  */
 public AST audModeLabel;
 public AST findModeLabel;
}

 /**
 Holds the .fx file name and its form info reader.
*/
public final static class FxHelper {

 /**
  * The package-private no-argument constructor throws, so an instance can only be built with a
  * source file name.
  */
 FxHelper(){throw new IllegalStateException();}

 /**
  * Derives the .fx name from the source name, so "src/Main.4gl" gives "src/Main.fx"; the reader
  * may be null and is then loaded on first use.
  */
 public FxHelper(String srcFileName, FormInfoReader fxInfoReader) {
  //replace the source suffix with ".fx"
  fxFileName = replaceFileNameSuffix(srcFileName, ".fx"); 
  this.fxInfoReader = fxInfoReader;
 }

 /**
  * Returns the .fx file's base name without its extension, so "src/Main.fx" gives "Main".
  */
 public String getComponentName() {
  String cName = new File(fxFileName).getName();
  int dotIdx = cName.lastIndexOf('.');
  // A name whose only dot comes first, such as ".fx", is returned whole rather than emptied.
  if (dotIdx > 0)
   cName = cName.substring(0, dotIdx);
  return cName;
 }

 public String getFxFileName() {
  return fxFileName;
 }

 /**
  * Loads the reader from the factory on first use and caches it, so the file is read only once.
  */
 public FormInfoReader getFormInfoReader() throws IOException {
  if (fxInfoReader == null) {
   FormInfoReader fxReader = FormInfoReader.FormInfoReaderFactory.getFormInfoReader();
   // If load throws, the field stays null and the next call tries again.
   fxReader.load(fxFileName);
   fxInfoReader = fxReader;
  }
  
  return fxInfoReader;
 }
 
 private FormInfoReader fxInfoReader;
 private String  fxFileName;
}
}
