// Stand-in for the product's tracing utility, written for this build.
package com.torrovo.util;

/**
 * Trace output by component and level bits. Off by default; the system property
 * "nxj.trace" turns it on, as a list of component:levelmask pairs, e.g. -Dnxj.trace=32:4
 * (component 32 is the compiler; level 1 errors, 2 warnings, 4 info and timing, 8 debug,
 * 16 method entry). Output goes to System.out.
 */
public final class Trace {

    private static final java.util.Map masks = new java.util.HashMap();

    static {
	String spec = System.getProperty("nxj.trace");
	if (spec != null) {
	    String[] items = spec.split(",");
	    for (int i = 0; i < items.length; i++) {
		String[] cl = items[i].trim().split(":");
		if (cl.length == 2)
		    masks.put(Integer.valueOf(cl[0].trim()), Integer.valueOf(cl[1].trim()));
	    }
	}
    }

    private Trace() {
    }

    public static boolean isTraceEnabled(short component, int level) {
	Integer mask = (Integer)masks.get(Integer.valueOf(component));
	return mask != null && (mask.intValue() & level) != 0;
    }

    public static void trace(short component, int level, String msg) {
	if (isTraceEnabled(component, level))
	    System.out.println("[trace " + component + "/" + level + "] " + msg);
    }

    public static void trace(short component, int level, String msg, Throwable t) {
	if (isTraceEnabled(component, level)) {
	    trace(component, level, msg);
	    t.printStackTrace(System.out);
	}
    }
}
