/*
 * Resolves an ESQL CALL at compile time by fetching every procedure signature the JDBC connection
 * reports for the schema, filtering them against the argument ASTs, and turning the chosen one
 * into an ordered ESQLParameterMetaData array. getCallMetaData drives the path: first the
 * signatures, then findMatch with arity, vendor-code and per-column direction and type checks in
 * isSignatureCompatible, then findBestMatch by exact NXJ type when several remain, then
 * createCallMetaData. Failures are reported through Report.error with a message key and yield null
 * rather than an exception. The signature factory is the only state, and flushCache clears it.
 */
package com.torrovo.nxj.compiler.esql;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;
import com.torrovo.nxj.compiler.DatabaseTypeMapper;
import com.torrovo.nxj.compiler.util.TypeInfo;
import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureColumn;
import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignature;
import com.torrovo.nxj.mgr.dataConnection.jdbc.JdbcProcedureSignatureFactory;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.valnerio.compiler.AST;
import net.sf.valnerio.compiler.Namer;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.compiler.Symbol;
import net.sf.valnerio.compiler.Type;

public class ESQLMetaDataFactoryImpl implements ESQLMetaDataFactory {

	private final JdbcProcedureSignatureFactory signatureFactory;

	/**
	 * Throws unconditionally; a URL or a signature factory is required.
	 */
	public ESQLMetaDataFactoryImpl() {
		signatureFactory = null;
		throw new IllegalStateException();
	}

	public ESQLMetaDataFactoryImpl(String url) {
		this.signatureFactory = new JdbcProcedureSignatureFactory(url);
	}

	public ESQLMetaDataFactoryImpl(JdbcProcedureSignatureFactory signatureFactory) {
		this.signatureFactory = signatureFactory;
	}

	/**
	 * Returns null after an error has been reported at pos when the driver lists no signatures,
	 * when no single signature fits, or when an argument type can't be bound; otherwise returns
	 * the built metadata.
	 */
	public ESQLCallMetaData getCallMetaData(CompileTimeDatabaseConnection cdbc, int pos,
			String schemaName, AST[] parmList, AST retCode, AST vendorCode) throws SQLException {

		final String urlAlias = cdbc.getName();

		final JdbcProcedureSignature[] procedures = signatureFactory.getSignatures(
				cdbc.getJdbcConnection(), schemaName);

		// A null array means the driver can't list procedures, as distinct from an empty array,
		// which findMatch reports as not found.
		if (procedures == null) {
			Report.error(pos, "ESQL_CALL_NOT_SUPPORTED_FOR_DRIVER", urlAlias);
			return null;
		}

		final JdbcProcedureSignature procedureSignature = findMatch(urlAlias, pos, schemaName,
				parmList, retCode, vendorCode, procedures);

		if (procedureSignature == null)
			return null;

		return createCallMetaData(parmList, retCode, vendorCode, procedureSignature);
	}

	public void flushCache() {
		signatureFactory.flushCache();
	}

	/**
	 * With a single candidate, that candidate must be compatible. With several, exactly one must
	 * be compatible, or findBestMatch must single one out by exact types, else ambiguity is
	 * reported. Each failure path reports its own message key before returning null.
	 */
	private JdbcProcedureSignature findMatch(String urlAlias, int pos, String schemaName,
			AST[] parmList, AST retCode, AST vendorCode, JdbcProcedureSignature[] procedures) {

		if (procedures.length == 0) {
			Report.error(pos, "STORED_PROCEDURE_NOT_FOUND", urlAlias, schemaName);
			return null;
		}

		if (procedures.length == 1) {
			if (isSignatureCompatible(procedures[0], parmList, retCode, vendorCode))
				return procedures[0];
			Report.error(pos, "STORED_PROCEDURE_INCOMPATIBLE_SIGNATURE", urlAlias, schemaName);
			return null;
		}

		//multiple procedures
		final int length = procedures.length;
		final ArrayList<JdbcProcedureSignature> compatibles = new ArrayList<JdbcProcedureSignature>(
				length);
		for (int i = 0; i < length; i++) {
			if (isSignatureCompatible(procedures[i], parmList, retCode, vendorCode))
				compatibles.add(procedures[i]);
		}

		final int size = compatibles.size();
		if (size == 1)
			return compatibles.get(0);

		if (size == 0) {
			Report.error(pos, "STORED_PROCEDURE_NO_MATCHING_SIGNATURE", urlAlias, schemaName);
			return null;
		}

		// Example: if two compatible signatures remain and the arguments' NXJ type names equal the
		// column types of exactly one, that one is returned; if both or neither match exactly, the
		// result is null.
		final JdbcProcedureSignature bestSignature = findBestMatch(compatibles, parmList, retCode);
		if (bestSignature == null)
			Report.error(pos, "STORED_PROCEDURE_AMBIGUOUS_SIGNATURE", urlAlias, schemaName);
		return bestSignature;
	}

