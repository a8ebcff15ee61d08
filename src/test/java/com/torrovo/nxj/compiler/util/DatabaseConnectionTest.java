package com.torrovo.nxj.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;

import net.sf.valnerio.compiler.ErrorMessage;
import net.sf.valnerio.compiler.Main;
import net.sf.valnerio.compiler.Report;

/** The connections job: a DCM file with a default, a connection, an alias and a broken section. */
class DatabaseConnectionTest {

    @Test
    void defaultAndAliasResolveAndBrokenSectionsAreReported() throws Exception {
	File dcm = File.createTempFile("conn", ".dcm");
	Files.write(dcm.toPath(), ("[DEFAULT]\nCONNECTION=main\n\n"
	    + "[MAIN]\nJAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR=h2.jar\nJAVA_DB_URL=jdbc:h2:mem:x\nDBUSER=sa\nDBPASSWORD=\n\n"
	    + "[ORDERS]\nCONNECTION=main\n\n"
	    + "[BROKEN]\nJAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR=h2.jar\nDBUSER=sa\nDBPASSWORD=\n\n"
	    + "[LOST]\nCONNECTION=nowhere\n").getBytes());
	Main.init();
	DatabaseConnection.ConnectionCollection c = DatabaseConnection.loadDCMFile(dcm.getPath());

	CompileTimeDatabaseConnection def = c.getDefaultConnection();
	assertEquals("MAIN", def.getName());
	assertSame(def, c.getConnectionByName("ORDERS"));
	assertEquals(0, Report.getNrErrors());

	c.getConnectionByName("BROKEN");
	c.getConnectionByName("LOST");
	StringBuffer texts = new StringBuffer();
	for (Iterator it = Report.getErrorsAndWarnings().iterator(); it.hasNext();)
	    texts.append(((ErrorMessage)it.next()).getMessage()).append('\n');
	assertTrue(texts.toString().contains("connection BROKEN in the DCM file has no JAVA_DB_URL"), texts.toString());
	assertTrue(texts.toString().contains("connection LOST refers to alias NOWHERE"), texts.toString());
    }
}
