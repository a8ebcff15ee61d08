// Stand-in for the product runtime class NXJService, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of generated services. It is a container so that embedded SQL finds its connection and
 * session helpers.
 */
public class NXJService extends NXJContainer {
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public NXJService() {
    }

    /**
     * Logs the user in to the web-service layer; the stand-in accepts everyone.
     */
    public boolean us$loginWasp(String userName) {
	properties.put("userName", userName);
	return true;
    }

    public void us$setConnectionName(String value) {
	properties.put("us$setConnectionName", value);
    }

    public void us$setDocumentationUri(String value) {
	properties.put("us$setDocumentationUri", value);
    }

    public void us$setDescription(String value) {
	properties.put("us$setDescription", value);
    }

    public void us$setStaticContent(String value) {
	properties.put("us$setStaticContent", value);
    }

    public void us$setClasses(String value) {
	properties.put("us$setClasses", value);
    }

    public void us$setPublishAsWebService(boolean value) {
	properties.put("us$setPublishAsWebService", Boolean.valueOf(value));
    }

    public void us$setIgnorePushed(boolean value) {
	properties.put("us$setIgnorePushed", Boolean.valueOf(value));
    }

    public void us$setShareInstances(boolean value) {
	properties.put("us$setShareInstances", Boolean.valueOf(value));
    }

    public void us$setValidateDateService(boolean value) {
	properties.put("us$setValidateDateService", Boolean.valueOf(value));
    }
}
