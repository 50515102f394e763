/*
 * Holds user-facing texts as public static strings, grouped by field-name prefix. Eclipse NLS
 * fills them from the messages bundle in this package when the class is initialized. It matches
 * each field name to a bundle key with exactly the same spelling. Callers read the fields
 * directly. The class is never instantiated and does no formatting, so any argument slots in a
 * value are filled by the code that uses it.
 */
package com.dynatrace.diagnostics.core.incidents;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages find these fields by reflection and assign them. For that
 * to work, every text field must stay public, static and non-final; a final field could not be set
 * by the loader.
 */
public class Messages extends NLS {
	/**
	 * Dotted base name of the bundle. It resolves to messages.properties in this package. Locale
	 * variants such as messages_de.properties are checked first, and keys missing from a variant
	 * come from the base file. The trailing marker tells Eclipse externalization tooling that this
	 * literal is not itself a translatable text.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.incidents.messages"; //$NON-NLS-1$

	/**
	 * Each field is a bundle key. Renaming a field, even by one letter, breaks its link unless the
	 * key in the properties files is renamed the same way. A field with no matching key gets a
	 * placeholder text reporting the missing message instead of null. Such a problem shows up as
	 * odd text at runtime, not as a compile error.
	 */
	public static String AssignIncidentEmailUtils_INCIDENTS_ASSIGNED;
	public static String AssignIncidentEmailUtils_INICIDENT_ASSIGNED;
	public static String AssignIncidentEmailUtils_MESSAGE_TEXT;

    /**
     * To add a text, declare a field here and add the same key to the base properties file. Locale
     * files may add it too. Without the base entry, locales lacking the key show the
     * missing-message placeholder.
     */
    public static String BaseIncidentFormatter_AUTOMATICALLY_GENERATED_EMAIL_TEXT;
    public static String BaseIncidentFormatter_DETAILS_HEADLINE_HTML_EMAIL;
    public static String BaseIncidentFormatter_DETAILS_HEADLINE_PLAIN_TEXT_EMAIL;
    public static String BaseIncidentFormatter_ENABLE_WEBSERVICES_TO_GET_A_LINK_TO_THIS_INCIDENT_REPORT_EMAIL_HINT_TEXT;
    public static String BaseIncidentFormatter_ENABLE_WEBSTART_TO_GET_A_LINK_TO_THIS_INCIDENT_EMAIL_HINT_TEXT;
    public static String BaseIncidentFormatter_INCIDENT_AFFECTED_AGENTS_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_AFFECTED_HOSTS_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_ALERTNAME_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_BUSINESS_TRANSACTIONS_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_DURATION_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_DYNATRACE_SERVER_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_ENDED_EMAIL_SUBJECT;
    public static String BaseIncidentFormatter_INCIDENT_ENDED_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_FORMATTED_SUBJECT;
    public static String BaseIncidentFormatter_INCIDENT_OCCURED_EMAIL_SUBJECT;
    public static String BaseIncidentFormatter_INCIDENT_PENDING_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_SEVERITY_HEADLINE_IN_EMAIL;
    public static String BaseIncidentFormatter_INCIDENT_STARTED_EMAIL_SUBJECT;
    public static String BaseIncidentFormatter_INCIDENT_STATUS_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_INCIDENT_SYSTEM_PROFILE_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_MEASURED_VALUE_WAS_HIGHER_THAN_THRESHOLD_EMAIL_TEXT;
    public static String BaseIncidentFormatter_MEASURED_VALUE_WAS_LOWER_THAN_THRESHOLD_EMAIL_TEXT;
    public static String BaseIncidentFormatter_OPEN_IN_BROWSER_EMAIL_LINK_TEXT;
    public static String BaseIncidentFormatter_OPEN_IN_DYNATRACE_EMAIL_LINK_TEXT;
    public static String BaseIncidentFormatter_START_TIME_OF_INCIDENT_EMAIL_TEXT_ENTRY;
    public static String BaseIncidentFormatter_VIOLATIONS_HEADLINE_HTML_EMAIL;
    public static String BaseIncidentFormatter_VIOLATIONS_HEADLINE_PLAIN_TEXT_EMAIL;

    /**
     * Values are read only once per class loading. Editing the properties file while the program
     * runs does not change these fields.
     */
    public static String BaselineIncidentProcessor_AVERAGE_RESPONSE_TIME_DEGRADED_INCIDENT_MESSAGE;
    public static String BaselineIncidentProcessor_FAILURE_RATE_INCIDENT_MESSAGE;
    public static String BaselineIncidentProcessor_FAILURE_RATE_VIOLATION_MESSAGE;
    public static String BaselineIncidentProcessor_RESPONSE_TIME_SLOW_REQUESTS_INCIDENT_MESSAGE;
    public static String BaselineIncidentProcessor_RESPONSE_TIME_VIOLATION_MESSAGE;

