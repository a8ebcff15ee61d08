// Stand-in for the product runtime class NameValuePair, written for this build: only what generated code calls.
package com.torrovo.pub;

/**
 * One option of a list: the text shown and the value it stands for.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }
}
