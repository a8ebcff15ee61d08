// Stand-in for the product runtime class NXJContainer, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Base of every generated form, data view, box and tab set: a named element inside an enclosing
 * container.
 */
public class NXJContainer {
    private String name;
    private NXJContainer enclosingContainer;
    private NXJSession session;
    private SQLException sqlStatus;
    private String backgroundColor;
    private boolean visible = true;
    private final ArrayList<NXJCommand> commands = new ArrayList<NXJCommand>();

    protected NXJContainer() {
    }

    public NXJContainer(String name, NXJContainer enclosingContainer) {
	this.name = name;
	this.enclosingContainer = enclosingContainer;
    }

    public String getName() {
	return name;
    }

    public NXJContainer getEnclosingContainer() {
	return enclosingContainer;
    }

    /**
     * This container or the nearest enclosing one that is a data view.
     */
    public NXJDataView getContainingDataView() {
	for (NXJContainer c = this; c != null; c = c.enclosingContainer)
	    if (c instanceof NXJDataView)
		return (NXJDataView) c;
	return null;
    }

    /**
     * The outermost container holds the session.
     */
    public NXJSession getSession() {
	if (enclosingContainer != null)
	    return enclosingContainer.getSession();
	if (session == null)
	    session = new NXJSession();
	return session;
    }

    /**
     * The host supplies the connection; this stand-in has none.
     */
    public Connection getConnection() {
	return null;
    }

    /**
     * The connection of that name (embedded SQL with a CONNECTION option).
     */
    public Connection getConnection(String connectionName) {
	return getConnection();
    }

    public void clearSqlStatus() {
	sqlStatus = null;
    }

    public void setSqlStatus(SQLException status) {
	sqlStatus = status;
    }

    public void us$addCommand(NXJCommand command) {
	commands.add(command);
    }

    public void us$setBackgroundColor(String color) {
	backgroundColor = color;
    }

    public void setBackgroundColor(String color) {
	backgroundColor = color;
    }

    public void setVisible(boolean visible) {
	this.visible = visible;
    }
}
