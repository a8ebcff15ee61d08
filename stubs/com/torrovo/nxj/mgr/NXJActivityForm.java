// Stand-in for the product runtime class NXJActivityForm, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

import java.util.ArrayList;
import java.util.List;

public class NXJActivityForm extends NXJForm {
    public NXJActivityForm(String name, NXJContainer enclosingContainer) {
	super(name, enclosingContainer);
    }

    /**
     * The NameValuePair list of values for the named process operand; none here.
     */
    public List us$getListValues(String operand) {
	return new ArrayList();
    }
}
