/*
 * Holds the documentation anchor strings that checks hand to their result methods, grouped by
 * check; each value is 'c' followed by the check name and the condition.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * A collection of anchor names, passed along with check results to locate
 * the matching documentation section.
 */
public final class Anchors {
					
	/**
	 * Anchors for the agent check, covering a missing agent group, no connected agent and a broken
	 * sub agent.
	 */
	public static final String AGENTCHECK_NO_AGENT_GROUP = "cAgentCheckNoAgentGroup";
	public static final String AGENTCHECK_NO_AGENT_CONNECTED = "cAgentCheckNoAgentConnected";
	public static final String AGENTCHECK_SUBAGENT_BROKEN = "cAgentCheckSubagentBroken";
	
	/**
	 * Anchors for the monitor check, covering invalid response codes, bodies and request bodies,
	 * the IIS6 case and cookies.
	 */
	public static final String DYNATRACEMONITORCHECK_RESPONSE_CODE_INVALID = "cDynaTraceMonitorCheckResponseCodeInvalid";
	public static final String DYNATRACEMONITORCHECK_RESPONSE_BODY_INVALID = "cDynaTraceMonitorCheckResponseBodyInvalid";
	public static final String DYNATRACEMONITORCHECK_REQUEST_BODY_INVALID = "cDynaTraceMonitorCheckRequestBodyInvalid";
	public static final String DYNATRACEMONITORCHECK_IIS6_NO_SPL = "cDynaTraceMonitorCheckIIS6NoSPL";
	public static final String DYNATRACEMONITORCHECK_COOKIES = "cDynaTraceMonitorCheckCookies";
	
	/**
	 * Anchors for the injection check, the largest group: test URL and page retrieval problems,
	 * content type and HTML problems, restrictions that limit injection, capturing and injection
	 * switched off, agent id and version header problems, licensing and sensor state.
	 */
	public static final String INJECTIONCHECK_INVALID_TEST_URL = "cInjectionCheckInvalidTestURL";
	public static final String INJECTIONCHECK_ERROR_HEALTH_CHECK_REQUEST = "cInjectionCheckErrorHealthCheckRequest";
	public static final String INJECTIONCHECK_ERROR_RETRIEVING_TEST_PAGE = "cInjectionCheckErrorRetrievingTestPage";
	public static final String INJECTIONCHECK_FAILED_UNKNOWN_REASONS = "cInjectionCheckFailedForUnknownReasons";
	public static final String INJECTIONCHECK_WARNINGS = "cInjectionCheckWarnings";
	public static final String INJECTIONCHECK_NOT_INSTRUMENTED_BY_AGENT = "cInjectionCheckNotInstrumentedByAgent";
	public static final String INJECTIONCHECK_INVALID_HTML = "cInjectionCheckTestPageIsInvalidHTML";
	public static final String INJECTIONCHECK_NO_INJECTION_POINT_FOUND = "cInjectionCheckTestNoInjectionPointFound";
	public static final String INJECTIONCHECK_MARKER_LOST_IN_FLUSH = "cInjectionCheckMarkerLostInFlush";
	public static final String INJECTIONCHECK_NO_CONTENT_TYPE = "cInjectionCheckTestPageHasNoContentType";
	public static final String INJECTIONCHECK_INVALID_MIME_TYPE = "cInjectionCheckTestPageHasInvalidMimeType";
	public static final String INJECTIONCHECK_INJECTION_PERCENTAGE_ENABLED = "cInjectionCheckPercentageRestrictionsEnabled";
	public static final String INJECTIONCHECK_BROWSER_RESTRICTIONS_ENABLED = "cInjectionCheckBrowserRestrictionsEnabled";
	public static final String INJECTIONCHECK_DO_NOT_TRACK = "cInjectionCheckRespectDoNotTrackHeaderEnabled";
	public static final String INJECTIONCHECK_IPRANGE_RESTRICTION_ENABLED = "cInjectionCheckIPRangeRestrictionsEnabled";
	public static final String INJECTIONCHECK_NO_JS_AGENT_FOR_INJECTION = "cInjectionCheckNoJavaScriptAgentAvailable";
	public static final String INJECTIONCHECK_SPECIAL_PAGE = "cInjectionCheckTestPageIsSpecialPage";
	public static final String INJECTIONCHECK_SPECIAL_WEB_REQUEST = "cInjectionCheckTestPageSpecialWebRequest";
	public static final String INJECTIONCHECK_NO_HTML = "cInjectionCheckTestPageIsNotHTML";
	public static final String INJECTIONCHECK_MANUAL_INJECTION_NO_AGENT = "cInjectionCheckManualInjectionNoAgent";
	public static final String INJECTIONCHECK_MANUAL_INJECTION_ACTIVE = "cInjectionCheckManualInjectionEnabled";
	public static final String INJECTIONCHECK_CAPTURING_OFF = "cInjectionCheckCapturingDisabled";
	public static final String INJECTIONCHECK_CAPTURING_OFF_APP_CONF = "cInjectionCheckCapturingDisabledAppConf";
	public static final String INJECTIONCHECK_CAPTURING_OFF_SENSOR_CONF = "cInjectionCheckCapturingDisabledSensorConf";
	public static final String INJECTIONCHECK_INJECTION_OFF_NO_AGENT = "cInjectionCheckJavaScriptAgentInjectionDisabled";
	public static final String INJECTIONCHECK_INJECTION_OFF = "cInjectionCheckJavaScriptAgentPresent";
	public static final String INJECTIONCHECK_SERVER_AGENT_DOES_NOT_SUPPORT_HEALTH_CHECK = "cInjectionCheckServerAgentNoSupportHealthCheck";
	public static final String INJECTIONCHECK_AGENT_HEADER_PRESENT = "cInjectionCheckAgentHeaderPresent";
	public static final String INJECTIONCHECK_INVALID_ENCODING = "cInjectionCheckInvalidEncoding";
	public static final String INJECTIONCHECK_INJECTION_TRESHOLD = "cInjectionCheckInjectionTresholdReached";
	public static final String INJECTIONCHECK_NO_CHUNKED_INJECTION = "cInjectionCheckChunkedTransferEncoding";
	public static final String INJECTIONCHECK_ALREADY_INJECTED = "cInjectionCheckAgentAlreadyInjected";
	public static final String INJECTIONCHECK_SERVER_AGENT_TERMINATED_UNEXPECTEDLY = "cInjectionCheckServerAgentTerminatedUnexpectedly";
	public static final String INJECTIONCHECK_UEM_DISABLED = "cInjectionCheckUemDisabled";
	public static final String INJECTIONCHECK_AGENTID_NOT_MATCHING = "cInjectionCheckAgentIdNotMatching";
	public static final String INJECTIONCHECK_MULTIPLE_AGENTS = "cInjectionCheckMultipleAgents";
	public static final String INJECTIONCHECK_MALFORMED_AGENT_URL = "cInjectionCheckMalformedAgentUrl";
	public static final String INJECTIONCHECK_WRONG_VERSION_FORMAT = "cInjectionCheckWrongVersionFormat";
	public static final String INJECTIONCHECK_AGENTID_MISSING = "cInjectionCheckAgentIdMissing";
	public static final String INJECTIONCHECK_SPECIFIC_SERVLET_INJECTION_NOHEADER = "cInjectionCheckNoServletInjectionHeader";
	public static final String INJECTIONCHECK_SPECIFIC_SERVLET_CLASS_MISMATCH = "cInjectionCheckInjectionServletMismatch";
	public static final String INJECTIONCHECK_NO_LICENSE = "cInjectionCheckNoLicense";
	public static final String INJECTIONCHECK_UEM_SENSOR_INACTIVE = "cInjectionCheckUEMSensorInactive";
	
