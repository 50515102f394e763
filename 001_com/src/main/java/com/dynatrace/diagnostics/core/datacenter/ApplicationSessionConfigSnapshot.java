/*
 * Captures a session's configuration as a set of files in a directory and can rewrite those files
 * through the in-memory models that read them. createFromOriginal syncs a live file provider,
 * copies each configuration file into a target directory under a name built from the system
 * profile prefix, and returns a snapshot backed by a DirectoryApplicationSessionFileProvider over
 * that directory. upgrade and upgradeFilesTo do not copy raw bytes: they load each file into its
 * model (system profile, availability, status center, realtime mapping, infrastructure
 * configuration, sensors) and save it again into the target directory. An instance holds only a
 * file provider plus server name, system id and method API maps, which the Builder sets once.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenter;
import com.dynatrace.diagnostics.core.status.StatusCenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.server.infrastructure.config.CmdbConfigMigrator;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSerializer;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionFileProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenter;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;

/**
 * This class contains session configuration: system profile, infrastructure
 * (or legacy cmdb) configuration, availability, status center, realtime
 * mapping and sensors, plus server name, system id and method API maps.
 */
public class ApplicationSessionConfigSnapshot {

	/**
	 * Used for warnings when a status center or realtime mapping file is missing and when the
	 * provider fails to return the infrastructure or legacy CMDB file.
	 */
	private static final Logger log = Logger
			.getLogger(ApplicationSessionConfigSnapshot.class.getName());

	/**
	 * Collects the optional snapshot fields; any field never set stays null in the built snapshot.
	 */
	public static class Builder {
		private final ApplicationSessionFileProvider provider;
		private String serverName;
		private String systemId;
		private Collection<MethodApiMap> methodApiMaps;
		
		public Builder(ApplicationSessionFileProvider provider) {
			// Only checked when assertions are enabled; without them a null provider is accepted
			// here and fails later on first file lookup.
			assert provider != null;
			this.provider = provider;
		}
		
		public Builder setServerName(String serverName) {
			this.serverName = serverName;
			return this;
		}
		
		public Builder setSystemId(String systemId) {
			this.systemId = systemId;
			return this;
		}
		
		public Builder setMethodApiMaps(Collection<MethodApiMap> methodApiMaps) {
			this.methodApiMaps = methodApiMaps;
			return this;
		}
		
		/**
		 * Each call returns a new snapshot that shares this builder's provider and the same
		 * methodApiMaps collection reference, since the setters store references as given.
		 */
		public ApplicationSessionConfigSnapshot build() {
			ApplicationSessionConfigSnapshot result = new ApplicationSessionConfigSnapshot(provider);
			result.setServerName2(serverName);
			result.setMethodApiMaps2(methodApiMaps);
			result.setSystemId2(systemId);
			return result;
		}
	}
	
	/**
	 * Create a new configuration snapshot based on the active (live)
	 * configuration.
	 * 
	 * @param serverName
	 *            the associated server name.
	 * @param systemAPIs
	 *            the current system api mapping.
	 * @param systemID
	 *            the system ID.
	 * @param sourceProvider
	 *            the sourceProvider to copy files from.
	 * @param targetDir
	 *            the directory to copy the current config files to.
	 * @return a new configuration snapshot based on the active (live)
	 *         configuration.
	 * @throws IOException
	 */
	public static ApplicationSessionConfigSnapshot createFromOriginal(String serverName,
			Collection<MethodApiMap> systemAPIs, String systemID,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		// Sync runs once, before the profile prefix is resolved and before any file is fetched
		// from the provider for copying.
		sourceProvider.syncFiles();

		// copy live files to snapshot dir

		// system profile
		ApplicationSessionConfigSnapshot.copySystemProfileTo(sourceProvider, targetDir);

		// availability center
		String prefixName = resolveProfileName(sourceProvider);
		// The prefix comes from the system profile file name, e.g. "Shop.profile.xml" gives
		// "Shop", so this target is "Shop.availability.xml". A null or missing source is skipped
		// without error by copyExistingFile, so the snapshot directory may lack some files.
		ApplicationSessionConfigSnapshot.copyAvailabilityCenterTo(prefixName, sourceProvider, targetDir);
		
		// status center
		ApplicationSessionConfigSnapshot.copyStatusCenterTo(prefixName, sourceProvider, targetDir);

		// real time mapping
		ApplicationSessionConfigSnapshot.copyRealtimeMappingTo(prefixName, sourceProvider, targetDir);

		// infrastructure configuration
		ApplicationSessionConfigSnapshot.copyInfrastructureConfTo(prefixName, sourceProvider, targetDir);

		// sensors
		ApplicationSessionConfigSnapshot.copySensorsTo(sourceProvider, targetDir);

		// The returned snapshot reads from targetDir through a new directory provider, not from
		// sourceProvider, so later reads see the copies.
		return ApplicationSessionConfigSnapshot.create(serverName, systemAPIs, systemID,
				new DirectoryApplicationSessionFileProvider(targetDir));
	}

