/*
 * Runs MigrationToolImpl.main with command-line arguments against a source and a target server
 * installation built in a temporary folder for each test, then checks the console text and the
 * files left behind. setUp gives both installations a launcher, an ini file, a plugin folder named
 * after the version, and an agentres.jar whose manifest carries the version. The source also gets
 * configuration files, a custom plugin and a JavaScript sensor plugin. System.out is replaced by
 * an in-memory stream before a UIImpl is installed, so the tool's output lands in the buffer, and
 * tearDown restores the old UI and stream.
 */
package com.dynatrace.diagnostics.cmd.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.cmd.migration.log.LogCentral;
import com.dynatrace.diagnostics.cmd.migration.log.LogConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the migration tool as its main method does, on installation folders made for each test.
 */
public class MigrationToolImplTest {

	/**
	 * Written into each installation's agentres manifest and plugin folder name; tests look for
	 * files named after SOURCE_VERSION.
	 */
	private static final String SOURCE_VERSION = "6.4.0.1000";
	private static final String TARGET_VERSION = "7.0.0.1234";

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so no test sees files
	 * left by another.
	 */
	@TempDir
	File tmp;

	private File src;
	private File tgt;

	/**
	 * Saved in setUp and restored in tearDown, so later tests print to the real console again.
	 */
	private PrintStream originalOut;
	private UI originalUi;
	/**
	 * Buffer behind the replacement System.out; run clears it before each call.
	 */
	private ByteArrayOutputStream out;

	@BeforeEach
	void setUp() throws IOException {
		src = new File(tmp, "src");
		tgt = new File(tmp, "tgt");
		makeInstallation(src, SOURCE_VERSION);
		// The source's server config differs from the target's, so tests can tell which one ended
		// up in the target.
		write(new File(src, "server/conf/server.config.xml"), "<dynatrace><serverconfig/></dynatrace>");
		write(new File(src, "server/conf/dashboards.xml"), "<dashboards/>");
		write(new File(src, "server/conf/plugins/my.plugin/settings.xml"), "<mine/>");
		// A JavaScript sensor plugin whose files are expected inside the jsagent.zip added to the
		// migrated agentres.
		write(new File(src, "server/conf/sensors/plugins/com.dynatrace.diagnostics.knowledgesensor.js.core/plugin.xml"), "<plugin/>");
		write(new File(src, "server/conf/sensors/plugins/com.dynatrace.diagnostics.knowledgesensor.js.core/js/c_core.js"), "var core;");
		makeInstallation(tgt, TARGET_VERSION);
		write(new File(tgt, "server/conf/server.config.xml"), "<dynatrace><target/></dynatrace>");

		originalOut = System.out;
		out = new ByteArrayOutputStream();
		// Autoflush and UTF-8, so printed text reaches the buffer without an explicit flush and
		// decodes the same way run reads it.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// bound to the captured System.out
		originalUi = UIImpl.setInstance(new UIImpl());
	}

	@AfterEach
	void tearDown() {
		// Undone in the reverse order of setUp.
		UIImpl.setInstance(originalUi);
		System.setOut(originalOut);
	}

