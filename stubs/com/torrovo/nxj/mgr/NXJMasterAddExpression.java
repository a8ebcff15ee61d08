// Stand-in for the product runtime class NXJMasterAddExpression, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

import com.torrovo.nxj.mgr.datatypes.Nullable;

/**
 * One detail column and the master value it takes when a detail record is added.
 */
public abstract class NXJMasterAddExpression {
    public abstract String getColumnName();

    public abstract Nullable evaluate() throws Exception;
}
