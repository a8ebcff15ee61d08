// Stand-in for the product's message bundle, written for this build.
package com.torrovo.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Message texts of a properties bundle; a missing key gives null. */
public class MessageResourceBundle {

    private final ResourceBundle bundle;

    public MessageResourceBundle(String baseName, ClassLoader loader) {
	bundle = ResourceBundle.getBundle(baseName, java.util.Locale.getDefault(), loader);
    }

    public String getMessage(String key) {
	try {
	    return bundle.getString(key);
	} catch (MissingResourceException e) {
	    return null;
	}
    }

    public String getMessage(String key, Object[] params) {
	String text = getMessage(key);
	if (text == null || params == null || params.length == 0)
	    return text;
	return MessageFormat.format(text.replace("'", "''"), params);
    }
}
