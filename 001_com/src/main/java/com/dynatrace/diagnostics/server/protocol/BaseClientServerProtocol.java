/*
 * Defines the integer request codes that server and client share to tag each request, plus the
 * handshake operations for login and plugin exchange. Login outcomes travel as the LOGIN_RESPONSE_
 * ints and are turned back into the LoginResponse enum by fromSerializedValue, which turns any
 * unlisted value into INTERNAL_ERROR. Handshake methods pair a DataOutput with an emitter for
 * writing and a DataInput with a resolver for reading. The do-prefixed methods take both streams,
 * so each one covers both directions in a single call. Request codes are grouped by feature but
 * not declared in numeric order, so a new code has to be checked against the whole list.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.core.serialization.LocalCacheProvider;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.security.LoginCredentials;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

import java.io.IOException;
import java.util.List;

/**
 * Interface for the ClientServerProtocol with the generic protocol API for handshakes and the documentation
 * of all the request codes shared by server and client.
 */
public interface BaseClientServerProtocol extends LocalCacheProvider {

	/**
	 * The minimum and maximum request codes available for the protocol.
	 */
	public static final int[] REQUEST_RANGE = { 0, 1000000 };

	/**
	 * Interface fields are implicitly public, static and final, so these five are as visible as
	 * the public codes below. Being compile-time constants, they can serve as case labels in
	 * fromSerializedValue. No constant takes the value 2, so decoding 2 gives INTERNAL_ERROR.
	 */
	static final int LOGIN_RESPONSE_UNINITIALIZED = -1;
	/**
	 * OK is 0 and UNINITIALIZED is -1, so an int left at Java's default of 0 already decodes as
	 * OK, not as UNINITIALIZED.
	 */
	static final int LOGIN_RESPONSE_OK = 0;
	static final int LOGIN_RESPONSE_INTERNAL_ERROR = 1;
	static final int LOGIN_RESPONSE_INVALID_CREDENTIALS = 3;
	static final int LOGIN_RESPONSE_LDAP_GROUP_ERROR = 4;

	/**
	 * The login response, can be uninitialized, ok, internal error, invalid credentials, or an LDAP group error.
	 * Unknown serialized values map to an internal error.
	 */
    static enum LoginResponse {
		/**
		 * Ordinals run 0 to 4 and do not follow the wire values: UNINITIALIZED has ordinal 0 but
		 * wire value -1, and OK has ordinal 1 but wire value 0. ordinal() therefore cannot stand
		 * in for the serialized int; the LOGIN_RESPONSE_ constants carry it.
		 */
		UNINITIALIZED,
		OK,
		INTERNAL_ERROR,
		INVALID_CREDENTIALS,
		LDAP_GROUP_ERROR;

        /**
         * Every int yields a non-null constant. Example: 3 matches the INVALID_CREDENTIALS case,
         * while 2 or 99 match no case and fall to default, giving INTERNAL_ERROR. That is the same
         * result as a real 1, so once an int is decoded, an unknown value cannot be told apart
         * from an internal error.
         */
        public static LoginResponse fromSerializedValue(final int serializedValue) {
            switch (serializedValue) {
                case LOGIN_RESPONSE_UNINITIALIZED:
                    return LoginResponse.UNINITIALIZED;
                case LOGIN_RESPONSE_OK:
                    return LoginResponse.OK;
                case LOGIN_RESPONSE_INTERNAL_ERROR:
                    return LoginResponse.INTERNAL_ERROR;
                case LOGIN_RESPONSE_INVALID_CREDENTIALS:
                    return LoginResponse.INVALID_CREDENTIALS;
                case LOGIN_RESPONSE_LDAP_GROUP_ERROR:
                    return LoginResponse.LDAP_GROUP_ERROR;
                // Reached by any value other than -1, 0, 1, 3 or 4.
                default:
                    return LoginResponse.INTERNAL_ERROR;
            }
        }
	}

	/**
	 * Portlet data response
	 */
	public static final int REQUEST_PORTLET_DATA_RESPONSE = 10;

	/**
	 * Dashboard configuration
	 */
	public static final int REQUEST_GET_AVAILABLE_DASHBOARDCONFIGURATIONS = 11;
	/**
	 * The dashboard configuration codes fill 11 to 17 without gaps; 18 to 20 are unassigned before
	 * the session reference code 21.
	 */
	public static final int REQUEST_GET_AVAILABLE_DASHBOARDINFOS = 12;
	public static final int REQUEST_GET_DASHBOARDCONFIGURATION = 13;
	public static final int REQUEST_GET_DEFAULT_DASHBOARDCONFIGURATION = 14;
	public static final int REQUEST_STORE_DASHBOARDCONFIGURATION = 15;
	public static final int REQUEST_GET_DASHBOARDCONFIGURATION_STORAGE_STATE = 16;
	public static final int REQUEST_DELETE_DASHBOARDCONFIGURATION = 17;
	