    /**
     * The fields are shared mutable statics. Assigning one from code changes that text for every
     * caller in the same class loader, so they are treated as read-only after loading.
     */
    public static String CIIncidentFormatter_AUTOMATICALLY_GENERATED_NOTIFICATION_TEST_VIOLATION_EMAIL_TEXT;
    public static String CIIncidentFormatter_TEST_MARKER;
    public static String CIIncidentFormatter_TEST_NAME;
    public static String CIIncidentFormatter_TEST_PACKAGE;
    public static String CIIncidentFormatter_TEST_PLATFORM;
    public static String CIIncidentFormatter_VERSION;

    /**
     * A single-key group still follows the same rule: the field name and the bundle key must match
     * exactly.
     */
    public static String IncidentFactoryHelper_LABEL_UNAVAILABLE_HOSTS;

    /**
     * This prefix holds the most keys. Declaration order has no effect on loading, because fields
     * are matched by name, not by position. Keys may be reordered or regrouped freely as long as
     * the names stay the same.
     */
    public static String ServerIncidentFactory_GC_UNHEALTHY;
    public static String ServerIncidentFactory_HOST_AVAILABILITY_THRESHOLD_VIOLATION;
    public static String ServerIncidentFactory_HOST_AVAILABLE;
    public static String ServerIncidentFactory_HOST_CPU_UNHEALTHY;
    public static String ServerIncidentFactory_HOST_DISK_UNHEALTHY;
    public static String ServerIncidentFactory_HOST_MEMORY_UNHEALTHY;
    public static String ServerIncidentFactory_HOST_NETWORK_UNHEALTHY;
    public static String ServerIncidentFactory_HOST_PROCESS_THRESHOLD_UNHEALTHY;
    public static String ServerIncidentFactory_INCIDENT_AGENT_CONFLICTING_JVM_OPTION_WITH_OPTION;
    public static String ServerIncidentFactory_INCIDENT_AGENT_CONNECTED_CLOSE_CONNECTION_LOST;
    public static String ServerIncidentFactory_INCIDENT_AGENT_CONNECTED_CLOSE_DISCONNECTED;
    public static String ServerIncidentFactory_INCIDENT_AGENT_CONNECTION_LOST;
    public static String ServerIncidentFactory_INCIDENT_AGENT_SHUTDOWN;
    public static String ServerIncidentFactory_INCIDENT_AGENT_DID_NOT_MATCH_SYSTEM_PROFILE;
    public static String ServerIncidentFactory_INCIDENT_AGENT_DID_NOT_MATCH_SYSTEM_PROFILE_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_AGENT_DISABLED_CPU_TIME_CAPTURING;
    public static String ServerIncidentFactory_INCIDENT_AGENT_DISABLED_CPU_TIME_CAPTURING_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_AGENT_MATCHED_SYSTEM_PROFILES;
    public static String ServerIncidentFactory_INCIDENT_AGENT_MATCHED_SYSTEM_PROFILES_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_AGENT_USES_LOW_PRECISION_TIMER_WITH_TIMER_NAME;
    public static String ServerIncidentFactory_INCIDENT_AVAILABLE_HOSTS_ABOVE_THRESHOLD;
    public static String ServerIncidentFactory_INCIDENT_AVAILABLE_HOSTS_BELOW_THRESHOLD;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_INFO_WITH_HOST_AND_PORT_AND_COMMUNICATION_VERSION_AND_BASIC_SESSION_SETTINGS_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_INFO_WITH_HOST_AND_PORT_AND_COMMUNICATION_VERSION_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_SETTING_COMPRESSION;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_SETTING_PROXY_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_SETTING_SSL_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_BASIC_SESSION_SETTING_TUNNEL_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_COLLECTOR_CONNECTION_LOST;
    public static String ServerIncidentFactory_INCIDENT_CONTINUOUS_TRANSACTION_STORAGE_STOPPED;
    public static String ServerIncidentFactory_INCIDENT_CONTINUOUS_TRANSACTION_STORAGE_STOPPED_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_PERFROMANCE_WAREHOUSE_OFFLINE;
    public static String ServerIncidentFactory_INCIDENT_PORT_CONFLICT;
    public static String ServerIncidentFactory_INCIDENT_REPOSITORY_CLEANUP;
    public static String ServerIncidentFactory_INCIDENT_REPOSITORY_CLEANUP_AUTO_PURGE;
    public static String ServerIncidentFactory_INCIDENT_REPOSITORY_IMPORT;
    public static String ServerIncidentFactory_INCIDENT_SERVER_OFFLINE;
    public static String ServerIncidentFactory_INCIDENT_SERVER_OFFLINE_UNEXPECTED;
    public static String ServerIncidentFactory_INCIDENT_SERVER_ONLINE;
    public static String ServerIncidentFactory_INCIDENT_SESSION_CLEARED_BY_USER;
    public static String ServerIncidentFactory_INCIDENT_SESSION_CLEARED_BY_USER_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SESSION_DETAILS_COMPRESSED_BYTES_WITH_RATIO_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SESSION_DETAILS_WITH_FLAGS_AND_BYTES_WRITTEN_AND_READ_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SESSION_STORAGE_MINIMUM_FREE_DISKSPACE_REACHED;
    public static String ServerIncidentFactory_INCIDENT_SESSION_STORAGE_MINIMUM_FREE_DISKSPACE_REACHED_DESCRIPTION;
	public static String ServerIncidentFactory_INCIDENT_SESSION_STORAGE_QUOTA_EXCEEDED;
	public static String ServerIncidentFactory_INCIDENT_SESSION_STORAGE_QUOTA_EXCEEDED_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_COUNT_BY_NOW_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_LATEST_OUT_OF_MEMORY_SECONDS_AGO_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_BY_PREVIOUS_INCIDENT_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_FAILED_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_SNAPSHOT_TRIGGERED_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_SUD_OUT_OF_MEMORY_WITH_VM_DESCRIPTION;
    public static String ServerIncidentFactory_INCIDENT_TSC_MAX_NUMBER_OF_MESAURE;

