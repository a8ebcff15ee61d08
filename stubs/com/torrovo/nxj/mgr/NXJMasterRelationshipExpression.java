// Stand-in for the product runtime class NXJMasterRelationshipExpression, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

import com.torrovo.nxj.mgr.datatypes.NXJSearchRange;

/**
 * One detail column and the search ranges that the master's current record puts on it.
 */
public abstract class NXJMasterRelationshipExpression {
    public abstract String getColumnName();

    public abstract NXJSearchRange[] evaluate() throws Exception;
}
