// Stand-in for the product runtime class NXJType, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr.datatypes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The NXJ data type codes 0 to 12. Each name, with its underscores removed and its words
 * capitalised, names the Nullable<X>Variable, Nullable<X>Field and NXJ<X>Field classes.
 */
public final class NXJType {
    public static final short INVALID = 0;
    public static final short NUMERIC = 1;
    public static final short AMOUNT = 2;
    public static final short BOOLEAN = 3;
    public static final short STRING = 4;
    public static final short FLOAT = 5;
    public static final short DATE = 6;
    public static final short TIME = 7;
    public static final short TEXT = 8;
    public static final short BINARY = 9;
    /** A code with no type behind it; parseTypeName never returns it. */
    public static final short RESERVED = 10;
    /** Columns of any other SQL type; there is a NullableAnyVariable but no field class. */
    public static final short ANY = 11;
    public static final short DATE_TIME = 12;
    /** The spelling that an upper-cased "DateTime" gives. */
    public static final short DATETIME = DATE_TIME;

    private static final String[] typeNames = {
	"INVALID", "NUMERIC", "AMOUNT", "BOOLEAN", "STRING", "FLOAT", "DATE", "TIME",
	"TEXT", "BINARY", "RESERVED", "ANY", "DATE_TIME"
    };

    private NXJType() {
    }

    /**
     * Null for a code outside 0 to 12.
     */
    public static String getNXJTypeName(short code) {
	return code >= 0 && code < typeNames.length ? typeNames[code] : null;
    }

    /**
     * Accepts the name of a field type in any case, with or without underscores ("DateTime",
     * "DATE_TIME", "datetime"). Anything else, "Any" included, gives INVALID.
     */
    public static short parseTypeName(String typeName) {
	if (typeName == null)
	    return INVALID;
	String key = typeName.trim().replace("_", "");
	for (short code = NUMERIC; code < typeNames.length; code++) {
	    if (code != RESERVED && code != ANY && typeNames[code].replace("_", "").equalsIgnoreCase(key))
		return code;
	}
	return INVALID;
    }

    /**
     * A null or empty format is always valid. Numeric, Amount and Float take a DecimalFormat
     * pattern with at least one digit placeholder; Date, Time and DateTime a SimpleDateFormat
     * pattern. Boolean and String formats are free text. Text, Binary and the other codes take no
     * format at all.
     */
    public static void validateDisplayFormat(Locale locale, String format, short code) throws NXJDisplayFormatException {
	if (format == null || format.length() == 0)
	    return;
	if (locale == null)
	    locale = Locale.getDefault();
	try {
	    switch (code) {
	    case NUMERIC:
	    case AMOUNT:
	    case FLOAT:
		if (format.indexOf('0') < 0 && format.indexOf('#') < 0)
		    throw new IllegalArgumentException("no digit placeholder ('0' or '#')");
		new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale));
		break;
	    case DATE:
	    case TIME:
	    case DATE_TIME:
		new SimpleDateFormat(format, locale);
		break;
	    case BOOLEAN:
	    case STRING:
	    case INVALID: // an unknown type is reported on its own
		break;
	    default:
		throw new IllegalArgumentException("type code " + code + " takes no display format");
	    }
	} catch (IllegalArgumentException e) {
	    throw new NXJDisplayFormatException("display format \"" + format + "\": " + e.getMessage());
	}
    }
}
