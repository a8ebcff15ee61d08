// Stand-in for the product runtime class NXJDisplayFormatException, written for this build: the exception NXJType.validateDisplayFormat throws and the compiler's FieldMetaData catches.
package com.torrovo.nxj.mgr.datatypes;

public class NXJDisplayFormatException extends NXJException {
    public NXJDisplayFormatException() {
    }

    public NXJDisplayFormatException(String message) {
	super(message);
    }
}