	/**
	 * Anchors for the JavaScript agent delivery check, covering an agent that is not delivered,
	 * empty or invalid, and mismatches between requested and actual gzip compression.
	 */
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_NOT_DELIVERED = "cJavaScriptAgentDeliveryCheckAgentNotDelivered";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_EMPTY = "cJavaScriptAgentDeliveryCheckAgentEmpty";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_GZIPPED_ALTHOUGH_REQUESTED_UNCOMPRESSED = "cJavaScriptAgentDeliveryCheckAgentGzipped";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_INVALID_CONTENT = "cJavaScriptAgentDeliveryCheckInvalidAgentContent";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_GZIPPING_DISABLED = "cJavaScriptAgentDeliveryCheckGzippingDisabled";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_NOT_GZIPPED_ALTHOUGH_REQUESTED_COMPRESSED = "cJavaScriptAgentDeliveryCheckNotGzipped";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_NOT_GZIPPED_ALTHOUGH_ZIP_HEADER_IS_SET = "cJavaScriptAgentDeliveryCheckNotGzippedHeader";
	public static final String JAVASCRIPTAGENTDELIVERYCHECK_AGENT_GZIPPED_TWICE = "cJavaScriptAgentDeliveryCheckGzippedTwice";
	
	/**
	 * Anchors for the license check, covering expired or exhausted volume, no UEM license, a
	 * failed license and missing license information.
	 */
	public static final String LICENSECHECK_VOLUME_EXPIRED = "cLicenseCheckVolumeExpired";
	public static final String LICENSECHECK_VOLUME_EXHAUSTED = "cLicenseCheckVolumeExhausted";
	public static final String LICENSECHECK_NO_UEM = "cLicenseCheckNoUEM";
	public static final String LICENSECHECK_NOK = "cLicenseCheckNOK";
	public static final String LICENSECHECK_NO_INFORMATION_AVAILABLE = "cLicenseCheckNoLicenseInformation";
	
	/**
	 * Anchors for the UEM enabled check, covering UEM disabled and UEM enabled only on the server,
	 * with or without a reservation.
	 */
	public static final String UEMENABLEDCHECK_DISABLED = "cUEMEnabledCheckUEMDisabled";
	public static final String UEMENABLEDCHECK_ONLY_SERVER = "cUEMEnabledCheckUEMEnabledOnlyServer";
	public static final String UEMENABLEDCHECK_ONLY_SERVER_RESERVATION = "cUEMEnabledCheckUEMEnabledOnlyServerReservation";
	
	/**
	 * Anchors used by AgentVersionCheck. WARNINGS is passed when the warning status is built.
	 * INVALID_RESPONSE_HEADER covers a missing or unparsable agent id header and also an unknown
	 * agent id. The other two cover a missing master agent and a master/sub version mismatch. Each
	 * value is handed on as the documentation locator, so changing a value changes which
	 * documentation section a result points to.
	 */
	public static final String AGENTVERSIONCHECK_WARNINGS = "cAgentVersionCheckWarnings";
	public static final String AGENTVERSIONCHECK_INVALID_RESPONSE_HEADER = "cAgentVersionCheckInvalidResponseHeader";
	public static final String AGENTVERSIONCHECK_MASTERAGENT_NOT_FOUND = "cAgentVersionCheckMasterAgentNotFound";
	public static final String AGENTVERSIONCHECK_MASTER_SUB_VERSION_MISMATCH = "cAgentVersionCheckMasterSubVersionMismatch";
	
	/**
	 * A single anchor not tied to one check, for gzip failures.
	 */
	public static final String GZIPEXCEPTION = "cGzipException";
	
}