	/**
	 * Similar to {@link #copyFilesTo(File)} but updates (fixes) the files in
	 * the given targetDir.
	 * 
	 * @param sourceProvider
	 *            the source to fetch files from.
	 * @param targetDir
	 *            directory (should exist) to store files to.
	 * @throws IOException
	 */
	public static void upgrade(ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		// Unlike createFromOriginal, each file below is parsed into its model and serialized again
		// into targetDir rather than copied byte for byte.
		sourceProvider.syncFiles();

		// Fetch the prefix name from the current source file (which is there)
		String prefixName = resolveProfileName(sourceProvider);

		// Update system profile file
		ApplicationSessionConfigSnapshot.upgradeSystemProfileTo(sourceProvider, targetDir);
		
		// Update availability center
		ApplicationSessionConfigSnapshot.upgradeAvailabilityCenterTo(prefixName, sourceProvider, targetDir);

		// Update status center
		ApplicationSessionConfigSnapshot.upgradeStatusCenterTo(prefixName, sourceProvider, targetDir);

		// Update the sensors
		ApplicationSessionConfigSnapshot.upgradeSensorsTo(sourceProvider, targetDir);
		
		// Update real time mapping
		ApplicationSessionConfigSnapshot.upgradeRealtimeMappingTo(prefixName, sourceProvider, targetDir);
		
		// Update infrastructure configuration
		ApplicationSessionConfigSnapshot.upgradeInfrastructureConfTo(prefixName, sourceProvider, targetDir);
	}

	/**
	 * Fallback prefix when the system profile file name does not contain ".profile.xml" after at
	 * least one character.
	 */
	private static final String defaultName = "default";
	private String serverName;
	private String systemId;
	
	private Collection<MethodApiMap> methodApiMaps;

