// Stand-in for the product runtime class NXJForm, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

/**
 * A form is the outermost data view of a compilation unit.
 */
public class NXJForm extends NXJDataView {
    /** Set by a "zoomReturnExpressions = ..." statement. */
    public NXJZoomReturnExpressions zoomReturnExpressions;

    public NXJForm(String name, NXJContainer enclosingContainer) {
	super(name, enclosingContainer);
    }

    public NXJForm getContainingForm() {
	return this;
    }

    // Hooks that generated overrides call through super.
    public void beforeForm() throws Exception {
    }

    public void onPreviousForm() throws Exception {
    }

    public void onGoToForm() throws Exception {
    }
}
