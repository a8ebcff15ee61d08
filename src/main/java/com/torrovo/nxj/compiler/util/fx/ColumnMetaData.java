/*
 * Metadata for one database column: its name, a type code, its display size, and a form of the
 * name made valid as a Java identifier.
 */
package com.torrovo.nxj.compiler.util.fx;

import net.sf.valnerio.compiler.Name;

public final class ColumnMetaData
extends MetaData {
    short nxjType;
    int displaySize;
    String normalizedName;

    protected ColumnMetaData(String columnName, short nxjType, int displaySize) {
        super(Name.fromString(columnName));
        // The identifier-safe name is computed once at construction and cached.
        this.normalizedName = this.normalize(columnName);
        this.nxjType = nxjType;
        this.displaySize = displaySize;
    }

    short getNXJType() {
        return this.nxjType;
    }

    /**
     * Formats the column as a tab-indented line, for example "\n\t    NAME,12,40", for nested
     * metadata dumps.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n\t    ");
        stringBuffer.append(this.getName());
        stringBuffer.append(",");
        stringBuffer.append(this.nxjType);
        stringBuffer.append(",");
        stringBuffer.append(this.displaySize);
        return stringBuffer.toString();
    }

    private String normalize(String string) {
        char[] cArray = string.toCharArray();
        for (int i = 0; i < cArray.length; ++i) {
            char c = cArray[i];
            // Any character that cannot appear in an identifier becomes '_', and the first
            // character must also be able to start one; for example, "1st name" becomes
            // "_st_name". An empty name stays empty.
            if (i == 0 && !Character.isJavaIdentifierStart(c) || !Character.isJavaIdentifierPart(c)) {
                cArray[i] = '_';
            }
        }
        return new String(cArray);
    }

    public String getNormalizedName() {
        return this.normalizedName;
    }
}
