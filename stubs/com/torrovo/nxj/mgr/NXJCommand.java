// Stand-in for the product runtime class NXJCommand, written for this build: only what generated code and the compiler call; what the compiler calls does the real work.
package com.torrovo.nxj.mgr;

/**
 * A command of a container. Generated commands extend it, pass their settings to the constructor
 * and override run().
 */
public class NXJCommand {
    /** Active modes: BOTH is FIND | AUD. */
    public static final int ActiveMode_FIND = 1;
    public static final int ActiveMode_AUD = 2;
    public static final int ActiveMode_BOTH = 3;
    public static final int EditAction_ACCEPT = 1;
    public static final int EditAction_RESET = 2;
    public static final int EditAction_SUSPEND = 3;

    public int editAction;
    private final String name;
    private final NXJContainer container;
    private int activeMode;
    private boolean enabled;
    private boolean uploadDisabled;

    public NXJCommand(String name, NXJContainer container, int activeMode, boolean enabled, int editAction) {
	this(name, container, activeMode, enabled, editAction, false);
    }

    public NXJCommand(String name, NXJContainer container, int activeMode, boolean enabled, int editAction, boolean uploadDisabled) {
	this.name = name;
	this.container = container;
	this.activeMode = activeMode;
	this.enabled = enabled;
	this.editAction = editAction;
	this.uploadDisabled = uploadDisabled;
    }

    /**
     * "both", "find" or "aud" in any case; -1 for anything else, null included.
     */
    public static int parseActiveMode(String mode) {
	if ("both".equalsIgnoreCase(mode))
	    return ActiveMode_BOTH;
	if ("find".equalsIgnoreCase(mode))
	    return ActiveMode_FIND;
	if ("aud".equalsIgnoreCase(mode))
	    return ActiveMode_AUD;
	return -1;
    }

    public String getName() {
	return name;
    }

    public void run() throws Exception {
    }
}
