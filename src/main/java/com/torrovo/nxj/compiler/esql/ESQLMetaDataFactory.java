/*
 * Contract for resolving an ESQL stored-procedure call against database metadata at compile time
 * into call metadata, and for discarding cached signature data.
 */
package com.torrovo.nxj.compiler.esql;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;

import java.sql.SQLException;

import net.sf.valnerio.compiler.AST;

public interface ESQLMetaDataFactory {

	public ESQLCallMetaData getCallMetaData(CompileTimeDatabaseConnection cdbc, int pos,
			String schemaName, AST[] param, AST retCode, AST vendorCode) throws SQLException;

	public void flushCache();

}
