/*
 * Covers two static helpers of the ruleset storage. zipAllSensors archives a sensor directory and
 * a fixpack directory into a target folder. getStoredSensorsProvider builds a ruleset provider
 * from a session directory. The first test checks where the archive lands and that its entries are
 * the plugin files of both directories. The second uses a folder without stored sensors and
 * expects an empty provider that falls back to that folder.
 */
package com.dynatrace.diagnostics.ruleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sensors of a session: the archive a configuration snapshot makes of the sensor directories,
 * and the provider a session reader builds from a session directory.
 */
class InstrumentationGlobalRulesetStorageTest {

	/**
	 * Not static, so each test gets its own empty folder; the second test relies on finding no
	 * sensors in it.
	 */
	@TempDir
	File dir;

	@Test
	void archiveHoldsTheSensorAndFixpackDirectories() throws IOException {
		File sensors = new File(dir, "plugins");
		write(new File(sensors, "web/plugin.xml"));
		write(new File(sensors, "jdbc/plugin.xml"));
		File fixpack = new File(dir, "fixpack");
		write(new File(fixpack, "fix/plugin.xml"));
		File target = new File(dir, "session");
		target.mkdirs();

		// The entry names asserted below are relative to each source directory, without a
		// "plugins" or "fixpack" prefix, so both trees meet at the archive root.
		File archive = InstrumentationGlobalRulesetStorage.zipAllSensors(sensors, fixpack, target);

		assertEquals(target, archive.getParentFile());
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(archive)) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		// Sorted because the order of entries in the archive is not asserted.
		Collections.sort(names);
		assertEquals(List.of("fix/plugin.xml", "jdbc/plugin.xml", "web/plugin.xml"), names);
	}

	@Test
	void sessionWithoutStoredSensorsGivesAnEmptyRuleset() {
		// The folder is empty in this test, so there are no stored sensors to read.
		RulesetProvider provider = InstrumentationGlobalRulesetStorage.getStoredSensorsProvider(dir);

		assertTrue(provider.provideRulesets().isEmpty());
		assertNull(provider.getSensorDescriptor("servlet"));
		// The provider reports the given session folder itself as its default sensors path.
		assertEquals(dir, provider.getDefaultSensorsPath());
	}

	private static void write(File file) throws IOException {
		file.getParentFile().mkdirs();
		// Each file gets the same minimal plugin element; its content is not checked.
		Files.writeString(file.toPath(), "<plugin/>");
	}
}