	/**
	 * Session references
	 */
	public static final int REQUEST_GET_SESSION_REFERENCES = 21;

	/**
	 * Serve profile cache to client
	 */
	@Deprecated
	public static final int REQUEST_GETALL_SYSTEMPROFILES = 22;

	/**
	 * Serve list of profiles matching a topo nav object to client
	 */
	public static final int REQUEST_GET_SYSTEMPROFILES = 23;

	/**
	 * Get entire system profile
	 */
	public static final int REQUEST_GET_SYSTEMPROFILE = 24;

	/**
	 * Create entire system profile
	 */
	public static final int REQUEST_CREATE_SYSTEMPROFILE = 25;

	/**
	 * Store entire system profile
	 */
	public static final int REQUEST_STORE_SYSTEMPROFILE = 26;

	/**
	 * Delete sessions
	 */
	public static final int REQUEST_DELETE_SESSIONS = 27;

	/**
	 * Getting dynamic measures (keys) of SessionReferences and SystemProfiles
	 * for a selectable measure
	 */
	public static final int REQUEST_GET_DYNAMICMEASURES_FOR_A_MEASURE = 28;

	/**
	 * Agent groups
	 */
	public static final int REQUEST_GET_AGENTGROUPS = 29;

	/**
	 * Getting measure count
	 */
	public static final int REQUEST_GET_MEASURE_COUNT = 30;

	/**
	 * Filter parameters
	 */
	public static final int REQUEST_GET_FILTER_PARAMETERS = 31;

	/**
	 * Getting agent info list
	 */
	public static final int REQUEST_GET_AGENT_INFOS = 32;

	/**
	 * Getting system profile state
	 */
	public static final int REQUEST_GET_SYSTEMPROFILE_STATE = 33;

	/**
	 * Dynamic measures for a session reference
	 */
	public static final int REQUEST_GET_DYNAMICMEASURES_FOR_SESSION_REFERENCE = 34;

	/**
	 * Renaming sessions
	 */
	public static final int REQUEST_RENAME_SESSION = 35;

	/**
	 * Renaming reference objects
	 */
	public static final int REQUEST_RENAME_REFERENCE_OBJECT = 36;

	/**
	 * Getting the system profile file
	 */
	public static final int REQUEST_GET_SYSTEMPROFILE_FILE = 37;

	/**
	 * Available APIs
	 */
	public static final int REQUEST_GET_AVAILABLE_APIS = 42;

	/**
	 * Session recording, storing and export
	 */
	public static final int REQUEST_START_SESSION_RECORDING = 43;
	/**
	 * These codes name the steps of recording, storing, clearing and exporting a session. The
	 * interface only assigns the numbers and does not enforce that stop follows start or that
	 * export-finished follows export.
	 */
	public static final int REQUEST_STOP_SESSION_RECORDING = 44;
	public static final int REQUEST_STORE_SESSION = 45;
	public static final int REQUEST_CLEAR_SESSION = 46;
	public static final int REQUEST_EXPORT_SESSION = 47;
	public static final int REQUEST_EXPORT_SESSION_FINISHED = 48;

	/**
	 * Check free session disk space
	 */
	public static final int REQUEST_CHECK_FREE_SESSION_DISK_SPACE = 49;

	/**
	 * Hot sensor placement
	 */
	public static final int REQUEST_HOT_SENSOR_PLACEMENT = 52;
	/**
	 * These three share the block opened by hot sensor placement at 52, though only 52 and 55 are
	 * placement requests; 53 and 54 are unrelated codes placed alongside them.
	 */
	public static final int REQUEST_GET_BUSINESS_TRANSACTION_NAMES = 53;
	public static final int REQUEST_IMPORT_SESSION = 54;
	public static final int REQUEST_HOT_SENSOR_PLACEMENT_FOR_SESSION = 55;

	/**
	 * Current server time
	 */
	public static final int REQUEST_GET_CURRENT_SERVERTIME = 60;

	/**
	 * Templates
	 */
	public static final int REQUEST_CREATE_TEMPLATE = 70;
	/**
	 * The template codes run 70 to 74 without gaps, with 74 creating a profile from a template.
	 */
	public static final int REQUEST_STORE_TEMPLATE = 71;
	public static final int REQUEST_DELETE_TEMPLATE = 72;
	public static final int REQUEST_RENAME_TEMPLATE = 73;
	public static final int REQUEST_CREATE_PROFILE_USING_TEMPLATE = 74;

