// Stand-in for the product's compiler message sink, written for this build.
package com.torrovo.util.javac;

/** Receives compiler messages; line and column are 1-based, 0 when unknown. */
public interface ErrorLogger {
    void logMessage(String message);
    void logError(String filename, int line, int column, String message);
    void logWarning(String filename, int line, int column, String message);
}
