/*
 * Holds the localized user-facing texts of the health checks as public static String fields that
 * Eclipse NLS fills from a properties bundle when the class loads. Each field name is its lookup
 * key, so renaming a field without renaming its key in the bundle breaks that text. Texts with
 * placeholders are filled at the call site, through Messages.bind or TextUtils.merge, with values
 * such as an HTTP status, a hex agent ID or an application name.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package; NLS picks locale-specific variants of it
	 * from the default locale.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.uemhealthcheck.messages";

	/**
	 * Fields are matched to keys by name, not position, so order and grouping here do not matter;
	 * a field with no matching key receives an NLS placeholder text instead of staying null.
	 */
	public static String AbstractCheck_CHECK_SKIPPED; 
	public static String AbstractCheck_HTTP_REQUEST_FAILED;  
	public static String AbstractCheck_MSG_FAILED_DUE_TO_EXCEPTION; 

	public static String AgentCheck_DESCRIPTION; 
	public static String AgentCheck_MSG_NO_AGENT_CONNECTED; 
	public static String AgentCheck_MSG_NO_AGENT_GROUP_FOUND; 
	public static String AgentCheck_MSG_OK; 
	public static String AgentCheck_NAME; 
	public static String AgentCheck_SUBAGENTS_BROKEN;

	public static String AgentVersionCheck_DESCRIPTION; 
	public static String AgentVersionCheck_ERROR_INVALID_RESPONSE; 
	public static String AgentVersionCheck_ERROR_MASTER_AGENT_NOT_FOUND; 
	public static String AgentVersionCheck_ERROR_MASTER_SUB_VERSION_MISMATCH; 
	public static String AgentVersionCheck_ERROR_NOT_SUPPORTED; 
	public static String AgentVersionCheck_ERROR_UNKNOWN_AGENT; 
	public static String AgentVersionCheck_HEADER_WARNINGS; 
	public static String AgentVersionCheck_MESSAGE_OK; 
	public static String AgentVersionCheck_TITLE; 
	public static String AgentVersionCheck_WARNING_OUTDATED; 

	public static String ApplicationCheck_MSG_NOK; 
	public static String ApplicationCheck_MSG_OK; 
	public static String ApplicationCheck_MSG_RUNNING;

	public static String DynaTraceMonitorCheck_COOKIE_NOT_FOUND;   
	public static String DynaTraceMonitorCheck_DESCRIPTION; 
	public static String DynaTraceMonitorCheck_ERROR_CREATING_COOKIE;  
	public static String DynaTraceMonitorCheck_GZIP_CONTENT_PROBLEM; 
	public static String DynaTraceMonitorCheck_INVALID_COOKIE;    
	public static String DynaTraceMonitorCheck_NAME; 
	public static String DynaTraceMonitorCheck_PASSED; 
	public static String DynaTraceMonitorCheck_RESPONSE_BODY_INVALID;   
	public static String DynaTraceMonitorCheck_RESPONSE_CODE_INVALID; 
	public static String DynaTraceMonitorCheck_RESPONSE_NO_PARAMS; 
	public static String DynaTraceMonitorCheck_WARNING_NO_SPL_IIS6; 

	/**
	 * gzippingDisabled is bound with the agent ID in hex; the _AgentInfo variant replaces it when
	 * agent info is found and is merged with the agent name first and the same hex ID second.
	 */
	public static String JavaScriptAgentDeliveryCheck_gzippingDisabled; 
	public static String JavaScriptAgentDeliveryCheck_gzippingDisabled_AgentInfo; 
	public static String JavaScriptAgentDeliveryCheck_agentDeliveredCorrectly; 
	public static String JavaScriptAgentDeliveryCheck_agentDoubleGzipped; 
	public static String JavaScriptAgentDeliveryCheck_agentEmpty;
	/**
	 * Bound with either a non-200 HTTP status or an exception message, so its one placeholder must
	 * read sensibly for both.
	 */
	public static String JavaScriptAgentDeliveryCheck_agentNotDelivered; 
	public static String JavaScriptAgentDeliveryCheck_agentNotGzippedAlthoughGzipHeaderIsSet; 
	public static String JavaScriptAgentDeliveryCheck_agentNotGzippedAlthoughRequestedCompressed; 
	public static String JavaScriptAgentDeliveryCheck_Description; 
	/**
	 * Bound with the whole response body, so the rendered text can be as long as the delivered
	 * content.
	 */
	public static String JavaScriptAgentDeliveryCheck_invalidAgent; 
	public static String JavaScriptAgentDeliveryCheck_invalidAgentGzippedAlthoughRequestedUncompressed; 
	/**
	 * Bound with the decompressed body of the gzip request in the same way.
	 */
	public static String JavaScriptAgentDeliveryCheck_invalidAgentWhenGzippedAgentWasRequested; 
	public static String JavaScriptAgentDeliveryCheck_Name; 

	public static String InjectionCheck_AGENT_ALREADY_INJECTED; 
	public static String InjectionCheck_AGENT_HEADER_PRESENT; 
	public static String InjectionCheck_AGENT_INJECTED; 
	public static String InjectionCheck_AGENT_NOT_INJECTED; 
	public static String InjectionCheck_BROWSER_RESTRICTIONS; 
	public static String InjectionCheck_CHUNKED_TRANSFER_ENCODING; 
	public static String InjectionCheck_DESCRIPTION;
	public static String InjectionCheck_ERROR_HEALTH_CHECK_REQUEST; 
	public static String InjectionCheck_ERROR_RETRIEVING_TEST_PAGE; 
	public static String InjectionCheck_CAPTURING_OFF;
	public static String InjectionCheck_CAPTURING_OFF_APP_CONF;
	public static String InjectionCheck_CAPTURING_OFF_SENSOR_CONF;
	public static String InjectionCheck_INJECTION_OFF;
	public static String InjectionCheck_INJECTION_OFF_NO_AGENT;
	public static String InjectionCheck_INJECTION_OFF_APP_CONF;
	public static String InjectionCheck_INJECTION_OFF_SENSOR_CONF;
	public static String InjectionCheck_INJECTION_TRESHOLD;
	public static String InjectionCheck_INJECTIONCHECK_UEM_SENSOR_INACTIVE; 
	public static String InjectionCheck_INVALID_ENCODING;
	public static String InjectionCheck_INVALID_HTML;
	public static String InjectionCheck_NO_INJECTION_POINT_FOUND;
	public static String InjectionCheck_MARKER_LOST_IN_FLUSH;
	public static String InjectionCheck_INVALID_TEST_URL; 
	public static String InjectionCheck_IPRANGE_RESTRICTIONS; 
	public static String InjectionCheck_MALFORMED_AGENT_URL;
	public static String InjectionCheck_WRONG_VERSION_FORMAT;
	public static String InjectionCheck_MANUAL_INJECTION_ACTIVE; 
	public static String InjectionCheck_MANUAL_INJECTION_NO_AGENT; 
	public static String InjectionCheck_MIME_TYPE;
	public static String InjectionCheck_MSG_FAILED_INJECTED_SERVLET_MISMATCH; 
	public static String InjectionCheck_MSG_FAILED_INJECTED_SERVLET_NOT_PROVIDED;
	public static String InjectionCheck_MULTIPLE_AGENTS; 
	public static String InjectionCheck_NAME; 
	public static String InjectionCheck_NO_AGENT_FOR_UNKNOWN_REASONS; 
	public static String InjectionCheck_NO_AGENT_ID; 
	public static String InjectionCheck_NO_CONTENT_TYPE;
	public static String InjectionCheck_NO_JSAGENT_FOR_INJECTION;
	public static String InjectionCheck_NO_LICENSE; 
	public static String InjectionCheck_NOT_HTML; 
	public static String InjectionCheck_NOT_INSTRUMENTED_AGENT; 
	public static String InjectionCheck_PERCENTAGE_RESTRICTINGS; 
	public static String InjectionCheck_RESPECT_DO_NOT_TRACK_ENABLED;
	public static String InjectionCheck_SERVER_AGENT_DOES_NOT_SUPPORT_HEALTH_CHECK; 
	public static String InjectionCheck_SERVER_AGENT_TERMINATED_UNEXPECTEDLY; 
	public static String InjectionCheck_SPECIAL_PAGE;
	public static String InjectionCheck_SPECIAL_WEB_REQUEST; 
	public static String InjectionCheck_UEM_DISABLED;
	public static String InjectionCheck_AGENT_ID_NOT_MATCHING; 
	public static String InjectionCheck_WARNING_INVALID_HTML; 

	/**
	 * VOLUME_OK and VOLUME_EXHAUSTED are merged with the UEM license summary built by
	 * LicenseUtils; NO_UEM, NOT_OK and MSG_NO_LICENSE_INFO are shown without values.
	 */
	public static String LicenseCheck_DESCRIPTION; 
	public static String LicenseCheck_LICENSE_OK; 
	public static String LicenseCheck_MSG_NO_LICENSE_INFO; 
	public static String LicenseCheck_NAME; 
	public static String LicenseCheck_NO_UEM;
	public static String LicenseCheck_NOT_OK; 
	public static String LicenseCheck_VOLUME_EXHAUSTED; 
	public static String LicenseCheck_VOLUME_OK; 

	/**
	 * Apart from NAME and DESCRIPTION, these texts are merged with the application name as their
	 * only value.
	 */
	public static String UEMEnabledCheck_NAME;
	public static String UEMEnabledCheck_DESCRIPTION;
	public static String UEMEnabledCheck_DISABLED;
	public static String UEMEnabledCheck_ONLY_SERVERSIDE;
	public static String UEMEnabledCheck_ONLY_SERVERSIDE_APPLICATION_EXHAUSTED;
	public static String UEMEnabledCheck_ENABLED;
	public static String UEMEnabledCheck_FAILED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * The constructor is private because the class is used only through its static fields, which
	 * NLS fills without an instance.
	 */
	private Messages() {
	}

	
	
}
