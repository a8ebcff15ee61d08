/*
 * Writes DCM files to temporary files, loads them with DatabaseConnection.loadDCMFile and checks
 * how sections resolve. The DEFAULT entry and an alias section must lead to one and the same
 * connection. Faulty sections must produce messages in Report once they are looked up. A section
 * without credentials must still connect, and a URL no driver accepts must throw SQLException.
 */
package com.torrovo.nxj.compiler.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.torrovo.nxj.compiler.CompileTimeDatabaseConnection;

import net.sf.valnerio.compiler.ErrorMessage;
import net.sf.valnerio.compiler.Main;
import net.sf.valnerio.compiler.Report;

/** Connections read from DCM files: a default, a connection, an alias and a broken section. */
class DatabaseConnectionTest {

    @Test
    void defaultAndAliasResolveAndBrokenSectionsAreReported() throws Exception {
	File dcm = File.createTempFile("conn", ".dcm");
	// Section names match regardless of case: CONNECTION=main resolves to [MAIN], and the missing
	// target is reported as NOWHERE. BROKEN lacks JAVA_DB_URL, and LOST refers to a section that
	// does not exist.
	Files.write(dcm.toPath(), ("[DEFAULT]\nCONNECTION=main\n\n"
	    + "[MAIN]\nJAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR=h2.jar\nJAVA_DB_URL=jdbc:h2:mem:x\nDBUSER=sa\nDBPASSWORD=\n\n"
	    + "[ORDERS]\nCONNECTION=main\n\n"
	    + "[BROKEN]\nJAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR=h2.jar\nDBUSER=sa\nDBPASSWORD=\n\n"
	    + "[LOST]\nCONNECTION=nowhere\n").getBytes());
	// Report's error list and count are static. The checks below read them after Main.init() has
	// run.
	Main.init();
	DatabaseConnection.ConnectionCollection c = DatabaseConnection.loadDCMFile(dcm.getPath());

	CompileTimeDatabaseConnection def = c.getDefaultConnection();
	assertEquals("MAIN", def.getName());
	// The alias yields the very same object as the default connection, not an equal one.
	assertSame(def, c.getConnectionByName("ORDERS"));
	// No message exists yet. The faulty sections are reported only once they are looked up below.
	assertEquals(0, Report.getNrErrors());

	c.getConnectionByName("BROKEN");
	c.getConnectionByName("LOST");
	StringBuffer texts = new StringBuffer();
	for (Iterator it = Report.getErrorsAndWarnings().iterator(); it.hasNext();)
	    texts.append(((ErrorMessage)it.next()).getMessage()).append('\n');
	assertTrue(texts.toString().contains("connection BROKEN in the DCM file has no JAVA_DB_URL"), texts.toString());
	assertTrue(texts.toString().contains("connection LOST refers to alias NOWHERE"), texts.toString());
    }

    @Test
    void aSectionWithoutCredentialsConnectsAndARejectedUrlFails() throws Exception {
	File dcm = File.createTempFile("conn", ".dcm");
	// The driver jar path comes from the nxj.jdbc.jar system property, the same one TestProject
	// uses.
	String driver = "JAVA_DRIVER_CLASSNAME=org.h2.Driver\nJAVA_DRIVER_JAR=" + System.getProperty("nxj.jdbc.jar") + "\n";
	// [DEFAULT] has no CONNECTION entry, so there is no default. OPEN has no DBUSER or DBPASSWORD.
	// ELSEWHERE's URL uses a subprotocol the H2 driver does not accept.
	Files.write(dcm.toPath(), ("[DEFAULT]\n\n[OPEN]\n" + driver + "JAVA_DB_URL=jdbc:h2:mem:open\n\n"
	    + "[ELSEWHERE]\n" + driver + "JAVA_DB_URL=jdbc:nothing:x\nDBUSER=sa\nDBPASSWORD=\n").getBytes());
	Main.init();
	DatabaseConnection.ConnectionCollection c = DatabaseConnection.loadDCMFile(dcm.getPath());

	assertNull(c.getDefaultConnection());
	// A live connection to H2 finds columns for INFORMATION_SCHEMA.SCHEMATA, so the iterator is
	// not empty.
	assertTrue(c.getConnectionByName("OPEN").getColumnMetaDataIterator("INFORMATION_SCHEMA.SCHEMATA").hasNext());
	// The failure may come from the lookup or from the metadata call. Either way it must surface
	// as an SQLException.
	assertThrows(SQLException.class, () -> c.getConnectionByName("ELSEWHERE").getColumnMetaDataIterator("t"));
    }
}
