// Stand-in for the product runtime class FormEventListener, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

public interface FormEventListener {
}
