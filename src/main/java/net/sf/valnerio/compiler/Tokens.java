package net.sf.valnerio.compiler;

/** Token codes of the Scanner; the code uses the values themselves (see Scanner). */
public interface Tokens {
}
