/*
 * Makes sure the agentres jar migrated into a target installation carries a Javascript agent zip,
 * handling the server and collector parts separately. migrate reads the target's install version
 * and does nothing for targets below JSAGENT_IN_AGENTRES_VERSION. For each part the arguments
 * include, it picks the source's active agentres entry and passes it to ensureContainsJsAgent. If
 * the jar lacks the zip, that method builds one from the source's Javascript sensor plugins and
 * writes a new jar with it added. The resulting entry, always named lib/agentres-<version>.jar,
 * goes to MigrationIOUtil.backupAndMigrate with the REPLACE strategy.
 */
package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.JsAgentZipGenerator;
import com.dynatrace.diagnostics.cmd.migration.ds.DelegatingMigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.ds.FileMigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.io.MigrationIOUtil;
import com.dynatrace.diagnostics.cmd.migration.io.ZipUtil;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

/**
 * Shared as one instance through get(). collect is inherited and yields an empty list, so this
 * rule acts only in migrate.
 */
public class ActiveAgentResRule extends AbstractActiveRule {

	private static final Logger LOG = Logger.getLogger(ActiveAgentResRule.class
			.getSimpleName());
	private static final String JSAGENT_ZIP_JAR_ENTRY = "javascript/jsagent.zip";
	private static final String JS_SENSOR_PREFIX = "com.dynatrace.diagnostics.knowledgesensor.js.";
	private static final ActiveAgentResRule RULE = new ActiveAgentResRule();

	private ActiveAgentResRule() {
	}

	public static ActiveAgentResRule get() {
		return RULE;
	}

