// Stand-in for the product runtime class NXJService, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

/**
 * Base of generated services. It is a container so that embedded SQL finds its connection and
 * session helpers.
 */
public class NXJService extends NXJContainer {

    public NXJService() {
    }

    /**
     * Logs the user in to the web-service layer; the stand-in accepts everyone.
     */
    public boolean us$loginWasp(String userName) {
	return true;
    }

    public void us$setConnectionName(String value) {
    }

    public void us$setDocumentationUri(String value) {
    }

    public void us$setDescription(String value) {
    }

    public void us$setStaticContent(String value) {
    }

    public void us$setClasses(String value) {
    }

    public void us$setPublishAsWebService(boolean value) {
    }

    public void us$setIgnorePushed(boolean value) {
    }

    public void us$setShareInstances(boolean value) {
    }

    public void us$setValidateDateService(boolean value) {
    }
}
