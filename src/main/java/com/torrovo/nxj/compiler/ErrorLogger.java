package com.torrovo.nxj.compiler;

/** The message sink an IDE hands to the NXJ compiler. */
public interface ErrorLogger extends com.torrovo.util.javac.ErrorLogger {
}
