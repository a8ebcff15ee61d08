/*
 * Compiles a set of source files in two stages: a front end driven through the static state of
 * Main turns them into Java files under an output directory, then the generated Java is compiled
 * by JavaCompiler in batches of NFILE_COMPILE files. The constructor turns the option map into the
 * front end's argument array and builds one classpath from jars under the unify.home lib
 * directory, the project directory, the -d directory and any -classpath option. Callers get an
 * instance from createNXJCompiler and then call compile, which resets Main and Enter before each
 * stage. The static dbConnectionMap and the CompilerSupport import flags are shared by every
 * instance in the process.
 */
package com.torrovo.nxj.compiler;

import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.compiler.util.JavaToJbizSourceMappingErrorLogger;
import com.torrovo.util.Trace;
import com.torrovo.util.javac.JavaCompiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.valnerio.compiler.Enter;
import net.sf.valnerio.compiler.Main;
import net.sf.valnerio.compiler.Report;
import net.sf.valnerio.lang.List;

import pizza.support.ObjectArray;

/**
 * Instances come only from createNXJCompiler, since the constructor is private.
 */
public final class NXJCompiler
{
    /**
     * Unlike the assert statement this check runs whether or not assertions are enabled; the
     * constructor uses it so that a missing unify.home or a missing jar throws
     * IllegalStateException before any compiling starts.
     */
    static void assert_(boolean a) {
        if (!a)
        throw new IllegalStateException("assertion failed");
    }
    /**
     * May be null; compile uses it as the source directory for file lists and as the output
     * directory when no -d option was given.
     */
    private String projectSourceDirectory ;
    /**
     * Replaced for every batch in compile, so after a run it holds the compiler of the last batch.
     */
    private JavaCompiler javaCompiler ;
    /**
     * Built once by the constructor; compile hands Main.parseOptions a copy, not this array.
     */
    private String[] jbizOptions ;
    /**
     * Value of the -d option, or null when it is absent or has an empty value.
     */
    private String jbizOutputDir = null ;
    private ErrorLogger errorLogger ;

    // Number of generated Java files passed to javac in a single call.
    private static final int NFILE_COMPILE = 20 ;
    /**
     * Static, so one value is shared by all instances: a constructor given a non-null map replaces
     * it, while a null map keeps whatever an earlier instance set.
     */
    public static DatabaseConnection.ConnectionCollection dbConnectionMap ;

    /**
     * Set by -justjava; compile then skips the front end, leaves nError at zero and goes straight
     * to compiling the Java file names.
     */
    private boolean javaOnly ;
    private boolean enableJDK1_5Compile ;
    /**
     * Each of these must exist under lib/java of unify.home, or the constructor throws.
     */
    private static final String[] libJavaJars = {
                                                 "ejb.jar",
                                                 "jms.jar",
                                                 "jta-spec1_0_1.jar",
                                                 "mail.jar",
                                                 "activation.jar",
                                                 "connector-api.jar",
                                                 "servlet.jar"
    } ;

    /**
     * Read once when the class loads; it gates all the timing code in compile.
     */
    private static final boolean trace_PIZZA_INFO = Trace.isTraceEnabled((short) 32, 4) ;

    /** The map of compile options. Keys must be String. */
    private Map options;

    /** The class path passed to the Java compiler. */
    private String classpath;

    /**
     * Holds the same value as projectSourceDirectory and is passed to the error logger of each
     * javac batch.
     */
    private String sourceDir;