	/**
	 * Asserted non-null in the constructor; every file lookup of an instance goes through this
	 * provider.
	 */
	private ApplicationSessionFileProvider fileProvider;

	
	private ApplicationSessionConfigSnapshot(ApplicationSessionFileProvider fileProvider) {
		assert fileProvider != null;
		this.fileProvider = fileProvider;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return the systemId
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * @return the methodApiMaps
	 */
	public Collection<MethodApiMap> getMethodApiMaps() {
		return methodApiMaps;
	}

	/**
	 * Delegates to the provider and passes on any IOException it raises.
	 */
	public File getSystemProfileFile() throws IOException {
		return fileProvider.getSystemProfileFile();
	}

	/**
	 * True when either the infrastructure file or the legacy CMDB file exists; provider failures
	 * are logged by the fetch helpers and treated as absent instead of being thrown.
	 */
	public boolean hasAnyInfrastructureConfFile() {
		File infrastructureConfFile = fetchInfrastructureConfFile();
		if (infrastructureConfFile != null && infrastructureConfFile.exists()) {
			return true;
		}
		File legacyCmdbFile = fetchLegacyCmdbConfFile();
		return legacyCmdbFile != null && legacyCmdbFile.exists();
	}

	/**
	 * Moves the files managed by this instance to the targetDir. This instance
	 * will lose access to these files.
	 * 
	 * @param targetDir
	 * @throws IOException
	 */
	public void moveFilesTo(File targetDir) throws IOException {
		// Each file keeps its own name in targetDir; null, missing or non-regular entries are
		// skipped, so a sensors path that is a directory is not moved. A failed rename falls back
		// to a copy, which leaves the source in place.
		moveFileTo(fileProvider.getSystemProfileFile(), targetDir);
		moveFileTo(fileProvider.getInfrastructureConfFile(), targetDir);
		moveFileTo(fileProvider.getLegacyCmdbConfigFile(), targetDir);
		moveFileTo(fileProvider.getAvailabilityCenterFile(), targetDir);
		moveFileTo(fileProvider.getStatusCenterFile(), targetDir);
		moveFileTo(fileProvider.getRealtimeAnalysisMappingCenterFile(), targetDir);
		moveFileTo(fileProvider.getDefaultSensorsPath(), targetDir);
	}
	
	/**
	 * Copies the files managed by this instance to the targetDir. This instance
	 * will not lose access to these files.
	 * 
	 * @param targetDir
	 * @throws IOException
	 */
	public void copyFilesTo(File targetDir) throws IOException {
		// Same skipping rules as moveFilesTo: a directory-based sensors path is not copied because
		// isFile is false for it.
		copyFileTo(fileProvider.getSystemProfileFile(), targetDir);
		copyFileTo(fileProvider.getInfrastructureConfFile(), targetDir);
		copyFileTo(fileProvider.getLegacyCmdbConfigFile(), targetDir);
		copyFileTo(fileProvider.getAvailabilityCenterFile(), targetDir);
		copyFileTo(fileProvider.getStatusCenterFile(), targetDir);
		copyFileTo(fileProvider.getRealtimeAnalysisMappingCenterFile(), targetDir);
		copyFileTo(fileProvider.getDefaultSensorsPath(), targetDir);
	}

	/**
	 * Similar to {@link #copyFilesTo(File)} but updates (fixes) the files in the given targetDir.
	 * @param targetDir directory (should exist) to store files to.
	 * @throws IOException 
	 */
	public void upgradeFilesTo(File targetDir) throws IOException {

		// Fetch the prefix name from the current system profile file
		String prefixName = resolveProfileName(fileProvider);
		
		// Update system profile file
		ApplicationSessionConfigSnapshot.upgradeSystemProfileTo(fileProvider, targetDir);
		
		// Update availability center
		ApplicationSessionConfigSnapshot.upgradeAvailabilityCenterTo(prefixName, fileProvider, targetDir);

		// Update status center
		ApplicationSessionConfigSnapshot.upgradeStatusCenterTo(prefixName, fileProvider, targetDir);
		
		// Update infrastructure configuration
		ApplicationSessionConfigSnapshot.upgradeInfrastructureConfTo(prefixName, fileProvider, targetDir);

		// Update real time mapping
		ApplicationSessionConfigSnapshot.upgradeRealtimeMappingTo(prefixName, fileProvider, targetDir);

		// Update the sensors
		ApplicationSessionConfigSnapshot.upgradeSensorsTo(fileProvider, targetDir);
	}

	/**
	 * The target keeps the source profile file's own name instead of a prefix-based one.
	 */
	private static void copySystemProfileTo(
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File systemProfile = sourceProvider.getSystemProfileFile();
		File systemProfileTarget = new File(targetDir, systemProfile.getName());
		copyExistingFile(systemProfile, systemProfileTarget);
	}

	private static void copyAvailabilityCenterTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getAvailabilityCenterFile();
		String targetPrefixName = prefixName + ".availability.xml";
		File targetFile = new File(targetDir, targetPrefixName);
		copyExistingFile(sourceFile, targetFile);
	}

	private static void copyStatusCenterTo(String prefixName, ApplicationSessionFileProvider sourceProvider, File targetDir) throws IOException {
		File sourceFile = sourceProvider.getStatusCenterFile();
		String targetFileName = prefixName + ".statuscenter.xml";
		File targetFile = new File(targetDir, targetFileName);
		copyExistingFile(sourceFile, targetFile);
	}