	/**
	 * Server configuration, memory management and shutdown
	 */
	public static final int REQUEST_GET_SERVER_CONFIGURATION = 101;
	/**
	 * Codes 101 to 120 form one server block, in which get and set often sit as adjacent pairs.
	 * Examples are 105 and 106 for memory configuration, 109 and 110 for user permission config,
	 * and 115 and 116 for language.
	 */
	public static final int REQUEST_GET_SERVER_COLLECTOR_CONFIGURATIONS = 102;
	public static final int REQUEST_GET_SERVER_USER_PERMISSIONS = 103;
	public static final int REQUEST_GET_SERVER_INFORMATION = 104;
	public static final int REQUEST_GET_SERVER_MEMORY_CONFIGURATION = 105;
	public static final int REQUEST_SET_SERVER_MEMORY_CONFIGURATION = 106;
	public static final int REQUEST_SET_SERVER_CONFIGURATION = 107;
	public static final int REQUEST_SET_SERVER_COLLECTOR_CONFIGURATIONS = 108;
	public static final int REQUEST_GET_SERVER_USER_PERMISSION_CONFIG = 109;
	public static final int REQUEST_SET_SERVER_USER_PERMISSION_CONFIG = 110;
	public static final int REQUEST_CHANGE_USER_PASSWORD = 111;
	public static final int REQUEST_SHUTDOWN_SERVER = 112;

	/**
	 * Status, language and debug-flag codes continue the 100 block straight after shutdown at 112.
	 */
	public static final int REQUEST_GET_SERVER_STATUS_INFO = 113;
	public static final int REQUEST_GET_STORED_SESSION_STATUS = 114;
	public static final int REQUEST_GET_SERVER_LANGUAGE_CONFIGURATION = 115;
	public static final int REQUEST_SET_SERVER_LANGUAGE_CONFIGURATION = 116;
	public static final int REQUEST_GET_SERVER_DEBUG_FLAG_CONFIGURATION = 117;
	public static final int REQUEST_SET_SERVER_DEBUG_FLAG_CONFIGURATION = 118;

	/**
	 * Collector health metrics at 119 stay in the server block, apart from the collector control
	 * codes that start at 151.
	 */
	public static final int REQUEST_GET_SERVER_COLLECTOR_HEALTH_METRICS = 119;
	public static final int REQUEST_DEBUG_TRIGGER = 120;

	/**
	 * Collector control opens its own range at 151, leaving 121 to 150 unused by this interface.
	 */
	public static final int REQUEST_STOP_COLLECTORS = 151;
	public static final int REQUEST_RESTART_COLLECTORS = 152;
	public static final int REQUEST_START_EMBEDDED_COLLECTOR = 153;

	/**
	 * Repository configuration
	 */
	public static final int REQUEST_GET_REPOSITORY_CONFIGURATION = 201;
	/**
	 * The repository codes fill 201 to 212 without gaps. They cover configuration, connection,
	 * schema, profile and measurement deletion, migration and the reconnection query.
	 */
	public static final int REQUEST_SET_REPOSITORY_CONFIGURATION = 202;
	public static final int REQUEST_TEST_REPOSITORY_CONFIGURATION = 203;
	public static final int REQUEST_CONNECT_OR_DISCONNECT_REPOSITORY = 204;
	public static final int REQUEST_CREATE_OR_DESTROY_SCHEMA = 205;
	public static final int REQUEST_GET_REPOSITORYSTATEINFO = 206;
	public static final int REQUEST_GET_APPLICATIONINFO_FROM_REPOSITORY = 207;
	public static final int REQUEST_DELETE_SYSTEMPROFILE_IN_REPOSITORY = 208;
	public static final int REQUEST_DELETE_MEASUREMENTS_AND_INCIDENTS = 209;
	public static final int REQUEST_TEST_MIGRATION = 210;
	public static final int REQUEST_MIGRATE_REPOSITORY = 211;
	public static final int REQUEST_REPOSITORY_IS_INRECONNECTION = 212;

	/**
	 * Job center name
	 */
	public static final int REQUEST_GET_JOBCENTER_NAME = 301;

	/**
	 * File streaming
	 */
	public static final int REQUEST_STREAM_FILE = 302;

	/**
	 * Clear caches from the client
	 */
	public static final int REQUEST_CLEAR_CACHES = 305;
	/**
	 * Clear measurements from the client
	 */
	public static final int REQUEST_CLEAR_MEASUREMENTS = 306;

	/**
	 * Installed plugins
	 */
	public static final int REQUEST_GET_PLUGINS = 310;
	/**
	 * This code takes 313, three values after REQUEST_GET_PLUGINS at 310, so 311 and 312 are
	 * unassigned here.
	 */
	public static final int REQUEST_GET_PLUGIN_ = 313;

