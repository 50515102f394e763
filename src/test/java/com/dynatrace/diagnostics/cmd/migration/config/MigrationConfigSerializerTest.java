/*
 * Tests how the migration config maps relative install paths to migration strategies. It covers
 * the default rules from MigrationConfigSerializer, how the class-cache, agentres and ini switches
 * change those answers, and a custom rule file. For that file it checks that rules are tried in
 * file order, that a minimum target version is honoured and that an unknown strategy name fails
 * the read. Each test either builds its config through defaultConfig or writes a rule file into a
 * JUnit temporary directory and reads it.
 */
package com.dynatrace.diagnostics.cmd.migration.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The default migration rules together with the rules the command-line options add.
 */
public class MigrationConfigSerializerTest {

	/**
	 * JUnit injects a fresh directory for each test; the custom rule file is written here.
	 */
	@TempDir
	File tmp;

	/** As the migration command sets up the default config without options. */
	private static MutableMigrationConfig defaultConfig(boolean classCache, boolean agentres, boolean autoIni) throws Exception {
		MutableMigrationConfig config = MigrationConfigSerializer.readDefaultMigrationConfig();
		config.setForceClassCacheMigration(classCache);
		// Agent resource modification is switched on in every case, so the agentres argument is
		// the only agentres setting the tests vary.
		config.setAgentResModification(true);
		config.setAgentRes(agentres);
		config.setAutoIni(autoIni);
		return config;
	}

	@Test
	void defaultRulesDecideByPath() throws Exception {
		// Class cache migration off, agentres and ini handling on.
		MutableMigrationConfig config = defaultConfig(false, true, true);

		// The second argument is the target version; these checks pass null.
		assertEquals(MigrationStrategy.REPLACE, config.getStrategy("server/conf/server.config.xml", null));
		assertEquals(MigrationStrategy.REPLACE, config.getStrategy("collector/instances/c1/conf/collector.config.xml", null));
		assertEquals(MigrationStrategy.ADD, config.getStrategy("server/conf/plugins/my.plugin_1.0.0.jar", null));
		// This path lies under conf/plugins, where the jar two lines up gets ADD, yet it gets
		// IGNORE.
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("server/conf/plugins/c.d.d.autoupdate.client.common_7.0.0.1234/plugin.xml", null));
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("server/conf/dtserver.pid", null));
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("server/conf/classcache/a.bin", null));
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("log/server.0.0.log", null));
		// Both the plain and the version-suffixed jar name give COLLECT while agentres is on.
		assertEquals(MigrationStrategy.COLLECT, config.getStrategy("server/lib/agentres.jar", null));
		assertEquals(MigrationStrategy.COLLECT, config.getStrategy("server/lib/agentres-6.4.0.1000.jar", null));
		// ini-files are left to the ini rules, also below conf
		assertEquals(MigrationStrategy.COLLECT, config.getStrategy("server/conf/server.ini", null));
		assertEquals(MigrationStrategy.COLLECT, config.getStrategy("dtserver.ini", null));
		// shallCollect decides by the same rules, wherever the path starts
		assertTrue(config.shallCollect("/opt/home/server/conf/server.config.xml"));
		assertFalse(config.shallCollect("/opt/home/server/logs/x.log"));
	}

	@Test
	void optionsSwitchTheirRules() throws Exception {
		// Every switch is flipped from the first test: class cache forced, agentres and ini
		// handling off.
		MutableMigrationConfig config = defaultConfig(true, false, false);

		// Forcing class cache migration turns the IGNORE seen in the first test into REPLACE.
		assertEquals(MigrationStrategy.REPLACE, config.getStrategy("server/conf/classcache/a.bin", null));
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("server/lib/agentres.jar", null));
		// With ini handling off, the same ini file needs MANUAL instead of COLLECT.
		assertEquals(MigrationStrategy.MANUAL, config.getStrategy("dtserver.ini", null));

		// The setter takes effect on a config that is already built, so the option is read when
		// getStrategy runs.
		config.setForceClassCacheMigration(false);
		assertEquals(MigrationStrategy.IGNORE, config.getStrategy("server/conf/classcache/a.bin", null));
	}

	@Test
	void customConfigKeepsOrderAndRejectsUnknownStrategy() throws Exception {
		File file = new File(tmp, "rules.xml");
		// The first rule has a narrow pattern with a minimum target version; the second is a
		// catch-all.
		Files.write(file.toPath(), ("<migrationrules>"
				+ "<migrationrule pattern=\"a/.*\" strategy=\"MANUAL\" mintargetversion=\"7.0.0.0000\"/>"
				+ "<migrationrule pattern=\".*\" strategy=\"ADD\"/>"
				+ "</migrationrules>").getBytes(StandardCharsets.UTF_8));

		MutableMigrationConfig config = MigrationConfigSerializer.readMigrationConfig(file.getPath(), false);
		assertEquals(2, config.getRules().size());
		// "a/b" matches both patterns, and MANUAL comes from the first, so rules are tried in file
		// order. 7.1.0.0001 is above the 7.0.0.0000 minimum.
		assertEquals(MigrationStrategy.MANUAL, config.getStrategy("a/b", com.dynatrace.diagnostics.cmd.migration.util.DTVersion.parse("7.1.0.0001")));
		// below the minimum target version the file is only collected
		assertEquals(MigrationStrategy.COLLECT, config.getStrategy("a/b", com.dynatrace.diagnostics.cmd.migration.util.DTVersion.parse("6.4.0.1000")));
		// "b/c" misses "a/.*" and falls through to the catch-all ADD.
		assertEquals(MigrationStrategy.ADD, config.getStrategy("b/c", null));

		// COPY is not one of the strategy names used above.
		Files.write(file.toPath(), "<migrationrules><migrationrule pattern=\".*\" strategy=\"COPY\"/></migrationrules>"
				.getBytes(StandardCharsets.UTF_8));
		// The reader fails with an IllegalArgumentException rather than skipping the bad rule.
		assertThrows(IllegalArgumentException.class, () -> MigrationConfigSerializer.readMigrationConfig(file.getPath(), false));
	}
}
