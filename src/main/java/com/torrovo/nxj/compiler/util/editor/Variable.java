package com.torrovo.nxj.compiler.util.editor;

import net.sf.valnerio.compiler.Type;

/**
 * A variable is just a name and a type. This class is used by code completion to
 * store valid variables for a given scope.
 */
public class Variable{
    public String name;
    public int pos;
    private Type type;

    /**
     * Creat a new Variable
     *
     */
    public Variable(String name, int pos, Type type){
	    super();
	    this.name = name;
	    this.pos = pos;
	    this.type = type;
    }

    public Type getType(){
	    return type;
    }

    public boolean equals(Object o){
	    if((o == null) || !(o instanceof Variable)) return false;

	    Variable to = (Variable) o;

	    // Equality and hash use only the name, with pos and type ignored, so a set keeps one
	    // Variable per name. A null name throws NullPointerException.
	    return name.equals(to.name);
    }

    public int hashCode(){
	    return name.hashCode();
    }

    public String toString(){
	    return "Variable[" + name + " " + pos + "]";
    }
}