	/**
	 * Licensing
	 */
	public static final int REQUEST_STORE_LICENSE_KEY_FILE = 400;
	/**
	 * 404 is skipped between license status at 403 and license reservations at 405.
	 */
	public static final int REQUEST_DEACTIVATE_LICENSE = 401;
	public static final int REQUEST_DELETE_LICENSE_KEY_FILE = 402;
	public static final int REQUEST_LICENSE_STATUS = 403;
	public static final int REQUEST_GET_LICENSE_RESERVATIONS = 405;
	public static final int REQUEST_SET_LICENSE_RESERVATIONS = 406;
	public static final int REQUEST_GET_SYSTEM_PROFILE_AGENT_GROUP_NAMES = 407;
	public static final int REQUEST_GET_UEM_RESERVATION_INFOS = 408;
	public static final int REQUEST_GET_LICENSE_AGENT_COUNTS = 409;

	/**
	 * Managing instrumentation global rulesets and sensors
	 */
    public static final int REQUEST_GET_INSTRUMENTATION_GLOBAL_RULESETS = 411;
    /**
     * Sensor type export, import and delete take 412 to 414, between reading the global rulesets
     * at 411 and applying them at 415.
     */
    public static final int REQUEST_EXPORT_SENSOR_TYPE = 412;
    public static final int REQUEST_IMPORT_SENSOR_TYPE = 413;
    public static final int REQUEST_DELETE_SENSOR_TYPE = 414;
    public static final int REQUEST_APPLY_INSTRUMENTATION_GLOBAL_RULESETS = 415;
    public static final int REQUEST_ADD_OR_UPDATE_INSTRUMENTATION_GLOBAL_RULESET = 416;
    /**
     * This code sits in the instrumentation block at 417, far from REQUEST_DEPLOY_PLUGINS at 1206;
     * the two are separate numbers.
     */
    public static final int REQUEST_UPDATE_DEPLOYED_PLUGINS = 417;

	/**
	 * Meta instrumentation
	 */
    public static final int REQUEST_GET_BYTECODE = 420;
    /**
     * The meta instrumentation codes run 420 to 425 without gaps.
     */
    public static final int REQUEST_GET_BYTECODE_FOR_METAMETHOD = 421;
    public static final int REQUEST_GET_METACLASSES_FOR_METAMETHODS = 422;
    public static final int REQUEST_GET_CALLEE_METACLASSES_FOR_METAMETHODS = 423;
    public static final int REQUEST_GET_HIERARCHY_CLASSES_FOR_METAMETHODS = 424;
    public static final int REQUEST_ASSEMBLY_FOR_METAMETHOD = 425;

	/**
	 * Default measures and supported metrics
	 */
	public static final int REQUEST_DEFAULT_MEASURES_NODEINFO = 430;
	public static final int REQUEST_SUPPORTED_METRICS_PATHINFOS = 431;

	/**
	 * 432 is unassigned between path infos at 431 and the metrics record at 433.
	 */
	public static final int REQUEST_SUPPORTED_METRICS_RECORD = 433;

 public static final int REQUEST_SUPPORTED_METRICS = 434;

 /**
  * The default measures record takes 435, separate from the default measures node info at 430.
  */
 public static final int REQUEST_DEFAULT_MEASURES_RECORD = 435;

	/**
	 * Incidents
	 */
	public static final int REQUEST_CLOSE_INCIDENT = 440;

 /**
  * Session info at 450 sits directly before the conversion and reanalysis codes 451 and 452.
  */
 public static final int REQUEST_GET_SESSIONINFO = 450;

	/**
  * Session conversion and reanalysis
  */
 public static final int REQUEST_CONVERT_SESSION = 451;
 public static final int REQUEST_REANALYZE_SESSION = 452;

	/**
	 * Bundle synchronization
	 */
    public static final int REQUEST_SYNCHRONIZE_BUNDLES = 500;
    public static final int REQUEST_BUNDLE_ARCHIVE = 501;
    /**
     * Although it is named SEND_ rather than REQUEST_, this is a plain int in the same numbering
     * space, so no REQUEST_ value may reuse 502.
     */
    public static final int SEND_BUNDLE_ARCHIVE = 502;
    public static final int REQUEST_UNINSTALL_BUNDLE_ARCHIVE = 503;
    public static final int REQUEST_BUNDLE_RESOURCE_AVAILABILITY = 504;
    /**
     * The bundle codes jump from 504 to 510, leaving 505 to 509 free.
     */
    public static final int REQUEST_GET_INSTALLED_BUNDLES = 510;
    public static final int REQUEST_IS_SYSTEM_BUNDLE = 511;
    public static final int REQUEST_SPECIFIC_BUNDLE_INSTALL_STATES = 512;
    public static final int REQUEST_SITE_BUNDLE_INSTALL_STATES = 513;
    public static final int REQUEST_BUNDLE_RESOURCE = 514;

	/**
	 * Browsing classes and agents
	 */
	public static final int REQUEST_BROWSE_CLASSES = 600;

	/**
	 * Agent browsing takes 601, directly after class browsing at 600.
	 */
	public static final int REQUEST_BROWSE_AGENTS = 601;

