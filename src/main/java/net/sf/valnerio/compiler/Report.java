package net.sf.valnerio.compiler;

import com.torrovo.nxj.compiler.ErrorLogger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import net.sf.valnerio.resources.compilerMsg;

import pizza.support.array;

/**
 * This class supports error and warning reporting.
 *
 */
public class Report implements Constants {

    /**
     * The cap applies separately to errors and to warnings.
     */
    static final int MAX_ERRORS = 100;

    // this can be changed by setMaxErrors
    static int _maxErrors = Report.MAX_ERRORS;

    /**
     * Tree printed with the notice raised when an error was not expected (see printError).
     */
    static AST ast = null;

    /**
     * With this position, the logger is given line 0 and column 0.
     */
    static final int noPos = -1;

    private static PrintStream _out;
    private static ErrorLogger _logger;
    private static Name _sourceName;
    /**
     * Off by default. When on, an error equal to an earlier one is reported again, but it is
     * stored only once, so the count and the cap still see distinct errors only.
     */
    private static boolean showDuplicateErrors = Boolean.getBoolean("nxj.show.duplicate.errors");
    static boolean ignoreErrors = false;

    /**
     * Both sets stay null until init runs. error and warning need them, so init must be called
     * first. Duplicates are detected through ErrorMessage equality.
     */
    private static Set _errors; // set< ErrorMessage >
    private static Set _warnings; // set< ErrorMessage >

    /**
     * Reset the reporting state.
     */
    static void init() {
        // A null stream makes getOut fall back to System.out.
        _out = null;
        useSource(Name.fromString(""));
        ignoreErrors = false;
        _errors = new HashSet();
        _warnings = new HashSet();
    }

    /**
     *  Functions to support error printing.
     */

    // state used by makeSourceDisplay

    private static int lastPos = 0, lastLine = 0, lineEnd = 0;

    /**
     * Bytes that end a source line. A CR LF pair counts as a single line end.
     */
    static final byte
        LF = 10,
        FF = 12,
        CR = 13;

    /**
     *  Set the current source name and return the previous one.
     */
    static Name useSource(Name name) {
        Name old = _sourceName;
        _sourceName = name;
        return old;
    }
    
    static Name currentSource() {
        return _sourceName;
    }
    
    /**
     *  Print the source line of the given position with a
     *  marker under the column.
     */
    private static void printErrLine(Position pos) {
        getOut().println(makeSourceDisplay(_sourceName.toString(), pos));
    }
    
    /**
     * Reads the whole file again on every call. Returns the source line at pos followed by a line
     * with a caret under its column, or "(source unavailable)" if the file cannot be read. Lines
     * and columns are 1-based. A line past the end shows the last line. A column below 1 makes the
     * marker array index negative and throws.
     */
    public static String makeSourceDisplay(String sourceName, Position pos) {
    	StringBuffer result = new StringBuffer();
    	try {
	        byte[] src = new FileSourceReader().readAll(sourceName);

	            // copy line into buffer, keeping track of column with cursor
	            int j = 0;
	            lastLine = 0;
	            // After the loop, lastPos and lineEnd bound the line numbered pos.getLine(). For
	            // "ab\r\ncd\n" and line 2, the first pass gives 0..2 and skips both CR and LF to
	            // reach 4. The second pass gives 4..6, which is "cd".
	            while (j < src.length && lastLine < pos.getLine()) {
	                lastPos = j;
	                while (j < src.length &&
	                    src[j] != CR && src[j] != LF && src[j] != FF)
	                    j++;
	                lineEnd = j;
	                if (j < src.length) j++;
	                if (j < src.length && src[j-1] == CR && src[j] == LF)
	                    j++;
	                lastLine++;
	            }

		    // The deprecated byte constructor maps each byte straight to a char from 0 to 255,
		    // with no charset decoding.
		    result.append(new String(src, 0, lastPos, lineEnd - lastPos));

		    result.append('\n');
		    // fill print cursor to associated column with blanks
		    // except for a `^'.
		    // For column = 3
		    // we want a buffer with two blanks followed by `^'.
            byte[] arr = new byte[pos.getColumn()];
            for (int k = 1; k < pos.getColumn(); k++) arr[k-1] = ' ';
            arr[pos.getColumn() - 1] = '^';
            result.append(new String(arr, 0));
    	} catch (IOException iox) {
    		result.append("(source unavailable)");
    	}
    	return result.toString();
    }

