package com.torrovo.nxj.compiler.util.editor;

import net.sf.valnerio.compiler.Type;

/**
 * This is a container class for tracking the completion proposals of Var and Methods within Jbiz.
 */
public class Completion implements Comparable{

    // ----------- public Members for Proposal Type

    public static final int METHOD = 0;  //indicates the proposal is a method, and thus the args field is important
    public static final int VARIABLE = 1;//indicates the proposal is a variable
    public static final int CLASS = 2;   //indicates the proposal is a class name
    public static final int PACKAGE = 3; //indicates the proposal is a package name

    public int modifiers;// modifiers like public/private
    public String methodName;// the name of the variable or method
    public String packageName;// Class name, package, for code completion
    public String args;// the arguments of the method for code completion
    public String longArgs;// the full names and parm names of the arguments of the method for code completion
    public int argCount;
    public int kind;  //indicates whether the proposal is a variable, method, class name, or package
    public String tooltip;   // the tooltip displayed in a code completion proposal list
    public Type type;        // the type corresponding to the methodName

    /**
     * Indexed by kind, so a kind outside 0 to 3 makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] kinds = {"Method", "Variable", "Class", "Package"};

    /**
     * Creat a new Completion
     *
     */
    public Completion(String packageName, String methodName, String args, String longArgs, int argCount, int modifiers, Type type, int kind){
	    super();
	    this.packageName = packageName;
	    this.methodName = methodName;
	    this.args = args;
	    this.longArgs = longArgs;
	    this.argCount = argCount;
	    this.modifiers = modifiers;
	    this.type = type;
	    this.kind = kind;
	    // The tooltip starts as the bare name, without args.
	    tooltip = methodName;
    }

    //for comparable
    public int compareTo(Object o){
	    Completion other = (Completion) o;
	    // Orders by display name, while equals compares methodName and args. Two non-method
	    // entries with the same name but different args compare as 0, so a sorted set keeps only
	    // one. A non-Completion argument throws ClassCastException.
	    return getDisplayName().compareTo(other.getDisplayName());
    }

    public boolean equals(Object o){
	    if((o == null) || !(o instanceof Completion)) return false;

	    Completion to = (Completion) o;

	    // kind, packageName and type are ignored. A null methodName or args throws
	    // NullPointerException.
	    return methodName.equals(to.methodName) && args.equals(to.args);
    }

    public String getDisplayName(){
	    return (kind == METHOD) ? (methodName + args) : methodName;
    }

    public String getLongDisplayName(){
    	return (kind == METHOD) ? (methodName + longArgs) : methodName;
    }

    public int hashCode(){
	    // Uses the same fields as equals, so equal completions hash alike.
	    return methodName.hashCode() ^ args.hashCode();
    }

    public String toString(){
	    return "Completion[" + kinds[kind] + " " + packageName + " " + methodName + "  " + args + " " + modifiers + "]";
    }
}
