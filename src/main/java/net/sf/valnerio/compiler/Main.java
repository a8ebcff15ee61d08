package net.sf.valnerio.compiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.valnerio.lang.List;
import net.sf.valnerio.lang.ListBuffer;

import com.torrovo.nxj.compiler.ErrorLogger;
import com.torrovo.nxj.compiler.util.DatabaseConnection;
import com.torrovo.nxj.ide.layout.FormInfoReader;

/** The driver of the front end: options, then for every source file scanning and parsing;
 *  entering, Lotus generation, attribution and translation of all units; the generated Java
 *  (and, for forms under -debugsource, its .smap) written to the output directory. */
public class Main {

    /** The connections the Parser and the SQL translation use. */
    public static DatabaseConnection.ConnectionCollection dbConnectionMap = null;

    /** The DCM file named by the -dcm option, or null. */
    public static String s_dcmfile = null;

    /** The .fx reader the IDE supplies; null makes the layout code load one itself. */
    public static FormInfoReader formInfoReader = null;

    /** The position the editor completes at, as Position.makePos(line, column) (the value the
     *  Parser compares with the scanner's S.pos), or -1. */
    public static int autoCompletionPosition = -1;

    /** The sources that compiled without errors, after compile. */
    public static java.util.List noErrorFilenames = null;

    static String outputDir = null;
    static String classPath = null;
    static boolean debugSource = false;
    static boolean jdk15 = false;

    /** Where the front end's own chatter goes: nowhere unless -verbose. */
    static PrintStream log = System.out;

    /** Sends the front end's own chatter nowhere. */
    public static void setBlackHole() {
	log = new PrintStream(new java.io.OutputStream() {
	    public void write(int b) {
	    }
	});
    }

    /** Resets the options and the messages of the previous run; noErrorFilenames stays for the
     *  caller until the next compile. */
    public static void init() {
	outputDir = null;
	classPath = null;
	debugSource = false;
	jdk15 = false;
	s_dcmfile = null;
	Switches.pizza = false;
	Switches.pizzadoc = false;
	Switches.experimental = false;
	Switches.source14 = false;
	Switches.nowarn = false;
	Switches.errorsPossible = true;
	Report.init();
	Report.initMaxErrors();
    }

    public static void setLogger(ErrorLogger logger) {
	Report.setLogger(logger);
    }

    public static void enableJDK1_5Compile(boolean b) {
	jdk15 = b;
    }

    /** Reads the options and returns the other arguments, the source files. */
    public static List parseOptions(String[] args) {
	ListBuffer files = new ListBuffer();
	for (int i = 0; i < args.length; i++) {
	    String a = args[i];
	    if (a.equals("-d") && i + 1 < args.length)
		outputDir = args[++i];
	    else if ((a.equals("-classpath") || a.equals("-cp")) && i + 1 < args.length)
		classPath = args[++i];
	    else if (a.equals("-dcm") && i + 1 < args.length)
		s_dcmfile = args[++i];
	    else if (a.equals("-maxerrors") && i + 1 < args.length)
		Report.setMaxErrors(Integer.parseInt(args[++i]));
	    else if (a.equals("-debugsource"))
		debugSource = true;
	    else if (a.equals("-pizza"))
		Switches.pizza = true;
	    else if (a.equals("-pizzadoc"))
		Switches.pizzadoc = true;
	    else if (a.equals("-experimental"))
		Switches.experimental = true;
	    else if (a.equals("-source14"))
		Switches.source14 = true;
	    else if (a.equals("-nowarn"))
		Switches.nowarn = true;
	    else if (a.equals("-verbose"))
		log = System.out;
	    else if ((a.equals("-encoding") || a.equals("-source") || a.equals("-target")) && i + 1 < args.length)
		i++; // javac's, which NXJCompiler hands to javac itself
	    else if (a.startsWith("-"))
		Report.message("UNKNOWN_OPTION", a);
	    else
		files.net$sf$valnerio$lang$ListBuffer$append(a);
	}
	return files.net$sf$valnerio$lang$ListBuffer$toList();
    }