	/**
	 * Column count must equal the argument count, plus one when a return-code AST is present, and
	 * that return column must come first in the list. A requested vendor code needs a signature
	 * that reports one.
	 */
	private boolean isSignatureCompatible(JdbcProcedureSignature signature, AST[] parmList,
			AST retCode, AST vendorCode) {

		final ArrayList<JdbcProcedureColumn> cols = signature.getColumnList();
		int numParms = parmList.length;
		if (retCode != null)
			numParms++;

		if (cols.size() != numParms)
			return false;

		if (vendorCode != null && !signature.hasVendorReturnCode())
			return false;

		Iterator<JdbcProcedureColumn> colDataIter = cols.iterator();
		if (retCode != null) {
			final JdbcProcedureColumn colData = colDataIter.next();
			if (colData.getColumnType() != DatabaseMetaData.procedureColumnReturn)
				return false;
			// A return column of another type is still accepted when the signature carries a
			// vendor return code, none was requested, and the return-code variable's NXJ type is
			// Numeric.
			if (!isTypeCompatible(retCode.type, colData) &&
					!(signature.hasVendorReturnCode() && vendorCode == null && "Numeric"
							.equals(getNXJType(retCode.type))))
				return false;
		}

		// The remaining columns pair with the arguments by position; the iterator can't run out
		// because the count was checked above.
		for (int i = 0; i < parmList.length; i++) {
			final JdbcProcedureColumn colData = colDataIter.next();
			switch (colData.getColumnType()) {
			case DatabaseMetaData.procedureColumnIn:
				break;
			case DatabaseMetaData.procedureColumnInOut:
			case DatabaseMetaData.procedureColumnOut:
				final Symbol sym = parmList[i].symbol();
				// output arguments must be variables
				if (sym == null || sym.kind != Symbol.VAR)
					return false;
				break;
			case DatabaseMetaData.procedureColumnResult:
			case DatabaseMetaData.procedureColumnReturn:
				//not supposed to get here
				return false;
			default:
				break;
			}
			if (!isTypeCompatible(parmList[i].type, colData))
				return false;
		}

		return true;
	}

	/**
	 * Arguments with a known NXJ type are judged by DatabaseTypeMapper against the column's NXJ
	 * type, with an extra allowance for String against Text. Arguments without one pass unless
	 * they are class types: a ResultSet then needs a result-set column, and other objects go to
	 * isObjectCompatible.
	 */
	protected boolean isTypeCompatible(Type type, JdbcProcedureColumn colData) {
		final String srcType = colData.getNXJType();
		final String argType = getNXJType(type);

		if (argType != null) {
			if (srcType != null)
				if (DatabaseTypeMapper.isValidDataType(argType, srcType, true))
					return true;
			if (type.sametype(Type.stringType) && colData.getNXJType() == "Text")
				return true;
			return false;
		}

		// only class types (tag 10) need further checking
		if (type.tag() != 10)
			return true;

		if (type.sametype(Namer.typeResultSet))
			return colData.isResultSet();
		return isObjectCompatible(type, colData);
	}

	/**
	 * Lays out the slots in order: the return code, or a dummy when none was given, then an
	 * optional vendor-code slot, then one slot per argument in column order. Example: two
	 * arguments, with no return code and no vendor code on either side, give 3 slots: dummy, arg0,
	 * arg1. No arguments and nothing else give an empty array.
	 */
	private ESQLCallMetaData createCallMetaData(AST[] parmList, AST retCode, AST vendorCode,
			JdbcProcedureSignature signature) {

		int numParms = parmList.length;
		boolean hasVendorCode = signature.hasVendorReturnCode();
		if (numParms > 0 || retCode != null || vendorCode != null || hasVendorCode) // always add retCode
			numParms++;
		if (vendorCode != null || hasVendorCode)
			numParms++;

		final ESQLParameterMetaData pmdArray[] = new ESQLParameterMetaData[numParms];
		// Errors don't stop the filling, so every unbindable argument gets reported before null is
		// returned.
		boolean isValid = true;

		if (numParms > 0) {
			//always has at least 1 dynamic param

			final Iterator<JdbcProcedureColumn> colDataIter = signature.getColumnList().iterator();
			int dst = 0;

			if (retCode == null) {
				pmdArray[dst++] = new ESQLParameterMetaData(); // dummy parameter
			}
			else {
				final JdbcProcedureColumn colData = colDataIter.next();
				final ESQLParameterMetaData pmd = createParameterMetaData(retCode, colData);
				if (pmd == null)
					isValid = false;
				pmdArray[dst++] = pmd;

				// When a result-set return column is bound to a variable that isn't a ResultSet,
				// that variable is reused as the vendor code for the slot that follows.
				if (colData.isResultSet() && pmd != null && !pmd.isResultSet())
					vendorCode = retCode;
			}

			if (vendorCode != null) {
				// The vendor code is bound as an output-only INTEGER with scale 0.
				final ESQLParameterMetaData pmd = new ESQLParameterMetaData(vendorCode,
						TypeInfo.get(vendorCode.type), Types.INTEGER, Types.INTEGER, 0, false, true);
				pmdArray[dst++] = pmd;
			}
			else if (hasVendorCode) {
				// With no variable to receive it, the driver's vendor code still gets an int
				// output slot with a null AST.
				final ESQLParameterMetaData pmd = new ESQLParameterMetaData(null,
						TypeInfo.intInfo, Types.INTEGER, Types.INTEGER, 0, false, true);
				pmdArray[dst++] = pmd;
			}

			// add all real parameters
			int src = 0;
			// The column iterator has already moved past the return column, so the columns line up
			// with parmList starting at index 0.
			while (dst < numParms) {
				final ESQLParameterMetaData pmd = createParameterMetaData(parmList[src++],
						colDataIter.next());
				if (pmd == null)
					isValid = false;

				pmdArray[dst++] = pmd;
			}
		}

		if (!isValid)
			return null;
		return new ESQLCallMetaData(pmdArray);
	}

