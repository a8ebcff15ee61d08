package com.torrovo.nxj.compiler.util;

import com.torrovo.nxj.compiler.ErrorLogger;
import com.torrovo.nxj.compiler.smap.SMAPInfo;
import com.torrovo.util.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A special JavaToJbizSourceMappingErrorLogger logger that aware of
 * the role of Java to Jbiz souce mapping.
 */
public final class JavaToJbizSourceMappingErrorLogger implements ErrorLogger{

	/**
	 * The delegate error logger.
	 */
	private ErrorLogger delegateLogger;

	/**
	 * The location (full path) of Jbiz source code.
	 */
	private String projSourceDir;

	/**
	 * Mapping from smap file name to corresponding SMAP information.
	 */
	private Map smapNameToInfoMap = new HashMap();

	/**
	 * The location (full path) of Java target.
	 */
	private String projOutputDir;

	/**
	 * A static identifier indicating a message is a warning.
	 */
	private final static boolean IS_WARNING = false;

	/**
	 * A static identifier indicating a message is a error.
	 */
	private final static boolean IS_ERROR = true;

	
	/**
	 * Prohibit the default constructor.
	 */
	private JavaToJbizSourceMappingErrorLogger() {
		// Always throws, so a logger can never be built without its directories and delegate.
		super();
		throw new IllegalStateException();
	}

	/**
	 * Create a JavaToJbizSourceMappingErrorLogger logger.
	 * @param projOutputDir The location (full path) of Java target.
	 * @param projSourceDir The location (full path) of Jbiz source
	 * @param delegateLogger The delegate error logger.
	 */
	public JavaToJbizSourceMappingErrorLogger(String projOutputDir, String projSourceDir, ErrorLogger delegateLogger) {
		super();
		this.projOutputDir = projOutputDir;
		this.projSourceDir = projSourceDir;
		this.delegateLogger = delegateLogger;
	}

	/**
	 * Logs a simple message.
	 *
	 * @param message The message text to log.
	 */
	public void logMessage(String message){
		// Without a delegate, messages go to standard error.
		if( delegateLogger != null ){
			delegateLogger.logMessage(message);
		}else{
			System.err.println(message);
		}
	}

	/**
	 * Logs a warning message with a specific position (filename, line and column).
	 *
	 * @param filename The filename to mark.
	 * @param line The line to mark.
	 * @param column The column to mark.
	 * @param message The message text to log.
	 */
	public void logWarning(String filename, int line, int column, String message){
		logPositionedMessage(IS_WARNING, filename, line, column, message);
	}

	/**
	 * Logs a error message with a specific position (filename, line and column).
	 *
	 * @param filename The filename to mark.
	 * @param line The line to mark.
	 * @param column The column to mark.
	 * @param message The message text to log.
	 */
	public void logError(String filename, int line, int column, String message){
		logPositionedMessage(IS_ERROR, filename, line, column, message);
	}

	/**
	 * Logs a warning or error message with a specific position (filename, line and column).
	 *
	 * @param isError A flag to indicate the message is an error or a warning.
	 * @param filename The filename to mark.
	 * @param line The line to mark.
	 * @param column The column to mark.
	 * @param message The message text to log.
	 */
	private final void logPositionedMessage(boolean isError, String filename, int line, int column, String message){

		String mappedFileName = filename;
		int mappedLine = line;
		int mappedColumn = column;

		// Only Java file names are remapped, and any other name passes through unchanged. A null
		// filename throws NullPointerException here.
		if( filename.endsWith(".java") ){

			// Strips the extension, e.g. "/out/a/B.java" becomes "/out/a/B".
			String compilationName = filename.substring(0, filename.length() - ".java".length());
			String partialClassName;

			// Strip the full path and get the partial class name.
			if( compilationName.startsWith(projOutputDir) ){
				// With projOutputDir "/out", "/out/a/B" gives "/a/B", and dropping the leading
				// separator then leaves "a/B".
				partialClassName = compilationName.substring(projOutputDir.length());
				if( partialClassName.startsWith(File.separator) ){
					partialClassName = partialClassName.substring(File.separator.length());
				}
			}else{
				partialClassName = compilationName;
			}

			// The naming convention of the smap file.
			String smapFileName = compilationName + ".smap";

			// Parsed SMAP data is cached by smap path and reused for later messages on the same
			// file. A failed read is not cached, so it is retried on every message.
			SMAPInfo info = (SMAPInfo) smapNameToInfoMap.get(smapFileName);

			// If need to read the SOURCE DEBUG EXTENSION information.
			if( info == null && (new File(smapFileName)).exists() ){
				try{
					// read the SOURCE DEBUG EXTENSION information
					info = new SMAPInfo(smapFileName);
					info.readResolvedSMAP();
					// Cached only after readResolvedSMAP succeeds, so a partly read SMAPInfo never
					// enters the map.
					smapNameToInfoMap.put(smapFileName, info);
				}catch(Exception e){
					Trace.trace((short) 23, 1, "JavaToJbizSourceMappingErrorLogger.logPositionedMessage: unable to read smap", e);
					// On a read failure the original Java position is reported unchanged.
					info = null;
				}
			}

			if( info != null ){
				Trace.trace((short) 23, 4, "JavaToJbizSourceMappingErrorLogger.logPositionedMessage: using smap information.");
				// With projSourceDir "/src" and "a/B", this gives "/src/a/B.fj".
				mappedFileName = projSourceDir + File.separator + partialClassName + ".fj";
				
				try{
					mappedLine = info.getJBizLocation(mappedFileName, line).getLineNumber();
				}catch(Exception e){
					Trace.trace((short) 23, 1, "JavaToJbizSourceMappingErrorLogger.logPositionedMessage: unable to map line", e);
					// Once an smap was read, the file name is the .fj path even when the line
					// lookup fails. Line 0 then stands for an unknown line.
					mappedLine = 0;
				}
				// Only lines are mapped, so the Java column is never carried over.
				mappedColumn = 0;
			}
		}

		// The guard avoids building the long trace string when level 4 tracing is off.
		if( Trace.isTraceEnabled((short) 23, 4) ){
			Trace.trace((short) 23, 4, "JavaToJbizSourceMappingErrorLogger.logPositionedMessage: " + (isError ? "ERROR" : "Warning") + " in " + filename + "@" + line + "." + column + " mapped to " + mappedFileName + "@" + mappedLine + "." + mappedColumn);
		}

		if( delegateLogger != null ){
			if( isError ){
				delegateLogger.logError(mappedFileName, mappedLine, mappedColumn, message);
			}else{
				delegateLogger.logWarning(mappedFileName, mappedLine, mappedColumn, message);
			}
		}else{
			System.err.println(mappedFileName + "@" + mappedLine + "." + mappedColumn + ": " + (isError ? "ERROR" : "Warning") + ": " + message);
		}
	}
}
