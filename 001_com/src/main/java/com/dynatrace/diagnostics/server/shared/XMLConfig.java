package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.XMLConfigConstants;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorDescriptor;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.SystemProfileMigrator;
import com.dynatrace.diagnostics.util.modern.InvalidDataFormatException;
import com.dynatrace.diagnostics.util.modern.JDomHelper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.NoSuchFileException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * XMLConfig provides all functionality around the read and write operation for
 * application configurations.
 * 
 */
public class XMLConfig extends XMLConfigConstants {
	private static final String SYNC_DEFAULT_MEASURES_PROPERTY = "com.dynatrace.diagnostics.systemprofile.syncDefaultMeasuresBtms";

	private static final Logger LOG = Logger.getLogger(XMLConfig.class.getName());

	public static final String VERSION_30_STRING = "3.0.0";
	public static final String VERSION_LATEST_STRING = Version.current.toString();
	public static final Version VERSION_LOWEST_SUPPORTED = Version.version_4_2_0_GA;
	
	private static boolean ignoreVersions = false;
	private static final SystemProfileMigrator profileMigrator = new SystemProfileMigrator();
	
	/**
	 * Ruleset provider which does not provide any rulesets.
	 */
	public static class EmptyRulesetProvider implements RulesetProvider {
		/**
		 * Reports every sensor name as unknown.
		 */
		public SensorDescriptor getSensorDescriptor(String sensorName) {
			return new SensorDescriptor(Sensor.SensorType.unknown, sensorName);
		}

		@Override
		public List<Sensor> provideRulesets() {
			return Collections.emptyList();
		}

		public File getDefaultSensorsPath() {
			return null;
		}

		public File getFixpackSensorsPath() {
			return null;
		}
	}

	/**
	 * Shared, stateless instance used whenever a caller passes no provider.
	 */
	private static EmptyRulesetProvider defaultRulesetProvider = new EmptyRulesetProvider();

