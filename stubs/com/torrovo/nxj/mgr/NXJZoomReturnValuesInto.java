// Stand-in for the product runtime class NXJZoomReturnValuesInto, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

/**
 * Generated code subclasses it anonymously; evaluate() computes the value when the runtime needs it.
 */
public abstract class NXJZoomReturnValuesInto {
    public abstract com.torrovo.nxj.mgr.datatypes.Nullable[] evaluate() throws Exception;
}
