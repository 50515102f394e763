/*
 * Holds the server's settings in one mutable, abstract model: listen ports and addresses for
 * clients, collectors, frontend, tunnels, web server, WebUI and dtang, plus storage directories,
 * buffer sizes, deletion limits, web start and proxy options, and a set of sub-configurations
 * built by abstract factory methods. The constructor fills the fields with defaults, shifting
 * ports by a system-property offset, and registers the sub-configurations through addSubConfig;
 * each setter that registers a sub-configuration first unregisters the previous one. Most setters
 * fire a property-change event named after the memento key the value is stored under. saveState
 * writes the settings as a tree of child mementos, and restoreValidatedState reads that tree back,
 * using each current value as the default for an absent key and migrating older layouts by
 * version. A copy constructor builds defaults first and then overwrites them field by field from
 * another instance.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.AgentCommandLineBlackListEntry;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorServerSharedConfig;
import com.dynatrace.diagnostics.global.configuration.DisabledProfilesConfig;
import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.LoggingConfig;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerConfig;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerServerConfig;
import com.dynatrace.diagnostics.global.configuration.SyntheticMonitoringConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractChildModificationAwareEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardStorageConfigInterface;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheConfiguration;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.interfaces.ServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerLicensingConfig;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckType;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.frontend.FrontendServerConfiguration;
import com.dynatrace.diagnostics.server.shared.util.AbstractAnalysisStreamConfig;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.modern.DirectoryUtils;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.logging.CustomLogProperty;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.Value;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serialized by the named memento serialization factory, which skips the fields marked
 * ExcludeFromSerializer for that factory; the class also implements Serializable, and the
 * encrypter field is transient so it is not written out that way.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public abstract class ServerConfig extends AbstractChildModificationAwareEditableConfig implements DashboardStorageConfigInterface, BackendServerConfiguration, OOPServerConfiguration,
                                                                                    FrontendServerConfiguration, Serializable
                                                                                    {
	// memento version from which the collector tunnel settings are stored separately
	private static final Version serverVersion = new Version(6, 0, 0, 6636);
	/**
	 * Throttled logger built with a one-minute log interval; the two host name lookups below log
	 * their failures through it, so repeated failing calls do not produce a warning each time.
	 */
	private static final Logger throttledLogger = ThrottledLogger.builder(ServerConfig.class.getName()).logInterval(1, TimeUnit.MINUTES).build();
	/**
	 * Plain logger, used here only for the notice written when restore switches an old
	 * configuration to high throughput mode.
	 */
	private static final Logger logger = LoggerFactory.make();
	/**
	 * Read once when the class loads; when this system property is set, its value replaces the
	 * sessions/stored default for the online stored session path of every instance.
	 */
	private static final String defaultSessionDirProperty = System.getProperty("com.dynatrace.diagnostics.defaultSessionDir", null);

	/** default and offset port system property */
	private static final String dtangPortProperty = System.getProperty("com.dynatrace.diagnostics.dtangport", null);
	/**
	 * Base dtang ports; the static listen ports below add the port offset to them, while
	 * DEFAULT_DTANG_LOCAL_URL is built from the unshifted SSL port.
	 */
	public static final int DEFAULT_DTANG_PORT = 8040;
	public static final int DEFAULT_DTANG_PORT_SSL = 8041;
	public static final String DEFAULT_DTANG_LOCAL_URL = "https://localhost:" + DEFAULT_DTANG_PORT_SSL;

	/**
	 * Read once at class load from the PortOffset system property, 0 when absent, and added to the
	 * default listen ports below: http, https, frontend, client, client tunnel, collector, JMX,
	 * WebUI and the static dtang ports.
	 */
	@Value(numericLowerBound = 0, numericUpperBound = 0)
	private static final int portOffset = SystemPropertyUtil.getIntSystemProperty("com.dynatrace.diagnostics.PortOffset", 0);
	/**
	 * Example: with PortOffset 100 these become 8140 and 8141; with no property they are 8040 and
	 * 8041. They are fixed at class load, whereas getDtangListenPort reads the port from the dtang
	 * configuration instead.
	 */
	public static final int dtangListenPort = DEFAULT_DTANG_PORT + portOffset;
	public static final int dtangListenPortSsl = DEFAULT_DTANG_PORT_SSL + portOffset;

	private static final long serialVersionUID = 1L;

	/**
	 * Type id returned by getMementoTypeId for the root memento of a saved configuration.
	 */
	public static final String MEMENTO_TYPE_ID = "serverconfig";
	/**
	 * Boolean attribute of the server child under settings, and also the property name fired by
	 * setIsServerSideReportingEnabled.
	 */
	private static final String serverSideReportingEnabledKey = "serversidereportingenabled";
	// memento keys
	private static final String directoriesKey = "directories";
	/**
	 * Name of the settings child; saveState puts the time series buffer size directly on it and
	 * nests the collector, client, frontend, server, purepath, buffers, oopanalyzer and
	 * profilebackups children under it.
	 */
	private static final String settingsKey = "settings";
	/**
	 * Children of the directories memento, each holding one path attribute under pathKey: stored
	 * sessions, temp, reports and plugins.
	 */
	private static final String storedSessionsKey = "storedsessions";
	private static final String tempKey = "temp";
	private static final String reportsKey = "reports";
	/**
	 * Used three ways: as the plugins directory child under directories, as the root child holding
	 * the plugin logging config and the plugin type configs, and as the property name of the
	 * plugin list events.
	 */
	private static final String pluginsKey = "plugins";
	/**
	 * Root child that holds one child per agent command line blacklist entry.
	 */
	private static final String agentCommandLineBlacklistKey = "agentcommandlineblacklist";
	/**
	 * Attribute name of the path inside each directory child, and the single property name fired
	 * by all four directory setters, so listeners can tell the directories apart only by the old
	 * and new values.
	 */
	private static final String pathKey = "path";
	/**
	 * Names of the collector, client and frontend children under settings; the server child below
	 * holds the server-wide values, including the tunnels and deletion limits.
	 */
	private static final String collectorKey = "collector";
	private static final String clientKey = "client";
	private static final String frontendKey = "frontend";
	private static final String serverKey = "server";
	/**
	 * The purepath child holds the node limit; the buffers child holds the three buffer sizes plus
	 * a nested recentlystoredpaths child.
	 */
	private static final String purePathKey = "purepath";
	private static final String buffersKey = "buffers";
	/**
	 * Names the OOP analyzer server child under settings; with "config" appended it names the
	 * separate root child of the OOP analyzer config and the property fired by
	 * setOOPAnalyzerConfig.
	 */
	private static final String oopAnalyzerKey = "oopanalyzer";

	private static final String clientAddressKey = "clientaddress";
	private static final String clientPortKey = "clientport";
	private static final String clientSslPortKey = "clientsslport";
	private static final String frontendAddressKey = "frontendaddress";
	private static final String frontendPortKey = "frontendport";
	private static final String frontendSslPortKey = "frontendsslport";
	private static final String frontendRequireSslKey = "frontendrequiressl";
	private static final String collectorAddressKey = "collectoraddress";
	private static final String collectorPortKey = "collectorport";
	/**
	 * tunnelport and tunneladdress hold the client tunnel; the collector tunnel has its own keys,
	 * which restore reads only from mementos of version serverVersion or newer.
	 */
	private static final String tunnelPortKey = "tunnelport";
	private static final String collectorTunnelPortKey = "collectortunnelport";
	private static final String tunnelAddressKey = "tunneladdress";
	private static final String collectorTunnelAddressKey = "collectortunneladdress";
	/**
	 * Server child attribute; saveState writes getServerHasCollector under it and restore passes
	 * it to setHasLocalCollector.
	 */
	private static final String hasCollectorKey = "hascollector";
	private static final String maxNodesKey = "maxnodes";
	private static final String pathWriterKey = "pathwriter";
	private static final String pathReaderKey = "pathreader";
	private static final String measurementWriterKey = "measurementwriter";
	private static final String recentlyStoredPathsKey = "recentlystoredpaths";
	/**
	 * Attributes of the recentlystoredpaths child nested in the buffers child.
	 */
	private static final String maxSizeKey = "maxsize";
	private static final String maxAgeKey = "maxage";
	/**
	 * Server child attribute holding the watchdog timeout; setWatchDogTimeout fires no event for
	 * it.
	 */
	private static final String watchDogTimeoutKey = "watchdogtimeout";
	private static final String httpPortKey = "httpport";
	private static final String httpsPortKey = "httpsport";
	private static final String webServerAddressKey = "webserveraddress";
	private static final String webServerAddressSslKey = "webserveraddressssl";

	/**
	 * Attributes of the server child: display name, numeric id, instance name and fully qualified
	 * domain name.
	 */
	private static final String nameKey = "name";
	private static final String idKey = "id";
	private static final String instanceNameKey = "instancename";
	private static final String fqdnKey = "fqdn";

	/** Boolean value for optimizing throughput (enabled) or session correctness (disabled). */
	private static final String optimizeForThroughputKey = "optimizeforthroughput";

	// continuous session recording (pure-path storage)
	private static final String continuousSessionRecordingKey = "continuoussessionrecording";
	@Deprecated
	private static final String minRecordingDiskSpaceMbKey = "minrecordingdiskspacemb";
	/**
	 * Server child attributes for the deletion limits and the flag; the upper limit is written
	 * raw, so -1 round-trips as "not set".
	 */
	private static final String lowerDeletionTriggerLimitKey = "lowerdeletiontriggerlimit";
	private static final String upperDeletionTriggerLimitKey = "upperdeletiontriggerlimit";
	private static final String upperDeletionTriggerLimitEnabledKey = "upperdeletiontriggerlimitenabled";
	private static final String eventStatisticsMetricsKey = "eventstatisticsmetrics";

	// keys for client and collector listen address attributes

	private static final String clientSslAddressKey = "clientssladdress";
	/**
	 * The same "requiressl" text serves the client, collector and http children; the stored values
	 * stay apart because each is an attribute of a different memento, but the three setters fire
	 * property events under this one name.
	 */
	private static final String clientRequireSslKey = "requiressl";
	private static final String clientAllowSaveCredentialsKey = "clientallowsavecredentials";

	private static final String collectorSslPortKey = "collectorsslport";
	private static final String collectorSslAddressKey = "collectorssladdress";
	private static final String collectorRequireSslKey = "requiressl";
	private static final String allowCollectorConnectionsKey = "allowcollectorconnections";
	/**
	 * Event name and attribute for the client tunnel flag; the web start tunnel flag uses
	 * tunnelEnabledAltKey, an equal string, in the webstart child.
	 */
	private static final String tunnelEnabledKey = "tunnelenabled";
	private static final String collectorTunnelEnabledKey = "collectortunnelenabled";
	/**
	 * Stored as a plain string attribute in the collector child and fired as the property name of
	 * setCollectorAuthString.
	 */
	private static final String collectorAuthStringKey = "collectorauthstring";
	private static final String selfMonitoringEnabledKey = "selfmonitoringenabled";
	private static final String agentBasedSelfMonitoringEnabledKey = "agentbasedselfmonitoringenabled";

	/**
	 * Attribute of the collector child; the collector compression flag starts as false.
	 */
	private static final String requireCompressionKey = "requirecompression";
	/**
	 * Name of the root child holding the embedded web server ports, listen addresses, flags and
	 * reverse proxy settings.
	 */
	private static final String httpKey = "http";
	private static final String jmxExportMonitoringKey = "jmxexportmonitoring";
	private static final String jmxExportManagementKey = "jmxexportmanagement";
	private static final String jmxPortKey = "jmxport";
	private static final String webServerRequireSslKey = "requiressl";
	private static final String webServerEnabledKey = "webserverenabled";
	private static final String webServicesEnabledKey = "webservicesenabled";
	private static final String authenticationViaHttpsOnlyKey = "authenticationviahttpsonly";

	/**
	 * Read from the http child on restore and used as event names; saveState writes these flags
	 * only to the webstart child, which restore reads after the http child, so its values win when
	 * both children carry them.
	 */
	private static final String webStartEnabledKey = "webstartenabled";
	private static final String anonymousWebStartEnabledKey = "anonymouswebstartenabled";
	/**
	 * The actioncenter child holds one actioncenterignore child per ignored check, each carrying
	 * its enum under the value attribute.
	 */
	private static final String actionCenterKey = "actioncenter";
	private static final String actionCenterIgnoreKey = "actioncenterignore";
	private static final String valueKey = "value";

	// reverse proxy
	private static final String externalHostnameKey = "externalhostname";
	/**
	 * Reverse proxy port attributes of the http child; both fields start at -1 and the host name
	 * starts empty.
	 */
	private static final String externalHttpPortKey = "externalhttpport";
	private static final String externalHttpsPortKey = "externalhttpsport";

	/**
	 * Root child holding the two migration flags under the removed and ignore keys below; both are
	 * read with their current values as defaults.
	 */
	private static final String continuousRecordingMigrationKey = "continuousrecordingmigration";
	private static final String removedExistingContinuousRecordingTasksKey = "removed_existing_continuousrecording_tasks";
	private static final String ignoreWarningsInActionCenterKey = "ignore_warnings_in_actioncenter";

	// strings that are obfuscated in session recordings
	private static final String confidentialStringConfigurationKey = "confidentialstringconfiguration";
	private static final String stringsToObfuscateKey = "stringstoobfuscate";

	/**
	 * Name of the root child holding web start and anonymous web start flags, the web start tunnel
	 * and proxy settings, the validation timestamp and the JVM arguments.
	 */
	private static final String webStartKey = "webstart";
	private static final String webStartVmArgsKey = "vmargs";
	/**
	 * Integer attribute written directly on the settings child rather than in a nested child.
	 */
	private static final String timeSeriesBufferSizeKey = "timeseriesbuffersize";
	private static final String webStartEnabledAltKey = "webstartenabled";
	private static final String anonymousWebStartEnabledAltKey = "anonymouswebstartenabled";
	private static final String tunnelEnabledAltKey = "tunnelenabled";
	private static final String tunnelAddressAltKey = "tunneladdress";
	private static final String tunnelPortAltKey = "tunnelport";
	/**
	 * Attributes of the webstart child for tunnel SSL and the proxy; the proxy address and port
	 * are kept apart from the tunnel address and port.
	 */
	private static final String tunnelSslKey = "tunnelssl";
	private static final String proxyEnabledKey = "proxyenabled";
	private static final String proxyAutoDetectionEnabledKey = "proxyautodetectionenabled";
	private static final String proxyAddressKey = "proxyaddress";
	private static final String proxyPortKey = "proxyport";
	private static final String proxyAuthEnabledKey = "proxyauthenabled";
	private static final String proxyAuthUsernameKey = "proxyauthusername";
	/**
	 * Protected so that subclasses can use this key in their password save and restore hooks; it
	 * is also the property name fired when the web start proxy password changes.
	 */
	protected static final String PROPERTY_WEBSTART_PROXY_AUTH_PASSWORD = "proxyauthpassword";

	/**
	 * Webstart child attribute for the time stamp that resetWebStartValidationTimestamp sets.
	 */
	private static final String validationTimestampKey = "validationtimestamp";
	// profile backups
	private static final String profileBackupsKey = "profilebackups";
	/**
	 * Attribute of the profilebackups child under settings, holding the number of profile backup
	 * files.
	 */
	private static final String maxBackupFilesKey = "maxbackupfiles";

	// runtime revision
	private static final String runtimeRevisionKey = "runtimerevision";

	/**
	 * Default file name of the frontend server configuration; no setter for it appears here, so it
	 * changes only through the copy constructor.
	 */
	public static final String DEFAULT_FRONTEND_SERVER_CONFIG_FILE_NAME = "frontendServer.config.xml";
	/**
	 * Root child for the fix pack confirmations and the property name fired by
	 * setFixpackConfirmations.
	 */
	private static final String fixpackConfirmationsKey = "fixpackconfirmations";
	/**
	 * Root child for the storage quota config and the property name fired by
	 * setStorageQuotaConfig.
	 */
	private static final String storageQuotaKey = "storagequota";

	// settings for WebUI
	private static final String webUiKey = "webui";
	/**
	 * Attributes of the webui child; PROPERTY_WEBUI_ENABLED is public and serves both as an
	 * attribute and as an event name.
	 */
	private static final String webUiHttpPortKey = "webuihttpport";
	private static final String webUiHttpsPortKey = "webuihttpsport";
	public static final String PROPERTY_WEBUI_ENABLED = "webuienabled";
	private static final String webUiRequireSslKey = "webuirequiressl";
	private static final String webUiEnableCustomHtmlKey = "webuienablecustomhtml";

	// DEFAULTS AND CONFIG FILES
	// buffer size limits
	private static final int minPathWriterBufferSize = 16 * 1024;
	/**
	 * Clamp bounds for the three buffer setters and the matching Value annotations: path writer 16
	 * KiB to 16 MiB, path reader 16 KiB to 32 MiB, measurement writer 2 KiB to 512 KiB.
	 */
	private static final int minPathReaderBufferSize = 16 * 1024;
	private static final int minMeasurementBufferSize = 2 * 1024;
	private static final int maxPathWriterBufferSize = 16 * 1024 * 1024;
	private static final int maxPathReaderBufferSize = 32 * 1024 * 1024;
	private static final int maxMeasurementBufferSize = 512 * 1024;

	/**
	 * Defaults for the buffer fields: 1 MiB path reader, 512 KiB path writer and 32 KiB
	 * measurement writer, each inside its clamp range.
	 */
	public static final int DEFAULT_READ_BUFFER_SIZE = 1024 * 1024;
	public static final int DEFAULT_WRITE_BUFFER_SIZE = 512 * 1024;
	public static final int DEFAULT_MEASUREMENT_BUFFER_SIZE = 32 * 1024;
	public static final int DEFAULT_NODE_READ_BUFFER_SIZE = 4 * 1024 * 1024;
	public static final int DEFAULT_NODE_READ_BUFFER_COUNT = 3;
  public static final int DEFAULT_META_INDEX_BUCKET_SIZE = 1024;
	// globals
	private static final int defaultWatchDogTimeout = 10;
	/**
	 * Default for lowerDeletionTriggerLimit, applied at construction.
	 */
	public static final int DEFAULT_LOWER_DELETION_TRIGGER_LIMIT = 5120;
	public static final int DEFAULT_DEMO_LOWER_DELETION_TRIGGER_LIMIT = 1024;
	/**
	 * Returned by getUpperDeletionTriggerLimit while the stored limit is negative, that is, not
	 * set.
	 */
	public static final long DEFAULT_UPPER_DELETION_TRIGGER_LIMIT = 256000;
	/**
	 * Debug integer property created with 50 as its default; isStorageQuotaPerSystemProfileEnabled
	 * compares the upper deletion limit divided by 1024 against its value.
	 */
	private static IntegerDebugProperty storageQuotaPerSystemProfileProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.storageQuotaPerSystemProfileEnabled",
						50);
	/**
	 * Debug integer property created with 20 as its default, read through getStorageQuotaEnabled.
	 */
	private static IntegerDebugProperty storageQuotaProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.storageQuotaEnabled",
						20);
	public static int getStorageQuotaPerSystemProfileEnabledLimit() {
		return storageQuotaPerSystemProfileProperty.getValue();
	}

	public static int getStorageQuotaEnabled() {
		return storageQuotaProperty.getValue();
	}
	/**
	 * Default cap on the number of recently stored paths; setRecentlyStoredPathsMaxSize turns
	 * negatives into 0.
	 */
	private static final int defaultRecentlyStoredPathsMaxSize = 250000;
	/**
	 * Evaluates to 300000 ms; setRecentlyStoredPathsMaxAge never lets the age drop below 1 ms.
	 */
	private static final long defaultRecentlyStoredPathsMaxAge = 1000 /* 1 second */ * 60 /* 1 minute */ * 5 /* 5 minutes */;

	// Purepath related defaults
	public static final int DEFAULT_MAX_NODES_PER_PATH = 10000;
	// all confidential string types that should be obfuscated by default
	public static final EnumSet<ConfidentialStringType> DEFAULT_OBFUSCATED_CONFIDENTIAL_STRINGS = EnumSet.allOf(ConfidentialStringType.class);
	static {
		DEFAULT_OBFUSCATED_CONFIDENTIAL_STRINGS.remove(ConfidentialStringType.NotConfidential);
	}

	/**
	 * Named defaults for the boolean settings; all of them are true except defaultFalseFlag, and
	 * each one is shared by several unrelated fields below.
	 */
	private static final boolean defaultTrueFlagOne = true;
	private static final boolean defaultFalseFlag = false;
	private static final boolean defaultTrueFlagTwo = true;
	private static final boolean defaultTrueFlagThree = true;
	private static final boolean defaultTrueFlagFour = true;
	private static final boolean defaultTrueFlagFive = true;

	/**
	 * Fallback host name, returned when the canonical host name cannot be looked up and used as
	 * the default frontend listen address.
	 */
	public static final String FQDN_DEFAULT = "localhost";

	/**
	 * Transient and ignored by every serializer, so it is never written out; each new instance
	 * obtains it from DesEncrypter.getInstance.
	 */
	@IgnoredBySerializers({ "ANY" })
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();

	// ----- members which can be changed in the settings configuration ----
	// Online Stored Session Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String sessionPathString = "sessions";
	/**
	 * Default for the stored sessions path: the defaultSessionDir system property if set, else
	 * "sessions" and "stored" joined by concatDirectories; restore falls back to it when the
	 * storedsessions child has no path attribute.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String defaultOnlineStoredSessionPathString = defaultSessionDirProperty != null ? defaultSessionDirProperty : DirectoryUtils.concatDirectories("sessions", "stored");
	// Job Reports Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String defaultReportsPathString = "reports";
	// Cas/UEM srcData Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String defaultCasUemDataPathString = "casuemdata";
	// Temp Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String defaultTempPathString = "temp";
	// usage logging path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String defaultInteractionLogPathString = "usage";
	// Library Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String libraryPathString = "lib";
	// Agents Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String agentsPathString = "agents";
	// Debug Files Path
	public static final String DEBUG_FILES_DIR = "debug";

	// Plugins Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	public static final String confPathString = "conf";
	/**
	 * The plugins directory under confPathString; it is the starting value of pluginsPath and the
	 * restore fallback for the plugins directory child.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String pluginPathString = DirectoryUtils.concatDirectories(confPathString, "plugins");

	// Dashboards Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String dashboardsPathString = DirectoryUtils.concatDirectories(confPathString, "dashboards");

	// Profiles Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	public static final String profilePathString = DirectoryUtils.concatDirectories(confPathString, "profiles");
	/**
	 * Backup directory under the profiles directory, returned by getProfileBackupPath.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String profileBackupPathString = DirectoryUtils.concatDirectories(confPathString, "profiles", "backup");

	// Sensors Path
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String sensorPathString = DirectoryUtils.concatDirectories(confPathString, "sensors");

	// Deployment Path for IMaps
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String deploymentPathString = "deployment";
	/**
	 * The imap subdirectory of the deployment directory, returned by getImapDeploymentPath.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private final String imapDeploymentPathString = DirectoryUtils.concatDirectories(deploymentPathString, "imap");

	/**
	 * Excluded from persistence and from the named serializer; the value still reaches the local
	 * collector config, which receives it in the constructor and again during restore.
	 */
	@Persistence(mode = Persistence.Mode.exclude)
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
	private String configFileName = "server.config.xml";

	/**
	 * Copied by the copy constructor; otherwise it keeps the default file name.
	 */
	private String frontendServerConfigFileName = DEFAULT_FRONTEND_SERVER_CONFIG_FILE_NAME;
	/**
	 * Excluded from Persistence, but saveState writes it explicitly as the path of the
	 * storedsessions child and restore reads it back from there.
	 */
	@Persistence(mode = Persistence.Mode.exclude)
	private String onlineStoredSessionPathString = defaultOnlineStoredSessionPathString;
	private String tempPathString = defaultTempPathString;
	private String reportsPathString = defaultReportsPathString;
	/** The plugins directory, relative to the installation; conf/plugins unless set. */
	private String pluginsPath = pluginPathString;
	private String casUemDataPathString = defaultCasUemDataPathString;

	/**
	 * The bounds in the annotation match the clamp applied by setBufferSizePathWriter; the two
	 * buffer fields below follow the same pattern with their own bounds.
	 */
	@Value(numericLowerBound = minPathWriterBufferSize, numericUpperBound = maxPathWriterBufferSize)
	private int bufferSizePathWriter = DEFAULT_WRITE_BUFFER_SIZE;
	@Value(numericLowerBound = minPathReaderBufferSize, numericUpperBound = maxPathReaderBufferSize)
	private int bufferSizePathReader = DEFAULT_READ_BUFFER_SIZE;
	@Value(numericLowerBound = minMeasurementBufferSize, numericUpperBound = maxMeasurementBufferSize)
	private int bufferSizeMeasurementWriter = DEFAULT_MEASUREMENT_BUFFER_SIZE;
	private int recentlyStoredPathsMaxSize = defaultRecentlyStoredPathsMaxSize;
	private long recentlyStoredPathsMaxAgeMs = defaultRecentlyStoredPathsMaxAge;
	private int watchDogTimeout = defaultWatchDogTimeout;
	/**
	 * Two levels up from the root path; prefixed to the log paths of an instance server and used
	 * to derive installPath for one.
	 */
	private static final String parentDirectoryPath = "../../";
	/**
	 * Taken from the instance system property when the object is built and replaced from the
	 * server child on restore; a non-null value makes isInstanceServer true.
	 */
	@Deprecated
	private String instanceName = System.getProperty("com.dynatrace.diagnostics.instance", null);
	/**
	 * Default ports shifted by portOffset: http 8020, https 8021, frontend 2030 and 2031, and
	 * below client 2020 and 2021, client tunnel 8023, collector 6698 and 6699.
	 */
	private int httpPort = 8020 + portOffset;
	private int httpsPort = 8021 + portOffset;
	private String webServerListenAddress = "";
	private String webServerSSLListenAddress = "";
	private int frontendListenPort = 2030 + portOffset;
	private int frontendSSLListenPort = 2031 + portOffset;
	/**
	 * Starts as localhost rather than an empty address, unlike the client, collector and web
	 * server listen addresses.
	 */
	private String frontendListenAddress = FQDN_DEFAULT;

	private int clientListenPort = 2020 + portOffset;
	private String clientListenAddress = "";
	private int clientSSLListenPort = 2021 + portOffset;
	private boolean allowClientSaveCredentials = defaultTrueFlagOne;
	private String clientSSLListenAddress = "";
	private boolean clientRequireSSL = defaultTrueFlagTwo;

	private boolean frontendRequireSSL = defaultTrueFlagFive;

	private boolean isClientTunnelEnabled = defaultTrueFlagThree;
	private boolean isCollectorTunnelEnabled = defaultTrueFlagFive;
	private int clientTunnelListenPort = 8023 + portOffset;
	/**
	 * Initialized after clientTunnelListenPort, so it reads the already shifted value: 8033 plus
	 * the offset by default. Later changes to the client tunnel port do not move it.
	 */
	private int collectorTunnelListenPort = clientTunnelListenPort + 10;
	private String clientTunnelListenAddress = "";
	private String collectorTunnelListenAddress = "";

	private int collectorListenPort = 6698 + portOffset;
	private String collectorListenAddress = "";
	private int collectorSSLListenPort = 6699 + portOffset;
	private String collectorSSLListenAdress = "";
	private boolean requireSslCollectorConnection = defaultTrueFlagFour;
	private boolean allowCollectorConnections = defaultTrueFlagFour;
	private boolean collectorRequireCompression = defaultFalseFlag;
	private String collectorAuthString = "";

	private LoggingConfig loggingConfig = null; // initialized by setLoggingConfig()
	private LoggingConfig pluginLoggingConfig = null; // initialized by the setter
	private DisabledProfilesConfig disabledProfilesConfig = null; // initialized lazy only when it is needed/used
	private int maxNodesPerPath = DEFAULT_MAX_NODES_PER_PATH;
	/**
	 * Plugin type configs; the add, remove and update methods below edit this list in place and
	 * fire indexed events under pluginsKey.
	 */
	private List<PluginTypeConfig> pluginTypeConfigs = new ArrayList<PluginTypeConfig>();
	/**
	 * Empty until initDefaultAgentCommandLineBlackListEntries or restore fills it; the constructor
	 * does not apply the predefined entries.
	 */
	private List<AgentCommandLineBlackListEntry> agentCommandLineBlackListEntries = new ArrayList<AgentCommandLineBlackListEntry>();
	private boolean hasInternalCollector = false;

	private boolean enableJmxMonitoring = false;
	private boolean enableJmxManagement = false;
	/**
	 * JMX port, 1099 plus the port offset.
	 */
	private int jmxPort = 1099 + portOffset;
	private boolean enableWebServer = defaultTrueFlagFive;
	private boolean enableWebServices = defaultTrueFlagFive;
	private boolean enableAuthenticationViaHttpsOnly = defaultTrueFlagFive;
	private boolean webServerRequiresSSL = defaultFalseFlag;
	private boolean selfMonitoringEnabled = defaultTrueFlagFive;
	private boolean agentBasedSelfMonitoringEnabled = defaultTrueFlagFive;
	private long lowerDeletionTriggerLimit = DEFAULT_LOWER_DELETION_TRIGGER_LIMIT;
	/**
	 * -1 means no upper limit has been set; getUpperDeletionTriggerLimit then returns
	 * DEFAULT_UPPER_DELETION_TRIGGER_LIMIT and isUpperDeletionTriggerLimitSet returns false.
	 */
	private long upperDeletionTriggerLimit = -1;
	/** False means the session store has no cleanup limit at all. */
	private boolean upperDeletionTriggerLimitEnabled = true;
	/** Whether the server measures the events it sends and skips (a debug setting). */
	private boolean enableEventStatisticsMetrics = false;

	/**
	 * The name and id stay null and 0 until restore or a setter fills them; getDefaultServerName
	 * and getDefaultServerID compute candidate values.
	 */
	private String serverName;
	private int serverID;
	/**
	 * Assigned directly on restore and by refreshServerNameSettings; setFQDN changes it without
	 * firing an event.
	 */
	private String fullyQualifiedDomainName;

	private CollectorConfig localCollectorConfig = null;
	/**
	 * Thirteen predefined entries, copied into the instance list only by
	 * initDefaultAgentCommandLineBlackListEntries.
	 */
	private static List<AgentCommandLineBlackListEntry> defaultAgentCommandLineBlacklist = new ArrayList<AgentCommandLineBlackListEntry>();
	static {
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_XDEBUG);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_MERCURY);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_WILY_1);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_WILY_2);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_WILY_3);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_XMANAGEMENT);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_HPROF_1);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_HPROF_2);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_JPROFILER);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_JPROBE_1);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_JPROBE_2);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_BEA);
		defaultAgentCommandLineBlacklist.add(AgentCommandLineBlackListEntry.REGEX_IBM_ITCAM);
	}

	private OOPAnalyzerConfig oopAnalyzerConfig = null;
	private OOPAnalyzerServerConfig oopAnalyzerServerConfig = null;

	private MailserverConfig mailserverConfig = null;
	private GomezConvergenceConfig gomezConvergenceConfig = null;
	private SyntheticMonitoringConfig syntheticMonitoringConfig = null;

	// Currently configurable items
	/** Confidential strings that should be obfuscated in session recordings. */
	private final Set<ConfidentialStringType> obfuscatedConfidentialStringSet=Collections.synchronizedSet(EnumSet.copyOf(DEFAULT_OBFUSCATED_CONFIDENTIAL_STRINGS));
	private ServerBtExportConfig btExportConfig = null;
	private ServerLicensingConfig licensingConfig = null;
	private FixPackConfirmations fixpackConfirmations = null;
	private AnalysisCacheConfiguration analysisCacheConfiguration = null;
	private AbstractAnalysisStreamConfig analysisStreamConfig = null;
	/**
	 * Checks the action center ignores; callers get a read-only view and change it through the add
	 * and remove methods, which fire element events.
	 */
	private Set<CheckType> actionCenterIgnores = new HashSet<CheckType>();
	private StorageQuotaConfig storageQuotaConfig = null;
	private DssConfig dssConfig = null;

	// This will control whether PurePaths should be stored or not
	private boolean useContinuousSessionRecording = defaultTrueFlagOne;
	/**
	 * Stored flag only; isOptimizeForThroughput also requires continuous session recording, so the
	 * effective value is false whenever recording is off.
	 */
	private boolean isOptimizeForThroughput = defaultTrueFlagOne;

	private boolean continuousRecordingTasksRemoved = false;
	private boolean ignoreTransactionStoreWarningInStartCenter = false;

	private boolean enableWebStart = defaultTrueFlagOne;
	private boolean enableAnonymousWebStart = defaultTrueFlagOne;
	private boolean isTunnelEnabledForWebstart = defaultFalseFlag;
	private String tunnelAddressForWebstart;
	/**
	 * Starts at 8023 without portOffset, unlike the client tunnel listen port.
	 */
	private int tunnelPortForWebstart = 8023;
	/** Extra JVM arguments for clients started over web start. */
	private String webStartVmArgs = "";
	/** Buffer of the time series center in bytes; -1 lets the server choose. */
	private int timeSeriesBufferSize = -1;
	private boolean tunnelUseSSLForWebstart = defaultFalseFlag;
	private boolean isProxyEnabledForWebstart = defaultFalseFlag;
	private boolean isProxyAutoDetectionForWebstartEnabled = defaultFalseFlag;
	private String proxyAddressForWebstart = "";
	/**
	 * Starts at -1, while the proxy address starts empty.
	 */
	private int proxyPortForWebstart = -1;
	private boolean isProxyAuthEnabledForWebstart = defaultFalseFlag;
	private String proxyAuthUsernameForWebstart = "";
	private String proxyAuthPasswordForWebstart = "";

	private String externalHostname = "";
	private int externalHttpPort = -1;
	private int externalHttpsPort = -1;

	/**
	 * WebUI ports 9910 and 9911, shifted by portOffset.
	 */
	private int webuiHttpPort = 9910 + portOffset;
	private int webuiHttpsPort = 9911 + portOffset;
	private boolean enableWebui = defaultTrueFlagOne;
	private boolean webuiRequireSSL = defaultTrueFlagOne;
	private boolean enableWebuiCustomHtml = defaultTrueFlagOne;
	private boolean isServerSideReportingEnabled = defaultTrueFlagOne;

	/**
	 * Final and registered as a sub-config first in the constructor; other instances' values are
	 * copied into it with setFrom rather than replacing the object.
	 */
	private final CollectorServerSharedConfig sharedConfig = new CollectorServerSharedConfig();

	private int maxProfileBackupFiles = 10;
	/**
	 * Zero until resetWebStartValidationTimestamp or restore sets it.
	 */
	private long webStartValidationTimestamp;

	/**
	 * Computed once in the constructor from the root path and never changed, even when restore
	 * later changes the instance name.
	 */
	private final File installPath;
	/**
	 * Root path the config was built with; restore passes it again to createLocalCollectorConfig.
	 */
	private String setRootPath = null;

	/**
	 * Replaced by reference in the copy constructor; restore fills it in place and clears it first
	 * when the memento holds no dtang child.
	 */
	private ServerDtangConfiguration dtangConfig = new ServerDtangConfiguration();

	/**
	 * May be null: the constructors that take only a root path pass null for it.
	 */
	protected DynatraceKeyStore serverKeyStore;

	/**
	 * Uses the platform root path and no key store.
	 */
	protected ServerConfig() {
		this(Platform.getRootPath());
	}

	/**
	 * Uses the platform root path and keeps the given key store.
	 */
	protected ServerConfig(DynatraceKeyStore serverKeyStore) {
		this(Platform.getRootPath(), serverKeyStore);
	}

	/**
	 * Builds full defaults through this() before copying, so a null source yields a default
	 * config. The fields are assigned directly, so no setter runs and no property event is fired.
	 */
	protected ServerConfig(ServerConfig config) {
		this();
		if (config == null) {
			return;
		}

		this.actionCenterIgnores = config.actionCenterIgnores;
		this.agentCommandLineBlackListEntries = config.agentCommandLineBlackListEntries;
		this.allowCollectorConnections = config.allowCollectorConnections;
		this.btExportConfig = config.btExportConfig;
		this.licensingConfig = config.licensingConfig;
		this.bufferSizeMeasurementWriter = config.bufferSizeMeasurementWriter;
		this.webStartVmArgs = config.webStartVmArgs;
		this.timeSeriesBufferSize = config.timeSeriesBufferSize;
		this.bufferSizePathReader = config.bufferSizePathReader;
		this.bufferSizePathWriter = config.bufferSizePathWriter;
		this.casUemDataPathString = config.casUemDataPathString;
		this.clientListenAddress = config.clientListenAddress;
		this.clientListenPort = config.clientListenPort;
		this.clientRequireSSL = config.clientRequireSSL;
		this.clientSSLListenAddress = config.clientSSLListenAddress;
		this.clientSSLListenPort = config.clientSSLListenPort;
		this.clientTunnelListenAddress = config.clientTunnelListenAddress;
		this.clientTunnelListenPort = config.clientTunnelListenPort;
		this.collectorAuthString = config.collectorAuthString;
		this.collectorListenAddress = config.collectorListenAddress;
		this.collectorListenPort = config.collectorListenPort;
		this.collectorRequireCompression = config.collectorRequireCompression;
		this.requireSslCollectorConnection = config.requireSslCollectorConnection;
		this.collectorSSLListenAdress = config.collectorSSLListenAdress;
		this.collectorSSLListenPort = config.collectorSSLListenPort;
		this.collectorTunnelListenAddress = config.collectorTunnelListenAddress;
		this.collectorTunnelListenPort = config.collectorTunnelListenPort;
		this.configFileName = config.configFileName;
		this.continuousRecordingTasksRemoved = config.continuousRecordingTasksRemoved;
		this.disabledProfilesConfig = config.disabledProfilesConfig;
		this.enableAnonymousWebStart = config.enableAnonymousWebStart;
		this.enableJmxManagement = config.enableJmxManagement;
		this.enableJmxMonitoring = config.enableJmxMonitoring;
		this.enableWebServer = config.enableWebServer;
		this.enableAuthenticationViaHttpsOnly = config.enableAuthenticationViaHttpsOnly;
		this.enableWebServices = config.enableWebServices;
		this.enableWebStart = config.enableWebStart;
		this.externalHostname = config.externalHostname;
		this.externalHttpPort = config.externalHttpPort;
		this.externalHttpsPort = config.externalHttpsPort;
		this.fixpackConfirmations = config.fixpackConfirmations;
		this.fullyQualifiedDomainName = config.fullyQualifiedDomainName;
		this.frontendListenAddress = config.frontendListenAddress;
		this.frontendListenPort = config.frontendListenPort;
		this.frontendRequireSSL = config.frontendRequireSSL;
		this.frontendServerConfigFileName = config.frontendServerConfigFileName;
		this.frontendSSLListenPort = config.frontendSSLListenPort;
		this.gomezConvergenceConfig = config.gomezConvergenceConfig;
		this.syntheticMonitoringConfig = config.syntheticMonitoringConfig;
		this.hasInternalCollector = config.hasInternalCollector;
		this.httpPort = config.httpPort;
		this.httpsPort = config.httpsPort;
		this.ignoreTransactionStoreWarningInStartCenter = config.ignoreTransactionStoreWarningInStartCenter;
		this.instanceName = config.instanceName;
		this.isClientTunnelEnabled = config.isClientTunnelEnabled;
		this.isCollectorTunnelEnabled = config.isCollectorTunnelEnabled;
		this.isOptimizeForThroughput = config.isOptimizeForThroughput;
		this.isProxyAuthEnabledForWebstart = config.isProxyAuthEnabledForWebstart;
		this.isProxyAutoDetectionForWebstartEnabled = config.isProxyAutoDetectionForWebstartEnabled;
		this.isProxyEnabledForWebstart = config.isProxyEnabledForWebstart;
		this.isTunnelEnabledForWebstart = config.isTunnelEnabledForWebstart;
		this.jmxPort = config.jmxPort;
		this.localCollectorConfig = config.localCollectorConfig;
		this.loggingConfig = config.loggingConfig;
		this.lowerDeletionTriggerLimit = config.lowerDeletionTriggerLimit;
		this.mailserverConfig = config.mailserverConfig;
		this.maxNodesPerPath = config.maxNodesPerPath;
		this.maxProfileBackupFiles = config.maxProfileBackupFiles;
		// Cleared and refilled because the field is final and cannot be reassigned.
		this.obfuscatedConfidentialStringSet.clear();
		this.obfuscatedConfidentialStringSet.addAll(config.obfuscatedConfidentialStringSet);
		this.onlineStoredSessionPathString = config.onlineStoredSessionPathString;
		this.oopAnalyzerConfig = config.oopAnalyzerConfig;
		this.oopAnalyzerServerConfig = config.oopAnalyzerServerConfig;
		this.pluginLoggingConfig = config.pluginLoggingConfig;
		this.pluginTypeConfigs = config.pluginTypeConfigs;
		this.proxyAddressForWebstart = config.proxyAddressForWebstart;
		this.proxyAuthPasswordForWebstart = config.proxyAuthPasswordForWebstart;
		this.proxyAuthUsernameForWebstart = config.proxyAuthUsernameForWebstart;
		this.proxyPortForWebstart = config.proxyPortForWebstart;
		this.recentlyStoredPathsMaxAgeMs = config.recentlyStoredPathsMaxAgeMs;
		this.recentlyStoredPathsMaxSize = config.recentlyStoredPathsMaxSize;
		this.reportsPathString = config.reportsPathString;
		this.pluginsPath = config.pluginsPath;
		this.selfMonitoringEnabled = config.selfMonitoringEnabled;
		this.agentBasedSelfMonitoringEnabled = config.agentBasedSelfMonitoringEnabled;
		this.serverID = config.serverID;
		this.serverName = config.serverName;
		// setRootPath is copied, but installPath keeps the value computed from the platform root
		// path during this().
		this.setRootPath = config.setRootPath;
		this.sharedConfig.setFrom(config.sharedConfig);
		this.storageQuotaConfig = config.storageQuotaConfig;
		this.dssConfig = config.dssConfig;
		this.tempPathString = config.tempPathString;
		this.tunnelAddressForWebstart = config.tunnelAddressForWebstart;
		this.tunnelPortForWebstart = config.tunnelPortForWebstart;
		this.tunnelUseSSLForWebstart = config.tunnelUseSSLForWebstart;
		this.upperDeletionTriggerLimit = config.upperDeletionTriggerLimit;
		this.upperDeletionTriggerLimitEnabled = config.upperDeletionTriggerLimitEnabled;
		this.enableEventStatisticsMetrics = config.enableEventStatisticsMetrics;
		this.useContinuousSessionRecording = config.useContinuousSessionRecording;
		this.watchDogTimeout = config.watchDogTimeout;
		this.webServerListenAddress = config.webServerListenAddress;
		this.webServerRequiresSSL = config.webServerRequiresSSL;
		this.webServerSSLListenAddress = config.webServerSSLListenAddress;
		this.webStartValidationTimestamp = config.webStartValidationTimestamp;
		this.analysisCacheConfiguration = config.analysisCacheConfiguration;
		this.analysisStreamConfig = config.analysisStreamConfig;
		this.enableWebui = config.enableWebui;
		this.webuiRequireSSL = config.webuiRequireSSL;
		this.webuiHttpPort = config.webuiHttpPort;
		this.webuiHttpsPort = config.webuiHttpsPort;
		this.enableWebuiCustomHtml = config.enableWebuiCustomHtml;
		this.dtangConfig = config.dtangConfig;
		this.serverKeyStore = config.serverKeyStore;
		this.isServerSideReportingEnabled = config.isServerSideReportingEnabled;
		this.allowClientSaveCredentials = config.allowClientSaveCredentials;

	}

	/**
	 * Main constructor; the order of its steps matters because later steps read state set by
	 * earlier ones.
	 */
	protected ServerConfig(String setRootPath, DynatraceKeyStore serverKeyStore) {
		// Registered first; the shared config is a final field and is never replaced.
		addSubConfig(sharedConfig);

		this.setRootPath = setRootPath;
		this.serverKeyStore = serverKeyStore;
		// Plugin console logging is limited to WARNING and above by default.
		setPluginLoggingConfig(new LoggingConfig());
		pluginLoggingConfig.setLogConsoleLevel(Level.WARNING);

		// Must precede getDefaultLogfilePath, which reads the default log path string from
		// loggingConfig; an instance server named i1 gets "../../", that path, "/server/i1".
		setLoggingConfig(new LoggingConfig());
		loggingConfig.setLogfilePath(getDefaultLogfilePath());

		// The abstract factories run inside this constructor, before any subclass field
		// initializer, so an implementation can rely only on its argument and on the state of this
		// class.
		setLocalCollectorConfig(createLocalCollectorConfig(setRootPath));
		// Hands the config file name to the collector config; restore repeats this after
		// rebuilding that config.
		localCollectorConfig.setConfigFileName(configFileName);

		setOOPAnalyzerConfig(new OOPAnalyzerConfig());
		setOOPAnalzerServerConfig(new OOPAnalyzerServerConfig());
		// Analysis server log path built without the instance suffix: the default log path plus
		// "/analysisserver", prefixed with "../../" on an instance server.
		oopAnalyzerServerConfig.setLogPath(buildLogfilePath("analysisserver", false));

		setMailserverConfig(createMailserverConfig());

		setGomezConvergenceConfig(createGomezConvergenceConfig());
		setSyntheticMonitoringConfig(createSyntheticMonitoringConfig());

		setBtExportConfig(createServerBtExportConfig());

		setLicensingConfig(createServerLicensingConfig());
		setFixpackConfirmations(new FixPackConfirmations());
		setAnalysisCacheConfiguration(new AnalysisCacheConfiguration());
		setAnalysisStreamConfig(createAnalysisStreamConfig());

		setStorageQuotaConfig(new StorageQuotaConfig());
		setDssConfig(new DssConfig());

		// instanceName is set by its field initializer before this body runs, so the check already
		// sees the instance system property.
		if (isInstanceServer()) {
			try {
				// For an instance server the install directory is two levels above the root path,
				// canonicalized so the ".." segments are resolved.
				installPath = new File(setRootPath, parentDirectoryPath).getCanonicalFile();
			} catch (IOException ex) {
				// A canonicalization failure aborts construction, since the final installPath must
				// be assigned on every path.
				throw new IllegalStateException("cannot determine installPath: " + new File(setRootPath, parentDirectoryPath).getAbsolutePath(), ex);
			}
		} else {
			// Non-instance servers use the root path itself, without canonicalizing it.
			installPath = new File(setRootPath);
		}

		// Fills in dtang defaults, then lets the dtang port system property override the port;
		// restore repeats both steps in the same order.
		this.dtangConfig.createMissingDefaults();
		applyDtangPortProperty();

	}

	protected ServerConfig(String rootPath) {
		this(rootPath, null);
	}

	/**
	 * Factories for the sub-configs used by the constructor; the local collector factory also runs
	 * again at the start of restoreValidatedState.
	 */
	protected abstract CollectorConfig createLocalCollectorConfig(String setRootPath);

	protected abstract ServerBtExportConfig createServerBtExportConfig();

	protected abstract ServerLicensingConfig createServerLicensingConfig();

	protected abstract MailserverConfig createMailserverConfig();

	protected abstract GomezConvergenceConfig createGomezConvergenceConfig();

	protected abstract SyntheticMonitoringConfig createSyntheticMonitoringConfig();

	protected abstract AbstractAnalysisStreamConfig createAnalysisStreamConfig();

	/**
	 * Fires no event; the new name reaches the local collector config only at the next restore,
	 * which sets it after rebuilding that config.
	 */
	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	/**
	 * Relative paths fixed at construction: lib, agents and conf.
	 */
	@Override
	public String getLibraryPath() {
		return libraryPathString;
	}

	@Override
	public String getAgentsPath() {
		return agentsPathString;
	}

	@Override
	public String getOnlineSessionPath() {
		return onlineStoredSessionPathString;
	}

	/**
	 * All four directory setters fire under pathKey with the old and new path.
	 */
	public void setOnlineStoredSessionPath(String onlineStoredSessionPathString) {
		String oldOnlineStoredSessionPathString = this.onlineStoredSessionPathString;
		this.onlineStoredSessionPathString = onlineStoredSessionPathString;
		firePropertyChange(pathKey, oldOnlineStoredSessionPathString, this.onlineStoredSessionPathString);
	}

	/**
	 * Sets the fully qualified domain name without firing an event.
	 */
	public void setFQDN(String fullyQualifiedDomainName) {
		this.fullyQualifiedDomainName = fullyQualifiedDomainName;
	}

	public void setTempPath(String tempPathString) {
		String oldTempPathString = this.tempPathString;
		this.tempPathString = tempPathString;
		firePropertyChange(pathKey, oldTempPathString, this.tempPathString);
	}

	public void setReportsPath(String reportsPathString) {
		String oldReportsPathString = this.reportsPathString;
		this.reportsPathString = reportsPathString;
		firePropertyChange(pathKey, oldReportsPathString, this.reportsPathString);
	}

	@Override
	public String getConfigPath() {
		return confPathString;
	}

	@Override
	public String getDashboardsPath() {
		return this.dashboardsPathString;
	}

	/**
	 * Resolves the relative dashboards path against the runtime location through
	 * Platform.getAbsoluteRuntimePath.
	 */
	public File getDashboardsDirectory() {
		return Platform.getAbsoluteRuntimePath(this.dashboardsPathString);
	}

	/**
	 * Fixed bundle name that does not depend on any setting.
	 */
	public String getDashboardsBundle() {
		return "com.dynatrace.diagnostics.sdk";
	}

	@Override
	public String getProfilePath() {
		return profilePathString;
	}

	public String getProfileBackupPath() {
		return profileBackupPathString;
	}

	@Override
	public String getTempPath() {
		return tempPathString;
	}

	/**
	 * A subdirectory of the current log file path, for example "<logpath>/protocolldmp".
	 */
	public String getProtocolDumpPath() {
		return (getLogfilePath() + "/" + "protocolldmp");
	}

	public String getReportsPath() {
		return reportsPathString;
	}

	public String getCasUemDataPath() {
		return casUemDataPathString;
	}

	public String getPluginsPath() {
		return pluginsPath;
	}

	public void setPluginsPath(String pluginsPath) {
		String oldPluginsPath = this.pluginsPath;
		this.pluginsPath = pluginsPath;
		firePropertyChange(pathKey, oldPluginsPath, this.pluginsPath);
	}

	/**
	 * The log file accessors delegate to loggingConfig, which the constructor always sets and
	 * restore may replace; they fire no events of their own.
	 */
	@Override
	public String getLogfilePath() {
		return loggingConfig.getLogfilePathString();
	}

	public void setLogfilePath(String path) {
		loggingConfig.setLogfilePath(path);
	}

	@Override
	public int getLogfileMaxFiles() {
		return loggingConfig.getLogfileMaxFiles();
	}

	public void setLogfileMaxFiles(int maxFiles) {
		loggingConfig.setLogfileMaxFiles(maxFiles);
	}

	@Override
	public int getLogfileMaxBytes() {
		return loggingConfig.getLogfileMaxBytes();
	}

	public void setLogfileMaxBytes(int maxBytes) {
		loggingConfig.setLogfileMaxBytes(maxBytes);
	}

	public int getCorrelationLogfileMaxFiles() {
		return loggingConfig.getCorrelationLogfileMaxFiles();
	}

	public void setCorrelationLogfileMaxFiles(int maxFiles) {
		loggingConfig.setCorrelationLogfileMaxFiles(maxFiles);
	}

	public int getCorrelationLogfileMaxBytes() {
		return loggingConfig.getCorrelationLogfileMaxBytes();
	}

	public void setCorrelationLogfileMaxBytes(int maxBytes) {
		loggingConfig.setCorrelationLogfileMaxBytes(maxBytes);
	}

	@Override
	public boolean isLogfileAppend() {
		return loggingConfig.isLogfileAppend();
	}

	public void setLogfileAppend(boolean append) {
		loggingConfig.setLogfileAppend(append);
	}

	public String getLogfileFilter() {
		return loggingConfig.getLogfileFilter();
	}

	public void setLogfileFilter(String filter) {
		loggingConfig.setLogfileFilter(filter);
	}

	@Override
	public Level getLogConsoleLevel() {
		return loggingConfig.getLogConsoleLevel();
	}

	public void setLogConsoleLevel(Level level) {
		loggingConfig.setLogConsoleLevel(level);
	}

	@Override
	public boolean isLogfileOutputHtml() {
		return loggingConfig.isLogfileOutputHtml();
	}

	public void setLogfileOutputHtml(boolean outputHtml) {
		loggingConfig.setLogfileOutputHtml(outputHtml);
	}

	/**
	 * Final because the constructor calls it; an instance server is one with a non-null instance
	 * name.
	 */
	public final boolean isInstanceServer() {
		return instanceName != null;
	}

	/**
	 * Final because the constructor calls it before any subclass state exists.
	 */
	public final String getDefaultLogfilePath() {
		return buildLogfilePath("server", isInstanceServer());
	}

	/**
	 * Example: instance server i1, filename "server", flag true gives "../../" + default log path
	 * + "/server/i1"; a non-instance server gives the default log path + "/server". The "../../"
	 * prefix depends only on isInstanceServer, not on the flag.
	 */
	private final String buildLogfilePath(String filename, boolean addInstancePartToLogfilePath) {
		String path = (isInstanceServer() ? parentDirectoryPath : "");
		path += loggingConfig.getDefaultLogfilePathString() + '/';
		path += filename;
		if (addInstancePartToLogfilePath) {
			path += '/' + instanceName;
		}
		return path;
	}

	@Override
	public File getInstallDirectory() {
		return installPath;
	}

	/**
	 * The path as the directory settings show it: a path under the install directory relative to
	 * it ("<install>/log/server" gives "log/server"), any other path unchanged; null stays null.
	 */
	public String getRelativePath(String path) {
		// A null path comes back unchanged, and so does any path while installPath is unset.
		if (path == null || installPath == null) {
			return path;
		}
		// Both sides are converted to platform-independent form so that mixed separators still
		// match.
		String install = DirectoryUtils.getPlatformIndependentPath(installPath.getPath());
		String unified = DirectoryUtils.getPlatformIndependentPath(path);
		// The trailing slash keeps a sibling such as "/opt/app2/x" from matching the install path
		// "/opt/app".
		if (!install.endsWith("/")) {
			install += '/';
		}
		// A path outside the install directory is returned in its original form, not the converted
		// one.
		return unified.startsWith(install) ? unified.substring(install.length()) : path;
	}

	@Override
	public String getClientListenAddress() {
		return clientListenAddress;
	}

	/**
	 * The client, frontend and tunnel setters each fire a property event under their memento key
	 * with the old and new value.
	 */
	public void setClientListenAddress(String clientListenAddress) {
		String oldClientListenAddress = this.clientListenAddress;
		this.clientListenAddress = clientListenAddress;
		firePropertyChange(clientAddressKey, oldClientListenAddress, this.clientListenAddress);
	}

	@Override
	public String getFrontendListenAddress() {
		return frontendListenAddress;
	}

	public void setFrontendListenAddress(String frontendListenAddress) {
		String oldFrontendListenAddress = this.frontendListenAddress;
		this.frontendListenAddress = frontendListenAddress;
		firePropertyChange(frontendAddressKey, oldFrontendListenAddress, this.frontendListenAddress);
	}

	@Override
	public int getClientListenPort() {
		return clientListenPort;
	}

	public void setClientListenPort(int clientListenPort) {
		int oldClientListenPort = this.clientListenPort;
		this.clientListenPort = clientListenPort;

		firePropertyChange(clientPortKey, oldClientListenPort, this.clientListenPort);
	}

	@Override
	public int getClientTunnelListenPort() {
		return clientTunnelListenPort;
	}

	@Override
	public int getCollectorTunnelListenPort() {
		return collectorTunnelListenPort;
	}

	@Override
	public int getFrontendListenPort() {
		return frontendListenPort;
	}

	public void setFrontendListenPort(int frontendListenPort) {
		int oldFrontendListenPort = this.frontendListenPort;
		this.frontendListenPort = frontendListenPort;

		firePropertyChange(frontendPortKey, oldFrontendListenPort, this.frontendListenPort);
	}

	@Override
	public int getFrontendSSLListenPort() {
		return frontendSSLListenPort;
	}

	public void setFrontendSSLListenPort(int frontendSSLListenPort) {
		int oldFrontendSSLListenPort = this.frontendSSLListenPort;
		this.frontendSSLListenPort = frontendSSLListenPort;

		firePropertyChange(frontendSslPortKey, oldFrontendSSLListenPort, this.frontendSSLListenPort);
	}

	@Override
	public String getClientTunnelListenAddress() {
		return clientTunnelListenAddress;
	}

	@Override
	public String getCollectorTunnelListenAddress() {
		return collectorTunnelListenAddress;
	}

	public void setClientTunnelListenAddress(String clientTunnelListenAddress) {
		String oldClientTunnelListenAddress = this.clientTunnelListenAddress;
		this.clientTunnelListenAddress = clientTunnelListenAddress;
		firePropertyChange(tunnelAddressKey, oldClientTunnelListenAddress, this.clientTunnelListenAddress);
	}

	public void setCollectorTunnelListenAddress(String collectorTunnelListenAddress) {
		String oldCollectorTunnelListenAddress = this.collectorTunnelListenAddress;
		this.collectorTunnelListenAddress = collectorTunnelListenAddress;
		firePropertyChange(collectorTunnelAddressKey, oldCollectorTunnelListenAddress, this.collectorTunnelListenAddress);
	}

	/**
	 * Changes only the client tunnel port; the collector tunnel port, derived from it at
	 * construction, stays as it is.
	 */
	public void setClientTunnelListenPort(int clientTunnelListenPort) {
		int oldClientTunnelListenPort = this.clientTunnelListenPort;
		this.clientTunnelListenPort = clientTunnelListenPort;
		firePropertyChange(tunnelPortKey, oldClientTunnelListenPort, this.clientTunnelListenPort);
	}

	public void setCollectorTunnelListenPort(int collectorTunnelListenPort) {
		int oldCollectorTunnelListenPort = this.collectorTunnelListenPort;
		this.collectorTunnelListenPort = collectorTunnelListenPort;
		firePropertyChange(collectorTunnelPortKey, oldCollectorTunnelListenPort, this.collectorTunnelListenPort);
	}

	@Override
	public boolean isClientTunnelEnabled() {
		return this.isClientTunnelEnabled;
	}

	/**
	 * The tunnel aliases below forward to this setter and its getter.
	 */
	public void setClientTunnelEnabled(boolean isClientTunnelEnabled) {
		boolean oldIsClientTunnelEnabled = this.isClientTunnelEnabled;
		this.isClientTunnelEnabled = isClientTunnelEnabled;
		firePropertyChange(tunnelEnabledKey, oldIsClientTunnelEnabled, this.isClientTunnelEnabled);
	}

	// The client's server settings pages name the client tunnel and two collector settings so.
	public boolean isTunnelEnabled() { return isClientTunnelEnabled(); }
	/**
	 * Forward to the client tunnel accessors, so both names change the same field and fire the
	 * same event.
	 */
	public void setTunnelEnabled(boolean enabled) { setClientTunnelEnabled(enabled); }
	public int getTunnelListenPort() { return getClientTunnelListenPort(); }
	public void setTunnelListenPort(int port) { setClientTunnelListenPort(port); }
	public String getTunnelListenAddress() { return getClientTunnelListenAddress(); }
	public void setTunnelListenAddress(String address) { setClientTunnelListenAddress(address); }
	/**
	 * Returns the same value as isAllowCollectorConnections; the next alias returns the collector
	 * SSL address under the field's spelling.
	 */
	public boolean getAllowCollectorConnections() { return isAllowCollectorConnections(); }
	public String getCollectorSSLListenAdress() { return getCollectorSSLListenAddress(); }

	@Override
	public boolean isCollectorTunnelEnabled() {
		return this.isCollectorTunnelEnabled;
	}

	public void setCollectorTunnelEnabled(boolean isCollectorTunnelEnabled) {
		boolean oldIsCollectorTunnelEnabled = this.isCollectorTunnelEnabled;
		this.isCollectorTunnelEnabled = isCollectorTunnelEnabled;
		firePropertyChange(collectorTunnelEnabledKey, oldIsCollectorTunnelEnabled, this.isCollectorTunnelEnabled);
	}

	public int getMaxNodesPerPath() {
		return maxNodesPerPath;
	}

	/**
	 * No bound is applied; any int is stored and fired under maxNodesKey.
	 */
	public void setMaxNodesPerPath(int maxNodesPerPath) {
		int oldMaxNodesPerPath = this.maxNodesPerPath;
		this.maxNodesPerPath = maxNodesPerPath;
		firePropertyChange(maxNodesKey, oldMaxNodesPerPath, this.maxNodesPerPath);
	}

	/**
	 * The plugin logging accessors delegate to pluginLoggingConfig, which restore can replace from
	 * the plugins child.
	 */
	public LoggingConfig getPluginLoggingConfig() {
		return pluginLoggingConfig;
	}

	public int getPluginLogfileMaxFiles() {
		return pluginLoggingConfig.getLogfileMaxFiles();
	}

	public void setPluginLogfileMaxFiles(int maxFiles) {
		pluginLoggingConfig.setLogfileMaxFiles(maxFiles);
	}

	public int getPluginLogfileMaxBytes() {
		return pluginLoggingConfig.getLogfileMaxBytes();
	}

	public void setPluginLogfileMaxBytes(int maxBytes) {
		pluginLoggingConfig.setLogfileMaxBytes(maxBytes);
	}

	public boolean isPluginLogfileAppend() {
		return pluginLoggingConfig.isLogfileAppend();
	}

	public void setPluginLogfileAppend(boolean append) {
		pluginLoggingConfig.setLogfileAppend(append);
	}

	public Level getPluginLogFileLevel() {
		return pluginLoggingConfig.getLogFileLevel();
	}

	public void setPluginLogFileLevel(Level level) {
		pluginLoggingConfig.setLogFileLevel(level);
	}

	public String getPluginLogfileFilter() {
		return pluginLoggingConfig.getLogfileFilter();
	}

	public void setPluginLogfileFilter(String filter) {
		pluginLoggingConfig.setLogfileFilter(filter);
	}

	public Level getPluginLogConsoleLevel() {
		return pluginLoggingConfig.getLogConsoleLevel();
	}

	public void setPluginLogConsoleLevel(Level level) {
		pluginLoggingConfig.setLogConsoleLevel(level);
	}

	/**
	 * A new list holding the same elements, so callers can reorder or shorten it freely while
	 * edits to an element still reach the stored config.
	 */
	public List<PluginTypeConfig> getPluginTypeConfigsCopiedList() {
		return new ArrayList<PluginTypeConfig>(pluginTypeConfigs);
	}

	/**
	 * Deep copy: each non-null config is saved to a memento and restored into a fresh
	 * PluginTypeConfig, so the copies share no state with the stored ones. Null entries are
	 * dropped, and a null list yields an empty list.
	 */
	public List<PluginTypeConfig> getPluginTypeConfigsClonedList() {
		List<PluginTypeConfig> copyList = new ArrayList<PluginTypeConfig>();
		if (pluginTypeConfigs == null) {
			return copyList;
		}
		for (PluginTypeConfig pc : pluginTypeConfigs) {
			if (pc == null) {
				continue;
			}
			PluginTypeConfig copy = new PluginTypeConfig();
			StatefulObjectBuilder.restoreState(MementoBuilder.saveState(pc), copy);
			copyList.add(copy);
		}
		return copyList;
	}

	/**
	 * Removes by indexOf, so the first equal entry goes; the indexed event fires even when nothing
	 * matched, then with index -1 and a null old value.
	 */
	public PluginTypeConfig removePluginTypeConfig(PluginTypeConfig removeConfig) {
		PluginTypeConfig removeFilter = null;
		int elemIndex = pluginTypeConfigs.indexOf(removeConfig);
		if (elemIndex != -1) {
			removeFilter = pluginTypeConfigs.remove(elemIndex);
		}
		fireIndexedPropertyChange(pluginsKey, elemIndex, removeFilter, null);
		return removeFilter;
	}

	/**
	 * The event index is the new last position, the size minus 1 after the add.
	 */
	public boolean addPluginTypeConfig(PluginTypeConfig pluginConfig) {
		boolean success = pluginTypeConfigs.add(pluginConfig);
		fireIndexedPropertyChange(pluginsKey, pluginTypeConfigs.size() - 1, null, pluginConfig);
		return success;
	}

	/**
	 * An out-of-range index returns false and fires nothing; otherwise the value returned by set
	 * becomes the event's old value.
	 */
	public boolean updatePluginTypeConfig(int index, PluginTypeConfig newPluginConfig) {
		if (index >= 0 && index < pluginTypeConfigs.size()) {
			fireIndexedPropertyChange(pluginsKey, index, pluginTypeConfigs.set(index, newPluginConfig), newPluginConfig);
			return true;
		}
		return false;
	}

	/**
	 * Drops what the given bundle contributed: a whole type config when its source bundle name and
	 * version both match, otherwise any matching roles inside it. Returns true if anything was
	 * removed; desc must be non-null whenever a config or role carries a source bundle name.
	 */
	public boolean handleUnresolvedBundleRemove(BundleDesc desc) {
		boolean changes = false;
		if (pluginTypeConfigs == null) {
			return false;
		}
		// copy list, remove elements during iteration is not possible
		List<PluginTypeConfig> copy = new ArrayList<PluginTypeConfig>(pluginTypeConfigs);
		// Iterates over the copy because removePluginTypeConfig removes from the live list.
		for (PluginTypeConfig pluginTypeConfig : copy) {
			if (pluginTypeConfig == null) {
				continue;
			}
			if (pluginTypeConfig.getSourceBundleName() != null) {
				if (pluginTypeConfig.getSourceBundleName().equals(desc.getSymbolicName())) {
					if (pluginTypeConfig.getBundleVersion() != null && pluginTypeConfig.getBundleVersion().equals(desc.getVersion())) {
						removePluginTypeConfig(pluginTypeConfig); // this will issue an indexed property change
						changes = true;
						// A config that was removed needs no role check, so the loop moves on to
						// the next one.
						continue;
					}
				}
			}

			HashSet<PluginRole> roles = pluginTypeConfig.getPluginRoles();
			if (roles != null) {
				//copy list, remove elements during iteration is not possible
				HashSet<PluginRole> iterateCopy = new HashSet<PluginRole>(roles);
				// The role set is copied as well, since removePluginRole changes the original set.
				for (PluginRole pluginRole : iterateCopy) {
					if (pluginRole == null) {
						continue;
					}
					if (pluginRole.getSourceBundleName() != null && pluginRole.getSourceBundleName().equals(desc.getSymbolicName())) {
						if (pluginRole.getBundleVersion() != null && pluginRole.getBundleVersion().equals(desc.getVersion())) {
							// Role removals fire no event here; only whole config removals do,
							// through removePluginTypeConfig.
							pluginTypeConfig.removePluginRole(pluginRole);
							changes = true;
						}
					}
				}
			}
		}
		return changes;
	}

	/**
	 * Replaces the list reference wholesale, so the caller's list becomes the stored one.
	 */
	public void setPluginConfigs(List<PluginTypeConfig> pluginTypeConfigs) {
		List<PluginTypeConfig> oldPluginTypeConfigs = this.pluginTypeConfigs;
		this.pluginTypeConfigs = pluginTypeConfigs;
		firePropertyChange(pluginsKey, oldPluginTypeConfigs, this.pluginTypeConfigs);
	}

	/**
	 * Defaults used as restore fallbacks, independent of the current values.
	 */
	public String getDefaultOnlineStoredSessionPath() {
		return defaultOnlineStoredSessionPathString;
	}

	public String getDefaultPluginPath() {
		return pluginPathString;
	}

	public String getDefaultTempPath() {
		return defaultTempPathString;
	}

	public String getDefaultReportsPath() {
		return defaultReportsPathString;
	}

	public int getBufferSizeMeasurementWriter() {
		return bufferSizeMeasurementWriter;
	}

	public String getDeploymentPath() {
		return deploymentPathString;
	}

	public String getImapDeploymentPath() {
		return imapDeploymentPathString;
	}

	/**
	 * Clamps into the measurement range: 1000 becomes 2048, and 1 MiB becomes 512 KiB. The event
	 * carries the clamped value.
	 */
	public void setBufferSizeMeasurementWriter(int bufferSize) {
		int oldBufferSize = this.bufferSizeMeasurementWriter;
		this.bufferSizeMeasurementWriter = Math.max(bufferSize, minMeasurementBufferSize);
		this.bufferSizeMeasurementWriter = Math.min(this.bufferSizeMeasurementWriter, maxMeasurementBufferSize);
		firePropertyChange(measurementWriterKey, oldBufferSize, this.bufferSizeMeasurementWriter);
	}

	@Override
	public int getBufferSizePathReader() {
		return bufferSizePathReader;
	}

	/**
	 * Clamped to 16 KiB to 32 MiB; for example 8192 is stored as 16384.
	 */
	public void setBufferSizePathReader(int bufferSize) {
		int oldBufferSize = this.bufferSizePathReader;
		this.bufferSizePathReader = Math.max(bufferSize, minPathReaderBufferSize);
		this.bufferSizePathReader = Math.min(this.bufferSizePathReader, maxPathReaderBufferSize);
		firePropertyChange(pathReaderKey, oldBufferSize, this.bufferSizePathReader);
	}

	public int getBufferSizePathWriter() {
		return bufferSizePathWriter;
	}

	/**
	 * Clamped to 16 KiB to 16 MiB; for example 64 MiB is stored as 16777216.
	 */
	public void setBufferSizePathWriter(int bufferSize) {
		int oldBufferSize = this.bufferSizePathWriter;
		this.bufferSizePathWriter = Math.max(bufferSize, minPathWriterBufferSize);
		this.bufferSizePathWriter = Math.min(this.bufferSizePathWriter, maxPathWriterBufferSize);
		firePropertyChange(pathWriterKey, oldBufferSize, this.bufferSizePathWriter);
	}

	public int getRecentlyStoredPathsMaxSize() {
		return recentlyStoredPathsMaxSize;
	}

	/**
	 * Negative sizes are stored as 0.
	 */
	public void setRecentlyStoredPathsMaxSize(int maxSize) {
		int oldMaxSize = this.recentlyStoredPathsMaxSize;
		this.recentlyStoredPathsMaxSize = Math.max(0, maxSize);
		firePropertyChange(maxSizeKey, oldMaxSize, this.recentlyStoredPathsMaxSize);
	}

	public long getRecentlyStoredPathsMaxAge() {
		return recentlyStoredPathsMaxAgeMs;
	}

	/**
	 * Ages below 1 ms, including 0 and negatives, are stored as 1.
	 */
	public void setRecentlyStoredPathsMaxAge(long maxAgeMs) {
		long oldMaxAgeMs = this.recentlyStoredPathsMaxAgeMs;
		this.recentlyStoredPathsMaxAgeMs = Math.max(1, maxAgeMs);
		firePropertyChange(maxAgeKey, oldMaxAgeMs, this.recentlyStoredPathsMaxAgeMs);
	}

	public String getSensorPath() {
		return sensorPathString;
	}

	/**
	 * The watchdog counts as enabled only for a positive timeout; 0 or a negative value turns it
	 * off.
	 */
	public boolean isEnableWatchDog() {
		return watchDogTimeout > 0;
	}

	@Override
	public int getWatchDogTimeout() {
		return watchDogTimeout;
	}

	/**
	 * No event and no bound check.
	 */
	public void setWatchDogTimeout(int watchDogTimeout) {
		this.watchDogTimeout = watchDogTimeout;
	}

	@Override
	public int getHttpPort() {
		return httpPort;
	}

	/**
	 * The http, https, web server address and reverse proxy setters each fire under their http
	 * child key.
	 */
	public void setHttpPort(int httpPort) {
		int oldHttpPort = this.httpPort;
		this.httpPort = httpPort;
		firePropertyChange(httpPortKey, oldHttpPort, this.httpPort);
	}

	@Override
	public int getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(int httpsPort) {
		int oldHttpsPort = this.httpsPort;
		this.httpsPort = httpsPort;
		firePropertyChange(httpsPortKey, oldHttpsPort, this.httpsPort);
	}

	public void setWebServerListenAddress(String webServerListenAddress) {
		String oldWebServerListenAddress = this.webServerListenAddress;
		this.webServerListenAddress = webServerListenAddress;
		firePropertyChange(webServerAddressKey, oldWebServerListenAddress, this.webServerListenAddress);
	}

	@Override
	public String getWebServerListenAddress() {
		return webServerListenAddress;
	}

	public void setWebServerSSLListenAddress(String webServerSSLListenAddress) {
		String oldWebServerSSLListenAddress = this.webServerSSLListenAddress;
		this.webServerSSLListenAddress = webServerSSLListenAddress;
		firePropertyChange(webServerAddressSslKey, oldWebServerSSLListenAddress, this.webServerSSLListenAddress);
	}

	@Override
	public String getWebServerSSLListenAddress() {
		return webServerSSLListenAddress;
	}

	public void setExternalHostname(String externalHostname) {
		String oldExternalHostname = this.externalHostname;
		this.externalHostname = externalHostname;
		firePropertyChange(externalHostnameKey, oldExternalHostname, this.externalHostname);
	}

	@Override
	public String getExternalHostname() {
		return externalHostname;
	}

	public void setExternalHttpPort(int externalHttpPort) {
		int oldExternalHttpPort = this.externalHttpPort;
		this.externalHttpPort = externalHttpPort;
		firePropertyChange(externalHttpPortKey, oldExternalHttpPort, this.externalHttpPort);
	}

	@Override
	public int getExternalHttpPort() {
		return externalHttpPort;
	}

	public void setExternalHttpsPort(int externalHttpsPort) {
		int oldExternalHttpsPort = this.externalHttpsPort;
		this.externalHttpsPort = externalHttpsPort;
		firePropertyChange(externalHttpsPortKey, oldExternalHttpsPort, this.externalHttpsPort);
	}

	@Override
	public int getExternalHttpsPort() {
		return externalHttpsPort;
	}

	/**
	 * The web start setters fire under the webstart child keys; the tunnel ones use the Alt keys,
	 * equal in text to the client tunnel keys, so listeners see "tunnelenabled", "tunneladdress"
	 * and "tunnelport" for both.
	 */
	public void setTunnelEnabledForWebstart(boolean isTunnelEnabledForWebstart) {
		boolean oldIsTunnelEnabledForWebstart = this.isTunnelEnabledForWebstart;
		this.isTunnelEnabledForWebstart = isTunnelEnabledForWebstart;
		firePropertyChange(tunnelEnabledAltKey, oldIsTunnelEnabledForWebstart, this.isTunnelEnabledForWebstart);
	}

	@Override
	public boolean isTunnelEnabledForWebstart() {
		return this.isTunnelEnabledForWebstart;
	}

	/**
	 * May be null: the field has no initializer, and refreshServerNameSettings replaces it only
	 * when it equals the old domain name.
	 */
	public void setTunnelAddressForWebstart(String tunnelAddressForWebstart) {
		String oldTunnelAddressForWebstart = this.tunnelAddressForWebstart;
		this.tunnelAddressForWebstart = tunnelAddressForWebstart;
		firePropertyChange(tunnelAddressAltKey, oldTunnelAddressForWebstart, this.tunnelAddressForWebstart);
	}

	@Override
	public String getTunnelAddressForWebstart() {
		return this.tunnelAddressForWebstart;
	}

	public void setTunnelPortForWebstart(int tunnelPortForWebstart) {
		int oldTunnelPortForWebstart = this.tunnelPortForWebstart;
		this.tunnelPortForWebstart = tunnelPortForWebstart;
		firePropertyChange(tunnelPortAltKey, oldTunnelPortForWebstart, this.tunnelPortForWebstart);
	}

	@Override
	public int getTunnelPortForWebstart() {
		return this.tunnelPortForWebstart;
	}

	public void setTunnelUseSSLForWebstart(boolean tunnelUseSSLForWebstart) {
		boolean oldTunnelUseSSLForWebstart = this.tunnelUseSSLForWebstart;
		this.tunnelUseSSLForWebstart = tunnelUseSSLForWebstart;
		firePropertyChange(tunnelSslKey, oldTunnelUseSSLForWebstart, this.tunnelUseSSLForWebstart);
	}

	@Override
	public boolean isTunnelUseSSLForWebstart() {
		return this.tunnelUseSSLForWebstart;
	}

	public void setProxyEnabledForWebstart(boolean isProxyEnabledForWebstart) {
		boolean oldIsProxyEnabledForWebstart = this.isProxyEnabledForWebstart;
		this.isProxyEnabledForWebstart = isProxyEnabledForWebstart;
		firePropertyChange(proxyEnabledKey, oldIsProxyEnabledForWebstart, this.isProxyEnabledForWebstart);
	}

	@Override
	public boolean isProxyEnabledForWebstart() {
		return this.isProxyEnabledForWebstart;
	}

	public void setProxyAutoDetectionForWebstartEnabled(boolean isProxyAutoDetectionForWebstartEnabled) {
		boolean oldIsProxyAutoDetectionForWebstartEnabled = this.isProxyAutoDetectionForWebstartEnabled;
		this.isProxyAutoDetectionForWebstartEnabled = isProxyAutoDetectionForWebstartEnabled;
		firePropertyChange(proxyAutoDetectionEnabledKey, oldIsProxyAutoDetectionForWebstartEnabled, this.isProxyAutoDetectionForWebstartEnabled);
	}

	@Override
	public boolean isProxyAutoDetectionForWebstartEnabled() {
		return this.isProxyAutoDetectionForWebstartEnabled;
	}

	public void setProxyAddressForWebstart(String proxyAddressForWebstart) {
		String oldProxyAddressForWebstart = this.proxyAddressForWebstart;
		this.proxyAddressForWebstart = proxyAddressForWebstart;
		firePropertyChange(proxyAddressKey, oldProxyAddressForWebstart, this.proxyAddressForWebstart);
	}

	@Override
	public String getProxyAddressForWebstart() {
		return this.proxyAddressForWebstart;
	}

	public void setProxyPortForWebstart(int proxyPortForWebstart) {
		int oldProxyPortForWebstart = this.proxyPortForWebstart;
		this.proxyPortForWebstart = proxyPortForWebstart;
		firePropertyChange(proxyPortKey, oldProxyPortForWebstart, this.proxyPortForWebstart);
	}

	@Override
	public int getProxyPortForWebstart() {
		return this.proxyPortForWebstart;
	}

	public void setProxyAuthEnabledForWebstart(boolean isProxyAuthEnabledForWebstart) {
		boolean oldIsProxyAuthEnabledForWebstart = this.isProxyAuthEnabledForWebstart;
		this.isProxyAuthEnabledForWebstart = isProxyAuthEnabledForWebstart;
		firePropertyChange(proxyAuthEnabledKey, oldIsProxyAuthEnabledForWebstart, this.isProxyAuthEnabledForWebstart);
	}

	@Override
	public boolean isProxyAuthEnabledForWebstart() {
		return this.isProxyAuthEnabledForWebstart;
	}

	public void setProxyAuthUsernameForWebstart(String proxyAuthUsernameForWebstart) {
		String oldProxyAuthUsernameForWebstart = this.proxyAuthUsernameForWebstart;
		this.proxyAuthUsernameForWebstart = proxyAuthUsernameForWebstart;
		firePropertyChange(proxyAuthUsernameKey, oldProxyAuthUsernameForWebstart, this.proxyAuthUsernameForWebstart);
	}

	@Override
	public String getProxyAuthUsernameForWebstart() {
		return this.proxyAuthUsernameForWebstart;
	}

	/**
	 * The password is saved and restored only through the abstract hooks below.
	 */
	public void setProxyAuthPasswordForWebstart(String proxyAuthPasswordForWebstart) {
		String oldProxyAuthPasswordForWebstart = this.proxyAuthPasswordForWebstart;
		this.proxyAuthPasswordForWebstart = proxyAuthPasswordForWebstart;
		firePropertyChange(PROPERTY_WEBSTART_PROXY_AUTH_PASSWORD, oldProxyAuthPasswordForWebstart, this.proxyAuthPasswordForWebstart);
	}

	@Override
	public String getProxyAuthPasswordForWebstart() {
		return this.proxyAuthPasswordForWebstart;
	}

	/**
	 * Hooks for the web start proxy password: saveState calls the save hook on the webstart child,
	 * and restore calls the restore hook there right after the proxy user name.
	 */
	protected abstract void restoreProxyAuthPasswordForWebstart(MementoInterface memento);

	protected abstract void saveProxyAuthPasswordForWebstart(MementoInterface memento);

	@Override
	public OOPAnalyzerConfig getOOPAnalyzerConfig() {
		return oopAnalyzerConfig;
	}

	/**
	 * Final because the constructor calls it; removes the old config from the sub-configs before
	 * adding the new one.
	 */
	public final void setOOPAnalyzerConfig(OOPAnalyzerConfig oopAnalyzerConfig) {
		OOPAnalyzerConfig oldOopAnalyzerConfig = this.oopAnalyzerConfig;
		if (this.oopAnalyzerConfig != null) {
			removeSubConfig(this.oopAnalyzerConfig);
		}
		this.oopAnalyzerConfig = oopAnalyzerConfig;
		addSubConfig(this.oopAnalyzerConfig);
		firePropertyChange(oopAnalyzerKey + "config", oldOopAnalyzerConfig, this.oopAnalyzerConfig);
	}

	public OOPAnalyzerServerConfig getOOPAnalyzerServerConfig() {
		return oopAnalyzerServerConfig;
	}

	/**
	 * Swaps the registered sub-config like the setter above but fires no event.
	 */
	public final void setOOPAnalzerServerConfig(OOPAnalyzerServerConfig oopAnalyzerServerConfig) {
		if (this.oopAnalyzerServerConfig != null) {
			removeSubConfig(this.oopAnalyzerServerConfig);
		}
		this.oopAnalyzerServerConfig = oopAnalyzerServerConfig;
		addSubConfig(this.oopAnalyzerServerConfig);
	}

	public MailserverConfig getMailserverConfig() {
		return mailserverConfig;
	}

	@Override
	public GomezConvergenceConfig getGomezConvergenceConfig() {
		return gomezConvergenceConfig;
	}

	@Override
	public SyntheticMonitoringConfig getSyntheticMonitoringConfig() {
		return syntheticMonitoringConfig;
	}

	/**
	 * The event name "mailserver" equals the root child name the config is saved under.
	 */
	public final void setMailserverConfig(MailserverConfig mailserverConfig) {
		MailserverConfig oldMailserverConfig = this.mailserverConfig;
		if (this.mailserverConfig != null) {
			removeSubConfig(this.mailserverConfig);
		}
		this.mailserverConfig = mailserverConfig;
		addSubConfig(this.mailserverConfig);
		firePropertyChange("mailserver", oldMailserverConfig, this.mailserverConfig);
	}

	@Override
	public ServerBtExportConfig getBtExportConfig() {
		return btExportConfig;
	}

	/**
	 * Fires "serverexport", the name of the root child this config is saved in.
	 */
	public final void setBtExportConfig(ServerBtExportConfig btExportConfig) {
		ServerBtExportConfig oldBtExportConfig = this.btExportConfig;
		if (this.btExportConfig != null) {
			removeSubConfig(this.btExportConfig);
		}
		this.btExportConfig = btExportConfig;
		addSubConfig(this.btExportConfig);
		firePropertyChange("serverexport", oldBtExportConfig, this.btExportConfig);
	}

	@Override
	public ServerLicensingConfig getLicensingConfig() {
		return licensingConfig;
	}

	/**
	 * Fires "license", the name of the root child this config is saved in.
	 */
	public final void setLicensingConfig(ServerLicensingConfig licensingConfig) {
		ServerLicensingConfig oldLicensingConfig = this.licensingConfig;
		if (this.licensingConfig != null) {
			removeSubConfig(this.licensingConfig);
		}
		this.licensingConfig = licensingConfig;
		addSubConfig(this.licensingConfig);
		firePropertyChange("license", oldLicensingConfig, this.licensingConfig);
	}

	/**
	 * Read-only view backed by the live set, so later adds and removes show through.
	 */
	public Set<CheckType> getActionCenterIgnores() {
		return Collections.unmodifiableSet(actionCenterIgnores);
	}

	/**
	 * Returns the removed check, or null when it was not in the set; only an actual removal fires
	 * an element event.
	 */
	public CheckType removeActionCenterIgnore(CheckType checkToRemove) {

		if (actionCenterIgnores.remove(checkToRemove)) {
			firePropertyElementRemoved(actionCenterIgnoreKey, checkToRemove);
			return checkToRemove;

		}
		return null;
	}

	/**
	 * A duplicate add returns false and fires nothing.
	 */
	public boolean addActionCenterIgnore(CheckType checkToAdd) {
		boolean isAdded = actionCenterIgnores.add(checkToAdd);
		if (isAdded) {
			firePropertyElementAdded(actionCenterIgnoreKey, checkToAdd);
		}
		return isAdded;
	}

	/**
	 * The system property, when set, wins over both the defaults and any restored dtang port.
	 */
	private void applyDtangPortProperty() {
		if (null != dtangPortProperty) {
			dtangConfig.setPort(dtangPortProperty);
		}
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	public void restoreState(MementoInterface memento) {
		StatefulObjectBuilder.restoreState(memento, this);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Rebuilds the settings from a memento tree. Each value is read with the current value as its
	 * default, so an absent key leaves the setting unchanged; the setters used fire their events
	 * as they go, and version checks migrate older layouts.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulCache) {
		// The local collector config is rebuilt fresh rather than reused, so nothing of the
		// previous one survives unless the collectorconfig child restores it.
		setLocalCollectorConfig(createLocalCollectorConfig(setRootPath));
		localCollectorConfig.setConfigFileName(configFileName);
		MementoInterface collectorconfig = memento.getChild("collectorconfig");
		if (collectorconfig != null) {
			// The restored object is assigned straight to the field without passing through
			// setLocalCollectorConfig.
			localCollectorConfig = statefulCache.restoreObjectState(collectorconfig, localCollectorConfig);
		}
		MementoInterface directories = memento.getChild(directoriesKey);
		if (directories != null) {
			MementoInterface storedSessions = directories.getChild(storedSessionsKey);
			if (storedSessions != null) {
				// Paths are normalized to platform-independent form; a missing path attribute
				// falls back to the static default, not to the current value.
				setOnlineStoredSessionPath(DirectoryUtils.getPlatformIndependentPath(storedSessions.getString(pathKey, defaultOnlineStoredSessionPathString)));
			}
			MementoInterface temp = directories.getChild(tempKey);
			if (temp != null) {
				// Temp is the one directory reset to its default when the directories child exists
				// but holds no temp entry.
				setTempPath(DirectoryUtils.getPlatformIndependentPath(temp.getString(pathKey, defaultTempPathString)));
			} else {
				// path not provided -> set default value
				setTempPath(DirectoryUtils.getPlatformIndependentPath(defaultTempPathString));
			}
			MementoInterface reports = directories.getChild(reportsKey);
			if (reports != null) {
				setReportsPath(DirectoryUtils.getPlatformIndependentPath(reports.getString(pathKey, defaultReportsPathString)));
			}
			MementoInterface pluginsPath = directories.getChild(pluginsKey);
			if (pluginsPath != null) {
				setPluginsPath(DirectoryUtils.getPlatformIndependentPath(pluginsPath.getString(pathKey, pluginPathString)));
			}
		}

		MementoInterface settings = memento.getChild(settingsKey);
		if (settings != null) {
			// The time series buffer size sits directly on the settings child.
			setTimeSeriesBufferSize(settings.getInteger(timeSeriesBufferSizeKey, timeSeriesBufferSize));
			MementoInterface collector = settings.getChild(collectorKey);
			if (collector != null) {
				setCollectorListenPort(collector.getInteger(collectorPortKey, getCollectorListenPort()));
				setCollectorListenAddress(collector.getString(collectorAddressKey, getCollectorListenAddress()));
				setCollectorSSLListenPort(collector.getInteger(collectorSslPortKey, getCollectorSSLListenPort()));
				setCollectorSSLListenAdress(collector.getString(collectorSslAddressKey, getCollectorSSLListenAddress()));
				// Reads the collector child's "requiressl"; the client child holds its own
				// attribute of the same name.
				setCollectorRequireSSL(collector.getBoolean(collectorRequireSslKey, isCollectorRequireSSL()));
				setCollectorAuthString(collector.getString(collectorAuthStringKey, getCollectorAuthString()));
				setCollectorRequireCompression(collector.getBoolean(requireCompressionKey, isCollectorRequireCompression()));
				setAllowCollectorConnections(collector.getBoolean(allowCollectorConnectionsKey, isAllowCollectorConnections()));
			}

			MementoInterface client = settings.getChild(clientKey);
			if (client != null) {
				setClientListenAddress(client.getString(clientAddressKey, getClientListenAddress()));
				setClientListenPort(client.getInteger(clientPortKey, getClientListenPort()));
				setClientSSLListenPort(client.getInteger(clientSslPortKey, getClientSSLListenPort()));
				setClientSSLListenAddress(client.getString(clientSslAddressKey, getClientSSLListenAddress()));
				setClientRequireSSL(client.getBoolean(clientRequireSslKey, isClientRequireSSL()));
				setClientAllowSaveCredentials(client.getBoolean(clientAllowSaveCredentialsKey, allowClientSaveCredentials()));
			}

			MementoInterface frontend = settings.getChild(frontendKey);
			if (frontend != null) {
				setFrontendListenAddress(frontend.getString(frontendAddressKey, getFrontendListenAddress()));
				setFrontendListenPort(frontend.getInteger(frontendPortKey, getFrontendListenPort()));
				setFrontendSSLListenPort(frontend.getInteger(frontendSslPortKey, getFrontendSSLListenPort()));
				setFrontendRequireSSL(frontend.getBoolean(frontendRequireSslKey, isFrontendRequireSSL()));
			} else {
				// With neither a frontend nor a client child, the frontend settings keep their
				// current values.
				if (client != null) {
					// no frontend settings stored: derive them from the client settings
					setFrontendListenAddress(FQDN_DEFAULT);
					// Example: client ports 2020 and 2021 give frontend ports 2030 and 2031,
					// matching the unshifted defaults.
					setFrontendListenPort(getClientListenPort() + 10);
					setFrontendSSLListenPort(getClientSSLListenPort() + 10);
					setFrontendRequireSSL(isClientRequireSSL());
				}
			}

			MementoInterface server = settings.getChild(serverKey);
			if (server != null) {
				setServerName(server.getString(nameKey, getServerName()));
				// Assigned to the field directly, so no event fires for the domain name.
				fullyQualifiedDomainName = server.getString(fqdnKey, fullyQualifiedDomainName);
				setServerID(server.getInteger(idKey, getServerID()));
				// Can change isInstanceServer after construction, but installPath and the log
				// paths computed in the constructor are not redone.
				setInstanceName(server.getString(instanceNameKey, getInstanceName()));
				setHasLocalCollector(server.getBoolean(hasCollectorKey, hasInternalCollector));
				setWatchDogTimeout(server.getInteger(watchDogTimeoutKey, getWatchDogTimeout()));

				setEnableJmxMonitoring(server.getBoolean(jmxExportMonitoringKey, isEnableJmxMonitoring()));
				setEnableJmxManagement(server.getBoolean(jmxExportManagementKey, isEnableJmxManagement()));
				setJmxPort(server.getInteger(jmxPortKey, getJmxPort()));

				// for backwards compatibility the deprecated key is read first and overridden by the current key

				setLowerDeletionTriggerLimit(server.getLong(minRecordingDiskSpaceMbKey, getLowerDeletionTriggerLimit()));
				setLowerDeletionTriggerLimit(server.getLong(lowerDeletionTriggerLimitKey, getLowerDeletionTriggerLimit()));
				// The upper limit defaults to -1 when absent, so a memento without it resets the
				// limit to "not set" rather than keeping the current value.
				setUpperDeletionTriggerLimit(server.getLong(upperDeletionTriggerLimitKey, -1));
				setUpperDeletionTriggerLimitEnabled(server.getBoolean(upperDeletionTriggerLimitEnabledKey, upperDeletionTriggerLimitEnabled));
				setEnableEventStatisticsMetrics(server.getBoolean(eventStatisticsMetricsKey, enableEventStatisticsMetrics));
				setSelfMonitoringEnabled(server.getBoolean(selfMonitoringEnabledKey, selfMonitoringEnabled));
				setAgentBasedSelfMonitoringEnabled(server.getBoolean(agentBasedSelfMonitoringEnabledKey, agentBasedSelfMonitoringEnabled));

				setClientTunnelListenPort(server.getInteger(tunnelPortKey, getClientTunnelListenPort()));
				setClientTunnelListenAddress(server.getString(tunnelAddressKey, getClientTunnelListenAddress()));
				setClientTunnelEnabled(server.getBoolean(tunnelEnabledKey, isClientTunnelEnabled()));
				if (memento.getVersion().isVersionGreaterOrEqual(serverVersion)) { // collector tunnel settings are only stored by newer versions
					// Example: a memento of version 6.0.0.6636 or later reads these three keys;
					// one at 6.0.0.6000 skips them and copies the client tunnel flag, leaving the
					// collector tunnel port and address at their current values.
					setCollectorTunnelListenPort(server.getInteger(collectorTunnelPortKey, getCollectorTunnelListenPort()));
					setCollectorTunnelListenAddress(server.getString(collectorTunnelAddressKey, getCollectorTunnelListenAddress()));
					setCollectorTunnelEnabled(server.getBoolean(collectorTunnelEnabledKey, isCollectorTunnelEnabled()));
				} else { // older configurations: the collector tunnel follows the client tunnel
					setCollectorTunnelEnabled(isClientTunnelEnabled());
				}
				setContinuousSessionRecording(server.getBoolean(continuousSessionRecordingKey, isContinuousSessionRecordingEnabled()));
				setOptimizeForThroughput(server.getBoolean(optimizeForThroughputKey, isOptimizeForThroughput()));
				// configurations older than 6.0 release must not use continuous transaction storage without throughput optimization
				if (memento.getVersion().isVersionLess(Version.version_6_0_0_release)
						&& isContinuousSessionRecordingEnabled() != isOptimizeForThroughput()) {
					// isOptimizeForThroughput is already false while recording is off, so the two
					// can differ only when recording is on and the stored flag is off; then the
					// flag becomes true and the notice is logged.
					setOptimizeForThroughput(isContinuousSessionRecordingEnabled());
					if (isOptimizeForThroughput()) {
						logger.info("Server configuration changed to use high throughput mode because continuous transaction storage is enabled. Using continuous transaction storage without the high throughput mode is not supported anymore");
					}
				}

				// An absent revision is read as 0 and is applied as well; only a null result is
				// skipped.
				Long runtimeRevision = server.getLong(runtimeRevisionKey, 0L);
				if (runtimeRevision != null) {
					setRuntimeRevision(runtimeRevision);
				}
				// The server-side reporting flag is also kept in the server child.
				setIsServerSideReportingEnabled(server.getBoolean(serverSideReportingEnabledKey, isServerSideReportingEnabled()));
			}

			// The node limit comes from the purepath child and is stored without a bound.
			MementoInterface purepath = settings.getChild(purePathKey);
			if (purepath != null) {
				setMaxNodesPerPath(purepath.getInteger(maxNodesKey, getMaxNodesPerPath()));
			}

			MementoInterface buffers = settings.getChild(buffersKey);
			if (buffers != null) {
				// The buffer setters clamp the restored values, so an out-of-range stored size is
				// pulled into range.
				setBufferSizePathWriter(buffers.getInteger(pathWriterKey, getBufferSizePathWriter()));
				setBufferSizePathReader(buffers.getInteger(pathReaderKey, getBufferSizePathReader()));
				setBufferSizeMeasurementWriter(buffers.getInteger(measurementWriterKey, getBufferSizeMeasurementWriter()));

				MementoInterface recentlyStored = buffers.getChild(recentlyStoredPathsKey);
				if (recentlyStored != null) {
					setRecentlyStoredPathsMaxSize(recentlyStored.getInteger(maxSizeKey, getRecentlyStoredPathsMaxSize()));
					setRecentlyStoredPathsMaxAge(recentlyStored.getLong(maxAgeKey, getRecentlyStoredPathsMaxAge()));
				}
			}

			MementoInterface oopanalyzerMemento = settings.getChild(oopAnalyzerKey);
			if (oopanalyzerMemento != null) {
				// Restored into the current OOP analyzer server config and then passed through its
				// setter, which unregisters and re-registers the sub-config without an event.
				setOOPAnalzerServerConfig(statefulCache.restoreObjectState(oopanalyzerMemento, oopAnalyzerServerConfig));
			}

			MementoInterface profileBackupMemento = settings.getChild(profileBackupsKey);
			if (profileBackupMemento != null) {
				setMaxProfileBackupFiles(profileBackupMemento.getInteger(maxBackupFilesKey, getMaxProfileBackupFiles()));
			}
		}

		MementoInterface loggingConfigMemento = memento.getChild("loggingconfig");
		if (loggingConfigMemento != null) {
			// Replaced through the private setter, which swaps the sub-config registration.
			setLoggingConfig(statefulCache.restoreObjectState(loggingConfigMemento, loggingConfig));
		}
		MementoInterface disabledProfilesConfigMemento = memento.getChild("disabledprofiles");
		// An absent child sets the disabled profiles config to null; saveState omits the child
		// when no profile names are listed, so an empty config also comes back as null.
		if (disabledProfilesConfigMemento == null) {
			disabledProfilesConfig = null;
		} else {
			disabledProfilesConfig = statefulCache.restoreObjectState(disabledProfilesConfigMemento, new DisabledProfilesConfig());
		}

		final MementoInterface agentCommandLineBlackListMemento = memento.getChild(agentCommandLineBlacklistKey);
		if (agentCommandLineBlackListMemento != null) {
			// The existing entries are cleared before the stored ones are added, and entries equal
			// to one already added are skipped.
			MementoInterface[] children = agentCommandLineBlackListMemento.getChildren();
			if (agentCommandLineBlackListEntries != null) {
				agentCommandLineBlackListEntries.clear();
			}
			for (final MementoInterface collect : children) {
				final AgentCommandLineBlackListEntry entry = statefulCache.restoreObjectState(collect, new AgentCommandLineBlackListEntry());
				if (!agentCommandLineBlackListEntries.contains(entry)) {
					agentCommandLineBlackListEntries.add(entry);
				}
			}
		}

		final MementoInterface pluginsMemento = memento.getChild(pluginsKey);
		if (pluginsMemento != null) {
			final MementoInterface[] children = pluginsMemento.getChildren();
			// restoring the plugins must not change the dirty state
			final boolean isDirty = isDirty();
			// The dirty flag captured above is put back after the loop, so rebuilding the plugin
			// lists does not mark the config as changed.
			if (pluginTypeConfigs != null) {
				pluginTypeConfigs.clear();
			}
			for (MementoInterface collect : children) {
				// Children typed loggingconfig restore the plugin logging config; every other
				// child becomes a new PluginTypeConfig, skipped when it equals one already in the
				// list.
				if ("loggingconfig".equals(collect.getType())) {
					// plugin logging
					pluginLoggingConfig = statefulCache.restoreObjectState(collect, pluginLoggingConfig);
				} else {
					// plugin type configuration
					PluginTypeConfig config = statefulCache.restoreObjectState(collect, new PluginTypeConfig());
					if (!pluginTypeConfigs.contains(config)) {
						pluginTypeConfigs.add(config);
					}
				}
			}
			// The local collector config receives the plugin logging config and, when it is a
			// local one with a plugin list, that list is refilled with the server's plugin type
			// configs.
			localCollectorConfig.setPluginConfig(pluginLoggingConfig);

			if (localCollectorConfig.isLocalCollectorConfig() && localCollectorConfig.getPluginTypeConfigs() != null && pluginTypeConfigs != null) {
				localCollectorConfig.getPluginTypeConfigs().clear();
				localCollectorConfig.getPluginTypeConfigs().addAll(pluginTypeConfigs);
			}

			setDirty(isDirty);
		}
		// The http child restores the web server settings and any web start flags stored there;
		// the webstart child read next overrides those flags.
		MementoInterface httpMemento = memento.getChild(httpKey);
		if (httpMemento != null) {
			setHttpPort(httpMemento.getInteger(httpPortKey, httpPort));
			setHttpsPort(httpMemento.getInteger(httpsPortKey, httpsPort));
			setWebServerListenAddress(httpMemento.getString(webServerAddressKey, webServerListenAddress));
			setWebServerSSLListenAddress(httpMemento.getString(webServerAddressSslKey, webServerSSLListenAddress));
			setWebServerRequiresSSL(httpMemento.getBoolean(webServerRequireSslKey, webServerRequiresSSL));
			setEnableWebServer(httpMemento.getBoolean(webServerEnabledKey, enableWebServer));
			setEnableWebServices(httpMemento.getBoolean(webServicesEnabledKey, enableWebServices));
			setEnableAuthenticationViaHttpsOnly(httpMemento.getBoolean(authenticationViaHttpsOnlyKey, enableAuthenticationViaHttpsOnly));
			setExternalHostname(httpMemento.getString(externalHostnameKey, externalHostname));
			setExternalHttpPort(httpMemento.getInteger(externalHttpPortKey, externalHttpPort));
			setExternalHttpsPort(httpMemento.getInteger(externalHttpsPortKey, externalHttpsPort));
			setEnableWebStart(httpMemento.getBoolean(webStartEnabledKey, enableWebStart));
			setEnableAnonymousWebStart(httpMemento.getBoolean(anonymousWebStartEnabledKey, enableAnonymousWebStart));
		}

		MementoInterface webStartMemento = memento.getChild(webStartKey);
		if (webStartMemento != null) {
			setEnableWebStart(webStartMemento.getBoolean(webStartEnabledAltKey, enableWebStart));
			setEnableAnonymousWebStart(webStartMemento.getBoolean(anonymousWebStartEnabledAltKey, enableAnonymousWebStart));
			setProxyAutoDetectionForWebstartEnabled(webStartMemento.getBoolean(proxyAutoDetectionEnabledKey, isProxyAutoDetectionForWebstartEnabled));
			setTunnelEnabledForWebstart(webStartMemento.getBoolean(tunnelEnabledAltKey, isTunnelEnabledForWebstart));
			setTunnelAddressForWebstart(webStartMemento.getString(tunnelAddressAltKey, tunnelAddressForWebstart));
			setTunnelPortForWebstart(webStartMemento.getInteger(tunnelPortAltKey, tunnelPortForWebstart));
			setTunnelUseSSLForWebstart(webStartMemento.getBoolean(tunnelSslKey, tunnelUseSSLForWebstart));
			setProxyEnabledForWebstart(webStartMemento.getBoolean(proxyEnabledKey, isProxyEnabledForWebstart));
			setProxyAddressForWebstart(webStartMemento.getString(proxyAddressKey, proxyAddressForWebstart));
			setProxyPortForWebstart(webStartMemento.getInteger(proxyPortKey, proxyPortForWebstart));
			setProxyAuthEnabledForWebstart(webStartMemento.getBoolean(proxyAuthEnabledKey, isProxyAuthEnabledForWebstart));
			setProxyAuthUsernameForWebstart(webStartMemento.getString(proxyAuthUsernameKey, proxyAuthUsernameForWebstart));
			// The subclass hook restores the proxy password from the same child.
			restoreProxyAuthPasswordForWebstart(webStartMemento);
			// Goes through the private setter, which fires the validation timestamp event.
			setWebStartValidationTimestamp(webStartMemento.getLong(validationTimestampKey, webStartValidationTimestamp));
			setWebStartVmArgs(webStartMemento.getString(webStartVmArgsKey, webStartVmArgs));
		}

		// Set again after the collector child has been restored, so the collector config carries
		// this config's file name.
		localCollectorConfig.setConfigFileName(configFileName);

		MementoInterface oopanalyzerconfigMemento = memento.getChild(oopAnalyzerKey + "config");
		if (oopanalyzerconfigMemento != null) {
			// Restored in place; unlike most sub-configs here it is not passed through its setter
			// afterwards.
			statefulCache.restoreObjectState(oopanalyzerconfigMemento, oopAnalyzerConfig);
		}

		MementoInterface mailserverMemento = memento.getChild("mailserver");
		if (mailserverMemento != null) {
			setMailserverConfig(statefulCache.restoreObjectState(mailserverMemento, mailserverConfig));
		}

		MementoInterface actioncenterMemento = memento.getChild(actionCenterKey);
		if (actioncenterMemento != null) {
			MementoInterface[] collection = actioncenterMemento.getChildren();
			// The set is cleared only when the actioncenter child exists; checks that read as null
			// are skipped.
			actionCenterIgnores.clear();
			for (MementoInterface mementoInterface : collection) {
				CheckType check = mementoInterface.getEnum(valueKey, null, CheckType.class);
				if (check != null && !actionCenterIgnores.contains(check)) {
					actionCenterIgnores.add(check);
				}
			}

		}

		MementoInterface continuousRecordingMigrationMemento = memento.getChild(continuousRecordingMigrationKey);
		if (continuousRecordingMigrationMemento != null) {
			// Each migration flag defaults to its current value when its attribute is absent.
			setContinuousRecordingTasksRemoved(continuousRecordingMigrationMemento.getBoolean(removedExistingContinuousRecordingTasksKey, continuousRecordingTasksRemoved()));
			setIgnoreTransactionStoreWarningInStartCenter(continuousRecordingMigrationMemento.getBoolean(ignoreWarningsInActionCenterKey,
								ignoreTransactionStoreWarningInStartCenter()));
		}

		MementoInterface backendServerSharedConfigMementoInterface = memento.getChild("collectorserversharedconfig");
		if (backendServerSharedConfigMementoInterface != null) {
			// Restored into the final shared config object rather than a new one.
			sharedConfig.restoreState(backendServerSharedConfigMementoInterface, statefulCache);
		}

		final MementoInterface gomezMemento = memento.getChild("gomezconvergenceconfig");
		if (gomezMemento != null) {
			setGomezConvergenceConfig(statefulCache.restoreObjectState(gomezMemento, gomezConvergenceConfig));
		}

		final MementoInterface synMonMemento = memento.getChild("syntheticmonitoringconfig");
		if (synMonMemento != null) {
			setSyntheticMonitoringConfig(statefulCache.restoreObjectState(synMonMemento, syntheticMonitoringConfig));
		}

		final MementoInterface obfuscationMemento = memento.getChild(confidentialStringConfigurationKey);
		if (obfuscationMemento != null) {
			final ConfidentialStringType[] confidentialTypes = obfuscationMemento.getEnumArray(stringsToObfuscateKey,
								DEFAULT_OBFUSCATED_CONFIDENTIAL_STRINGS.toArray(new ConfidentialStringType[ConfidentialStringType.values().length]),
								ConfidentialStringType.class);
			setConfidentialStringsToObfuscate(Arrays.asList(confidentialTypes));
		}

		MementoInterface serverExportMemento = memento.getChild("serverexport");
		if (serverExportMemento != null) {
			// These sub-configs restore into their existing objects, so they must be non-null, as
			// the constructor ensures.
			btExportConfig.restoreState(serverExportMemento, statefulCache);
		}

		MementoInterface licenseMemento = memento.getChild("license");
		if (licenseMemento != null) {
			licensingConfig.restoreState(licenseMemento, statefulCache);
		}

		MementoInterface fixPackConfirmationsMemento = memento.getChild(fixpackConfirmationsKey);
		if (fixPackConfirmationsMemento != null) {
			fixpackConfirmations.restoreState(fixPackConfirmationsMemento, statefulCache);
		}

		MementoInterface storagequotaMemento = memento.getChild(storageQuotaKey);
		if (storagequotaMemento != null) {
			storageQuotaConfig.restoreState(storagequotaMemento, statefulCache);
		}

		MementoInterface dssMemento = memento.getChild("dss");
		if (dssMemento != null) {
			dssConfig.restoreState(dssMemento, statefulCache);
		}

		MementoInterface analysisCacheConfigurationMemento = memento.getChild("analysiscacheconfiguration");
		if (analysisCacheConfigurationMemento != null) {
			this.analysisCacheConfiguration.restoreState(analysisCacheConfigurationMemento, statefulCache);
		}

		MementoInterface analysisStreamConfigMemento = memento.getChild("analysisstreamconfig");
		if (analysisStreamConfigMemento != null) {
			this.analysisStreamConfig.restoreState(analysisStreamConfigMemento, statefulCache);
		}

		MementoInterface webUIConfigMemento = memento.getChild(webUiKey);
		if (webUIConfigMemento != null) {
			setEnableWebui(webUIConfigMemento.getBoolean(PROPERTY_WEBUI_ENABLED, enableWebui));
			setWebuiHttpPort(webUIConfigMemento.getInteger(webUiHttpPortKey, webuiHttpPort));
			setWebuiHttpsPort(webUIConfigMemento.getInteger(webUiHttpsPortKey, webuiHttpsPort));
			setWebuiRequireSSL(webUIConfigMemento.getBoolean(webUiRequireSslKey, webuiRequireSSL));
			setEnableWebuiCustomHtml(webUIConfigMemento.getBoolean(webUiEnableCustomHtmlKey, enableWebuiCustomHtml));
		}

		// restore dtang configuration
		MementoInterface dtangConfigMemento = memento.getChild(dtangConfig.getMementoTypeId());
		// Without a dtang child the config is cleared and the defaults below refill it; either way
		// the port property applied last takes precedence.
		if (dtangConfigMemento != null) {
			this.dtangConfig.restoreState(dtangConfigMemento, statefulCache);
		} else {
			this.dtangConfig.clear();
		}
		dtangConfig.createMissingDefaults();
		applyDtangPortProperty();
	}

	public void setCollectorListenPort(int collectorListenPort) {
		int oldCollectorListenPort = this.collectorListenPort;
		this.collectorListenPort = collectorListenPort;

		firePropertyChange(collectorPortKey, oldCollectorListenPort, this.collectorListenPort);
	}

	@Override
	public int getCollectorListenPort() {
		return collectorListenPort;
	}

	/**
	 * Read from the dtang configuration, unlike the static dtangListenPort constants.
	 */
	public int getDtangListenPort() {
		return dtangConfig.getPort();
	}

	public int getDtangListenPortSsl() {
		return dtangConfig.getPortSsl();
	}

	public void setCollectorListenAddress(String collectorListenAddress) {
		String oldCollectorListenAddress = this.collectorListenAddress;
		this.collectorListenAddress = collectorListenAddress;
		firePropertyChange(collectorAddressKey, oldCollectorListenAddress, this.collectorListenAddress);
	}

	@Override
	public String getCollectorListenAddress() {
		return collectorListenAddress;
	}

	/**
	 * Fires under hasCollectorKey; getServerHasCollector reads the same field.
	 */
	public void setHasLocalCollector(boolean hasInternalCollector) {
		boolean oldHasInternalCollector = this.hasInternalCollector;
		this.hasInternalCollector = hasInternalCollector;
		firePropertyChange(hasCollectorKey, oldHasInternalCollector, this.hasInternalCollector);

	}

	/**
	 * Writes the tree that restoreValidatedState reads: the local collector config first, then
	 * directories, settings with its nested children, logging, http, webstart, blacklist, plugins
	 * and the remaining sub-configs, ending with dtang.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Saved with MementoBuilder rather than through mementoCache; restore looks it up as the
		// collectorconfig child.
		memento.addChild(MementoBuilder.saveState(localCollectorConfig));
		MementoInterface directoryMemento = new GenericMemento(directoriesKey);
		MementoInterface storedSessionsMemento = new GenericMemento(storedSessionsKey);
		// Paths are written in platform-independent form, the same form restore normalizes to.
		storedSessionsMemento.putString(pathKey, DirectoryUtils.getPlatformIndependentPath(getOnlineSessionPath()));
		MementoInterface tempMemento = new GenericMemento(tempKey);
		tempMemento.putString(pathKey, DirectoryUtils.getPlatformIndependentPath(getTempPath()));
		MementoInterface reportsMemento = new GenericMemento(reportsKey);
		reportsMemento.putString(pathKey, DirectoryUtils.getPlatformIndependentPath(getReportsPath()));
		directoryMemento.addChild(storedSessionsMemento);
		directoryMemento.addChild(tempMemento);
		directoryMemento.addChild(reportsMemento);
		MementoInterface pluginsPathMemento = new GenericMemento(pluginsKey);
		pluginsPathMemento.putString(pathKey, DirectoryUtils.getPlatformIndependentPath(getPluginsPath()));
		directoryMemento.addChild(pluginsPathMemento);
		memento.addChild(directoryMemento);
		MementoInterface settingsMemento = new GenericMemento(settingsKey);
		// The time series buffer size goes directly on the settings child, where restore reads it.
		settingsMemento.putInteger(timeSeriesBufferSizeKey, getTimeSeriesBufferSize());
		MementoInterface collectorMemento = new GenericMemento(collectorKey);
		collectorMemento.putInteger(collectorPortKey, getCollectorListenPort());
		collectorMemento.putString(collectorAddressKey, getCollectorListenAddress());
		collectorMemento.putString(collectorSslAddressKey, getCollectorSSLListenAddress());
		collectorMemento.putInteger(collectorSslPortKey, getCollectorSSLListenPort());
		collectorMemento.putBoolean(collectorRequireSslKey, isCollectorRequireSSL());
		collectorMemento.putString( collectorAuthStringKey, getCollectorAuthString());
		collectorMemento.putBoolean(requireCompressionKey, isCollectorRequireCompression());
		collectorMemento.putBoolean(allowCollectorConnectionsKey, isAllowCollectorConnections() );
		MementoInterface clientMemento = new GenericMemento(clientKey);
		clientMemento.putString(clientAddressKey, getClientListenAddress());
		clientMemento.putInteger(clientPortKey, getClientListenPort());
		clientMemento.putString(clientSslAddressKey, getClientSSLListenAddress());
		clientMemento.putInteger(clientSslPortKey, getClientSSLListenPort());
		clientMemento.putBoolean(clientRequireSslKey, isClientRequireSSL());
		clientMemento.putBoolean(clientAllowSaveCredentialsKey, allowClientSaveCredentials());
		MementoInterface frontendMemento = new GenericMemento(frontendKey);
		frontendMemento.putString(frontendAddressKey, getFrontendListenAddress());
		frontendMemento.putInteger(frontendPortKey, getFrontendListenPort());
		frontendMemento.putInteger(frontendSslPortKey, getFrontendSSLListenPort());
		frontendMemento.putBoolean(frontendRequireSslKey, isFrontendRequireSSL());
		MementoInterface serverMemento = new GenericMemento(serverKey);
		serverMemento.putString(nameKey, getServerName());
		serverMemento.putString(fqdnKey, getFullyQualifiedDomainName());
		serverMemento.putInteger(idKey, getServerID());
		serverMemento.putString(instanceNameKey, getInstanceName());
		// Writes hasInternalCollector under the hascollector attribute.
		serverMemento.putBoolean(hasCollectorKey, getServerHasCollector());
		serverMemento.putInteger(watchDogTimeoutKey, getWatchDogTimeout());
		serverMemento.putBoolean(jmxExportMonitoringKey, isEnableJmxMonitoring());
		serverMemento.putBoolean(jmxExportManagementKey, isEnableJmxManagement());
		serverMemento.putInteger(jmxPortKey, getJmxPort());

		serverMemento.putLong(lowerDeletionTriggerLimitKey, getLowerDeletionTriggerLimit());
		// The raw field is written, so an unset limit is saved as -1 rather than the 256000
		// default.
		serverMemento.putLong(upperDeletionTriggerLimitKey, upperDeletionTriggerLimit);
		serverMemento.putBoolean(upperDeletionTriggerLimitEnabledKey, isUpperDeletionTriggerLimitEnabled());
		serverMemento.putBoolean(eventStatisticsMetricsKey, isEnableEventStatisticsMetrics());

		serverMemento.putBoolean(selfMonitoringEnabledKey, isSelfMonitoringEnabled());
		serverMemento.putBoolean(agentBasedSelfMonitoringEnabledKey, isAgentBasedSelfMonitoringEnabled());
		serverMemento.putInteger(tunnelPortKey, getClientTunnelListenPort() );
		serverMemento.putString(tunnelAddressKey, getClientTunnelListenAddress());
		serverMemento.putBoolean(tunnelEnabledKey, isClientTunnelEnabled());
		serverMemento.putInteger(collectorTunnelPortKey, getCollectorTunnelListenPort() );
		serverMemento.putString(collectorTunnelAddressKey, getCollectorTunnelListenAddress());
		serverMemento.putBoolean(collectorTunnelEnabledKey, isCollectorTunnelEnabled());

		serverMemento.putBoolean(continuousSessionRecordingKey, isContinuousSessionRecordingEnabled());

		serverMemento.putBoolean(optimizeForThroughputKey, isOptimizeForThroughput());

		serverMemento.putLong(runtimeRevisionKey, getRuntimeRevision());
		serverMemento.putBoolean(serverSideReportingEnabledKey, isServerSideReportingEnabled());

		MementoInterface purePathMemento = new GenericMemento(purePathKey);
		purePathMemento.putInteger(maxNodesKey, getMaxNodesPerPath());
		MementoInterface buffersMemento = new GenericMemento(buffersKey);
		buffersMemento.putInteger(pathWriterKey, getBufferSizePathWriter());
		buffersMemento.putInteger(pathReaderKey, getBufferSizePathReader());
		buffersMemento.putInteger(measurementWriterKey, getBufferSizeMeasurementWriter());
		MementoInterface recentlyStoredPathsMemento = new GenericMemento(recentlyStoredPathsKey);
		recentlyStoredPathsMemento.putInteger(maxSizeKey, getRecentlyStoredPathsMaxSize());
		recentlyStoredPathsMemento.putLong(maxAgeKey, getRecentlyStoredPathsMaxAge());
		buffersMemento.addChild(recentlyStoredPathsMemento);
		// Saved through the cache under the oopanalyzer name and nested in the settings child.
		MementoInterface oopAnalyzerMemento = mementoCache.saveObjectState(oopAnalyzerServerConfig, oopAnalyzerKey);
		MementoInterface profileBackupMemento = new GenericMemento(profileBackupsKey);
		profileBackupMemento.putInteger(maxBackupFilesKey, getMaxProfileBackupFiles());
		settingsMemento.addChild(collectorMemento);
		settingsMemento.addChild(clientMemento);
		settingsMemento.addChild(frontendMemento);
		settingsMemento.addChild(serverMemento);
		settingsMemento.addChild(purePathMemento);
		settingsMemento.addChild(buffersMemento);
		settingsMemento.addChild(oopAnalyzerMemento);
		settingsMemento.addChild(profileBackupMemento);
		memento.addChild(settingsMemento);

		mementoCache.addMementoChild(memento, loggingConfig);
		// Written only when the config lists at least one disabled profile name.
		if (disabledProfilesConfig != null && disabledProfilesConfig.getDisabledProfileNames() != null && !disabledProfilesConfig.getDisabledProfileNames().isEmpty()) {
			mementoCache.addMementoChild(memento, disabledProfilesConfig);
		}
		MementoInterface http = new GenericMemento(httpKey);
		http.putInteger(httpPortKey, getHttpPort());
		http.putInteger(httpsPortKey, getHttpsPort());
		http.putString(webServerAddressKey, getWebServerListenAddress());
		http.putString(webServerAddressSslKey, getWebServerSSLListenAddress());
		// Written as "requiressl" inside the http child.
		http.putBoolean(webServerRequireSslKey, getWebServerRequiresSSL());
		http.putBoolean(webServerEnabledKey, isEnableWebServer());
		http.putBoolean(webServicesEnabledKey, isEnableWebServices());
		http.putBoolean(authenticationViaHttpsOnlyKey, isEnableAuthenticationViaHttpsOnly());
		http.putString(externalHostnameKey, getExternalHostname());
		http.putInteger(externalHttpPortKey, getExternalHttpPort());
		http.putInteger(externalHttpsPortKey, getExternalHttpsPort());
		memento.addChild(http);

		MementoInterface webStart = new GenericMemento(webStartKey);
		webStart.putBoolean(webStartEnabledAltKey, isEnableWebStart());
		webStart.putBoolean(anonymousWebStartEnabledAltKey, isEnableAnonymousWebStart());
		webStart.putBoolean(proxyAutoDetectionEnabledKey, isProxyAutoDetectionForWebstartEnabled());
		webStart.putBoolean(tunnelEnabledAltKey, isTunnelEnabledForWebstart());
		webStart.putString(tunnelAddressAltKey, getTunnelAddressForWebstart());
		webStart.putInteger(tunnelPortAltKey, getTunnelPortForWebstart());
		webStart.putBoolean(tunnelSslKey, isTunnelUseSSLForWebstart());
		webStart.putBoolean(proxyEnabledKey, isProxyEnabledForWebstart());
		webStart.putString(proxyAddressKey, getProxyAddressForWebstart());
		webStart.putInteger(proxyPortKey, getProxyPortForWebstart());
		webStart.putBoolean(proxyAuthEnabledKey, isProxyAuthEnabledForWebstart());
		webStart.putString(proxyAuthUsernameKey, getProxyAuthUsernameForWebstart());
		// The subclass hook writes the password into the webstart child.
		saveProxyAuthPasswordForWebstart(webStart);
		webStart.putLong(validationTimestampKey, getWebStartValidationTimestamp());
		webStart.putString(webStartVmArgsKey, getWebStartVmArgs());
		memento.addChild(webStart);

		GenericMemento agentCommandLineBlackListMemento = new GenericMemento(agentCommandLineBlacklistKey);
		// Each entry is saved through the cache as a child of the blacklist memento; restore
		// rebuilds them in this order and drops duplicates.
		for (AgentCommandLineBlackListEntry agentEntry : agentCommandLineBlackListEntries) {
			mementoCache.addMementoChild(agentCommandLineBlackListMemento, agentEntry);
		}
		memento.addChild(agentCommandLineBlackListMemento);

		GenericMemento pluginsMemento = new GenericMemento(pluginsKey);
		// Plugin logging goes in first, then each plugin type config taken from a copy of the
		// list; restore tells them apart by the loggingconfig child type.
		mementoCache.addMementoChild(pluginsMemento, pluginLoggingConfig);

		for (PluginTypeConfig pTypeConf : getPluginTypeConfigsCopiedList()) {
			mementoCache.addMementoChild(pluginsMemento, pTypeConf);
		}
		memento.addChild(pluginsMemento);
		memento.addChild(mementoCache.saveObjectState(getOOPAnalyzerConfig(), oopAnalyzerKey + "config"));
		memento.addChild(mementoCache.saveObjectState(mailserverConfig, "mailserver"));
		MementoInterface actioncenterMemento = new GenericMemento(actionCenterKey);
		// Copied into a TreeSet so the ignores are written in the enum's natural order,
		// independent of hash order.
		for (CheckType check : new TreeSet<CheckType>(getActionCenterIgnores())) {
			MementoInterface actionIgnoreMemento = new GenericMemento(actionCenterIgnoreKey);
			actionIgnoreMemento.putEnum(valueKey, check);
			actioncenterMemento.addChild(actionIgnoreMemento);
		}
		memento.addChild(actioncenterMemento);

		MementoInterface continuousRecordingMigrationMemento = new GenericMemento(continuousRecordingMigrationKey);
		continuousRecordingMigrationMemento.putBoolean(removedExistingContinuousRecordingTasksKey, continuousRecordingTasksRemoved());
		continuousRecordingMigrationMemento.putBoolean(ignoreWarningsInActionCenterKey, ignoreTransactionStoreWarningInStartCenter());
		memento.addChild(continuousRecordingMigrationMemento);

		MementoInterface backendServerPropertiesMemento = memento.createChild("collectorserversharedconfig");
		sharedConfig.saveState(backendServerPropertiesMemento, mementoCache);

		memento.addChild(mementoCache.saveObjectState(gomezConvergenceConfig,"gomezconvergenceconfig"));
		memento.addChild(mementoCache.saveObjectState(syntheticMonitoringConfig,"syntheticmonitoringconfig"));

		MementoInterface confidentialStringTypesMemento = new GenericMemento(confidentialStringConfigurationKey);
		confidentialStringTypesMemento.putEnumArray(stringsToObfuscateKey, getConfidentialStringTypesToObfuscate().toArray(new ConfidentialStringType[0]));
		memento.addChild(confidentialStringTypesMemento);

		MementoInterface serverExportMemento = memento.createChild("serverexport");
		btExportConfig.saveState(serverExportMemento, mementoCache);

		MementoInterface licenseMemento = memento.createChild("license");
		licensingConfig.saveState(licenseMemento, mementoCache);

		memento.addChild(mementoCache.saveObjectState(fixpackConfirmations,fixpackConfirmationsKey));
		memento.addChild(mementoCache.saveObjectState(storageQuotaConfig,storageQuotaKey));
		dssConfig.saveState(memento,mementoCache);
		memento.addChild(mementoCache.saveObjectState(analysisCacheConfiguration,"analysiscacheconfiguration"));
		memento.addChild(mementoCache.saveObjectState(analysisStreamConfig, "analysisstreamconfig"));

		MementoInterface webUIConfigMemento = new GenericMemento(webUiKey);
		webUIConfigMemento.putInteger(webUiHttpsPortKey, getWebuiHttpsPort());
		webUIConfigMemento.putInteger(webUiHttpPortKey, getWebuiHttpPort());
		webUIConfigMemento.putBoolean(PROPERTY_WEBUI_ENABLED, isEnableWebui());
		webUIConfigMemento.putBoolean(webUiRequireSslKey, isWebuiRequireSSL());
		webUIConfigMemento.putBoolean(webUiEnableCustomHtmlKey, isEnableWebuiCustomHtml());
		memento.addChild(webUIConfigMemento);

		// persist dtang server configuration
		dtangConfig.saveState(memento.createChild(dtangConfig.getMementoTypeId()), mementoCache);

	}

	public long getLowerDeletionTriggerLimit() {
		return lowerDeletionTriggerLimit;
	}

	/**
	 * No bound check; restore calls it twice, once for the deprecated key and once for the current
	 * one.
	 */
	public void setLowerDeletionTriggerLimit(long lowerDeletionTriggerLimit) {
		long oldLowerDeletionTriggerLimit = this.lowerDeletionTriggerLimit;
		this.lowerDeletionTriggerLimit = lowerDeletionTriggerLimit;
		firePropertyChange(lowerDeletionTriggerLimitKey, oldLowerDeletionTriggerLimit, this.lowerDeletionTriggerLimit);
	}

	public boolean isUpperDeletionTriggerLimitEnabled() {
		return upperDeletionTriggerLimitEnabled;
	}

	public void setUpperDeletionTriggerLimitEnabled(boolean upperDeletionTriggerLimitEnabled) {
		boolean oldValue = this.upperDeletionTriggerLimitEnabled;
		this.upperDeletionTriggerLimitEnabled = upperDeletionTriggerLimitEnabled;
		firePropertyChange(upperDeletionTriggerLimitEnabledKey, oldValue, this.upperDeletionTriggerLimitEnabled);
	}

	public boolean isEnableEventStatisticsMetrics() {
		return enableEventStatisticsMetrics;
	}

	public void setEnableEventStatisticsMetrics(boolean enableEventStatisticsMetrics) {
		boolean oldValue = this.enableEventStatisticsMetrics;
		this.enableEventStatisticsMetrics = enableEventStatisticsMetrics;
		firePropertyChange(eventStatisticsMetricsKey, oldValue, this.enableEventStatisticsMetrics);
	}

	/**
	 * True only when a non-negative limit has been stored; 0 counts as set.
	 */
	public boolean isUpperDeletionTriggerLimitSet() {
		return this.upperDeletionTriggerLimit >= 0;
	}

	/**
	 * Example: with the field at -1 this returns 256000; with 10000 it returns 10000.
	 */
	public long getUpperDeletionTriggerLimit() {
		return (upperDeletionTriggerLimit < 0) ? DEFAULT_UPPER_DELETION_TRIGGER_LIMIT : upperDeletionTriggerLimit;
	}

	/**
	 * Old and new event values are the effective limits, so switching from unset to an explicit
	 * 256000 reports 256000 for both.
	 */
	public void setUpperDeletionTriggerLimit(long upperDeletionTriggerLimit) {
		long oldUpperDeletionTriggerLimit = getUpperDeletionTriggerLimit();
		this.upperDeletionTriggerLimit = upperDeletionTriggerLimit;
		firePropertyChange(upperDeletionTriggerLimitKey, oldUpperDeletionTriggerLimit, getUpperDeletionTriggerLimit());
	}

	public boolean getServerHasCollector() {
		return hasInternalCollector;
	}

	@Override
	public DisabledProfilesConfig getDisabledProfilesConfig() {
		return disabledProfilesConfig;
	}

	/**
	 * Fires no event and does not register the config as a sub-config.
	 */
	public void setDisabledProfilesConfig(DisabledProfilesConfig disabledProfilesConfig) {
		this.disabledProfilesConfig = disabledProfilesConfig;
	}

	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();

	/**
	 * The JMX, web server, web services and HTTPS-only authentication setters each fire under
	 * their memento key.
	 */
	public void setEnableJmxMonitoring(boolean enableJmxMonitoring) {
		boolean oldEnableJmxMonitoring = this.enableJmxMonitoring;
		this.enableJmxMonitoring = enableJmxMonitoring;
		firePropertyChange(jmxExportMonitoringKey, oldEnableJmxMonitoring, this.enableJmxMonitoring);
	}

	@Override
	public boolean isEnableJmxMonitoring() {
		return enableJmxMonitoring;
	}

	public void setEnableJmxManagement(boolean enableJmxManagement) {
		boolean oldEnableJmxManagement = this.enableJmxManagement;
		this.enableJmxManagement = enableJmxManagement;
		firePropertyChange(jmxExportManagementKey, oldEnableJmxManagement, this.enableJmxManagement);
	}

	@Override
	public boolean isEnableJmxManagement() {
		return enableJmxManagement;
	}

	/**
	 * Fires "requiressl", the same name the client and collector SSL setters use.
	 */
	public void setWebServerRequiresSSL(boolean webServerRequiresSSL) {
		boolean oldWebServerRequiresSSL = this.webServerRequiresSSL;
		this.webServerRequiresSSL = webServerRequiresSSL;
		firePropertyChange(webServerRequireSslKey, oldWebServerRequiresSSL, this.webServerRequiresSSL);
	}

	@Override
	public boolean getWebServerRequiresSSL() {
		return webServerRequiresSSL;
	}

	public void setEnableWebServer(boolean enableWebServer) {
		boolean oldEnableWebServer = this.enableWebServer;
		this.enableWebServer = enableWebServer;
		firePropertyChange(webServerEnabledKey, oldEnableWebServer, this.enableWebServer);
	}

	@Override
	public boolean isEnableWebServer() {
		return enableWebServer;
	}

	public void setEnableWebServices(boolean enableWebServices) {
		boolean oldEnableWebServices = this.enableWebServices;
		this.enableWebServices = enableWebServices;
		firePropertyChange(webServicesEnabledKey, oldEnableWebServices, this.enableWebServices);
	}

	@Override
	public boolean isEnableWebServices() {
		return enableWebServices;
	}

	public void setEnableAuthenticationViaHttpsOnly(boolean enableAuthenticationViaHttpsOnly) {
		boolean oldEnableAuthenticationViaHttpsOnly = this.enableAuthenticationViaHttpsOnly;
		this.enableAuthenticationViaHttpsOnly = enableAuthenticationViaHttpsOnly;
		firePropertyChange(authenticationViaHttpsOnlyKey, oldEnableAuthenticationViaHttpsOnly, this.enableAuthenticationViaHttpsOnly);
	}

	@Override
	public boolean isEnableAuthenticationViaHttpsOnly() {
		return enableAuthenticationViaHttpsOnly;
	}

	/**
	 * Fires "webstartenabled"; the web start flags are saved in the webstart child.
	 */
	public void setEnableWebStart(boolean enableWebStart) {
		boolean oldEnableWebStart = this.enableWebStart;
		this.enableWebStart = enableWebStart;
		firePropertyChange(webStartEnabledKey, oldEnableWebStart, this.enableWebStart);
	}

	@Override
	public boolean isEnableWebStart() {
		return enableWebStart;
	}

	public void setEnableAnonymousWebStart(boolean enableAnonymousWebStart) {
		boolean oldEnableAnonymousWebStart = this.enableAnonymousWebStart;
		this.enableAnonymousWebStart = enableAnonymousWebStart;
		firePropertyChange(anonymousWebStartEnabledKey, oldEnableAnonymousWebStart, this.enableAnonymousWebStart);
	}

	public boolean isEnableAnonymousWebStart() {
		return enableAnonymousWebStart;
	}

	public String getWebStartVmArgs() {
		return webStartVmArgs;
	}

	/**
	 * Extra JVM arguments for web start, saved in the webstart child.
	 */
	public void setWebStartVmArgs(String webStartVmArgs) {
		String oldWebStartVmArgs = this.webStartVmArgs;
		this.webStartVmArgs = webStartVmArgs;
		firePropertyChange(webStartVmArgsKey, oldWebStartVmArgs, this.webStartVmArgs);
	}

	public int getTimeSeriesBufferSize() {
		return timeSeriesBufferSize;
	}

	/**
	 * No validation; -1, the default, is written and restored like any other value.
	 */
	public void setTimeSeriesBufferSize(int timeSeriesBufferSize) {
		int oldTimeSeriesBufferSize = this.timeSeriesBufferSize;
		this.timeSeriesBufferSize = timeSeriesBufferSize;
		firePropertyChange(timeSeriesBufferSizeKey, oldTimeSeriesBufferSize, this.timeSeriesBufferSize);
	}

	@Override
	public boolean isSelfMonitoringEnabled() {
		return selfMonitoringEnabled;
	}

	@Override
	public boolean isAgentBasedSelfMonitoringEnabled() {
		return agentBasedSelfMonitoringEnabled;
	}

	public void setSelfMonitoringEnabled(boolean selfMonitoringEnabled) {
		boolean oldSelfMonitoringEnabled = this.selfMonitoringEnabled;
		this.selfMonitoringEnabled = selfMonitoringEnabled;
		firePropertyChange(selfMonitoringEnabledKey, oldSelfMonitoringEnabled, this.selfMonitoringEnabled);
	}

	public void setAgentBasedSelfMonitoringEnabled(boolean agentBasedSelfMonitoringEnabled) {
		boolean oldAgentBasedSelfMonitoringEnabled = this.agentBasedSelfMonitoringEnabled;
		this.agentBasedSelfMonitoringEnabled = agentBasedSelfMonitoringEnabled;
		firePropertyChange(agentBasedSelfMonitoringEnabledKey, oldAgentBasedSelfMonitoringEnabled, this.agentBasedSelfMonitoringEnabled);
	}

	@Override
	public int getClientSSLListenPort() {
		return clientSSLListenPort;
	}

	public void setClientSSLListenPort(int clientSSLListenPort) {
		int oldClientSSLListenPort = this.clientSSLListenPort;
		this.clientSSLListenPort = clientSSLListenPort;
		firePropertyChange(clientSslPortKey, oldClientSSLListenPort, this.clientSSLListenPort);
	}

	@Override
	public String getClientSSLListenAddress() {
		return clientSSLListenAddress;
	}

	public void setClientSSLListenAddress(String clientSSLListenAddress) {
		String oldClientSSLListenAddress = this.clientSSLListenAddress;
		this.clientSSLListenAddress = clientSSLListenAddress;
		firePropertyChange(clientSslAddressKey, oldClientSSLListenAddress, this.clientSSLListenAddress);
	}

	@Override
	public int getCollectorSSLListenPort() {
		return collectorSSLListenPort;
	}

	public void setCollectorSSLListenPort(int collectorSSLListenPort) {
		int oldCollectorSSLListenPort = this.collectorSSLListenPort;
		this.collectorSSLListenPort = collectorSSLListenPort;
		firePropertyChange(collectorSslPortKey, oldCollectorSSLListenPort, this.collectorSSLListenPort);
	}

	@Override
	public String getCollectorSSLListenAddress() {
		return collectorSSLListenAdress;
	}

	public void setCollectorSSLListenAdress(String collectorSSLListenAdress) {
		String oldCollectorSSLListenAdress = this.collectorSSLListenAdress;
		this.collectorSSLListenAdress = collectorSSLListenAdress;
		firePropertyChange(collectorSslAddressKey, oldCollectorSSLListenAdress, this.collectorSSLListenAdress);
	}

	@Override
	public boolean isClientRequireSSL() {
		return this.clientRequireSSL;
	}

	/**
	 * Fires "requiressl", shared with the collector and web server SSL setters.
	 */
	public void setClientRequireSSL(boolean clientRequireSSL) {
		boolean oldClientRequireSSL = this.clientRequireSSL;
		this.clientRequireSSL = clientRequireSSL;
		firePropertyChange(clientRequireSslKey, oldClientRequireSSL, this.clientRequireSSL);
	}

	/**
	 * Fires under clientallowsavecredentials; allowClientSaveCredentials reads the same field.
	 */
	public void setClientAllowSaveCredentials(boolean allowClientSaveCredentials) {
		boolean oldAllowClientSaveCredentials = this.allowClientSaveCredentials;
		this.allowClientSaveCredentials = allowClientSaveCredentials;
		firePropertyChange(clientAllowSaveCredentialsKey, oldAllowClientSaveCredentials, this.allowClientSaveCredentials);
	}

	@Override
	public boolean allowClientSaveCredentials() {
		return this.allowClientSaveCredentials;
	}

	@Override
	public boolean isCollectorRequireSSL() {
		return this.requireSslCollectorConnection;
	}

	/**
	 * Fires "requiressl" as the client and web server setters do.
	 */
	public void setCollectorRequireSSL(boolean requireSslCollectorConnection) {
		boolean oldRequireSslCollectorConnection = this.requireSslCollectorConnection;
		this.requireSslCollectorConnection = requireSslCollectorConnection;
		firePropertyChange(collectorRequireSslKey, oldRequireSslCollectorConnection, this.requireSslCollectorConnection);
	}

	@Override
	public boolean isCollectorRequireCompression() {
		return this.collectorRequireCompression;
	}

	public void setCollectorRequireCompression(boolean collectorRequireCompression) {
		boolean oldCollectorRequireCompression = this.collectorRequireCompression;
		this.collectorRequireCompression = collectorRequireCompression;
		firePropertyChange(requireCompressionKey, oldCollectorRequireCompression, this.collectorRequireCompression);
	}

	@Override
	public boolean isAllowCollectorConnections() {
		return this.allowCollectorConnections;
	}

	public void setAllowCollectorConnections(boolean allowCollectorConnections) {
		boolean oldAllowCollectorConnections = this.allowCollectorConnections;
		this.allowCollectorConnections = allowCollectorConnections;
		firePropertyChange(allowCollectorConnectionsKey, oldAllowCollectorConnections, this.allowCollectorConnections);
	}

	@Override
	public String getCollectorAuthString() {
		return this.collectorAuthString;
	}

	/**
	 * Stored and saved as a plain string in the collector child.
	 */
	public void setCollectorAuthString(String collectorAuthString) {
		String oldCollectorAuthString = this.collectorAuthString;
		this.collectorAuthString = collectorAuthString;
		firePropertyChange(collectorAuthStringKey, oldCollectorAuthString, this.collectorAuthString);
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	/**
	 * Fires no event; the server name is saved in the server child.
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public int getServerID() {
		return serverID;
	}

	/**
	 * Fires no event; getDefaultServerID supplies a random non-zero candidate.
	 */
	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getInstanceName() {
		return instanceName;
	}

	@Override
	public String getFullyQualifiedDomainName() {
		return fullyQualifiedDomainName;
	}

	/**
	 * In situations where this.fullyQualifiedDomainName may be out of sync with the machine's actual FQDN, this method may be used to correct that inconsistency.
	 */
	public void refreshServerNameSettings() {
		// Replaces the domain name with the current host lookup, which falls back to localhost on
		// failure, without firing an event.
		final String oldFullyQualifiedDomainName = this.fullyQualifiedDomainName;
		this.fullyQualifiedDomainName = getDefaultFullyQualifiedDomainName();

		// also update the tunnel address for web start
		if (tunnelAddressForWebstart != null && oldFullyQualifiedDomainName != null && tunnelAddressForWebstart.equals(oldFullyQualifiedDomainName) && this.fullyQualifiedDomainName != null) {
			// Example: old domain "a.local", web start tunnel address "a.local", new lookup
			// "b.local": the address becomes "b.local". An address with any other value stays as
			// it is.
			this.tunnelAddressForWebstart = this.fullyQualifiedDomainName;
		}
	}

	/**
	 * Private; only restore changes the instance name after construction.
	 */
	private void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	/**
	 * Lower-cased local host name, with " - " and the instance name appended on an instance
	 * server; a failed lookup logs a throttled warning and returns a fixed fallback name.
	 */
	protected String getDefaultServerName() {
		String s;
		try {
			s = InetAddress.getLocalHost().getHostName().toLowerCase();
			if (isInstanceServer()) {
				s += " - " + instanceName;
			}
		} catch (UnknownHostException ex) {
			throttledLogger.log(Level.WARNING, "Could not retrieve hostname: " + ex.getMessage());
			s = "Dynatrace Server";
		}
		return s;
	}

	/**
	 * Draws random ints from SecureRandom until one is non-zero, so 0 is never returned.
	 */
	protected int getDefaultServerID() {
		SecureRandom rand = new SecureRandom();
		int id;
		do {
			id = rand.nextInt();
		} while (id == 0);
		return id;
	}

	/**
	 * Static, so it can be called without an instance; the canonical host name is lower-cased.
	 */
	protected static String getDefaultFullyQualifiedDomainName() {
		final String fqdn;
		try {
			fqdn = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
		} catch (UnknownHostException ex) {
			throttledLogger.log(Level.WARNING, "Could not retrieve hostname: " + ex.getMessage());
			return FQDN_DEFAULT;
		}
		return fqdn;
	}

	@Override
	public CollectorConfig getLocalCollectorConfig() {
		return localCollectorConfig;
	}

	/**
	 * Final because the constructor calls it; swaps the sub-config registration without firing an
	 * event.
	 */
	public final void setLocalCollectorConfig(CollectorConfig localCollectorConfig) {
		if (this.localCollectorConfig != null) {
			removeSubConfig(this.localCollectorConfig);
		}
		this.localCollectorConfig = localCollectorConfig;
		addSubConfig(this.localCollectorConfig);
	}

	public void setJmxPort(int jmxPort) {
		int oldJmxPort = this.jmxPort;
		this.jmxPort = jmxPort;
		firePropertyChange(jmxPortKey, oldJmxPort, this.jmxPort);
	}

	@Override
	public int getJmxPort() {
		return this.jmxPort;
	}

	/**
	 * Private and final; called by the constructor and by restore, without firing an event.
	 */
	private final void setLoggingConfig(LoggingConfig loggingConfig) {
		if (this.loggingConfig != null) {
			removeSubConfig(this.loggingConfig);
		}
		this.loggingConfig = loggingConfig;
		addSubConfig(this.loggingConfig);
	}

	/**
	 * This setter and the synthetic monitoring one swap the sub-config registration and fire no
	 * event.
	 */
	public final void setGomezConvergenceConfig(GomezConvergenceConfig gomezConvergenceConfig) {
		if (this.gomezConvergenceConfig != null) {
			removeSubConfig(this.gomezConvergenceConfig);
		}
		this.gomezConvergenceConfig = gomezConvergenceConfig;
		addSubConfig(this.gomezConvergenceConfig);
	}

	public final void setSyntheticMonitoringConfig(SyntheticMonitoringConfig syntheticMonitoringConfig) {
		if (this.syntheticMonitoringConfig != null) {
			removeSubConfig(this.syntheticMonitoringConfig);
		}
		this.syntheticMonitoringConfig = syntheticMonitoringConfig;
		addSubConfig(this.syntheticMonitoringConfig);
	}

	private final void setPluginLoggingConfig(LoggingConfig pluginLoggingConfig) {
		if (this.pluginLoggingConfig != null) {
			removeSubConfig(this.pluginLoggingConfig);
		}
		this.pluginLoggingConfig = pluginLoggingConfig;
		addSubConfig(this.pluginLoggingConfig);
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public String getFrontendServerConfigFileName() {
		return frontendServerConfigFileName;
	}

	/**
	 * Replaces the list with a new copy of the thirteen predefined entries, discarding any current
	 * ones.
	 */
	public void initDefaultAgentCommandLineBlackListEntries() {
		this.agentCommandLineBlackListEntries = new ArrayList<AgentCommandLineBlackListEntry>(defaultAgentCommandLineBlacklist);
	}

	/**
	 * Returns a copy, or an immutable empty list when the field is null.
	 */
	public List<AgentCommandLineBlackListEntry> getAgentCommandLineBlackListEntries() {
		if (agentCommandLineBlackListEntries == null) {
			return Collections.emptyList(); // default list
		}
		return new ArrayList<AgentCommandLineBlackListEntry>(agentCommandLineBlackListEntries);
	}

	public String getInteractionLogPath() {
		return defaultInteractionLogPathString;
	}

	public String getDebugFilesPath() {
		return DEBUG_FILES_DIR;
	}

	@Override
	public boolean isContinuousSessionRecordingEnabled() {
		return useContinuousSessionRecording;
	}

	/**
	 * Turning recording off also makes isOptimizeForThroughput return false, without touching its
	 * stored flag or firing its event.
	 */
	public void setContinuousSessionRecording(boolean useContinuousSessionRecording) {
		boolean oldUseContinuousSessionRecording = this.useContinuousSessionRecording;
		this.useContinuousSessionRecording = useContinuousSessionRecording;
		firePropertyChange(continuousSessionRecordingKey, oldUseContinuousSessionRecording, this.useContinuousSessionRecording);
	}

	public boolean continuousRecordingTasksRemoved() {
		return this.continuousRecordingTasksRemoved;
	}

	public void setContinuousRecordingTasksRemoved(boolean continuousRecordingTasksRemoved) {
		boolean oldContinuousRecordingTasksRemoved = this.continuousRecordingTasksRemoved;
		this.continuousRecordingTasksRemoved = continuousRecordingTasksRemoved;
		firePropertyChange(removedExistingContinuousRecordingTasksKey, oldContinuousRecordingTasksRemoved, this.continuousRecordingTasksRemoved);
	}

	public boolean ignoreTransactionStoreWarningInStartCenter() {
		return this.ignoreTransactionStoreWarningInStartCenter;
	}

	public void setIgnoreTransactionStoreWarningInStartCenter(boolean ignoreTransactionStoreWarningInStartCenter) {
		boolean oldIgnoreTransactionStoreWarningInStartCenter = this.ignoreTransactionStoreWarningInStartCenter;
		this.ignoreTransactionStoreWarningInStartCenter = ignoreTransactionStoreWarningInStartCenter;
		firePropertyChange(ignoreWarningsInActionCenterKey, oldIgnoreTransactionStoreWarningInStartCenter, this.ignoreTransactionStoreWarningInStartCenter);
	}

	@Override
	public CollectorServerSharedConfig getSharedConfig() {
		return sharedConfig;
	}

	/**
	 * Copies the given config's values into the existing shared config through setFrom; the object
	 * itself is never replaced.
	 */
	public void setSharedConfig(CollectorServerSharedConfig config) {
		sharedConfig.setFrom(config);
	}

	public int getMaxProfileBackupFiles() {
		return maxProfileBackupFiles;
	}

	/**
	 * No event and no bound; restore calls it with the value from the profilebackups child.
	 */
	public void setMaxProfileBackupFiles(int maxProfileBackupFiles) {
		this.maxProfileBackupFiles = maxProfileBackupFiles;
	}

	/**
	 * Unmodifiable view over the synchronized set, so it reflects later changes.
	 */
	@Override
	public Set<ConfidentialStringType> getConfidentialStringTypesToObfuscate() {
		return Collections.unmodifiableSet(this.obfuscatedConfidentialStringSet);
	}

	/**
	 * Adds one type and fires an element event even when the type was already present.
	 */
	public void setConfidentialStringToObfuscate(ConfidentialStringType obfuscatedConfidentialString) {
		this.obfuscatedConfidentialStringSet.add(obfuscatedConfidentialString);
		this.firePropertyElementAdded(stringsToObfuscateKey, obfuscatedConfidentialString);
	}

	/**
	 * Fires an element event even when the type was absent.
	 */
	public void removeConfidentialStringToObfuscate(ConfidentialStringType notObfuscatedConfindentialString) {
		this.obfuscatedConfidentialStringSet.remove(notObfuscatedConfindentialString);
		firePropertyElementRemoved(stringsToObfuscateKey, notObfuscatedConfindentialString);
	}

	/**
	 * Replaces the contents without firing events; the set object itself stays the same.
	 */
	public void setConfidentialStringsToObfuscate(Collection<ConfidentialStringType> stringsToObfuscate) {
		assert this.obfuscatedConfidentialStringSet != null;
		this.obfuscatedConfidentialStringSet.clear();
		this.obfuscatedConfidentialStringSet.addAll(stringsToObfuscate);
	}

	public FixPackConfirmations getFixpackConfirmations() {
		return this.fixpackConfirmations;
	}

	/**
	 * Final because the constructor calls it; fires under fixpackconfirmations but does not
	 * register the object as a sub-config.
	 */
	public final void setFixpackConfirmations(FixPackConfirmations fixpackConfirmations) {
		FixPackConfirmations oldConfirmations = this.fixpackConfirmations;
		this.fixpackConfirmations = fixpackConfirmations;
		firePropertyChange(ServerConfig.fixpackConfirmationsKey, oldConfirmations, fixpackConfirmations);
	}

	@Override
	public AnalysisCacheConfiguration getAnalysisCacheConfiguration() {
		return this.analysisCacheConfiguration;
	}

	/**
	 * Unregisters the old configuration, keeps it as the event's old value and registers the new
	 * one; the analysis stream, storage quota and dss setters follow the same order.
	 */
	public void setAnalysisCacheConfiguration(AnalysisCacheConfiguration analysisCacheConfiguration) {
		if (this.analysisCacheConfiguration != null) {
			this.removeSubConfig(this.analysisCacheConfiguration);
		}
		AnalysisCacheConfiguration oldAnalysisCacheConfiguration = this.analysisCacheConfiguration;
		this.analysisCacheConfiguration = analysisCacheConfiguration;
		this.addSubConfig(analysisCacheConfiguration);
		firePropertyChange("analysiscacheconfiguration", oldAnalysisCacheConfiguration, analysisCacheConfiguration);
	}

	@Override
	public AbstractAnalysisStreamConfig getAnalysisStreamConfig() {
		return analysisStreamConfig;
	}

	@Override
	public void setAnalysisStreamConfig(AbstractAnalysisStreamConfig analysisStreamConfig) {
		if (this.analysisStreamConfig != null) {
			this.removeSubConfig(this.analysisStreamConfig);
		}
		AbstractAnalysisStreamConfig oldAnalysisStreamConfig = this.analysisStreamConfig;
		this.analysisStreamConfig = analysisStreamConfig;
		this.addSubConfig(analysisStreamConfig);
		firePropertyChange("analysisstreamconfig", oldAnalysisStreamConfig, analysisStreamConfig);

	}

	public StorageQuotaConfig getStorageQuotaConfig() {
		return storageQuotaConfig;
	}

	/**
	 * Example: the default upper limit 256000 divided by 1024 is 250, at least the property
	 * default 50, so this is true; an explicit limit of 40000 gives 39, which is also true, while
	 * 40000 against a threshold of 50 would need at least 51200.
	 */
	public boolean isStorageQuotaPerSystemProfileEnabled() {
		return this.getUpperDeletionTriggerLimit() / 1024 >= getStorageQuotaPerSystemProfileEnabledLimit();
	}

	public void setStorageQuotaConfig(StorageQuotaConfig storageQuotaConfig) {
		if (this.storageQuotaConfig != null) {
			this.removeSubConfig(this.storageQuotaConfig);
		}
		StorageQuotaConfig oldStorageQuotaConfig = this.storageQuotaConfig;
		this.storageQuotaConfig = storageQuotaConfig;
		this.addSubConfig(storageQuotaConfig);
		firePropertyChange(ServerConfig.storageQuotaKey, oldStorageQuotaConfig, this.storageQuotaConfig);
	}

	public void setDssConfig(DssConfig dssConfig) {
		if (this.dssConfig != null) {
			this.removeSubConfig(this.dssConfig);
		}
		DssConfig oldDssConfig = this.dssConfig;
		this.dssConfig = dssConfig;
		this.addSubConfig(dssConfig);
		// The event name comes from the new config's memento type id, so the argument must be
		// non-null.
		firePropertyChange(dssConfig.getMementoTypeId(), oldDssConfig, this.dssConfig);
	}

	@Override
	public DssConfig getDssConfig() {
		return dssConfig;
	}

	/**
	 * The stored flag counts only while continuous session recording is on; with recording off
	 * this returns false whatever the flag holds.
	 */
	@Override
	public boolean isOptimizeForThroughput() {
		return this.isOptimizeForThroughput && isContinuousSessionRecordingEnabled();
	}

	public void setOptimizeForThroughput(boolean isOptimizeForThroughput) {
		boolean oldIsOptimizeForThroughput = this.isOptimizeForThroughput;
		this.isOptimizeForThroughput = isOptimizeForThroughput;
		firePropertyChange(ServerConfig.optimizeForThroughputKey, oldIsOptimizeForThroughput, this.isOptimizeForThroughput);
	}

	@Override
	public long getWebStartValidationTimestamp() {
		return webStartValidationTimestamp;
	}

	/**
	 * Private; only resetWebStartValidationTimestamp and restore change the timestamp.
	 */
	private void setWebStartValidationTimestamp(long newValidationTimestamp) {
		long oldWebStartValidationTimestamp = this.webStartValidationTimestamp;
		this.webStartValidationTimestamp = newValidationTimestamp;
		firePropertyChange(ServerConfig.validationTimestampKey, oldWebStartValidationTimestamp, this.webStartValidationTimestamp);
	}

	/**
	 * Stamps the current time in milliseconds since the epoch.
	 */
	public void resetWebStartValidationTimestamp() {
		setWebStartValidationTimestamp(new Date().getTime());
	}

	@Override
	public Collection<CustomLogProperty> getCustomLogProperties() {
		return loggingConfig.getCustomLogProperties();
	}

	/**
	 * Example: domain "srv" and port 8023 give "srv:8023/tunnel".
	 */
	@Override
	public String getClientTunnelUrl() {
		return getFullyQualifiedDomainName() + ":" + getClientTunnelListenPort() + "/tunnel";
	}

	/**
	 * Same form with the collector tunnel port, 8033 plus the offset by default.
	 */
	@Override
	public String getCollectorTunnelUrl() {
		return getFullyQualifiedDomainName() + ":" + getCollectorTunnelListenPort() + "/tunnel";
	}

	public void setFrontendRequireSSL(boolean frontendRequireSSL) {
		boolean oldFrontendRequireSSL = this.frontendRequireSSL;
		this.frontendRequireSSL = frontendRequireSSL;
		firePropertyChange(frontendRequireSslKey, oldFrontendRequireSSL, this.frontendRequireSSL);
	}

	@Override
	public boolean isFrontendRequireSSL() {
		return this.frontendRequireSSL;
	}

	/**
	 * The WebUI setters fire under the attribute keys of the webui child.
	 */
	public void setWebuiHttpPort(int webuiHttpPort) {
		int oldWebuiHttpPort = this.webuiHttpPort;
		this.webuiHttpPort = webuiHttpPort;
		firePropertyChange(webUiHttpPortKey, oldWebuiHttpPort, webuiHttpPort);
	}

	@Override
	public int getWebuiHttpPort() {
		return webuiHttpPort;
	}

	public void setWebuiHttpsPort(int webuiHttpsPort) {
		int oldWebuiHttpsPort = this.webuiHttpsPort;
		this.webuiHttpsPort = webuiHttpsPort;
		firePropertyChange(webUiHttpsPortKey, oldWebuiHttpsPort, webuiHttpsPort);
	}

	@Override
	public int getWebuiHttpsPort() {
		return webuiHttpsPort;
	}

	public void setEnableWebui(boolean enableWebui) {
		boolean oldEnableWebui = this.enableWebui;
		this.enableWebui = enableWebui;
		firePropertyChange(PROPERTY_WEBUI_ENABLED, oldEnableWebui, enableWebui);
	}

	@Override
	public boolean isEnableWebui() {
		return enableWebui;
	}

	public void setWebuiRequireSSL(boolean webuiRequireSSL) {
		boolean oldWebuiRequireSSL = this.webuiRequireSSL;
		this.webuiRequireSSL = webuiRequireSSL;
		firePropertyChange(webUiRequireSslKey, oldWebuiRequireSSL, webuiRequireSSL);
	}

	@Override
	public boolean isWebuiRequireSSL() {
		return webuiRequireSSL;
	}

	public void setEnableWebuiCustomHtml(boolean enableWebuiCustomHtml) {
		boolean oldEnableWebuiCustomHtml = this.enableWebuiCustomHtml;
		this.enableWebuiCustomHtml = enableWebuiCustomHtml;
		firePropertyChange(webUiEnableCustomHtmlKey, oldEnableWebuiCustomHtml, enableWebuiCustomHtml);
	}

	@Override
	public boolean isEnableWebuiCustomHtml() {
		return enableWebuiCustomHtml;
	}

	/**
	 * Always throws here; the message names the frontend server as the one that supports it.
	 */
	@Override
	public InfrastructureData getInfrastructureDataContainer() {
		throw new UnsupportedOperationException("Getting the infrastructure data is only supported for the frontend server");
	}

	@Override
	public ServerDtangConfiguration getDtangConfiguration() {
		return dtangConfig;
	}

	/**
	 * Delegates to the shared config object.
	 */
	@Override
	public DbAgentsConfig getDbAgentsConfig() {
		return sharedConfig.getDbAgentsConfig();
	}

	public boolean isServerSideReportingEnabled() {
		return isServerSideReportingEnabled;
	}

	/**
	 * Fires under serversidereportingenabled, the server child attribute it is saved under.
	 */
	public void setIsServerSideReportingEnabled(boolean isServerSideReportingEnabled) {
		boolean oldIsServerSideReportingEnabled = this.isServerSideReportingEnabled;
		this.isServerSideReportingEnabled = isServerSideReportingEnabled;
		firePropertyChange(serverSideReportingEnabledKey, oldIsServerSideReportingEnabled, isServerSideReportingEnabled);
	}
}