	/** Server installation: launcher, agentres.jar of the version and the plugin that names the version. */
	private static void makeInstallation(File home, String version) throws IOException {
		write(new File(home, "dtserver"), "#!/bin/sh");
		write(new File(home, "server/conf/plugins/c.d.d.autoupdate.client.common_" + version + "/plugin.xml"), "<plugin/>");
		write(new File(home, "dtserver.ini"), "-vmargs\n-Xmx512m\n");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The version is carried in the Implementation-Version attribute of the jar's main
		// manifest section.
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		File agentres = new File(home, "server/lib/agentres.jar");
		agentres.getParentFile().mkdirs();
		// JarOutputStream writes the manifest first, and one entry under agent/ follows it.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(agentres), manifest)) {
			jar.putNextEntry(new ZipEntry("agent/readme.txt"));
			jar.write("agent".getBytes(StandardCharsets.UTF_8));
			jar.closeEntry();
		}
	}

	/**
	 * Creates missing parent folders and overwrites an existing file, which is how tests replace
	 * the ini files that makeInstallation wrote.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The buffer is cleared first, so the returned text holds only this call's output. main is
	 * called directly, so it must return instead of exiting the JVM for the test to go on.
	 */
	private String run(String... args) {
		out.reset();
		MigrationToolImpl.main(args);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty file.
	 */
	private static String lastLine(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		return lines.get(lines.size() - 1);
	}

	/**
	 * Status file in backup folder 0, which the first migration into a fresh target uses.
	 */
	private File journal() {
		return new File(tgt, "migration/backup/0/MIGRATION.STATUS");
	}

	@Test
	void migrationToInstallationCopiesConfigurationAndKeepsBackup() throws Exception {
		// Migrates straight from the source installation into the target, with -silent so no
		// question is asked.
		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals("<dashboards/>", read(new File(tgt, "server/conf/dashboards.xml")));
		assertEquals("<dynatrace><serverconfig/></dynatrace>", read(new File(tgt, "server/conf/server.config.xml")));
		// The overwritten target file is kept in the backup with a .REPLACED suffix, and a file
		// that is new to the target gets an .ADDED marker there.
		assertEquals("<dynatrace><target/></dynatrace>", read(new File(tgt, "migration/backup/0/server/conf/server.config.xml.REPLACED")));
		assertTrue(new File(tgt, "migration/backup/0/server/conf/dashboards.xml.ADDED").isFile());
		assertTrue(lastLine(journal()).contains("MIGRATION_DONE_SUCCESSFULLY"));
		// the plugin naming the source version stays out of the target
		assertFalse(new File(tgt, "server/conf/plugins/c.d.d.autoupdate.client.common_" + SOURCE_VERSION).exists());
		// the source's agentres, given the javascript agent built from the source's sensors
		try (ZipFile agentres = new ZipFile(new File(tgt, "server/lib/agentres-" + SOURCE_VERSION + ".jar"))) {
			ZipEntry jsAgent = agentres.getEntry("javascript/jsagent.zip");
			assertNotNull(jsAgent);
			try (ZipInputStream zin = new ZipInputStream(agentres.getInputStream(jsAgent))) {
				// The zip entries are expected in this order: plugin.xml first, then c_core.js.
				assertEquals("com.dynatrace.diagnostics.knowledgesensor.js.core/plugin.xml", zin.getNextEntry().getName());
				assertEquals("com.dynatrace.diagnostics.knowledgesensor.js.core/js/c_core.js", zin.getNextEntry().getName());
			}
		}
	}

	@Test
	void migrationToArchiveWritesEntriesAndArchiveInfo() throws Exception {
		File archive = new File(tmp, "out.dtma");

		// Migrating to an archive file instead of a target installation.
		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetArchive", archive.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION ARCHIVE CREATED SUCCESSFULLY"), output);
		try (ZipFile zip = new ZipFile(archive)) {
			// Archive entries sit under a folder named after the local host, with the source
			// version below it.
			assertNotNull(zip.getEntry(hostFolder() + "/" + SOURCE_VERSION + "/server/conf/dashboards.xml"));
			assertNotNull(zip.getEntry(hostFolder() + "/" + SOURCE_VERSION + "/server/lib/agentres.jar"));
			assertNotNull(zip.getEntry("log/dtmigration_source.log"));
			Properties info = new Properties();
			try (InputStream is = zip.getInputStream(zip.getEntry("archiveinfo.properties"))) {
				info.load(is);
			}
			assertEquals(SOURCE_VERSION, info.getProperty("sourceServerActiveVersion"));
			assertEquals("2", info.getProperty("archiveVersion"));
		}
	}

	/**
	 * Uses the tool's own helper, so the name matches the one the tool writes.
	 */
	private static String hostFolder() {
		return com.dynatrace.diagnostics.cmd.migration.io.IOUtil.getLocalHost();
	}

	@Test
	void migrationFromArchiveIntoInstallation() throws Exception {
		File archive = new File(tmp, "out.dtma");
		// The archive is built from the source first, then migrated into the target.
		run("-migration", "-sourceDTHome", src.getPath(), "-targetArchive", archive.getPath(), "-silent");

		String output = run("-migration", "-sourceArchive", archive.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals("<mine/>", read(new File(tgt, "server/conf/plugins/my.plugin/settings.xml")));
		assertEquals("<dynatrace><serverconfig/></dynatrace>", read(new File(tgt, "server/conf/server.config.xml")));
		assertTrue(new File(tgt, "server/lib/agentres-" + SOURCE_VERSION + ".jar").isFile());
		// the source log travels with the archive into the target
		assertTrue(new File(tgt, "log/migration/dtmigration_source.log").isFile());
	}

	@Test
	void undoMigrationRestoresReplacedAndRemovesAddedFiles() throws Exception {
		// Read before migrating, so it can be compared after the undo.
		String ini = read(new File(tgt, "dtserver.ini"));
		run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		// Reverts the backup made by the migration just above.
		String output = run("-undomigration", "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_REVERSION_DONE_SUCCESSFULLY"), output);
		assertEquals("<dynatrace><target/></dynatrace>", read(new File(tgt, "server/conf/server.config.xml")));
		assertEquals(ini, read(new File(tgt, "dtserver.ini")));
		assertFalse(new File(tgt, "server/conf/dashboards.xml").exists());
		assertFalse(new File(tgt, "server/conf/plugins/my.plugin").exists());
		assertFalse(new File(tgt, "server/lib/agentres-" + SOURCE_VERSION + ".jar").exists());
		assertTrue(lastLine(journal()).contains("MIGRATION_REVERSION_DONE_SUCCESSFULLY"));

		// a reverted step is not found again
		output = run("-undomigration", "-targetDTHome", tgt.getPath(), "-silent");
		assertTrue(output.contains("Cannot find a migration backup"), output);
	}

	@Test
	void releaseNotesArePrinted() {
		// The release notes must be found and printed, not replaced by the failure message.
		String output = run("-releaseNotes");

		assertTrue(output.contains("Migration Tool - release notes"), output);
		assertFalse(output.contains("Failed to read release notes"), output);
	}

	@Test
	void versionIsPrinted() {
		String output = run("-version");

		// \R splits on any line break and trim drops the trailing one, so the version must be the
		// last line printed.
		String[] lines = output.trim().split("\\R");
		assertEquals(Version.get().getVersion(), lines[lines.length - 1]);
	}

	@Test
	void sourceThatIsNoInstallationIsRefused() {
		// An empty folder, with none of the files makeInstallation writes.
		File notHome = new File(tmp, "plain");
		notHome.mkdirs();

		String output = run("-migration", "-sourceDTHome", notHome.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("doesn't define a Dynatrace Server or Collector install directory"), output);
		// No migration folder in the target shows the refusal came before any backup was started.
		assertFalse(new File(tgt, "migration").exists());
	}

	@Test
	void runningInstallationIsRefusedUnlessSkipped() throws Exception {
		// A pid file in the target's server/conf marks it as running.
		write(new File(tgt, "server/conf/dtserver.pid"), "4711");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("Found running components in target directory"), output);
		assertFalse(new File(tgt, "migration").exists());

		// With -skipRunningCheck, the same migration goes ahead while the pid file is still
		// present.
		output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent", "-skipRunningCheck");
		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
	}

	@Test
	void unknownAndMissingArgumentsAreRefused() {
		// Each call starts from an empty buffer; none of these refused runs may create the
		// target's migration folder.
		assertTrue(run("-migration", "-foo").contains("Invalid argument: -foo"));
		assertTrue(run("-migration", "-sourceDTHome").contains("sourceDTHome is missing required argument number 1"));
		assertTrue(run("-migration", "-targetDTHome", tgt.getPath()).contains("Please use either option sourceDTHome or sourceArchive."));
		assertTrue(run("-silent").contains("Please use either option -migration or -undomigration."));
		assertFalse(new File(tgt, "migration").exists());
	}

	@Test
	void customConfigMigratesOnlyWhatItsRulesName() throws Exception {
		File config = new File(tmp, "rules.xml");
		// Only dashboards.xml matches the single rule, so the target keeps its own
		// server.config.xml.
		write(config, "<migrationrules><migrationrule pattern=\"(.*/)?server/conf/dashboards\\.xml\" strategy=\"ADD\"/></migrationrules>");
		// The source ini now differs from the target's; with -autoIni no, it is left beside the
		// target for manual migration instead of being merged.
		write(new File(src, "dtserver.ini"), "-vmargs\n-Xmx1024m\n");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent",
				"-config", config.getPath(), "-noAgentResModification", "-autoIni", "no");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals("<dashboards/>", read(new File(tgt, "server/conf/dashboards.xml")));
		assertEquals("<dynatrace><target/></dynatrace>", read(new File(tgt, "server/conf/server.config.xml")));
		// with autoIni off, ini-files are left for manual migration
		assertTrue(new File(tgt, "dtserver.ini.toBeMigrated").isFile());
	}

	@Test
	void customConfigWithRelativePatternCollectsItsFiles() throws Exception {
		File config = new File(tmp, "rules.xml");
		write(config, "<migrationrules><migrationrule pattern=\"server/conf/dashboards\\.xml\" strategy=\"ADD\"/></migrationrules>");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent",
				"-config", config.getPath(), "-noAgentResModification");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals("<dashboards/>", read(new File(tgt, "server/conf/dashboards.xml")));
	}

	@Test
	void serverInstanceMadeDefaultLosesItsInstanceName() throws Exception {
		// An instance config whose server element carries the instancename attribute.
		write(new File(src, "server/instances/inst1/conf/server.config.xml"),
				"<dynatrace><serverconfig><settings><server instancename=\"inst1\" port=\"1\"/></settings></serverconfig></dynatrace>");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent",
				"-migrateInstances", "ServerInstances", "-makeServerInstanceDefault", "inst1");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		String converted = read(new File(tgt, "server/conf/server.config.xml"));
		// The converted server element keeps its port and loses the instancename attribute.
		assertTrue(converted.contains("<server port=\"1\"/>"), converted);
		assertFalse(new File(tgt, "server/instances").exists());
	}

	@Test
	void answersTypedAheadReachEveryQuestion() {
		// Both answers come from one stream, so reading the first must not consume the line meant
		// for the second question.
		UI ui = new UIImpl(new ByteArrayInputStream("n\ny\n".getBytes(StandardCharsets.UTF_8)));

		assertFalse(ui.askYesNo("First?"));
		assertTrue(ui.askYesNo("Second?"));
	}

	@Test
	void archiveWithPlainFileInInstancesFolderIsMigrated() throws Exception {
		// A plain file directly inside instances, which the rule's instances/[^/]+ alternative
		// also matches.
		write(new File(src, "server/instances/notes.txt"), "notes");
		File config = new File(tmp, "rules.xml");
		// The rule pattern is a regular expression matched against paths, and here it covers
		// instance entries and everything under conf.
		write(config, "<migrationrules><migrationrule pattern=\"(.*/)?server/(instances/[^/]+|conf/.*)\" strategy=\"REPLACE\"/></migrationrules>");
		File archive = new File(tmp, "out.dtma");
		run("-migration", "-sourceDTHome", src.getPath(), "-targetArchive", archive.getPath(), "-silent", "-config", config.getPath());

		String output = run("-migration", "-sourceArchive", archive.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals("<dashboards/>", read(new File(tgt, "server/conf/dashboards.xml")));
	}

	@Test
	void memorySettingReplacesAdjacentOldMemoryLines() throws Exception {
		// The source sets memory to 2048, and the target has two adjacent -memory 512 pairs that
		// must become that single pair.
		write(new File(src, "dtserver.ini"), "-memory\n2048\n-vmargs\n-Xmx512m\n");
		write(new File(tgt, "dtserver.ini"), "-memory\n512\n-memory\n512\n-vmargs\n-Xmx512m\n");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals(List.of("-memory", "2048", "-vmargs", "-Xmx512m"), Files.readAllLines(new File(tgt, "dtserver.ini").toPath()));
	}

	@Test
	void flagWithTwoDashesKeepsBoth() throws Exception {
		// A flag with two dashes must survive the ini merge unchanged.
		write(new File(tgt, "dtserver.ini"), "--clean\n-vmargs\n-Xmx512m\n");

		String output = run("-migration", "-sourceDTHome", src.getPath(), "-targetDTHome", tgt.getPath(), "-silent");

		assertTrue(output.contains("MIGRATION_DONE_SUCCESSFULLY"), output);
		assertEquals(List.of("--clean", "-vmargs", "-Xmx512m"), Files.readAllLines(new File(tgt, "dtserver.ini").toPath()));
	}

	@Test
	void consoleLoggingShowsEachRecordAtOnce() throws Exception {
		try {
			// Turns on console logging at INFO; the record must appear in the captured System.out
			// at once, without a flush.
			LogCentral.get().config(new LogConfig(true, Level.INFO));
			Logger.getLogger("console").info("copied server.config.xml");
			assertTrue(out.toString("UTF-8").contains("copied server.config.xml"), out.toString("UTF-8"));
		} finally {
			// Resetting removes the handlers added here, so they cannot write into later tests'
			// output.
			LogManager.getLogManager().reset();
		}
	}
}
