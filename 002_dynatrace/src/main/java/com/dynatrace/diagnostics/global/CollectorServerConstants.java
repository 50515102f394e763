package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public interface CollectorServerConstants {
	public static final Version version_6_collector_version_check_changed = new Version(6, 0, 0, 6625);
	
	/**
	 * Read once at class initialization. A non-integer property value throws NumberFormatException
	 * and fails initialization of this interface. The default is 60000.
	 */
	public static final int AGENT_SHUTDOWN_TIMEOUT = Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.disconnectedAgentShutdownTimeout", "60000"));
	
	/**
	 * Parsed the same way as above, with a default of 30000, half of AGENT_SHUTDOWN_TIMEOUT's
	 * default.
	 */
	public static final int BROWSER_AGENT_SHUTDOWN_TIMEOUT = Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.disconnectedBrowserAgentShutdownTimeout", "30000"));
	
	/** time span (in ms) after which warnings will be generated for inactive Agents */
	public static final int INACTIVE_AGENT_WARNING_INTERVAL = Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.inactiveAgentWarningInterval", "300000"));
	
	public static final DebugFlagUtils.DebugFlag DEBUG_TRANSFORMATION_RETRIEVAL = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugTransformationRetrieval", false);	
	
	/**
	 * CollectorInfo also uses this verbatim as a memento key, so renaming it breaks restoring
	 * existing mementos.
	 */
	public static final String SYSTEM_PROPERTY_AGENT_LISTENER_INTERFACES = "com.dynatrace.collector.agentListenerInterfaces";

	public static final String FILEEXT_PROFILE = ".profile.xml";
	public static final String AUTOMAPPING_PREFIX = "Automapped";
	
	public static final String DEFAULT_MAPPING_JAVA = "Java";
	public static final String DEFAULT_MAPPING_DOTNET = ".NET";
	public static final String DEFAULT_MAPPING_WEBSERVER = "Web Server";
	public static final String DEFAULT_MAPPING_BROWSER = "Browser";
	public static final String DEFAULT_MAPPING_NATIVE = "Native";
	/**
	 * A copy-on-write set, so readers can iterate while it changes. Any holder of this shared
	 * constant can add or remove names.
	 */
	public static final Set<String> DEFAULT_AGENT_GROUP_NAMES = new CopyOnWriteArraySet<String>(Arrays.asList(
			DEFAULT_MAPPING_BROWSER, DEFAULT_MAPPING_DOTNET, DEFAULT_MAPPING_JAVA, DEFAULT_MAPPING_NATIVE, DEFAULT_MAPPING_WEBSERVER));

	/**
	 * HTTP-Tunnel related settings 
	 */
	public static final String TUNNEL_PATH = "/tunnel";
	
	/**
	 * Show debug information for event channel connection (headers, attribute names)
	 */
	public static final String PROPERTY_DEBUG_EVENT_CHANNEL_PROTOCOL = "com.dynatrace.diagnostics.debugEventChannelProtocol";
	
	/**
	 * defines a minimum major.minor version (no fixpack) of the collector required for automatically upgrading it to the currently installed server version (only patchlevel will be added)
	 */
	public static final String PROPERTY_AUTO_COLLECTOR_UPGRADE_MIN_VERSION = "com.dynatrace.diagnostics.fixpack.autoUpgradeMinCollectorVersion"; 

	
	public static final String PROPERTY_RESTART_COLLECTOR_AUTOMATICALLY_AFTER_UPDATE_INSTALLATION = "com.dynatrace.diagnostics.update.restartCollectorAutomaticallyAfterUpdateInstallation";

	/** Prints the list of Agents for which the current collector has not received an ACK back that the drift information has been stored */
	public static final String PROPERTY_DEBUG_SELECTIVE_AGENT_ROLLOUT = "com.dynatrace.diagnostics.debugSelectiveAgentRollout";
	
	/** set to false for disabling fully qualified host name resolution */
	public static final String PROPERTY_RESOLVE_FQDN = "com.dynatrace.diagnostics.infrastructure.resolveFqdn";
	
	/**
	 * Max time between initial connection and the first data which will
	 * be received (metadata).
	 */
	public static final String MEMDUMP_INITIAL_DATA_TIMEOUT_PROPERTY = "com.dynatrace.diagnostics.memdump.receiveTimeout";
	/**
	 * same as above; different default value
	 */
	public static final long MEMDUMP_INITIAL_DATA_TIMEOUT = 600; // ten minutes
	/**
	 * Max time between subsequent data -- set to infinite as there may be
	 * timeouts in the receiving of the dump. Advanced configuration option.
	 */
	public static final String MEMDUMP_SO_TIMEOUT = "com.dynatrace.memdump.soTimeout";
	
	/**
	 * A fixed value, not read from a system property.
	 */
	public static final int COLLECTOR_TUNNEL_PORT = 8033;

	/**
	 * Header bytes identify message types on the collector-server protocol. Both ends must agree,
	 * so values must stay unique and never be reassigned. Codes 3, 10 and 22 to 24 are not defined
	 * here.
	 */
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_EVENT = 1;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_MEMORYDUMP_EVENT = 2;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_AGENTRECORD = 4;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_SYSTEMPROFILEMATCHINFO = 5;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_AGENTSTATES = 6;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_MEMORYDUMP_START = 7;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_MEMORYDUMP_END = 8;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_META_CLASS = 9;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_AGENT_DISCONNECTED = 11;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_THREADDUMP_START = 12;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_THREADDUMP_EVENT = 13;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_THREADDUMP_END = 14;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_MONITOR_EVENT = 15;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_COLLECTOR_HEALTH_EVENT = 16;
	/**
	 * Scheduler events need to be sent to registered listeners.
	 */
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_JOB_CHANGED_EVENT = 17;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_EXECUTOR_CHANGED_EVENT = 18;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_BUNDLE_REQUEST = 19;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_UPDATE_AGENT_DRIFT = 20;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_UPDATE_AGENT_PROPERTIES = 21;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_METRIC_BROWSE_START = 25;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_METRIC_BROWSE_EVENT = 26;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_METRIC_BROWSE_END = 27;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_RESOURCE_EXHAUSTED_EVENT = 28;
	public static final byte COLLECTOR_SERVER_PROTOCOL_HEADER_INCIDENT_EVENT = 29;
}
