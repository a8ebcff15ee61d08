// Stand-in for the product runtime class NXJClearToAddExpression, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

/**
 * Generated code subclasses it anonymously; evaluate() computes the value when the runtime needs it.
 */
public abstract class NXJClearToAddExpression {
    public abstract Object evaluate() throws Exception;
}