	@Override
	public void migrate(MigrationDataSource a_source, InstallTarget a_target,
			UserInstructions a_userConsultation, Arguments a_arguments)
			throws Exception {

		if (a_target == null) {
			throw new NullPointerException("target must not be null!");
		}

		File targetDthome = a_target.getDirectory();
		// A null version means the target's version could not be read, and the whole rule aborts
		// instead of guessing.
		DTVersion dtInstallVersionTarget = DTVersionHelper
				.getInstallVersion(targetDthome);

		if (dtInstallVersionTarget == null) {
			throw new IllegalStateException(
					"Could not determine/invalid installation version of targetDtHome: "
							+ targetDthome + ", installVersion=null");
		}

		if (!dtInstallVersionTarget
				.isGreaterThanOrEquals(DTVersion.JSAGENT_IN_AGENTRES_VERSION)) {
			// only for targets whose agentres carries the jsagent
			return;
		}

		// A target may hold a server, a collector or both, and each part is handled only if
		// migrateInstances also includes it.
		boolean targetIsServer = DTFileHelper.isServerHome(targetDthome);
		boolean targetIsCollector = DTFileHelper.isCollectorHome(targetDthome);
		LOG.info("TargetIsServer= " + targetIsServer + ", targetIsCollector="
				+ targetIsCollector + ", instanceOption="
				+ a_arguments.migrateInstances.getCommand());

		Map<String, MigrationEntry> migEntries = a_source
				.getMigrationEntries();

		// ===> SERVER
		if (targetIsServer && a_arguments.migrateInstances.includesServer()) {

			DTVersion sourceActiveServerVersion = a_source
					.getServerActiveVersion();
			LOG.info("sourceActiveServerVersion=" + sourceActiveServerVersion);

			// Without the source's active server version the jar name cannot be formed, so the
			// server part is skipped with a warning rather than failing.
			if (sourceActiveServerVersion == null) {
				UIImpl.get()
						.printlnWarning(
								"WARNING: Target contains a server, but source's active server version not available! Will not modify agentres for server.");
			} else {

				String baseFolder = "server";
				MigrationEntry serverActiveAgentResEntry = null;

				// With an update active, the live jar is the versioned one, e.g.
				// server/lib/agentres-V.jar for active version V. Otherwise it is the plain
				// server/lib/agentres.jar.
				if (a_source.isServerUpdateActive()) {
					serverActiveAgentResEntry = migEntries.get(baseFolder
							+ "/lib/agentres-"
							+ sourceActiveServerVersion + ".jar");
				} else {
					serverActiveAgentResEntry = migEntries.get(baseFolder
							+ "/lib/agentres.jar");
				}

				if (serverActiveAgentResEntry == null) {
					throw new IllegalArgumentException(
							"Error: No active server agentres was found in data source. If an update installation is pending, please finish it by starting the server first. Source: "
									+ a_source);
				}

				// The target name is always versioned, even when the source used the plain
				// agentres.jar.
				String targetRelPath = baseFolder + "/lib/agentres-"
						+ sourceActiveServerVersion + ".jar";
				MigrationEntry finalAgentresEntry = ensureContainsJsAgent(
						serverActiveAgentResEntry, migEntries, baseFolder,
						targetRelPath, sourceActiveServerVersion);

				// replace the agentres in target
				File targetFile = new File(targetDthome, targetRelPath);
				// An existing versioned jar in the target is removed first only when the source
				// runs an update. A failed delete stops with IllegalStateException before anything
				// is written.
				if (a_source.isServerUpdateActive() && targetFile.exists()) {
						if (!targetFile.delete()) {
							throw new IllegalStateException("Failed to replace target server agentres: " + targetFile);
						} 
				}
				
				MigrationIOUtil.backupAndMigrate(a_source, finalAgentresEntry,
						a_target, MigrationStrategy.REPLACE,
						a_userConsultation, false, null);
			}
		}

		// ===> COLLECTOR
		if (targetIsCollector
				&& a_arguments.migrateInstances.includesCollector()) {

			DTVersion sourceActiveCollectorVersion = a_source.getCollectorActiveVersion();
			LOG.info("sourceActiveCollectorVersion="
					+ sourceActiveCollectorVersion);

			if (sourceActiveCollectorVersion == null) {
				UIImpl.get().printlnWarning("WARNING: Target contains a collector, but source's active collector version not available! Will not modify agentres for collector.");
			} else {
				
				String baseFolder = "collector";
				
				// These two js.core sensor files, plugin.xml and c_core.js, decide below whether
				// the collector has Javascript agents worth converting.
				String jsCoreXmlPath = baseFolder
						+ "/conf/sensors/plugins/com.dynatrace.diagnostics.knowledgesensor.js.core/plugin.xml";
				MigrationEntry jsCoreXmlEntry = a_source
						.getMigrationEntries().get(jsCoreXmlPath);
				
				String jsCoreJsPath = baseFolder
						+ "/conf/sensors/plugins/com.dynatrace.diagnostics.knowledgesensor.js.core/js/c_core.js";
				MigrationEntry jsCoreJsEntry = a_source
						.getMigrationEntries().get(jsCoreJsPath);

				// A source older than COLL_1ST_JS_SHIPPED_VERSION without the plugin.xml, or older
				// than JSAGENT_IN_AGENTRES_VERSION without c_core.js, is skipped with a warning. A
				// source at or above both versions is converted whether or not these files exist.
				if (sourceActiveCollectorVersion
						.isLessThan(DTVersion.COLL_1ST_JS_SHIPPED_VERSION)
						&& jsCoreXmlEntry == null) {
					UIImpl.get()
							.printlnWarning(
									"Warning: No Javascript agents ("
											+ jsCoreXmlPath
											+ " not present) found for collector in source, skipping agentres conversion. This is ok if the Collector was never connected to a server.");
					
				} else if (sourceActiveCollectorVersion
						.isLessThan(DTVersion.JSAGENT_IN_AGENTRES_VERSION)
						&& jsCoreJsEntry == null) {
					UIImpl.get()
							.printlnWarning(
									"Warning: Collector with stubbed Javascript agents found, skipping agentres conversion. (JLT-144968)");
				} else {

					// TODO check what happens with old versions that did not have updates and no jsagent.zip.
					MigrationEntry collectorActiveAgentResEntry = null;
					// Same choice of versioned or plain jar as for the server, here under
					// collector/lib.
					if (a_source.isCollectorUpdateActive()) {
						collectorActiveAgentResEntry = migEntries.get(baseFolder
								+ "/lib/agentres-"
								+ sourceActiveCollectorVersion
								+ ".jar");

					} else {
						collectorActiveAgentResEntry = migEntries.get(baseFolder
								+ "/lib/agentres.jar");
					}

					if (collectorActiveAgentResEntry == null) {
						throw new IllegalArgumentException(
								"Error: No active collector agentres was found in data source: "
										+ a_source);
					}

					String targetRelPath = baseFolder + "/lib/agentres-"
							+ sourceActiveCollectorVersion + ".jar";
					MigrationEntry finalAgentresEntry = ensureContainsJsAgent(
							collectorActiveAgentResEntry, migEntries,
							baseFolder, targetRelPath,
							sourceActiveCollectorVersion);

					// replace the agentres in target
					File targetFile = new File(targetDthome, targetRelPath);
					if (a_source.isCollectorUpdateActive() && targetFile.exists()) {
						if (!targetFile.delete()) {
							throw new IllegalStateException("Failed to replace target collector agentres: " + targetFile);
						} 
					}

					MigrationIOUtil.backupAndMigrate(a_source, finalAgentresEntry,
							a_target, MigrationStrategy.REPLACE,
							a_userConsultation, false, null);
				}
			}
		}
	}