	/**
	 * Direction comes from the column type: InOut falls through to set both flags, Out and Return
	 * are output only, and In or any unlisted type is input only. Reports an error and returns
	 * null when the argument's type has no TypeInfo.
	 */
	private ESQLParameterMetaData createParameterMetaData(AST parmAST,
			JdbcProcedureColumn colData) {

		boolean isInParm = false;
		boolean isOutParm = false;

		switch (colData.getColumnType()) {
		case DatabaseMetaData.procedureColumnInOut:
			isInParm = true;
		case DatabaseMetaData.procedureColumnOut:
		case DatabaseMetaData.procedureColumnReturn:
			isOutParm = true;
			break;
		case DatabaseMetaData.procedureColumnResult:
			//not supposed to get here
			throw new IllegalStateException();
		default:
			isInParm = true;
			break;
		}

		final TypeInfo jdbcInfo = TypeInfo.get(parmAST.type);
		if (jdbcInfo == null) {
			Report.error(parmAST.pos, "TYPE_NOT_ALLOWED_AS_DYNAMIC_PARAM", parmAST.type.tsym()
					.fullName());
			return null;
		}

		final int extendedType = colData.getExtendedType();

		return new ESQLParameterMetaData(parmAST, jdbcInfo, colData.getSqlType(), extendedType,
				colData.getScale(), isInParm, isOutParm);
	}

	/**
	 * Returns the only signature whose types match exactly, or null when none or more than one
	 * does; a second exact match ends the scan early.
	 */
	protected JdbcProcedureSignature findBestMatch(ArrayList<JdbcProcedureSignature> compatibles,
			AST[] parmList, AST retCode) {
		JdbcProcedureSignature bestSignature = null;

		for (final JdbcProcedureSignature signature : compatibles) {
			if (isSignatureMatch(signature, parmList, retCode)) {
				if (bestSignature != null)
					return null;
				bestSignature = signature;
			}
		}
		return bestSignature;
	}

	/**
	 * Callers pass signatures whose column count already matched in isSignatureCompatible, so a
	 * count mismatch here throws.
	 */
	private boolean isSignatureMatch(JdbcProcedureSignature signature, AST[] parmList, AST retCode) {

		final ArrayList<JdbcProcedureColumn> cols = signature.getColumnList();
		int numParms = parmList.length;
		if (retCode != null)
			numParms++;

		if (cols.size() != numParms)
			throw new IllegalStateException();

		final Iterator<JdbcProcedureColumn> colDataIter = cols.iterator();
		if (retCode != null) {
			final JdbcProcedureColumn colData = colDataIter.next();
			if (!isTypeMatch(retCode.type, colData))
				return false;
		}

		for (int i = 0; i < parmList.length; i++) {
			final JdbcProcedureColumn colData = colDataIter.next();
			if (!isTypeMatch(parmList[i].type, colData))
				return false;
		}

		return true;
	}

	/**
	 * An exact match means the argument's NXJ type name is the same String object as the column's;
	 * an argument without an NXJ type matches any column.
	 */
	private boolean isTypeMatch(Type type, JdbcProcedureColumn colData) {
		final String nxjType = getNXJType(type);

		if (nxjType != null)
			return (nxjType == colData.getNXJType());

		return true;
	}

	/**
	 * Null when TypeInfo has no mapping for the type; callers treat such arguments as unmapped or
	 * object types.
	 */
	private String getNXJType(Type type) {
		final TypeInfo info = TypeInfo.get(type);
		if (info == null)
			return null;
		return info.nxjType;
	}

	protected boolean isObjectCompatible(Type type, JdbcProcedureColumn colData) {
		// TODO try to verify that the given Java object will support the data
		//      type expected by the JDBC metadata.
		return true;
	}

}