	private static void copyRealtimeMappingTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getRealtimeAnalysisMappingCenterFile();
		String targetFileName = prefixName + ".realtimemapping.xml";
		File targetFile = new File(targetDir, targetFileName);
		copyExistingFile(sourceFile, targetFile);
	}

	/**
	 * Sensors are stored in the snapshot as a single archive named sensorsplugins.dtsa, whatever
	 * form the source takes.
	 */
	private static void copySensorsTo(
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sensorsPath = sourceProvider.getDefaultSensorsPath();
		// No sensors path, or one that does not exist, leaves the snapshot without a sensors
		// archive and raises no error.
		if (sensorsPath == null || !sensorsPath.exists()) {
			return;
		}
		File targetFile = new File(targetDir, "sensorsplugins.dtsa");
		// A single file is copied as-is; a directory is zipped together with the provider's
		// fixpack sensors path into targetDir and the archive is then renamed. A path that is
		// neither writes nothing.
		if (sensorsPath.isFile()){
			FileTools.copyFileByNIO(sensorsPath, targetFile);
		} else if (sensorsPath.isDirectory()){
			// zip the sensor directory and rename the archive to the target file
			File sensorsArchive = InstrumentationGlobalRulesetStorage.zipAllSensors(sensorsPath, sourceProvider.getFixpackSensorsPath(), targetDir);
			// A failed rename raises IOException; the created archive is left in targetDir under
			// its own name.
			if (!sensorsArchive.renameTo(targetFile)) {
				throw new IOException("Unable to rename " + sensorsArchive.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Only one of the two formats is written: a null infrastructure file selects the legacy CMDB
	 * file, e.g. prefix "Shop" gives "Shop.cmdb.xml", otherwise "Shop.infrastructure.config.xml".
	 */
	private static void copyInfrastructureConfTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getInfrastructureConfFile();
		if (sourceFile == null) {
			// Legacy configuration
			String targetPrefixName = prefixName + ".cmdb.xml";
			File targetFile = new File(targetDir, targetPrefixName);
			copyExistingFile(sourceProvider.getLegacyCmdbConfigFile(), targetFile);
		} else {
			String targetPrefixName = prefixName + ".infrastructure.config.xml";
			File targetFile = new File(targetDir, targetPrefixName);
			copyExistingFile(sourceFile, targetFile);
		}
	}

	/**
	 * Requires an existing target directory, checked only by assertion. Rename is tried first and
	 * copying into the directory is the fallback.
	 */
	private static void moveFileTo(File sourceFile, File targetDir) throws IOException {
		assert (targetDir.exists() && targetDir.isDirectory()) : (targetDir
				.getAbsolutePath() + " does not exist or is not a directory");
		if (sourceFile != null && sourceFile.isFile() && sourceFile.exists()) {
			File targetFile = new File(targetDir, sourceFile.getName());
			boolean moved = sourceFile.renameTo(targetFile);
			if (!moved) {
				// try to copy
				FileTools.copy(sourceFile, targetDir);
			}
		}
	}
	
	/**
	 * Copy the sourceFile to the targetDir
	 * @param sourceFile the file to be copied
	 * @param targetDir directory to copy to
	 * @throws IOException
	 */
	public static void copyFileTo(File sourceFile, File targetDir)
			throws IOException {
		// Silently ignores a null, missing or non-regular source; the target directory must
		// already exist.
		assert targetDir.exists() && targetDir.isDirectory();
		if (sourceFile != null && sourceFile.isFile() && sourceFile.exists()) {
			// copy
			FileTools.copy(sourceFile, targetDir);
		}
	}

	/**
	 * The profile is re-read with no RulesetProvider and stored in targetDir under the source
	 * file's name.
	 */
	private static void upgradeSystemProfileTo(
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		// (re)store system profile
		File systemProfileFile = sourceProvider.getSystemProfileFile();
		// re-read
		ApplicationConfig appConfig = loadSystemProfile((RulesetProvider) null, systemProfileFile);
		// write
		storeSystemProfile(appConfig, systemProfileFile.getName(), targetDir);
	}

	/**
	 * A fresh AvailabilityCenter restores state from the source file and saves it as prefix plus
	 * ".availability.xml".
	 */
	private static void upgradeAvailabilityCenterTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getAvailabilityCenterFile();
		AvailabilityCenter availabilityCenter = loadAvailabilityCenter(sourceFile);
		saveAvailabilityCenter(prefixName, availabilityCenter, targetDir);
	}

	/**
	 * A null status center source still yields an output file, because loadStatusCenter falls back
	 * to an empty default model.
	 */
	private static void upgradeStatusCenterTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getStatusCenterFile();
		StatusCenter statusCenter = loadStatusCenter(sourceFile);
		saveStatusCenter(prefixName, statusCenter, targetDir);
	}
	
	/**
	 * Nothing is written when neither configuration file is readable.
	 */
	private static void upgradeInfrastructureConfTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir) throws IOException {
		// null if no readable configuration file exists
		InfrastructureConfigCenter infrastructureConfigCenter = loadInfrastructureConfigCenter(sourceProvider);
		
		// The result is always saved as "infrastructure.config.xml" without the profile prefix,
		// even when it was migrated from a legacy CMDB file.
		if (infrastructureConfigCenter != null) {
			ApplicationSessionConfigSnapshot.saveInfrastructureConfigCenter(infrastructureConfigCenter, targetDir);
		}
	}

	/**
	 * Only a null path is skipped here; unlike copySensorsTo, existence is not checked before the
	 * sensors are read.
	 */
	private static void upgradeSensorsTo(ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sensorsPath = sourceProvider.getDefaultSensorsPath();
		if (sensorsPath != null) {
			// rewrite sensors
			List<Sensor> readSensors = readSensors(sensorsPath);
			writeSensorsArchive(readSensors, targetDir);
		}
	}

	/**
	 * A null mapping source still produces a file, since loadRealtimeMappingCenter then saves an
	 * empty default model.
	 */
	private static void upgradeRealtimeMappingTo(String prefixName,
			ApplicationSessionFileProvider sourceProvider, File targetDir)
			throws IOException {
		File sourceFile = sourceProvider.getRealtimeAnalysisMappingCenterFile();
		RealtimeAnalysisMappingCenter realtimeAnalysisMappingCenter = loadRealtimeMappingCenter(sourceFile);
		saveRealtimeMappingCenter(prefixName, realtimeAnalysisMappingCenter, targetDir);
	}

	/**
	 * Builds the snapshot from the given values through the Builder, so instances are never
	 * configured elsewhere.
	 */
	private static ApplicationSessionConfigSnapshot create(String serverName, Collection<MethodApiMap> methodApiMaps,
			String systemId, ApplicationSessionFileProvider fileProvider) {
		return new Builder(fileProvider)
				.setServerName(serverName)
				.setMethodApiMaps(methodApiMaps)
				.setSystemId(systemId)
				.build();
	}

	/**
	 * Null, missing or non-regular sources are skipped without error, which lets callers copy
	 * optional files unconditionally.
	 */
	private static void copyExistingFile(File sourceFile, File targetFile)
			throws IOException {
		if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
			FileTools.copy(sourceFile, targetFile);
		}
	}

	private static AvailabilityCenter loadAvailabilityCenter(File availability) {
		AvailabilityCenter availabilityCenter = new AvailabilityCenter();
		availabilityCenter.restoreState(availability);
		return availabilityCenter;
	}

	private static void saveAvailabilityCenter(String prefixName,
			AvailabilityCenter availabilityCenter, File targetDir) {
		String availabilityFileName = prefixName + ".availability.xml";
		File availabilityFile = new File(targetDir, availabilityFileName);
		availabilityCenter.saveState(availabilityFile);
	}

	/**
	 * A null file logs a warning and returns an empty status center rather than failing.
	 */
	private static StatusCenter loadStatusCenter(File totalRulerFile) {
		StatusCenter statusCenter = new StatusCenter();
                if (totalRulerFile != null) {
                        statusCenter.restoreState(totalRulerFile);
                } else {
                    log.log(Level.WARNING, "Unable to find status center configuration file -> creating default (empty) configuration");
                }
		return statusCenter;
	}

	private static void saveStatusCenter(String prefixName, StatusCenter statusCenter, File targetDir) {
		String availabilityFileName = prefixName + ".statuscenter.xml";
		File availabilityFile = new File(targetDir, availabilityFileName);
		statusCenter.saveState(availabilityFile);
	}

	/**
	 * A null file logs a warning and returns an empty mapping center built with a default
	 * timestamp provider.
	 */
	private static RealtimeAnalysisMappingCenter loadRealtimeMappingCenter(File totalRulerFile) {
		DefaultTimestampProvider timestampProvider = new DefaultTimestampProvider();
		RealtimeAnalysisMappingCenter realtimeAnalysisMappingCenter = new RealtimeAnalysisMappingCenter(timestampProvider, null, 0L, false);
        if (totalRulerFile != null) {
            realtimeAnalysisMappingCenter.restoreState(totalRulerFile);
        } else {
            log.log(Level.WARNING, "Unable to find realtime analysis mapping center configuration file -> creating default (empty) configuration");
        }
        return realtimeAnalysisMappingCenter;
	}

	/**
	 * Output name follows the copy path, e.g. prefix "Shop" gives "Shop.realtimemapping.xml".
	 */
	private static void saveRealtimeMappingCenter(String prefixName,
			RealtimeAnalysisMappingCenter realtimeAnalysisMappingCenter,
			File targetDir) {
		String realtimeMappingFileName = prefixName + ".realtimemapping.xml";
		File realtimeMappingFile = new File(targetDir, realtimeMappingFileName);
		realtimeAnalysisMappingCenter.saveState(realtimeMappingFile);
	}

	/**
	 * The name is cut before ".profile.xml", e.g. "Shop.profile.xml" gives "Shop"; a name without
	 * that suffix makes indexOf return -1 and substring throw StringIndexOutOfBoundsException,
	 * unlike resolveProfileName, which falls back to the default.
	 */
	private static ApplicationConfig loadSystemProfile(RulesetProvider sensorsLoader, File profileFile)
			throws IOException {
		String filename = profileFile.getName();
		String systemProfileName = filename.substring(0,
				filename.indexOf(".profile.xml"));
		ApplicationConfig appConfig = XMLConfig.loadApplicationConfig(
				systemProfileName, profileFile, profileFile.getPath(),
				sensorsLoader, null, true);
		return appConfig;
	}

	private static void storeSystemProfile(ApplicationConfig appConfig, String systemProfileFileName, File targetDir) throws IOException {
		File systemProfileFile = new File(targetDir, systemProfileFileName);
		XMLConfig.storeApplicationConfig(appConfig, systemProfileFile);
	}

	/**
	 * A readable legacy CMDB file takes precedence over the infrastructure file here, whereas
	 * copyInfrastructureConfTo prefers the infrastructure file whenever the provider returns one.
	 */
	private static InfrastructureConfigCenter loadInfrastructureConfigCenter(
			ApplicationSessionFileProvider sourceProvider) throws IOException {
		File legacyCmdbConfigFile = sourceProvider.getLegacyCmdbConfigFile();
		// canRead is false for a missing file, so this also covers absence.
		if (legacyCmdbConfigFile != null && legacyCmdbConfigFile.canRead()) {
			return loadLegacyCmdbConfig(legacyCmdbConfigFile);
		} else {
			File infrastructureConfFile = sourceProvider.getInfrastructureConfFile();
			if (infrastructureConfFile != null && infrastructureConfFile.canRead()) {
				return loadInfrastructureConfig(infrastructureConfFile);
			}
		}
		return null;
	}
	
	private static void saveInfrastructureConfigCenter(
			InfrastructureConfigCenter infrastructureConfigCenter, File targetDir) {
		assert infrastructureConfigCenter != null && targetDir != null;
		// Fixed file name, independent of the system profile prefix.
		File infrastructureConfigFile = new File(targetDir, "infrastructure.config.xml");
		new InfrastructureSerializer().serializeConfigFile(infrastructureConfigCenter.getInfrastructureData(), infrastructureConfigFile);
	}

	/**
	 * The legacy CMDB content is migrated into an in-memory center, so the upgrade path always
	 * emits the newer infrastructure format.
	 */
	private static InfrastructureConfigCenter loadLegacyCmdbConfig(File cmdbFile) {
		InfrastructureConfigCenter infrastructureConfigCenter = InfrastructureConfigCenter.createInMemoryConfigCenter();
		// Migrate the cmdb config to a new memory config center
		CmdbConfigMigrator.migrateCmdbConfigInMemory(cmdbFile, infrastructureConfigCenter);
		return infrastructureConfigCenter;
	}

	private static InfrastructureConfigCenter loadInfrastructureConfig(File infrastructureConfigFile) {
        return new InfrastructureConfigCenter(infrastructureConfigFile);
	}

	/**
	 * Accepts either a stored archive or a sensors path as returned by the provider and yields the
	 * parsed sensor list.
	 */
	private static List<Sensor> readSensors(File sensorsFile) {
		return InstrumentationGlobalRulesetStorage.readStoredSensors(sensorsFile);
	}

	/**
	 * Sensors are staged in targetDir/tempSensors/plugins before being packed into
	 * targetDir/sensorsplugins.dtsa. The finally block deletes the staging directory even when
	 * writing the archive fails.
	 */
	private static void writeSensorsArchive(List<Sensor> readSensors, File targetDir) throws IOException {
		File pluginDir = new File(targetDir, "tempSensors");
		File pluginConfPlugins = new File(pluginDir, "plugins");
		try {
			// The boolean result of mkdirs is not checked; a failure to create the directory
			// surfaces only when writing the archive.
			pluginConfPlugins.mkdirs();
			InstrumentationGlobalRulesetStorage.writeSensorsToArchive(readSensors,
					pluginConfPlugins, new File(targetDir, "sensorsplugins.dtsa"));
		} finally {
			FileUtils.deleteQuietly(pluginDir);
		}
	}

	/**
	 * The prefix names every prefixed snapshot file, so all copy and upgrade steps of one call
	 * share the value resolved here.
	 */
	private static String resolveProfileName(ApplicationSessionFileProvider fileProvider) throws IOException {

		// Fetch the prefix name from the current source file (which is there)
		String systemProfileFileName = fileProvider.getSystemProfileFile().getName();
		int indexOf = systemProfileFileName.indexOf(".profile.xml");
		// E.g. "Shop.profile.xml" has index 4 and gives "Shop"; ".profile.xml" (index 0) or
		// "Shop.xml" (index -1) gives "default".
		return indexOf > 0 ? systemProfileFileName.substring(0, indexOf) : defaultName;
	}

	/**
	 * Returns null instead of throwing when the provider raises IOException, so
	 * hasAnyInfrastructureConfFile can simply treat the file as absent.
	 */
	@Nullable
	private File fetchInfrastructureConfFile() {
		try {
			return this.fileProvider.getInfrastructureConfFile();
		} catch (IOException e) {
			log.log(Level.WARNING, "Unable to retrieve infrastructure configuration file.", e);
			return null;
		}
	}

	/**
	 * Same null-on-failure contract as fetchInfrastructureConfFile, for the legacy CMDB file.
	 */
	@Nullable
	private File fetchLegacyCmdbConfFile() {
		try {
			return this.fileProvider.getLegacyCmdbConfigFile();
		} catch (IOException e) {
			log.log(Level.WARNING, "Unable to retrieve legacy CMDB file.", e);
			return null;
		}
	}
	
	/**
	 * Private setters used by Builder.build to fill a freshly constructed snapshot.
	 */
	private void setServerName2(String serverName) {
		this.serverName = serverName;
	}

	private void setSystemId2(String systemId) {
		this.systemId = systemId;
	}

	private void setMethodApiMaps2(Collection<MethodApiMap> methodApiMaps) {
		this.methodApiMaps = methodApiMaps;
	}

}