	/**
	 * Requests the certificate used by the server.
	 */
	public static final int REQUEST_SERVER_CERT_TEXT = 700;

	/**
	* Topology navigation tree
	*/
	public static final int REQUEST_FINDPROFILES_WITH_AGENTS = 800;
	/**
	 * The topology codes step by five: 800, 805 and 810.
	 */
	public static final int REQUEST_FINDPROFILES_IN_RECORDINGSTATE = 805;
	public static final int REQUEST_FINDPROFILES_FORPATHSPEC = 810;

	/*
	 * Incident management
	 */
	public static final int REQUEST_GET_INCIDENT_MANAGEMENT_RECORDS = 900;

	/**
	 * Modifying an incident takes 901, next to the record lookup at 900; closing an incident has
	 * its own code, 440.
	 */
	public static final int REQUEST_MODIFY_INCIDENT = 901;

	// extended storing of session
	public static final int REQUEST_MODIFY_STORED_SESSION = 910;

	/*
	 * Custom Plugins
	 */
	public static final int REQUEST_BROWSE_METRICS = 920;

	/**
	 * Probing a measure takes 921, beside metric browsing at 920.
	 */
	public static final int REQUEST_PROBE_MEASURE = 921;

	/**
	 * Custom plugin request and command take 1000 and 1001. Like every code here, they lie far
	 * inside the REQUEST_RANGE bounds of 0 and 1000000; the lowest code declared is 10 and the
	 * highest is 2513.
	 */
	public static final int REQUEST_CUSTOM_PLUGIN_REQUEST = 1000;

	public static final int REQUEST_CUSTOM_PLUGIN_COMMAND = 1001;

	/*
	 * CMDB requests, no longer used
	 */
	@Deprecated
	public static final int REQUEST_GET_CMDB_CONFIG = 1100;
	/**
	 * Each deprecated code in 1100 to 1104 is still declared with its value, so those numbers stay
	 * taken when new codes are checked for clashes.
	 */
	@Deprecated
	public static final int REQUEST_SET_CMDB_CONFIG = 1101;
	@Deprecated
	public static final int REQUEST_DELETE_COLLECTORS = 1102;
	@Deprecated
	public static final int REQUEST_RENAME_CMDB_OBJECT = 1103;
	@Deprecated
	public static final int REQUEST_GET_SESSION_CMDB_CONFIG = 1104;

	// Scheduling
	public static final int REQUEST_GET_WORKERS_STATUS_ALL = 1200;
	/**
	 * The worker status codes 1200 to 1202 cover all workers, a single profile and the master
	 * monitor.
	 */
	public static final int REQUEST_GET_WORKERS_STATUS_PROFILE = 1201;
	public static final int REQUEST_GET_WORKERS_STATUS_MASTER_MONITOR = 1202;

	/**
	 * Running the master monitor immediately takes 1203, after the three status queries.
	 */
	public static final int REQUEST_RUN_MASTER_MONITOR_NOW = 1203;

	// Send email
	public static final int REQUEST_SEND_EMAIL = 1204;

	//Email configuration
	public static final int REQUEST_SEND_EMAIL_SERVER_CONFIG = 1205;
	/**
	 * This code shares the 1200 block with the email codes at 1204 and 1205, although it is about
	 * plugins.
	 */
	public static final int REQUEST_DEPLOY_PLUGINS = 1206;

	/**
	 * Collecting and deploying takes 1207, which closes the 1200 block.
	 */
	public static final int REQUEST_COLLECT_AND_DEPLOY_IMAPS = 1207;

	/*
	 * Test custom analysis server connection
	 */
	public static final int REQUEST_TEST_ANALYSIS_SERVER_CONNECTION = 1300;

	/**
	 * 1301 is unassigned between the connection test at 1300 and this code.
	 */
	public static final int REQUEST_GET_ADMIN_EMAIL_ADDRESS = 1302;

	/*
	 * Incident Dashboard
	 */
	public static final int REQUEST_GET_INCIDENT_DASHBOARD = 1401;
	/**
	 * 1402 to 1406 are unassigned between the incident dashboard at 1401 and this code at 1407.
	 */
	public static final int REQUEST_GET_AUTO_TIME_FRAME = 1407;

	/*
	 * Action Center
	 */
	public static final int REQUEST_TEST_LDAP_CONNECTION = 1500;
	/**
	 * LDAP group lookup at 1501 sits between the connection test at 1500 and the action center
	 * data at 1502.
	 */
	public static final int REQUEST_GET_LDAP_GROUPS = 1501;
	public static final int REQUEST_GET_ACTION_CENTER_DATA = 1502;
	/**
	 * Another SEND_ code in the shared int space; 1503 must not be reused by a REQUEST_ constant.
	 */
	public static final int SEND_USAGE_DATA = 1503;

	/*
	 * Downtime analysis
	 */
	public static final int REQUEST_GET_INCIDENT_DOWNTIME_RECORDS = 1530;

