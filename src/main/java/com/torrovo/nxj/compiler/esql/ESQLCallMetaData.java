/*
 * Holds the ordered parameter metadata of one resolved stored-procedure call; the no-argument
 * constructor throws, so callers must supply the array.
 */
package com.torrovo.nxj.compiler.esql;

public class ESQLCallMetaData {

	private final ESQLParameterMetaData[] pmdArray;

	protected ESQLCallMetaData() {
		pmdArray = null;
		throw new IllegalStateException();
	}

	public ESQLCallMetaData(ESQLParameterMetaData[] pmdArray) {
		this.pmdArray = pmdArray;
	}

	public ESQLParameterMetaData[] getParameterMetaData() {
		return pmdArray;
	}

}
