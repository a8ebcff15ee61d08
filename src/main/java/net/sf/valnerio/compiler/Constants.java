package net.sf.valnerio.compiler;

/** Constants shared by the front end; the code uses the values themselves (see the README). */
public interface Constants {
}