	/**
	 * Defaults to true when unset. Any value other than "true" (ignoring case) disables sync. An
	 * exception from reading the property also counts as enabled.
	 */
	private static boolean isSyncDefaultMeasuresEnabled() {
		try {
			return Boolean.parseBoolean(System.getProperty(SYNC_DEFAULT_MEASURES_PROPERTY, "true"));
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Loads the given application configuration file and returns the configuration. It is assumed that the file name of the configuration
	 * is composed as follows: appName.profile.xml.
	 * 
	 * @param name
	 *            Name of the application config file without the ".profile.xml" suffix
	 * @param file 
	 * 				Configuration file
	 * @param systemId
	 *            System id used when parsing the configuration file
	 * @param ruleSetProvider
	 *            Ruleset provider delegate to retrieve the rulesets for the configuration
	 * @return The configuration read
	 */
	public static ApplicationConfig loadApplicationConfig(String name, File file, String systemId, RulesetProvider ruleSetProvider, MetricGroupFactory metricGroupFactory, boolean isAnalysisProvider) 
			throws IOException {
		// Loads the file as an already imported profile.
		return loadApplicationConfig(name, file, systemId, true, ruleSetProvider, metricGroupFactory, isAnalysisProvider);
	}
	
	public static ApplicationConfig loadApplicationConfigFromFile(final File file) throws IOException {
		String file_name = file.getName();
		String profile_name = file_name;
		// indexOf takes the first occurrence, so "App.profile.xml.bak" yields "App". A name
		// without the suffix is used whole.
		int fileNameEnd = file_name.indexOf(".profile.xml");
		if (fileNameEnd != -1) {
			profile_name = file_name.substring(0, fileNameEnd);
		}

		// Uses the absolute path as systemId and passes no provider, so empty rulesets apply.
		// Outdated measures are synchronized.
		return loadApplicationConfig(profile_name, file, file.getAbsolutePath(), false, null, MetricGroupFactory.instance(), true);
	}

	/**
	 * Loads the given application configuration file and returns the configuration.
	 * It is assumed that the file name of the configuration is composed as follows:
	 * appName.profile.xml.
	 * 
	 * @param profileName
	 *            Name of the application config file without the ".profile.xml"
	 *            suffix
	 * @param file
	 *            Configuration file
	 * @param systemId
	 *            System id used when parsing the configuration file
	 * @param ruleSetProvider
	 *            Ruleset provider delegate to retrieve the rulesets for the
	 *            configuration
	 * @param isAnalysisProvider
	 *            If true, outdated default measures and business transactions are synchronized
	 * @return The configuration read
	 */
	public static ApplicationConfig loadApplicationConfig(final String profileName, final File file, 
	        final String systemId, final boolean isProfileAlreadyImported,
	        RulesetProvider ruleSetProvider, MetricGroupFactory metricGroupFactory, boolean isAnalysisProvider) throws IOException {

		// Checked outside the try so a missing file surfaces as NoSuchFileException rather than
		// the generic wrapped IOException.
		if (!file.exists()) {
			throw new NoSuchFileException(String.format("System profile file '%s' does not exist", file.getAbsolutePath()));
		}
		
		// After this, the provider is never null in this method, so the rulesets passed on below
		// are never null either.
		if (ruleSetProvider == null)	{
			ruleSetProvider = XMLConfig.defaultRulesetProvider;
		}
		
		Element xpath = null;
		try (FileInputStream fis = new FileInputStream(file)) {

			xpath = JDomHelper.loadDocument(fis, "dynatrace", "", systemId, false);

			String versionString = JDomHelper.getVersion(xpath);
			// With ignoreVersions set, the check always passes, and both reading and migration
			// treat the file as the lowest supported version, whatever it declares.
			if (ignoreVersions) {
				versionString = VERSION_LOWEST_SUPPORTED.toString();
			}
			// Only files older than VERSION_LOWEST_SUPPORTED are rejected; any newer version is
			// accepted. This IOException is caught below and rethrown with a generic message, so
			// the version detail appears only in the log.
			if (!VERSION_LOWEST_SUPPORTED.isVersionLessOrEqual(Version.parseVersion(versionString))) {
				throw new IOException("Version mismatch: actual=" + versionString + " expected=" + VERSION_LATEST_STRING);
			}

			ApplicationConfig config = readApplicationConfig(xpath, Version.parseVersion(versionString), profileName, ruleSetProvider, metricGroupFactory);

			/* activate sensor rules again */
			List<Sensor> rulesets = null;
			if (ruleSetProvider != null) {
				rulesets = ruleSetProvider.provideRulesets();
			}
			
			// Sensor rules are reactivated before the reference consolidation below, which relies
			// on them being active.
			config.getActiveProfileConfig().updateAllSensorRules(rulesets);
			List<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agentGroupSettingsMappings = config.getActiveProfileConfig().getAgentGroupSettingsMappings();
			if (agentGroupSettingsMappings != null && !agentGroupSettingsMappings.isEmpty()) {
				for (CoreApplicationProfileConfig.AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
					// Placement settings move from the agent group onto its mapping's settings
					// config, then are cleared on the agent group so only the mapping holds them.
					mapping.getSettingsConfig().adaptPlacementSettings(mapping.getAgentGroup().getDataObjectReadOnly().getPlacementSettingsConfig());
					mapping.getAgentGroup().getDataObjectReadOnly().setPlacementSettingsConfig(null);
				}
			}
			
			// after all rules are active again, we can now consolidate transactionconfigs
			config.consolidateTransactionConfigReferences();
			config.consolidateMeasureReferringMeasureSubscriptions();
			config.consolidateRuleConfigReferences();
			
			// syncMeasuresIfOutdated runs before setName, so the name it compares against is the
			// one the reader produced, not profileName.
			if (isAnalysisProvider) {
				syncMeasuresIfOutdated(config, versionString);
			}
			config.setName(profileName);
			// The timestamp comes from the file's modification time; storeApplicationConfig writes
			// it back, keeping the two equal across a load and store.
			config.setTimestamp(new Date(file.lastModified()));
			
			config.generateNewUserRevision();
			
			// Migration runs last, after consolidation, sync and naming; its boolean result is
			// ignored.
			migrateProfile(config, versionString);
			return config;
			
		} catch (JDOMException e) {
			LOG.log(Level.WARNING, "Invalid XML format of profile " + file.getName(), e);

			throw new InvalidDataFormatException("Invalid XML format of profile configuration file " + file.getName());

		} catch (Exception e) {
			LOG.log(Level.WARNING, "Could not load profile " + file.getName(), e);

			throw new IOException("Could not load profile " + file.getName());
		}
	}

	/**
	 * Migrates the given configuration from the given file format version.
	 */	
	private static boolean migrateProfile(ApplicationConfig config, String version) {
		return profileMigrator.migrate(config, Version.parseVersionTolerant(version));
	}
	
	/**
	 * Returns null when the file cannot be read or parsed, or when its version cannot be parsed;
	 * the cause is only logged.
	 */
	public static @Nullable Version readFileFormatVersion(File xmlFile)	{
		Version result = null;
		try (FileInputStream fis = new FileInputStream(xmlFile)) {
			Element docRoot = JDomHelper.loadDocument(fis, "dynatrace", "", null, false);
			result = Version.parseVersion(JDomHelper.getVersion(docRoot));
		} catch (Exception ex)	{
			LOG.log(Level.WARNING, "Unable to determine file format version of given file.", ex);
		}
		return result;
	}

	private static void syncMeasuresIfOutdated(ApplicationConfig config, String actualVersionString) {
		if (config == null)	{
			return;
		}
		// Sync happens only when the file version is strictly older than the current version.
		if(isSyncDefaultMeasuresEnabled() && Version.parseVersion(actualVersionString).isVersionLess(Version.current)) {
			// The self-monitoring profile gets only its license measures synchronized, never the
			// default measures and business transactions.
			if(config.getName().equals("dynaTrace Self-Monitoring")) {
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("synchronizing licensing measure subscription for profile '" + config.getName() + "' - actual=" + actualVersionString + " expected=" + VERSION_LATEST_STRING);
				}
				config.syncSelfMonitoringLicenseMeasures(config);
			} else {
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("synchronizing auto measure subscription and business transactions for profile '" + config.getName() + "' - actual=" + actualVersionString + " expected=" + VERSION_LATEST_STRING);
				}
				config.syncDefaultMeasuresAndBtms(false, actualVersionString);	
			}
		}
	}