    /**
     * Each option key is forwarded to the front end, followed by its value only when that value is
     * non-empty; for example {"-d":"out", "-justjava":""} yields ["-d", "out"] and sets javaOnly.
     * The classpath, -classpath and -debugsource are appended after the loop.
     */
    private NXJCompiler(Map compileOptions, Map dbConnectionMap, String projectSourceDirectory, ErrorLogger e)
    {
        Vector v = new Vector() ;
        if (dbConnectionMap != null)
        {
            NXJCompiler.dbConnectionMap = new DatabaseConnection.ConnectionCollection(dbConnectionMap) ;
        }
        for (Iterator itt = compileOptions.entrySet().iterator(); itt.hasNext();)
        {
            Map.Entry entry = (Map.Entry) itt.next() ;
            Object o = entry.getKey() ;
            // Values are cast to String, so any other value type throws ClassCastException here.
            String value = (String)entry.getValue() ;

            // These three options are consumed here and never reach the front end's argument list.
            if (o.toString().equals("-deprecation"))
            {
                // skip it ;
                continue ;
            }
            if (o.toString().equals("-justjava"))
            {
                javaOnly = true ;
                continue ;
            }
            if (o.toString().equals("-enablejdk1_5"))
            {
                enableJDK1_5Compile = true ;
                continue ;
            }
            v.add(o) ;
            // A key with a null or empty value goes into the list alone, as a bare flag.
            if (value != null && value.length() > 0)
            {
                v.add(value) ;
                if (o.equals("-d"))
                {
                    jbizOutputDir = value ;
                }
            }
        }
        // unify.home must be set, non-empty and point to an existing directory, or assert_ throws.
        String unifyHome = System.getProperty("unify.home") ;
        assert_(unifyHome != null && !unifyHome.equals("")) ;
        File f = new File(unifyHome) ;
        assert_(f.exists()) ;
        f = new File(f, "lib") ;
        File nxjmgrJar = new File(f, "nxjmgr.jar") ;
        File nxjmgriJar = new File(f, "nxjmgri.jar") ;
        File nxjutilJar = new File(f, "nxjutil.jar") ;
        assert_(nxjmgrJar.exists()) ;
        assert_(nxjmgriJar.exists()) ;
        assert_(nxjutilJar.exists()) ;

        // Entries go in this order: the three lib jars, the seven lib/java jars, the project
        // directory, the -d directory, then the -classpath option value, so earlier entries take
        // precedence when the same class appears twice.
        StringBuffer classpathStringBuffer = new StringBuffer() ;
        String cp = (String)compileOptions.get("-classpath") ;

        classpathStringBuffer.append(nxjmgrJar.toString()) ;
        try
        {
            classpathStringBuffer.append(File.pathSeparatorChar) ;
            classpathStringBuffer.append(nxjmgriJar.toString()) ;

            classpathStringBuffer.append(File.pathSeparatorChar) ;
            classpathStringBuffer.append(nxjutilJar.toString()) ;
        }
        catch (Exception ignore)
        {
        }
        // add Java jars to XJava compile classpath
        File libJavaDir = new File(f, "java") ;
        for (int i = 0; i < libJavaJars.length; ++i)
        {
            File jarFile = new File(libJavaDir, libJavaJars[i]) ;
            assert_(jarFile.exists()) ;
            try
            {
                classpathStringBuffer.append(File.pathSeparatorChar) ;
                classpathStringBuffer.append(jarFile.toString()) ;
            }
            catch (Exception ignore)
            {
            }
        }
        try
        {
            // be sure to add the project dir too
            if (projectSourceDirectory != null)
            {
                classpathStringBuffer.append(File.pathSeparatorChar) ;
                classpathStringBuffer.append(projectSourceDirectory) ;
            }

            // be sure to add the destination dir
            if (jbizOutputDir != null)
            {
                classpathStringBuffer.append(File.pathSeparatorChar) ;
                classpathStringBuffer.append(jbizOutputDir) ;
            }
            if (cp != null)
            {
                classpathStringBuffer.append(File.pathSeparatorChar) ;
                classpathStringBuffer.append(cp) ;
            }
        }
        catch (Exception ignore)
        {
        }
        // This local shadows the field, which is set from it below.
        String classpath = classpathStringBuffer.toString() ;

        // add jars as class path
        v.add("-classpath") ;
        v.add(classpath) ;

        // Added after -classpath, so it is always the last option the front end sees.
        v.add("-debugsource") ;
        this.projectSourceDirectory = projectSourceDirectory ;
        this.jbizOptions = (String[])v.toArray(new String[v.size()]) ;
        this.options = compileOptions;
        this.classpath = classpath;
        this.sourceDir = projectSourceDirectory;
        this.errorLogger = e ;
    }