    /**
     * Visibility and spacing do not matter to the loader. Only the name, the String type and the
     * public static non-final modifiers are needed for a field to be filled.
     */
    public static String ServerIncidentFactory_INCIDENT_DESC_MIN;
    public static String ServerIncidentFactory_INCIDENT_DESC_MAX;
    public static String ServerIncidentFactory_INCIDENT_DESC_CURRENT;
    public static String ServerIncidentFactory_INCIDENT_DESC_PATTERN;
    public static String ServerIncidentFactory_INCIDENT_DESCRIPTION_STUCK_JVM;
    public static String ServerIncidentFactory_INCIDENT_MESSAGE_STUCK_JVM;
    public static String ServerIncidentFactory_AnalysisCacheSkippedQueueEntries;
    public static String ServerIncidentFactory_AnalysisStreamSkippedQueueEntries;

    /**
     * Any text that callers format with arguments must keep its argument slots in every locale
     * file. Otherwise the formatted result drops or misplaces values.
     */
    public static String IncidentMessageHelper_MESSAGE_CPU_INFO;
    public static String IncidentMessageHelper_MESSAGE_CPU_LOAD;
    public static String IncidentMessageHelper_MESSAGE_DISKS_INFO;
    public static String IncidentMessageHelper_MESSAGE_MEMORY_AVAILABLE;
    public static String IncidentMessageHelper_MESSAGE_MEMORY_INFO;
    public static String IncidentMessageHelper_MESSAGE_NETWORKS_INFO;
    public static String IncidentMessageHelper_MESSAGE_OVERALL_CPU_USAGE;
    public static String IncidentMessageHelper_MESSAGE_PAGE_FAULTS;
    public static String IncidentMessageHelper_MESSAGE_SYSTEM_CPU_USAGE;

    /**
     * These keys are grouped under a separate prefix from the formatter texts. They still live in
     * the same bundle, so one properties file serves every group here.
     */
    public static String IncidentPropertyKey_DISPLAYNAME_CPU_VIOLATION;
    public static String IncidentPropertyKey_DISPLAYNAME_DISK_VIOLATION;
    public static String IncidentPropertyKey_DISPLAYNAME_HOSTGROUP;
    public static String IncidentPropertyKey_DISPLAYNAME_INCIDENT_CREATOR;
    public static String IncidentPropertyKey_DISPLAYNAME_MEASURE_ATTRIBUTE;
    public static String IncidentPropertyKey_DISPLAYNAME_MEMORY_VIOLATION;
    public static String IncidentPropertyKey_DISPLAYNAME_NETWORK_VIOLATION;
    public static String IncidentPropertyKey_DISPLAYNAME_SYSTEM_PROFILE;
    public static String IncidentPropertyKey_DISPLAYNAME_TIMEFRAME;

    

	/**
	 * Loading happens in the static block below these declarations. The first access to any field,
	 * from any caller, therefore triggers class initialization, which loads the whole bundle once
	 * before the value is returned.
	 */
	public static String ThresholdViolationData_TYPE_LOWER_SEVERE;
	public static String ThresholdViolationData_TYPE_LOWER_WARNING;
	public static String ThresholdViolationData_TYPE_UPPER_SEVERE;
	public static String ThresholdViolationData_TYPE_UPPER_WARNING;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instance is created. All texts are reached through the static fields, and
	 * the loading in the static block does not depend on any object.
	 */
	private Messages() {
	}

}
