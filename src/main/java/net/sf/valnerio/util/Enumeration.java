package net.sf.valnerio.util;

/** Enumerates the elements of a Pizza collection. */
public interface Enumeration {
    boolean hasMoreElements();
    Object net$sf$valnerio$util$Enumeration$nextElement();
}