    private static void printError(ErrorMessage msg) {
	    PrintStream out = getOut();
        // Errors are expected to be impossible in this state, so the message is prefixed with a
        // bug notice and the current ast is printed. Warnings never reach this branch, because
        // warning requires errorsPossible.
        if (!Switches.errorsPossible) {
	        out.println("Suspicious error message -- ");
	        out.println("there might be something wrong with the Pizza->Java translation.");
            inviteBugReport();
	        if (ast != null) {
	            Pretty.printExpr(ast);
	            out.println();
	        }
        }
        out.println(msg);
        if (msg.getPosition().isValid()) {
            printErrLine(msg.getPosition());
        }
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param args an array of arguments to the message text
     *             (see MessageFormat)
     */
    public static void error(int pos, String key, String[] args) {
        /* maybe use MessageFormat here. */
        String msg = compilerMsg.getMessage(key, (Object[]) array.asObject(args));
        // A key with no message text is printed as is.
        if (msg == null) {
            msg = key;
        }
        // Errors past the cap, or while ignoreErrors is set, are dropped silently and not counted.
        // With a cap of 0, nothing is recorded and getNrErrors stays 0.
        if (!ignoreErrors && getNrErrors() < _maxErrors) {
            ErrorMessage err = new ErrorMessage(_sourceName.toString(), Position.makePosition(pos), msg);
            if (showDuplicateErrors || !_errors.contains(err)) {
                _errors.add(err);
                if(_logger != null) {
                    int badCol=0;
                    int badLine=0;
                    if (pos != noPos) {
                        badLine = err.getPosition().getLine();
                        badCol = err.getPosition().getColumn();
                    }
                    ((com.torrovo.util.javac.ErrorLogger)_logger).logError(err.getSource(), badLine,
				    badCol, err.getMessage());
                    return;
                }
                printError(err);
            }
        }
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     */
    public static  void error(int pos, String key) {
        error(pos, key, new String[0]);
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text
     *             (see MessageFormat)
     */
    public static void error(int pos, String key, String arg1) {
        error(pos, key, new String[]{arg1});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, String arg1, String arg2) {
        error(pos, key, new String[]{arg1, arg2});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, String arg1, String arg2, String arg3) {
        error(pos, key, new String[]{arg1, arg2, arg3});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, String arg1, String arg2, String arg3, String arg4) {
        error(pos, key, new String[]{arg1, arg2, arg3, arg4});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, String arg1, String arg2,
                                                  String arg3, String arg4, String arg5) {
        error(pos, key, new String[]{arg1, arg2, arg3, arg4, arg5});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, String arg1, String arg2,
                                                  String arg3, String arg4, String arg5, String arg6) {
        error(pos, key, new String[]{arg1, arg2, arg3, arg4, arg5, arg6});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1) {
        // The Object overloads call toString on every argument, so no argument may be null.
        error(pos, key, new String[]{arg1.toString()});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1, Object arg2) {
        error(pos, key, new String[]{arg1.toString(), arg2.toString()});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1, Object arg2, Object arg3) {
        error(pos, key, new String[]{arg1.toString(), arg2.toString(), arg3.toString()});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        error(pos, key, new String[]{arg1.toString(), arg2.toString(), arg3.toString(), arg4.toString()});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        error(pos, key, new String[]{arg1.toString(), arg2.toString(), arg3.toString(), arg4.toString(), arg5.toString()});
    }

    /**
     * Print an error message
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 ... the arguments to the message text
     *             (see MessageFormat)
     */
    public static  void error(int pos, String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
                              Object arg6) {
        error(pos, key, new String[]{arg1.toString(), arg2.toString(), arg3.toString(), arg4.toString(), arg5.toString(),
                                     arg6.toString()});
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param args an array of arguments to the message text (see MessageFormat)
     */
    private static void warning(int pos, String key, String[] args) {
        /* maybe use MessageFormat here. */
        String msg = compilerMsg.getMessage(key, (Object[]) array.asObject(args));
        if (msg == null)
            msg = key;

        // Unlike errors, warnings also need errorsPossible to be set and nowarn to be clear.
        if (!ignoreErrors && Switches.errorsPossible && getNrWarnings() < _maxErrors && !Switches.nowarn) {
            ErrorMessage warn = new WarningMessage(_sourceName.toString(), Position.makePosition(pos), msg);
            // There is no duplicate check, so a repeated warning is printed again. The set stores
            // it only once, so it is counted once.
            _warnings.add(warn);

            if(_logger != null) {
                int badCol=0;
                int badLine=0;
                if (pos != noPos) {
                    badLine = warn.getPosition().getLine();
                    badCol = warn.getPosition().getColumn();
                }
                ((com.torrovo.util.javac.ErrorLogger)_logger).logWarning(warn.getSource(), badLine, badCol,
				    warn.getMessage());
                return;
            }
            printError(warn);
        }
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     */
    public static void warning(int pos, String key) {
        warning(pos, key, new String[0]);
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text (see MessageFormat)
     */
    public static void warning(int pos, String key, String arg1) {
        warning(pos, key, new String[] { arg1 });
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text (see MessageFormat)
     * @param arg2 an argument to the message text (see MessageFormat)
     */
    public static void warning(int pos, String key, String arg1, String arg2) {
        warning(pos, key, new String[] { arg1, arg2 });
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text (see MessageFormat)
     * @param arg2 an argument to the message text (see MessageFormat)
     * @param arg3 an argument to the message text (see MessageFormat)
     */
    public static void warning(int pos, String key,
                               String arg1, String arg2, String arg3) {
        warning(pos, key, new String[] { arg1, arg2, arg3 });
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text (see MessageFormat)
     * @param arg2 an argument to the message text (see MessageFormat)
     * @param arg3 an argument to the message text (see MessageFormat)
     * @param arg4 an argument to the message text (see MessageFormat)
     */
    public static void warning(int pos, String key,
                               String arg1, String arg2, String arg3, String arg4) {
        warning(pos, key, new String[] { arg1, arg2, arg3, arg4 });
    }

    /**
     * Print a warning message.
     * @param pos the offset of the position in the source where
     *            the error occurred
     * @param key a key mapping to an error text format
     * @param arg1 an argument to the message text (see MessageFormat)
     * @param arg2 an argument to the message text (see MessageFormat)
     * @param arg3 an argument to the message text (see MessageFormat)
     * @param arg4 an argument to the message text (see MessageFormat)
     * @param arg5 an argument to the message text (see MessageFormat)
     */
    public static void warning(int pos, String key,
                               String arg1, String arg2, String arg3, String arg4, String arg5) {
        warning(pos, key, new String[] { arg1, arg2, arg3, arg4, arg5 });
    }

    /**
     * Print an informational message.
     * @param key a key mapping to a message text format
     * @param args an array of arguments to the message text
     *             (see MessageFormat).  If the key has no message,
     *             the key and the arguments are printed.
     */
    public static void message(String key, String[] args) {
        /* maybe use MessageFormat here. */
        String msg = compilerMsg.getMessage(key, (Object[]) array.asObject(args));
        // Without message text, the key and its arguments are printed instead. Key "foo" with args
        // {"a", "b"} gives "foo arg0: a arg1: b". Messages are not counted, not capped, and not
        // affected by ignoreErrors.
        if (msg == null) {
            StringBuffer buffer = new StringBuffer(key);
            for (int i=0; i<args.length; i++) {
                buffer.append(" arg");   buffer.append(i);
                buffer.append(": ");    buffer.append(args[i]);
            }
            msg = buffer.toString();
        }

        if(_logger != null) {
            ((com.torrovo.util.javac.ErrorLogger)_logger).logMessage(msg);
            return;
        }

        getOut().println(msg);
    }

   private static final String[] noArgs = new String[0];

    /**
     * Print an informational message.
     * @param key a key mapping to a message text format
     */
    public static void message(String key) {
        message(key, noArgs);
    }

    /**
     * Print an informational message.
     * @param key a key mapping to a message text format
     * @param arg1 an argument to the message text (see MessageFormat)
     */
    public static void message(String key, String arg1) {
        message(key, new String[] { arg1 });
    }

    /** The number of errors reported so far.
     */
    public static int getNrErrors() {
        return _errors.size();
    }

    /** The number of warnings reported so far.
     */
    public static int getNrWarnings() {
        return _warnings.size();
    }

    /**
     * Counts toward getNrErrors even when ignoreErrors is set or the cap is reached. That lets
     * callers see that something failed even though nothing was printed.
     */
    static void errorSuppressed(int pos) {
        // count the error without printing it
        ErrorMessage err = new ErrorMessage(_sourceName.toString(), Position.makePosition(pos), "message suppressed");
        if (!_errors.contains(err))
            _errors.add(err);
    }

    private static void printCountWithLabel(String label, int count) {
        StringBuffer buffer=new StringBuffer();
        buffer.append(count);
        buffer.append(" ");
        buffer.append(label);
        // Prints "1 error", but "0 errors" and "3 errors".
        if (count!=1) buffer.append("s");

        getOut().println(buffer.toString());
    }

    /** Print number of errors detected so far.
     */
    static void printErrorCount() {
        // With a logger set, counts are not printed.
        if(_logger != null) return;
        printCountWithLabel("error", Report.getNrErrors());
    }

    /** Print number of warnings detected so far.
     */
    static void printWarningCount() {
        if(_logger != null) return;
        printCountWithLabel("warning", Report.getNrWarnings());
    }

    public static Set getErrorsAndWarnings() {
        // Lazily sets up the state if init was never called. This also resets the output stream,
        // the source name and ignoreErrors.
        if (_warnings == null) {
            Report.init();
        }

        // Returns a new set, so changes to it do not affect the recorded messages.
        Set returnVal = new HashSet(_warnings);
        returnVal.addAll(_errors);
        return returnVal;
    }

    /**
     * Ask the user to report a compiler bug.
     */
     static void inviteBugReport() {
        getOut().println("Please file a bug report at Examplesoft:");
        getOut().println("http://www.examplesoft.example\n\n   Thank you.\n");
    }

    private static PrintStream getOut() {
        return ( _out == null ? System.out : _out);
    }

    static void setOut(PrintStream out) {
        _out = out;
    }

    static void setLogger(ErrorLogger logger) {
        _logger = logger;
    }

    /**
     * The limit is checked against errors and warnings separately. Values of 0 or below record
     * nothing.
     */
    static void setMaxErrors(int maxerr) {
        Report._maxErrors = maxerr;
    }

    static void initMaxErrors() {
        Report._maxErrors = Report.MAX_ERRORS;
    }

}
