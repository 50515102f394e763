/*
 * Tests the server ini handling on files written into a temporary install folder.
 * BackendServerIniFile.fixupIniFile rewrites outdated bundle and log manager settings, adds
 * missing ones before -vmargs, keeps the other lines, and returns whether it changed anything.
 * IniFileParser reads and rewrites heap sizes and debug flags. Each test writes its own file, so
 * the tests share no state.
 */
package com.dynatrace.diagnostics.util.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.util.modern.IniFileParser;
import com.dynatrace.diagnostics.util.modern.logging.BackendServerLogManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynaTraceIniFileTest {

	@TempDir
	File installDir;

	/**
	 * Writes one argument per line as UTF-8 into dtserver.ini, replacing any earlier content, and
	 * returns that file.
	 */
	private File writeIni(String... lines) throws IOException {
		File ini = new File(installDir, "dtserver.ini");
		Files.write(ini.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return ini;
	}

	@Test
	void fixupRewritesOutdatedBundlesAndLogManager() throws Exception {
		File ini = writeIni("-startup", "plugins/launcher.jar", "-vmargs", "-Xmx512m", "-Dosgi.bundles=org.eclipse.equinox.common@2:start",
				"-Djava.util.logging.manager=java.util.logging.LogManager", "-Dcom.dynatrace.diagnostics.debugA=true");
		// The parser gets the install folder and the bare file name, not a full path.
		BackendServerIniFile iniFile = new BackendServerIniFile(new IniFileParser(installDir.getAbsolutePath(), ini.getName()));

		assertTrue(iniFile.fixupIniFile());

		IniFileParser parser = (IniFileParser) iniFile.getIniFileParser();
		// Parameters are looked up by their name without the leading dash.
		assertEquals(iniFile.getExpectedBundles(), parser.getParameter("Dosgi.bundles"));
		assertEquals(BackendServerLogManager.class.getName(), parser.getParameter("Djava.util.logging.manager"));
		// the rest of the file is kept
		List<String> lines = Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.contains("-Xmx512m"), lines.toString());
		// -Xmx512m is read back as 512, the number as written before the m.
		assertEquals(512, parser.getXmx());

		// a second fix-up finds nothing to change
		assertFalse(iniFile.fixupIniFile());
	}

	@Test
	void missingParametersAreAddedBeforeVmArgs() throws Exception {
		File ini = writeIni("-startup", "plugins/launcher.jar", "-vmargs", "-Xmx256m");
		BackendServerIniFile iniFile = new BackendServerIniFile(new IniFileParser(installDir.getAbsolutePath(), ini.getName()));

		assertTrue(iniFile.fixupIniFile());

		List<String> lines = Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8);
		int vmargs = lines.indexOf("-vmargs");
		// Both are looked up as whole lines, so the name and its value sit on separate lines, the
		// value directly after the name.
		int bundles = lines.indexOf("-Dosgi.bundles");
		// The bundles >= 0 check also fails when the line is missing, since indexOf then gives -1.
		assertTrue(bundles >= 0 && bundles < vmargs, lines.toString());
		assertEquals(iniFile.getExpectedBundles(), lines.get(bundles + 1));
	}

	@Test
	void parserReadsAndReplacesHeapAndDebugFlags() throws Exception {
		File ini = writeIni("-vmargs", "-Xmx1024m", "-Xms128m", "-Dcom.dynatrace.diagnostics.debugA=true", "-Dcom.dynatrace.diagnostics.debugB=7");
		IniFileParser parser = new IniFileParser(installDir.getAbsolutePath(), ini.getName());

		Map<String, String> flags = parser.getDebugFlags();
		assertEquals("true", flags.get("com.dynatrace.diagnostics.debugA"));
		assertEquals("7", flags.get("com.dynatrace.diagnostics.debugB"));

		// After this, debugA is gone and debugB holds 8, so setDebugFlags replaces the stored
		// flags with the map's content.
		parser.setXmx(2048);
		flags.remove("com.dynatrace.diagnostics.debugA");
		flags.put("com.dynatrace.diagnostics.debugB", "8");
		parser.setDebugFlags(flags);

		assertEquals(2048, parser.getXmx());
		// -Xms128m is left as it was while only -Xmx is replaced.
		assertEquals(128, parser.getXms());
		Map<String, String> updated = parser.getDebugFlags();
		assertFalse(updated.containsKey("com.dynatrace.diagnostics.debugA"));
		assertEquals("8", updated.get("com.dynatrace.diagnostics.debugB"));
	}

	@Test
	void vmOptionsAreNotAddedWithoutVmArgs() throws Exception {
		File ini = writeIni("-startup", "plugins/launcher.jar");
		IniFileParser parser = new IniFileParser(installDir.getAbsolutePath(), ini.getName());

		parser.setXmx(1024);
		parser.setLanguage(Locale.GERMANY);

		// Without a -vmargs line, neither the heap size nor the language is written, and the file
		// keeps exactly its two lines.
		assertEquals(Arrays.asList("-startup", "plugins/launcher.jar"), Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	void debugFlagIsAddedToIniWithoutProperties() throws Exception {
		File ini = writeIni("-vmargs", "-Xmx256m");
		IniFileParser parser = new IniFileParser(installDir.getAbsolutePath(), ini.getName());

		// The file has no -D property yet, so the flag must be added without disturbing the
		// existing -Xmx256m.
		parser.setDebugFlags(Map.of("com.dynatrace.diagnostics.debugA", "true"));

		assertEquals("true", parser.getDebugFlags().get("com.dynatrace.diagnostics.debugA"));
		assertEquals(256, parser.getXmx());
	}
}
