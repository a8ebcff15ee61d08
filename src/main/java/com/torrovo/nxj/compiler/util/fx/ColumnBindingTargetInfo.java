/*
 * Describes where a bound column's value goes: either a field's metadata or a bare source
 * position, together with a name relative to the data view. When field metadata is present, the
 * position is always read live from that field.
 */
package com.torrovo.nxj.compiler.util.fx;

final class ColumnBindingTargetInfo {
    private final int position;
    private final String columnName;
    private final FieldMetaData targetFieldMD;
    private final String dvRelativeFieldName;

    /**
     * The final fields must be assigned before the throw for the constructor to compile; it always
     * throws.
     */
    private ColumnBindingTargetInfo() {
        this.columnName = null;
        this.targetFieldMD = null;
        this.position = 0;
        this.dvRelativeFieldName = null;
        throw new IllegalStateException();
    }

    ColumnBindingTargetInfo(String columnName, FieldMetaData targetFieldMD, String dvRelativeFieldName) {
        this.columnName = columnName;
        this.targetFieldMD = targetFieldMD;
        // The cached position is kept, but `getPosition` prefers the field's current value, so a
        // later change to the field's position is still seen.
        this.position = targetFieldMD.getPosition();
        this.dvRelativeFieldName = dvRelativeFieldName;
    }

    /**
     * With no field metadata here, `getFieldMetaData` returns null and `getPosition` returns
     * exactly this position.
     */
    protected ColumnBindingTargetInfo(String columnName, int position, String dvRelativeFieldName) {
        this.columnName = columnName;
        this.targetFieldMD = null;
        this.position = position;
        this.dvRelativeFieldName = dvRelativeFieldName;
    }

    String getColumnName() {
        return this.columnName;
    }

    FieldMetaData getFieldMetaData() {
        return this.targetFieldMD;
    }

    int getPosition() {
        if (this.targetFieldMD != null) {
            return this.targetFieldMD.getPosition();
        }
        return this.position;
    }

    String getRelativeVarRef() {
        return this.dvRelativeFieldName;
    }
}
