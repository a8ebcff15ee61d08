package net.sf.valnerio.compiler;

/** Compiler switches, set from the options by Main. */
public class Switches {
    public static boolean calledFromEditor = false;
    public static boolean errorsPossible = true;
    public static boolean experimental = false;
    public static boolean nowarn = false;
    public static boolean pizza = false;
    public static boolean pizzadoc = false;
    public static boolean source14 = false;
}