	/*
	 * Live Session List
	 */

	public static final int REQUEST_UPDATE_LIVE_SESSIONS = 1550;

	/*
	 * License and volume files
	 */
	public static final int REQUEST_CHECK_LICENSE_KEY_FILE = 1551;
	/**
	 * This block, 1551 to 1555, is separate from the 400 licensing block; both must be checked
	 * when a new licensing code is added.
	 */
	public static final int REQUEST_ARE_LICENSE_NRS_DEACTIVATED = 1552;
	public static final int REQUEST_CHECK_LICENSE_VOLUME_FILE = 1553;
	public static final int REQUEST_STORE_LICENSE_VOLUME_FILE = 1554;
	public static final int REQUEST_DEACTIVATE_VOLUME = 1555;

	/*
	 * E2E tracing
	 */
	public static final int REQUEST_GET_APPLICATION_META_DATA = 1560;

	/*
    * Infrastructure monitoring
    */
	public static final int REQUEST_GET_INFRASTRUCTURE_DATACONTAINER = 1910;
	/**
	 * The infrastructure codes 1910 to 1925 are declared before the visit search code 1570
	 * although they are larger. Only the values matter, not the order of declaration.
	 */
	public static final int REQUEST_GET_INFRASTRUCTURE_CHANGES = 1911;
	public static final int REQUEST_SET_INFRASTRUCTURE_CHANGES = 1912;
	public static final int REQUEST_GET_INFRASTRUCTURE_HOSTGROUP = 1913;
	public static final int REQUEST_GET_SESSION_INFRASTRUCTURE_CONF = 1914;
	public static final int REQUEST_GET_INFRASTRUCTURE_THRESHOLD = 1920;

    /**
     * Host, label and site lookups take 1921 to 1923, directly after the threshold code at 1920.
     */
    public static final int REQUEST_GET_INFRASTRUCTURE_HOST = 1921;
    public static final int REQUEST_GET_INFRASTRUCTURE_LABEL = 1922;
    public static final int REQUEST_GET_INFRASTRUCTURE_SITE = 1923;

    /**
     * Alert and exclusion take 1924 and 1925, the end of the infrastructure range.
     */
    public static final int REQUEST_GET_INFRASTRUCTURE_ALERT = 1924;
    public static final int REQUEST_GET_INFRASTRUCTURE_EXCLUSION = 1925;

	/*
	 * Visit search
	 */
	public static final int REQUEST_SEARCH_VISITS = 1570;

	/**
	 * This code takes 1580 and has no heading of its own, between visit search at 1570 and
	 * transaction metadata at 1590.
	 */
	public static final int REQUEST_DELETE_AUTO_DETECTED_APPLICATIONS = 1580;
	/*
	 * E2E tracing
	 */
	public static final int REQUEST_GET_TRANSACTION_META_DATA = 1590;

	/*
	 * Private IP address prefix patterns
	 */
	public static final int REQUEST_GET_PRIVATE_IP_MAPPING_DATA = 1600;
	/**
	 * The private IP mapping get and set take 1600 and 1601 as an adjacent pair.
	 */
	public static final int REQUEST_SET_PRIVATE_IP_MAPPING_DATA = 1601;

	/*
	 * Incident lookup by id
	 */
	public static final int REQUEST_GET_INCIDENT_BY_ID = 1610;

	/**
	 * From 1620 to 1642, unrelated codes are placed without headings; 1640, 1641 and 1642 are
	 * consecutive.
	 */
	public static final int REQUEST_GET_BT_SPLITTING_VALUES = 1620;
	public static final int REQUEST_GET_LDAPSERVER_CERTIFICATE = 1630;
	public static final int REQUEST_REMOVE_LDAPSERVER_CERTIFICATE = 1631;
	public static final int REQUEST_RESET_BUSINESS_TRANSACTION_SPLITTER = 1640;
	public static final int REQUEST_DEBUG_BASELINES = 1641;
	public static final int REQUEST_MULTI_SESSION_OPERATION = 1642;

	/**
	 * 1650, 1660 and 1670 each take a multiple of ten, one feature apiece.
	 */
	public static final int REQUEST_DCRUM_APPLIANCE_CONNECTION = 1650;
	public static final int REQUEST_ACTIVATE_FREE_VOLUME = 1660;
	public static final int REQUEST_CONVERT_MULTIPLE_SESSIONS = 1670;

	/**
	 * Baseline configuration per splitting uses 1680 for reading and 1681 for saving.
	 */
	public static final int REQUEST_GET_BASELINECONFIG_PER_SPLITTING = 1680;
	public static final int REQUEST_SAVE_BASELINECONFIG_PER_SPLITTING = 1681;

	public static final int REQUEST_EXECUTE_SERVER_PLUGIN = 1690;