	/**
	 * Returns the agentres entry to migrate under targetRelPath, rebuilding the jar with a
	 * Javascript agent when the active one lacks it.
	 */
	private MigrationEntry ensureContainsJsAgent(
			MigrationEntry activeAgentResEntry,
			Map<String, MigrationEntry> migrationEntries, String baseFolder,
			String targetRelPath, DTVersion sourceActiveVersion)
			throws Exception {
		UIImpl.get().printlnInfo(
				"Looking for jsagent.zip in active agentres: "
						+ activeAgentResEntry.getRelativePath());

		// The entry's stream is opened here for the check and again below for copying, so the
		// entry must supply a fresh stream on each call.
		boolean agentResContainsJS = containsJsAgentZip(activeAgentResEntry);
		MigrationEntry resultEntry;

		if (agentResContainsJS) {
			UIImpl.get().printlnInfo(
					"Found a Javascript agent, skipping conversion.");
			
			// No rebuild is needed: the original content is reused and only renamed to the
			// versioned target path.
			resultEntry = new DelegatingMigrationEntry(activeAgentResEntry, targetRelPath);
		} else {
			UIImpl.get().printlnInfo(
					"Generating Javascript agent (version="
							+ sourceActiveVersion + ") from source sensors.");
			// The temporary zip is deleted in the finally block whether the copy succeeds or not,
			// and a failed delete only prints a warning.
			File jsActiveAgentZip = generateJsAgent(migrationEntries, baseFolder,
					sourceActiveVersion);
			try {
				UIImpl.get().printlnInfo(
						"Generating agentres (version=" + sourceActiveVersion
								+ ") with converted jsagent.zip ...");
				ZipInputStream origJar = new ZipInputStream(
						activeAgentResEntry.getInputStream()); // zip-compatible
				FileInputStream jsAgentFis = new FileInputStream(
						jsActiveAgentZip);
				// ZipUtil writes a new jar from the original stream plus the generated zip under
				// JSAGENT_ZIP_JAR_ENTRY. That file backs the returned entry, named targetRelPath.
				File finalAgentRes = ZipUtil.copyAndAddEntry(origJar,
						JSAGENT_ZIP_JAR_ENTRY, jsAgentFis);
				resultEntry = new FileMigrationEntry(
						finalAgentRes.getAbsoluteFile(), targetRelPath);

			} finally {
				if (!jsActiveAgentZip.delete()) {
					UIImpl.get().printlnWarning(
							"Failed to delete temporary file: "
									+ jsActiveAgentZip);
				}
			}
		}

		return resultEntry;
	}