	/**
	 * Loads the given application configuration name and returns the
	 * configuration.
	 * 
	 * @param profileName
	 *            Name of the application config file without the ".profile.xml" suffix
	 * @param is
	 *            Input stream of the configuration
	 * @param systemId
	 *            System id used when parsing the configuration
	 * @param isProfileAlreadyImported
	 *            Is true, if the profile is already imported, otherwise false
	 * @param ruleSetProvider
	 *            Ruleset provider delegate to retrieve the rulesets for the
	 *            configuration
	 * @return The configuration read
	 */
	public static ApplicationConfig loadApplicationConfig(final String profileName, final InputStream is, final String systemId, 
	        final boolean isProfileAlreadyImported, final RulesetProvider ruleSetProvider, final MetricGroupFactory metricGroupFactory) 
	        		throws IOException {
		// Unlike the file variant, this does no lowest-version check, no reference consolidation
		// and no measure sync. The stream is not closed here; the caller owns it.
		try {
			Element xpath = JDomHelper.loadDocument(is, "dynatrace", new String[] { VERSION_LATEST_STRING }, systemId, false);

			String versionString = JDomHelper.getVersion(xpath);

			ApplicationConfig config = readApplicationConfig(xpath, Version.parseVersion(versionString), profileName, ruleSetProvider, metricGroupFactory);

			/* activate sensor rules again */
			List<Sensor> rulesets = null;
			// A null provider here passes null rulesets to updateAllSensorRules.
			if (ruleSetProvider != null) {
				rulesets = ruleSetProvider.provideRulesets();
			}

			config.getActiveProfileConfig().updateAllSensorRules(rulesets);

			List<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agentGroupSettingsMappings = config.getActiveProfileConfig().getAgentGroupSettingsMappings();
			if (agentGroupSettingsMappings != null && !agentGroupSettingsMappings.isEmpty()) {
				for (CoreApplicationProfileConfig.AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
					mapping.getSettingsConfig().adaptPlacementSettings(mapping.getAgentGroup().getDataObjectReadOnly().getPlacementSettingsConfig());
					mapping.getAgentGroup().getDataObjectReadOnly().setPlacementSettingsConfig(null);
				}
			}
			
			config.setName(profileName);
			// A stream has no modification time, so the load time is used.
			config.setTimestamp(new Date());
			config.generateNewUserRevision();
			
			migrateProfile(config, versionString);
			
			return config;

		} catch (JDOMException e) {
			LOG.log(Level.WARNING, "Invalid XML format of profile " + profileName, e);

			throw new InvalidDataFormatException("Invalid XML format of profile configuration file " + profileName);

		} catch (Exception e) {
			LOG.log(Level.WARNING, "Could not load profile " + profileName, e);

			throw new IOException("Could not load profile " + profileName);
		}

	}
	