	/**
	 * The MQ mapping get and set mirror the private IP pair: 1700 reads and 1701 writes.
	 */
	public static final int REQUEST_GET_MQ_MAPPING_DATA = 1700;
	public static final int REQUEST_SET_MQ_MAPPING_DATA = 1701;

	/*
	 * User properties
	 */
	public static final int REQUEST_GET_USER_PROPERTIES = 1710;
	/**
	 * The user property codes 1710 to 1712 read, set and edit a single property.
	 */
	public static final int REQUEST_SET_USER_PROPERTIES = 1711;
	public static final int REQUEST_EDIT_USER_PROPERTY = 1712;

    public static final int REQUEST_TEST_GOMEZ_CONVERGENCE = 1800;

	// BT export status
	public static final int REQUEST_BT_EXPORT_STATUS = 1810;

	//Synthetic monitoring
	public static final int REQUEST_REMOVE_MEASURES_FROM_PWH = 1820;

	//WebSocket support
	public static final int REQUEST_WEBSOCKET_SUPPORT = 1830;

	/**
	 * The overall and per-transaction split limits take 1840 and 1850, ten apart.
	 */
	public static final int REQUEST_OVERALL_BT_SPLIT_LIMIT = 1840;

	public static final int REQUEST_PER_BT_SPLIT_LIMIT = 1850;

	public static final int REQUEST_RESTART_AGENTS = 1860;

	public static final int REQUEST_CAS_UEM_DATA_EXPORT_STATUS = 1870;

	/**
	 * The fixpack codes start at 1881 because 1880 belongs to the JavaScript agent code declared
	 * below. More fixpack codes appear at 1901 and 1902.
	 */
	public static final int REQUEST_INSTALL_FIXPACK = 1881;
	public static final int REQUEST_SET_FIXPACK_STATE = 1882;
	public static final int REQUEST_FIXPACK_INFO = 1883;
	public static final int REQUEST_SYNC_FIXPACK_INFO = 1884;

	/**
	 * JavaScript agent for manual injection
	 */
	public static final int REQUEST_GET_JS_AGENT_FOR_MANUAL_INJECTION = 1880;

	/** Evaluation events */
	public static final int REQUEST_GET_UNCONFIRMED_EVAL_EVENTS = 1890;
	/**
	 * Confirming evaluation events takes 1891, paired with the unconfirmed-events query at 1890.
	 */
	public static final int REQUEST_CONFIRM_EVAL_EVENTS = 1891;

    /**
     * Server user data configuration
     */
    public static final int REQUEST_UPDATE_SERVER_USER_DATA_CONFIG = 1903;

    /**
     * Collector updates
     */
    public static final int REQUEST_FORCE_COLLECTOR_UPDATE = 1904;
    /**
     * The codes 1900 to 1905 are declared out of order, but together they fill that range without
     * gaps.
     */
    public static final int REQUEST_UEM_CLIENT_DATA_FILES = 1905;
    /**
     * ADM health data
     */
    public static final int REQUEST_GET_ADM_HEALTH_DATA = 1900;

    /**
     * Fixpack change requests and history
     */
    public static final int REQUEST_APPLY_FIXPACK_CHANGE_REQUEST = 1901;
    /**
     * The fixpack history at 1902 sits next to the change request at 1901, apart from the 1881 to
     * 1884 fixpack codes.
     */
    public static final int REQUEST_GET_FIXPACK_HISTORY = 1902;
    
    /**
     * Analysis stream configuration
     */
    public static final int REQUEST_GET_ANALYSIS_STREAM_CONFIGURATION = 1930;
    /**
     * The analysis stream get and set take 1930 and 1931, just after the infrastructure range that
     * ends at 1925.
     */
    public static final int REQUEST_SET_ANALYSIS_STREAM_CONFIGURATION = 1931;

	/* ------------  DB Monitor ---------------*/

	@Deprecated
	public static final int REQUEST_DBAGENT_PAUSE_RESUME_AGENTS = 2000;  //trigger pause/resume capturing on/off for a dbagent (or all db agents)
    /**
     * 2001 is unassigned; 2000 is deprecated but still holds its value.
     */
    public static final int REQUEST_DBAGENT_GET_EXPLAIN_PLAN = 2002; //retrieve captured explain plans
    public static final int REQUEST_GET_DB_AGENTS_CONFIG = 2003; //get db agents configuration
    public static final int REQUEST_SET_DB_AGENTS_CONFIG = 2004; //set db agents configuration
	public static final int REQUEST_VALIDATE_DB_AGENT_CONFIG = 2005; //validate DB Agent configuration
    public static final int REQUEST_DB_DASHLET_GET_CONF = 2006; //db agent configuration for the DB dashlet
    public static final int REQUEST_DB_DASHLET_GET_DATACONTAINER = 2007; //data container for the DB dashlet
    public static final int REQUEST_DB_REMOTE_DB_AGENT_CONFIG = 2008; //get remote db agents configuration