	/**
	 * For each sensor plugin folder, picks one plugin.xml and one js file from the source,
	 * preferring the active update's plugins folder over conf, and writes them through
	 * JsAgentZipGenerator into a new temporary zip.
	 */
	private static File generateJsAgent(
			Map<String, MigrationEntry> migrationEntries, String baseFolder,
			DTVersion sourceActiveVersion) throws Exception {
		
		HashMap<String, MigrationEntry> pluginXMLfiles = new HashMap<String, MigrationEntry>();
		HashMap<String, MigrationEntry> jsFiles = new HashMap<String, MigrationEntry>();
		for (MigrationEntry migrationEntry : migrationEntries.values()) {
			// check if there is an active update
			String activeUpSensorFolder = baseFolder 
					+ "/updates/update_" + sourceActiveVersion
					+ "/conf/sensors/plugins";
			String activeUpdateSensorPrefix = activeUpSensorFolder
					+ "/" + JS_SENSOR_PREFIX;

			String gaSensorPrefix = baseFolder
					+ "/conf/sensors/plugins/"
					+ JS_SENSOR_PREFIX;

			String entryRelPath = migrationEntry.getRelativePath();
			String sensorFilePath;
			boolean overwrite = false;
			
			if (entryRelPath.startsWith(activeUpdateSensorPrefix)) {

				sensorFilePath = entryRelPath.substring((activeUpSensorFolder + "/")
						.length());
				overwrite = true;
			} else if (entryRelPath.startsWith(gaSensorPrefix)) {
				sensorFilePath = entryRelPath.substring((baseFolder
						+ "/conf/sensors/plugins/").length());
			} else {
				continue;
			}

			// A remainder with no slash is a file lying beside the sensor folders, not inside one,
			// and is treated as a corrupt layout.
			int indexOfSlash = sensorFilePath.indexOf('/');
			if (indexOfSlash == -1) {
				throw new Exception(
						"Unexpected or corrupt files or file layout in source directory. Are the components shut down? Did not expect: "
								+ entryRelPath);
			}
			String sensorName = sensorFilePath.substring(0, indexOfSlash);
			String pathRest = sensorFilePath.substring(indexOfSlash + 1);

			// Debug variants, meaning any path containing _dbg.js, never enter the maps.
			if (pathRest.contains("_dbg.js")) {
				continue;
			}

			// A sensor keeps its first match unless the new entry comes from the update folder,
			// which replaces it. Update files therefore win over conf files whatever the map's
			// iteration order. Other files in a sensor folder are ignored.
			if (pathRest.equals("plugin.xml")) {
				if (pluginXMLfiles.containsKey(sensorName) && !overwrite) {
					continue;
				}
				pluginXMLfiles.put(sensorName, migrationEntry);

			} else if (pathRest.startsWith("js/") && pathRest.endsWith(".js")) {
				if (jsFiles.containsKey(sensorName) && !overwrite) {
					continue;
				}

				jsFiles.put(sensorName, migrationEntry);
			}
		}

		// The generator receives the build number of the source's active version as a decimal
		// string. The stream is closed even if generation throws, and the caller is responsible
		// for deleting the file.
		File jsAgentTmp = File.createTempFile("jsagent", ".zip");
		FileOutputStream os = new FileOutputStream(jsAgentTmp);
		try {
			JsAgentZipGenerator.generate(pluginXMLfiles, jsFiles,
					Integer.toString(sourceActiveVersion.getBuildnr()), os);
		} finally {
			os.close();
		}

		return jsAgentTmp;
	}

	/**
	 * Walks the jar's entries in order and returns true at the first one named
	 * JSAGENT_ZIP_JAR_ENTRY.
	 */
	private static boolean containsJsAgentZip(MigrationEntry agentresEntry)
			throws Exception {
		InputStream agentresStream = agentresEntry.getInputStream();
		JarInputStream fisOrig;
		try {
			// If the jar header cannot be read, the raw stream is closed here, since no
			// JarInputStream exists yet to close it.
			fisOrig = new JarInputStream(agentresStream);
		} catch (IOException e) {
			agentresStream.close();
			throw e;
		}
		try {
			JarEntry entry = fisOrig.getNextJarEntry();
			while (entry != null) {
				if (entry.getName().equals(JSAGENT_ZIP_JAR_ENTRY)) {
					return true;
				}
				entry = fisOrig.getNextJarEntry();
			}
			return false;
		} finally {
			// Closing in finally covers the early return as well as the exhausted loop.
			fisOrig.close();
			fisOrig = null;
		}
	}

}