    /** Compiles the given sources to Java; returns the number of errors. */
    public static int compile(String[] files) {
	com.torrovo.nxj.compiler.util.ESQLUtil.flushMetaDataCaches();
	ArrayList units = new ArrayList();
	Namer.init(classPath == null ? System.getProperty("java.class.path") : classPath);
	Enter.init();
	ArrayList javaOnly = new ArrayList();
	for (int i = 0; i < files.length; i++) {
	    // With JDK 1.5 compiling on, plain Java goes to javac alone: the front end reads Java 1.4.
	    if (jdk15 && Parser.fileType(Name.fromString(files[i])) == Parser.FT_JAVA) {
		javaOnly.add(files[i]);
		continue;
	    }
	    AST.TopLevel unit = parse(files[i]);
	    if (unit != null)
		units.add(unit);
	}
	for (Iterator it = units.iterator(); it.hasNext();)
	    Enter.enterUnit((AST.TopLevel)it.next());
	for (Iterator it = units.iterator(); it.hasNext();)
	    Enter.completeUnit((AST.TopLevel)it.next());
	for (Iterator it = units.iterator(); it.hasNext();)
	    lotusGen((AST.TopLevel)it.next());
	for (Iterator it = units.iterator(); it.hasNext();) {
	    AST.TopLevel unit = (AST.TopLevel)it.next();
	    Report.useSource(unit.sourcefile);
	    Attr.attribUnit(unit);
	}
	for (Iterator it = units.iterator(); it.hasNext();) {
	    AST.TopLevel unit = (AST.TopLevel)it.next();
	    Report.useSource(unit.sourcefile);
	    TransSQL.translate(unit);
	    TransExpr.translate(unit);
	    TransPizza.translate(unit);
	}
	java.util.Set failed = new java.util.HashSet();
	for (Iterator it = Report.getErrorsAndWarnings().iterator(); it.hasNext();) {
	    ErrorMessage m = (ErrorMessage)it.next();
	    if (!(m instanceof WarningMessage))
		failed.add(m.getSource());
	}
	noErrorFilenames = javaOnly;
	for (Iterator it = units.iterator(); it.hasNext();) {
	    AST.TopLevel unit = (AST.TopLevel)it.next();
	    String name = unit.sourcefile.toString();
	    if (!failed.contains(name) && write(unit))
		noErrorFilenames.add(name);
	}
	if (Report.getNrErrors() > 0)
	    Report.printErrorCount();
	if (Report.getNrWarnings() > 0)
	    Report.printWarningCount();
	return Report.getNrErrors();
    }

    /** Scans and parses one source file; null when it cannot be read. */
    static AST.TopLevel parse(String file) {
	Name name = Name.fromString(file);
	Report.useSource(name);
	byte[] buf;
	try {
	    buf = new FileSourceReader().readAll(file);
	} catch (IOException e) {
	    Report.error(Report.noPos, "CANT_READ", file);
	    return null;
	}
	log.println("[parsing " + file + "]");
	// .pizza sources are read with the Pizza syntax; the -pizza option turns it on for all
	boolean pizza = Switches.pizza;
	Switches.pizza = pizza || Parser.fileType(name) == Parser.FT_PIZZA;
	Scanner S = new Scanner(name, buf);
	Parser parser = new Parser(S, Parser.fileType(name), dbConnectionMap);
	AST.TopLevel unit = new AST.TopLevel(parser.compilationUnit(), name);
	Switches.pizza = pizza;
	return unit;
    }

    /** Adds the Lotus Notes hooks to every class (nested ones too) whose data view has the Lotus
     *  columns; a hook of the class that gets statements (SQL, ADD_UPDATE.run()) throws Exception. */
    static void lotusGen(AST.TopLevel unit) {
	Report.useSource(unit.sourcefile);
	lotusGen(unit.defs);
    }

    private static void lotusGen(AST[] unitDefs) {
	for (int i = 0; unitDefs != null && i < unitDefs.length; i++) {
	    if (!(unitDefs[i] instanceof AST.ClassDef))
		continue;
	    AST.ClassDef cd = (AST.ClassDef)unitDefs[i];
	    lotusGen(cd.defs);
	    if (cd.dataViewMetaData == null || cd.sym == null)
		continue;
	    Env env = Enter.classEnv(cd);
	    if (!cd.dataViewMetaData.lotusColumnCheck(env))
		continue;
	    AST[][] stats = new AST[cd.defs.length][];
	    for (int j = 0; j < stats.length; j++)
		if (cd.defs[j] instanceof AST.FunDef)
		    stats[j] = ((AST.FunDef)cd.defs[j]).stats;
	    ListBuffer added = LotusHelper.doAutoGen(cd, env);
	    for (int j = 0; j < stats.length; j++)
		if (cd.defs[j] instanceof AST.FunDef && ((AST.FunDef)cd.defs[j]).stats != stats[j])
		    throwsException((AST.FunDef)cd.defs[j]);
	    if (added.length() == 0)
		continue;
	    AST[] gen = ASTgen.toArray(added);
	    AST[] defs = new AST[cd.defs.length + gen.length];
	    System.arraycopy(cd.defs, 0, defs, 0, cd.defs.length);
	    System.arraycopy(gen, 0, defs, cd.defs.length, gen.length);
	    cd.defs = defs;
	}
    }