	/**
	 * The export-to-target and analytics stream job codes take 2010 and 2011, after the DB block
	 * that ends at 2008.
	 */
	public static final int REQUEST_EXPORT_TO_TARGET = 2010;

	public static final int REQUEST_CURRENT_ANALYTICS_STREAM_JOB = 2011;

    /** Distributed analysis keystores **/
    public static final int REQUEST_SERVER_DYNATRACE_KEYSTORE_ENTRYLIST = 2300;
    /**
     * The keystore block uses REQUEST_ codes 2300 to 2304 and PUSH_ codes 2305 to 2308. 2309 is
     * declared further down.
     */
    public static final int REQUEST_SERVER_DYNATRACE_KEYSTORE_CERTIFICATES = 2301;
	public static final int REQUEST_SERVER_DYNATRACE_KEYSTORE_PRIVATE_KEYS = 2302;
    public static final int REQUEST_OOPANALYZER_DYNATRACE_KEYSTORE_CERTIFICATES = 2303;
    public static final int REQUEST_OOPANALYZER_DYNATRACE_KEYSTORE_PRIVATEKEYS = 2304;

    /**
     * Like the SEND_ codes, PUSH_ codes share one int space with every REQUEST_ constant.
     */
    public static final int PUSH_SERVER_DYNATRACE_KEYSTORE_PRIVATE_KEYS = 2305;
    public static final int PUSH_OOPANALYZER_DYNATRACE_KEYSTORE_PRIVATE_KEYS = 2306;
    public static final int PUSH_COLLECTOR_DYNATRACE_KEYSTORE_PRIVATE_KEYS = 2307;
    public static final int PUSH_CLIENT_DYNATRACE_KEYSTORE_PRIVATE_KEYS = 2308;

    /** Server side analysis helpers */
    public static final int REQUEST_GET_APPLICATION_EXHAUSTION = 2400;
    /**
     * These server-side helpers run 2400 to 2402.
     */
    public static final int REQUEST_TEST_SYNTHETIC_MONITORING = 2401;
    public static final int REQUEST_TEST_ANALYSIS_STREAM = 2402;

    public static final int REQUEST_APPLY_SYSTEMPROFILE_CHANGES = 2500;
    /**
     * This code is declared after 2500 but its value is 2309, so numerically it ends the keystore
     * block.
     */
    public static final int RESTART_OOPANALYZER_SERVER = 2309;

    // Online licensing
    public static final int REQUEST_CHECK_LICENSE_ONLINE = 2510;
    public static final int REQUEST_SET_ONLINE_LICENSING_CONFIG = 2511;
    public static final int REQUEST_GET_ONLINE_LICENSING_CONFIG = 2512;
    /**
     * 2513 is the highest code in this interface; the online licensing codes run 2510 to 2513
     * without gaps.
     */
    public static final int REQUEST_ACTIVATE_ONLINE_LICENSE = 2513;
    
	/**
	 * Takes only the input side and a resolver, with no DataOutput; the reply is written through
	 * the separate writeLoginUserResponse.
	 */
	public LoginCredentials readLoginUserRequest(DataInput dataInput, ClientServerResolverInterface resolver) throws IOException;
	/**
	 * The signature does not limit type to the LOGIN_RESPONSE_ values. If it carries one of them,
	 * a reader using fromSerializedValue turns any other value, such as 2, into INTERNAL_ERROR.
	 */
	public void writeLoginUserResponse(DataOutput dataOutput, int type) throws IOException;
	
	/**
	 * Login Request for Server - Client Connections
	 */
	public int doLoginUserRequest(DataOutput dataOutput, DataInput dataInput, ClientServerEmitterInterface emitter, String user, String pass) throws IOException;
	
	/**
	 * Writing pairs the output stream with an emitter, as readPlugins pairs the input stream with
	 * a resolver; the two mirror each other for one list of PluginDesc.
	 */
	public void writePlugins(DataOutput dataOutput, ClientServerEmitterInterface emitter, List<PluginDesc> plugins) throws IOException;
		
	
	/**
	 * Uses the resolver on the reading side, mirroring the emitter that writePlugins takes.
	 */
	public List<PluginDesc> readPlugins(DataInput dataInput, ClientServerResolverInterface resolver) throws IOException;
	
	
	/**
	 * Takes both streams with both the resolver and the emitter, so one call can cover what
	 * writePlugins and readPlugins do separately. The returned list is a distinct value in the
	 * signature from the plugins argument.
	 */
	public List<PluginDesc> doApplyPluginVersionHandshake(final DataOutput dataOutput, final DataInput dataInput,
			final ClientServerResolverInterface resolver, final ClientServerEmitterInterface emitter, final List<PluginDesc> plugins) throws IOException;
	
}