    public static NXJCompiler createNXJCompiler(Map compileOptions, Map dbConnectionMap, String projectdir, ErrorLogger e)
    {
        Trace.trace((short) 32, 16, "NXJCompiler.createNXJCompiler()") ;
        return new NXJCompiler(compileOptions, dbConnectionMap, projectdir, e) ;
    }

    /**
     * Returns true only when the front end and every javac batch succeed; if the front end reports
     * errors, the javac stage still runs for the files it listed in Main.noErrorFilenames.
     */
    public boolean compile(String[] sourceFiles) {
        Trace.trace((short) 32, 16, "NXJCompiler.compile()") ;
        long startTime_MILLIS = 0 ;
        long fepFinishTime_MILLIS = 0 ;
        long javacFinishTime_MILLIS = 0 ;
        int nError = 0 ;
        String projectdir = projectSourceDirectory;

        try
        {
            if (trace_PIZZA_INFO)
            {
                startTime_MILLIS = System.currentTimeMillis() ;
            }
            try
            {
                // The front end's input list: each name is prefixed with the project directory and
                // keeps its own extension; for example projectdir "/p" and "a/B.x" give
                // "/p/a/B.x", with the platform separator.
                String[] jbizFiles = buildFileList(sourceFiles, projectdir, null, projectdir,  null) ;
                System.gc() ;
                // Main is configured through static fields, so it is reset and set up again on
                // every call before compiling.
                Main.setBlackHole() ;
                Main.init() ;
                String[] jbizOpts = new String[jbizOptions.length] ;
                System.arraycopy(jbizOptions, 0, jbizOpts, 0, jbizOptions.length) ;
                Main.parseOptions(jbizOpts) ;
                Main.setLogger(this.errorLogger) ;
                Main.dbConnectionMap = dbConnectionMap ;
                Main.enableJDK1_5Compile(enableJDK1_5Compile) ;
                if (!this.javaOnly)
                {
                    // The returned count decides below whether and on which files the javac stage
                    // runs.
                    nError = Main.compile(jbizFiles) ;
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace(System.err) ;
                Report.error(-1, "JBIZ_COMPILATION_FAILED", e.toString()) ;
                // A failed front end sends nothing to javac, not even the names of an earlier run.
                nError++ ;
                Main.noErrorFilenames = null ;
            }
            if (trace_PIZZA_INFO)
            {
                fepFinishTime_MILLIS = System.currentTimeMillis() ;
            }
            // Generated Java is looked for under the -d directory, or under the project directory
            // when -d was not given.
            String outputDirectory = jbizOutputDir ;
            if (outputDirectory == null)
            {
                outputDirectory = projectdir ;
            }
            // Reset the front end before the generated Java files are compiled.
            Main.init();
            Enter.init() ;

            // The javac stage runs when the front end had no errors, or when it still listed some
            // files as error-free.
            if (nError == 0 || ((Main.noErrorFilenames != null) && (Main.noErrorFilenames.size() != 0) ))
            {
                boolean allFilesCompiledWell = true ;
                try
                {
                    // With no front-end errors the caller's names are used as given; otherwise
                    // only the error-free names are used.
                    String[] jbizFilesNoErrors = sourceFiles ;
                    if (nError != 0)
                    {
                        jbizFilesNoErrors = new String[Main.noErrorFilenames.size()] ;
                        jbizFilesNoErrors = (String[])Main.noErrorFilenames.toArray(jbizFilesNoErrors) ;
                        // Names are turned into relative paths with forward slashes:
                        // "C:\p\Classes\a\B.x" becomes "a/B.x" after "/Classes/", and with
                        // projectdir "/p" the name "/p/src/B.x" becomes "src/B.x".
                        String projectPrefix = projectdir == null ? null : new File(projectdir).getPath().replace('\\', '/') + "/" ;
                        for (int i = 0; i < jbizFilesNoErrors.length; i++)
                        {
                            jbizFilesNoErrors[i] = jbizFilesNoErrors[i].replace('\\', '/') ;
                            int classesPathIndex = jbizFilesNoErrors[i].indexOf("/Classes/") ;
                            if (classesPathIndex != -1)
                            {
                                jbizFilesNoErrors[i] = jbizFilesNoErrors[i].substring(classesPathIndex + "/Classes/".length()) ;
                            }
                            else if (projectPrefix != null && jbizFilesNoErrors[i].startsWith(projectPrefix))
                            {
                                // In any other layout the name is taken relative to the project directory.
                                jbizFilesNoErrors[i] = jbizFilesNoErrors[i].substring(projectPrefix.length()) ;
                            }
                        }
                    }

                    // Each name is mapped to outputDirectory plus the name with its extension
                    // replaced, so "a/B.x" under "/out" gives "/out/a/B.java"; names already
                    // ending in .java are kept as they are, under the project directory.
                    String[] javaFiles = buildFileList(jbizFilesNoErrors, outputDirectory, ".java", projectdir,
                                                       null) ;

                    int nJavaFiles = javaFiles.length ;
                    String[] fileList = null ;

                    System.gc() ;
                    // Sorting makes the split into batches the same from run to run for the same
                    // set of files.
                    Arrays.sort(javaFiles);
                    for (int i = 0; i < javaFiles.length; i += NFILE_COMPILE)
                    {
                        // The last batch takes whatever remains: 45 files give batches starting at
                        // 0, 20 and 40 holding 20, 20 and 5 files.
                        int n = i + NFILE_COMPILE < nJavaFiles ? NFILE_COMPILE : nJavaFiles - i ;
                        fileList = new String[n] ;

                        for (int j = 0; j < n; j++)
                        {
                            fileList[j] = javaFiles[i + j] ;
                        }
                        // Each batch gets a new compiler whose logger wraps errorLogger together
                        // with the output and source directories.
                        javaCompiler = JavaCompiler.createCompiler(options, classpath, new JavaToJbizSourceMappingErrorLogger(outputDirectory, sourceDir, this.errorLogger)) ;
                        // A failing batch does not stop the later ones; the failure is reported
                        // once, after all batches have run.
                        if (!javaCompiler.compile(fileList))
                        {
                            allFilesCompiledWell = false ;
                        }
                    }
                }
                catch (Throwable e)
                {
                    // Any exception here ends the stage at once, so the remaining batches are not
                    // compiled.
                    e.printStackTrace(System.err) ;
                    Report.error(-1, "GENERATED_JAVA_COMPILATION_FAILED", e.toString()) ;
                    return false ;
                }
                if (trace_PIZZA_INFO)
                {
                    javacFinishTime_MILLIS = System.currentTimeMillis() ;
                }
                System.gc() ;

                if (!allFilesCompiledWell)
                {
                    Report.error(-1, "GENERATED_JAVA_COMPILATION_FAILED", "") ;
                    return false ;
                }
                return true ;
            }
            else
            {
                // The front end reported errors and listed no error-free files, so nothing is
                // passed to javac.
                return false ;
            }
        }
        finally
        {
            // Runs on every return path; when javac was not reached its finish time stays zero and
            // the javac line is left out of the report.
            if (trace_PIZZA_INFO)
            {
                long endTime_MILLIS = System.currentTimeMillis() ;

                StringBuffer sb = new StringBuffer() ;
                long fepTime = fepFinishTime_MILLIS - startTime_MILLIS ;
                sb.append("\t pizza time: ").append(fepTime) ;
                sb.append(" (").append(new java.sql.Timestamp(fepTime).toString()) ;
                sb.append(")\n") ;

                if (0 != javacFinishTime_MILLIS)
                {
                    long javacTime = javacFinishTime_MILLIS - fepFinishTime_MILLIS ;
                    sb.append("\t javac time: ").append(javacTime) ;
                    sb.append(" (").append(new java.sql.Timestamp(javacTime).toString()) ;
                    sb.append(")\n") ;
                }
                long totalTime = endTime_MILLIS - startTime_MILLIS ;
                sb.append("\t total time: ").append(totalTime) ;
                sb.append(" (").append(new java.sql.Timestamp(totalTime).toString()) ;
                sb.append(")\n") ;

                Trace.trace((short) 32, 4, "NXJCompiler.compile:\n" + sb.toString()) ;
            }
        }
    }

    /**
     * Appends the directory and then the name; with an extension, the name's last extension is
     * removed first unless its final dot lies in a directory part, so "a.b/C" stays "a.b/C" before
     * the extension is added.
     */
    private static final void buildFileName(
            StringBuffer   sb,
            String         outputDirectoryName,
            String         fileNameName,
            String         outputFileExtension
    )
    {
        sb.append(outputDirectoryName) ;

        if (outputFileExtension == null)
        {
            sb.append(fileNameName) ;
        }
        else
        {
            int dot = fileNameName.lastIndexOf('.') ;

            if (dot > -1)
            {
                int slashNT = fileNameName.lastIndexOf(File.separatorChar) ;
                // Check for a period wasn't in the path
                if (slashNT == -1 || dot > slashNT)
                {
                    fileNameName = fileNameName.substring(0, dot) ;
                }
            }
            sb.append(fileNameName) ;
            sb.append(outputFileExtension) ;
        }
    }

    /**
     * Names ending in .java, compared without regard to case, go under sourceDir with
     * srcExtension; all other names go under outputDirectory with outputExtension.
     */
    private static String[] buildFileList(
            String[]   jbizFiles,
            String         outputDirectory,
            String         outputExtension,
            String         sourceDir,
            String         srcExtension
    )
    {
        int nfiles = jbizFiles.length ;
        ArrayList al = new ArrayList(nfiles) ;
        StringBuffer sb = new StringBuffer() ;
        char c = File.separatorChar ;
        // A missing trailing separator is added so buildFileName can join the directory and the
        // name directly; an empty directory string would make charAt throw
        // StringIndexOutOfBoundsException.
        if (outputDirectory != null &&
                outputDirectory.charAt(outputDirectory.length() - 1) != c)
        {
            outputDirectory = outputDirectory + java.io.File.separatorChar ;
        }
        if (sourceDir != null &&
                sourceDir.charAt(sourceDir.length() - 1) != c)
        {
            sourceDir = sourceDir + java.io.File.separatorChar ;
        }

        for (int i = 0; i < nfiles; i++)
        {
            String fn = jbizFiles[i] ;
            boolean isJavaFile = fn.toLowerCase().endsWith(".java") ;

            sb.setLength(0) ;
            if (isJavaFile && sourceDir == null)
            {
                // Java files are only listed when there is a source directory
                continue ;
            }
            buildFileName(sb, isJavaFile ? sourceDir : outputDirectory, fn, isJavaFile ? srcExtension : outputExtension) ;
            al.add(sb.toString()) ;
        }
        // The result can be shorter than the input when .java names were dropped for a null
        // sourceDir.
        String[] fl = new String[al.size()] ;
        fl = (String[])al.toArray(fl) ;
        return fl ;
    }

    /**
     * Determines if BPM type information is automatically added to the list of imports
     */
    public void setBPMImports(boolean AddBPMImports)
    {
        // This is a static field, so the setting applies to every compiler in the process, not
        // just this instance.
        com.torrovo.nxj.compiler.util.CompilerSupport.addBPMImports = AddBPMImports ;
    }

    /**
     * Determines if WASP type information is automatically added to the list of imports
     */
    public void setWASPImports(boolean AddWASPImports)
    {
        com.torrovo.nxj.compiler.util.CompilerSupport.addWASPImports = AddWASPImports ;
    }

    /**
     * Determines if Notes type information is automatically added to the list of imports
     */
    public void setNotesImports(boolean AddNotesImports)
    {
        com.torrovo.nxj.compiler.util.CompilerSupport.addNotesImports = AddNotesImports ;
    }

    /**
     * The command-line path runs only the front end on the arguments that parseOptions returns;
     * there is no javac stage and no logger.
     */
    public static void main(String args[]) throws Throwable
    {
        Main.setBlackHole();
        Main.init() ;
        Main.setLogger(null) ;
        List arglist = Main.parseOptions(args);

        if (Main.s_dcmfile != null)
        {
            // A connection map file given on the command line replaces Main's connection map
            // before compiling.
            Main.dbConnectionMap = DatabaseConnection.loadDCMFile(Main.s_dcmfile) ;
        }

        String a[] = new String[arglist.length()];
        // Copies the list returned by parseOptions into the array passed to Main.compile.
        arglist.net$sf$valnerio$lang$List$copy(ObjectArray.make(a));
        Main.compile(a);
    }

}