    private static void throwsException(AST.FunDef f) {
	AST[] thrown = f.thrown == null ? new AST[0] : f.thrown;
	for (int i = 0; i < thrown.length; i++) {
	    String n = String.valueOf(thrown[i].fullName());
	    if (n.equals("Exception") || n.equals("java.lang.Exception") || n.equals("Throwable") || n.equals("java.lang.Throwable"))
		return;
	}
	AST[] t = new AST[thrown.length + 1];
	System.arraycopy(thrown, 0, t, 0, thrown.length);
	t[thrown.length] = ASTgen.at(f.pos).Ident(Name.fromString("Exception"));
	f.thrown = t;
    }

    /** The generated Java file of a unit: the output directory (or the source's own directory)
     *  with the package path and the name of the unit's first public class (else its source). */
    static File outputFile(AST.TopLevel unit, String suffix) {
	String src = unit.sourcefile.toString();
	String base = new File(src).getName();
	int dot = base.lastIndexOf('.');
	if (dot > 0)
	    base = base.substring(0, dot);
	String pkg = null;
	for (int i = 0; i < unit.defs.length; i++) {
	    AST d = unit.defs[i];
	    if (d instanceof AST.Package)
		pkg = ((AST.Package)d).qualid.fullName().toString();
	    else if (d instanceof AST.ClassDef && (((AST.ClassDef)d).mods & 1) != 0)
		base = ((AST.ClassDef)d).name.toString();
	}
	if (outputDir == null)
	    return new File(new File(src).getAbsoluteFile().getParentFile(), base + suffix);
	File dir = new File(outputDir);
	if (pkg != null)
	    dir = new File(dir, pkg.replace('.', File.separatorChar));
	return new File(dir, base + suffix);
    }

    /** Prints a unit to its Java file, and under -debugsource a form's .smap beside it. */
    static boolean write(AST.TopLevel unit) {
	File out = outputFile(unit, ".java");
	String src = unit.sourcefile.toString();
	// A plain Java source is never overwritten by its own translation.
	if (out.getAbsoluteFile().equals(new File(src).getAbsoluteFile()))
	    return true;
	try {
	    out.getParentFile().mkdirs();
	    StringWriter text = new StringWriter();
	    int[] lineMap = Pretty.printUnit(unit, text);
	    Writer w = new OutputStreamWriter(new FileOutputStream(out), "ISO-8859-1");
	    w.write(text.toString());
	    w.close();
	    if (debugSource && Parser.fileType(unit.sourcefile) == Parser.FT_FORM_J)
		writeSMAP(outputFile(unit, ".smap"), out.getName(), new File(src).getName(), lineMap);
	    log.println("[wrote " + out + "]");
	    return true;
	} catch (IOException e) {
	    Report.useSource(unit.sourcefile);
	    Report.error(Report.noPos, "ERROR_WRITING_SOURCE", out.toString(), e.getMessage());
	    return false;
	}
    }

    /** Writes a JSR-045 source map: every generated line that has a source line maps to it. */
    static void writeSMAP(File smap, String javaName, String sourceName, int[] lineMap) throws IOException {
	StringBuffer buf = new StringBuffer();
	buf.append("SMAP\n").append(javaName).append("\nNXJ\n*S NXJ\n*F\n1 ").append(sourceName).append("\n*L\n");
	for (int out = 1; out < lineMap.length; out++)
	    if (lineMap[out] > 0)
		buf.append(lineMap[out]).append("#1:").append(out).append('\n');
	buf.append("*E\n");
	Writer w = new OutputStreamWriter(new FileOutputStream(smap), "ISO-8859-1");
	w.write(buf.toString());
	w.close();
    }
}