	private static ApplicationConfig readApplicationConfig(Element xpath, Version version, String profileName, 
	        RulesetProvider ruleSetProvider, MetricGroupFactory metricGroupFactory) {
		
		return new XMLApplicationConfig().read(xpath, version, profileName, ruleSetProvider, metricGroupFactory);
	}
	/**
	 * Stores the given application configuration to the given file name.
	 * 
	 * @param configuration
	 *            Application configuration to store
	 * @param path
	 *            Full path name where the configuration should be stored
	 * @throws IOException
	 */
	public static void storeApplicationConfig(final ApplicationConfig configuration, final File path, List<Sensor> rulesets) throws IOException {
		storeApplicationConfig(configuration, path, rulesets, false);
	}
	
	public static void storeApplicationConfig(final ApplicationConfig configuration, final File path, List<Sensor> rulesets, boolean useCanonicalPath) throws IOException {
		// Always updates the sensor rules and never omits defaults.
		storeApplicationConfig(configuration, path, rulesets, false, true);
	}

	public static void storeApplicationConfig(final ApplicationConfig configuration, final File path) throws IOException {
		// Writes the configuration as is, without updating the sensor rules.
		storeApplicationConfig(configuration, path, null, false, false);
	}
	/**
	 * Stores the given application configuration to the given file.
	 * 
	 * @param configuration
	 *            Application configuration to store
	 * @param path
	 *            Full path name where the configuration should be stored
	 * @param rulesets
	 * 			  The list of Sensor-rule summaries from the SensorCentral, may be null
	 * @param omitDefaults
	 *            Passed on to the sensor rule update
	 * @param updateRules
	 *            Whether the sensor rules are updated before storing
	 * @throws IOException
	 */
	public static void storeApplicationConfig(final ApplicationConfig configuration, final File path, List<Sensor> rulesets, boolean omitDefaults, boolean updateRules)
			throws IOException {

		Element xpath = new Element("dynatrace");
		// Rules are updated before writing so the serialized XML contains them.
		if (updateRules) {
			configuration.updateAllSensorRules(rulesets, omitDefaults, true);
		}
		XMLApplicationConfig applicationConfig = new XMLApplicationConfig();
		applicationConfig.write(xpath, configuration);

		File parentDir = path.getParentFile();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		try {
			new XMLMementoSerializer().serialize(path, xpath, null);
			// Marks the stored revision as the original one only once the write succeeded.
			configuration.setOriginalRevision(configuration.getUniqueRevision());
		} finally {
			// keep the file system and internal timestamp in sync
			try {
				path.setLastModified(configuration.getTimestamp().getTime());
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Unable to set modified date for file " + path.getAbsolutePath(), ex);
			}
		}

	}

	/**
	 * only for testing always use with false at the end
	 * @param ignore
	 */
	public static void SetIgnoreVersions(boolean ignore)
	{
		LOG.info("setting ignore versions for testonly - " + ignore);
		XMLConfig.ignoreVersions = ignore;
	}
	
}
