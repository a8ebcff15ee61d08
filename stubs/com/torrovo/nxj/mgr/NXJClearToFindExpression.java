// Stand-in for the product runtime class NXJClearToFindExpression, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

/**
 * Generated code subclasses it anonymously; evaluate() computes the value when the runtime needs it.
 */
public abstract class NXJClearToFindExpression {
    public abstract com.torrovo.nxj.mgr.datatypes.NXJSearchRange[] evaluate() throws Exception;
}
