/*
 * Runs a health check that requests a test page and decides from the response whether a JavaScript
 * agent script was injected into it. runInternal fetches the page, or, when querying is turned
 * off, uses a response already passed to setHealthCheckRequest. checkHealthCheckResponse then
 * parses the x-dtHealthCheck header into shared fields (healthCheckStatus, agentId, pageRetrieved,
 * healthCheckHeaderPresent, agentReported) that the later checks read. A fixed chain of checks
 * follows, where the first FAILED status ends the run and the last group only appends to the
 * warnings list. The script tag found by findAgentScriptTag feeds the URL checks and the
 * JavaScriptAgentUrlProvider methods.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.ruleset.EndUserTaggingSensorProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.uem.JavaScriptAgentHelper;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.AgentIdHeaderException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.ApplicationInvalidException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.GZipException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;

/**
 * Fields hold the state of one run; the fire* helpers and createHttpRequest used below come from
 * the superclass chain and build the statuses and the request.
 */
public class InjectionCheck extends AppSpecificCheck implements HttpHealthCheckResponseProvider, JavaScriptAgentUrlProvider {

	private final Application application;
	private final ApplicationConfig config;
	/**
	 * Null until setHealthCheckRequest runs; checkHealthCheckResponse turns a null response into a
	 * failure before any later check dereferences it.
	 */
	private HttpHealthCheckRequestInterface healthCheckResponse;
	/**
	 * Body read once in setHealthCheckRequest; the tag search, the marker checks and the
	 * multiple-agent count all read this copy through getResponseBody.
	 */
	private String responseBody;
	/**
	 * Parsed from the second segment of x-dtHealthCheck; 0 means no id was parsed, and
	 * checkAgentIdMatches then has nothing to verify.
	 */
	private int agentId = 0;
	private final AgentInfoProvider agentInfoProvider;
	/**
	 * First segment of x-dtHealthCheck. It starts as an empty string, so the equals and startsWith
	 * calls in the checks work before any header is parsed. It is set to null only when the page
	 * is not retrieved, and that path returns FAILED before any check reads it.
	 */
	private String healthCheckStatus = "";
	/**
	 * True only for HTTP 200; findAgentScriptTag and checkContentType look at the body and headers
	 * only when it is set.
	 */
	boolean pageRetrieved = false;
	boolean healthCheckHeaderPresent = false;
	/**
	 * Set only after both the status and the id were parsed from the health-check header and the
	 * status is not TAGGING_STARTED; it gates checkInjectionFailure.
	 */
	boolean agentReported = false;
	/**
	 * Marks a response with the JS-agent header but without x-dtHealthCheck, which
	 * checkNotInstrumented still accepts as instrumented.
	 */
	boolean serverAgentNoHealthCheck = false;
	/**
	 * When false, runInternal skips the HTTP request and relies on a response already passed to
	 * setHealthCheckRequest.
	 */
	boolean performQuery = true;
	private String testUrl;
	/**
	 * Non-fatal findings of the current run, listed under the final message by
	 * buildWarningMessage.
	 */
	private List<CheckStatus> warnings;
	/**
	 * Read by performQueryToTestPage to decide whether the gzip request headers are sent.
	 */
	private boolean compressedRequest = false;

	/**
	 * Answers the per-agent sensor configuration lookups used by the injection-mode and UEM sensor
	 * checks.
	 */
	private final UEMHealthCheckSystemProfileWrapper systemProfileWrapper;

	public InjectionCheck(final Application application, String testUrl, final ApplicationConfig config,
			final AgentInfoProvider agentInfoProvider, final DocLinkProvider docLinkProvider,
			final ProgressChangeCallback progressCallback,
			final HttpHealthCheckRequestFactory httpHealthCheckRequesterFactory) {
		// Delegates with performQuery set to true, so the check fetches the test page itself.
		this(application, testUrl, config, true, agentInfoProvider, docLinkProvider, progressCallback, httpHealthCheckRequesterFactory);
	}

	public InjectionCheck(final Application application, String testUrl, final ApplicationConfig config, boolean performQuery,
			final AgentInfoProvider agentInfoProvider, final DocLinkProvider docLinkProvider,
			final ProgressChangeCallback progressCallback,
			final HttpHealthCheckRequestFactory httpHealthCheckRequesterFactory) {
		super(Messages.InjectionCheck_NAME, Messages.InjectionCheck_DESCRIPTION, application, config, docLinkProvider, progressCallback, httpHealthCheckRequesterFactory);
		this.application = application;
		this.config = config;
		this.performQuery = performQuery;
		this.testUrl = testUrl;
		this.agentInfoProvider = agentInfoProvider;
		this.systemProfileWrapper = new UEMHealthCheckSystemProfileWrapper(config, agentInfoProvider);
	}

	public boolean performsCompressedRequest() {
		return compressedRequest;
	}

	private CheckStatus requestErrorStatus() {
		return new CheckStatus(
				Messages.InjectionCheck_ERROR_HEALTH_CHECK_REQUEST,
				"Error performing request to test page, cannot perform injection check!",
				"cInjectionCheckErrorHealthCheckRequest",
				CheckStatus.Status.FAILED);
	}

	@Override
	public CheckStatus runInternal() {

		// A fresh list per run, so warnings from an earlier run never reach this result.
		this.warnings = new ArrayList<CheckStatus>();

		if (isCanceled()) {
			return fireCanceled();
		}
		fireInProgress();

		// A null application or empty test URL is thrown as an exception, not reported as a check
		// status.
		if (application == null) {
			throw new IllegalArgumentException(new ApplicationInvalidException("Application must not be null."));
		}

		if (testUrl == null || testUrl.isEmpty()) {
			throw new IllegalArgumentException("Test URL must not be null or empty.");
		}

		// The URL object only validates syntax and is discarded; the request itself is built from
		// the string.
		try {
			new URL(testUrl);
		} catch (MalformedURLException e) {
			return fireFailed(Messages.InjectionCheck_INVALID_TEST_URL,
					"Test page URL is not a valid URL, cannot perform injection check!",
					"cInjectionCheckInvalidTestURL");
		}

		// setHealthCheckRequest reads the body eagerly, so read errors surface here too. An
		// IOException caused by a GZipException gives the gzip failure, and any other IOException
		// or RuntimeException gives the generic request-error status.
		if (performQuery) {
			try {
				setHealthCheckRequest(performQueryToTestPage());
			} catch (IOException e) {
				if (e.getCause() instanceof GZipException) {
					return fireFailed(Messages.DynaTraceMonitorCheck_GZIP_CONTENT_PROBLEM, "gzipped content could not be unzipped", "cGzipException");
				}
				return fireStatusChanged(requestErrorStatus());
			} catch (RuntimeException runtimeException) {
				return fireStatusChanged(requestErrorStatus());
			}
		}

		// Second cancellation point, placed after the possibly slow request and before the checks.
		if (isCanceled()) {
			return fireCanceled();
		}

		// Order matters: checkHealthCheckResponse fills the shared fields that every later check
		// reads. Each check returns null or a status, only FAILED ends the run, and any other
		// returned status is dropped here.
		CheckStatus status = checkHealthCheckResponse();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkAgentIdMatches();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkNotInstrumented();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkUemSensorInactive();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkCapturingState();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkInvalidHtmlFlag();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkInjectionFailure();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkManualInjection();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkContentType();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkServletInjection();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		status = checkJsAgentUrl();
		if (status != null && status.getCheckStatus() == CheckStatus.Status.FAILED) {
			return status;
		}

		// These checks never end the run; they only append to warnings, which shape the final
		// message below.
		checkBrowserRestrictions();
		checkInjectionPercentage();
		checkIpRangeRestrictions();
		checkDoNotTrack();
		checkMultipleAgents();
		checkMarkerLostInFlush();

		// Even when every check passes, a body without a recognisable agent script tag fails, and
		// the collected warnings are listed as possible causes.
		if (!isJsAgentInjected()) {
			String message = "Failed for unknown reasons";
			String toolTip = createWarningMessage(message, warnings);
			return fireFailed(createWarningMessage(Messages.InjectionCheck_NO_AGENT_FOR_UNKNOWN_REASONS, warnings), toolTip, "cInjectionCheckFailedForUnknownReasons");
		}

		// Example: with one warning "W", the result text is the injected message, a newline, then
		// "  - W" and a newline.
		if (warnings.size() > 0) {
			String message = "JavaScript Agent is injected";
			String toolTip = createWarningMessage(message, warnings);

			return fireWarning(createWarningMessage(Messages.InjectionCheck_AGENT_INJECTED, warnings), toolTip, "cInjectionCheckWarnings");
		}

		return firePassed(Messages.InjectionCheck_AGENT_INJECTED,
				"JavaScript Agent is injected");
	}

	/**
	 * Protected hook for rendering the warning list; by default it delegates to the static
	 * buildWarningMessage.
	 */
	protected String createWarningMessage(final String message, final List<CheckStatus> warnings) {
		return buildWarningMessage(message, warnings);
	}

	/**
	 * Walks the agent ids read from the agent-id header. Agents with no UEM sensor config, or with
	 * capture on, are skipped. The first agent with capture off fails the run and is named by its
	 * AgentInfo, or by its hex id when none is known (id 255 shows as "ff"). An
	 * AgentIdHeaderException means no ids can be checked and is treated as no finding.
	 */
	private CheckStatus checkUemSensorInactive() {
		try {
			for (Integer agentId : readAgentIds(getAgentIdHeader(this))) {
				SensorConfig uemSensorConfig = getUEMSensorConfig(agentId);
				if(uemSensorConfig == null || uemSensorConfig.isCapture()) {
					continue;
				}
				AgentInfo agentInfo = agentInfoProvider.getAgentInfo(agentId);
				String agentName = agentInfo!=null ? agentInfo.getName() : Integer.toHexString(agentId);
				return fireFailed(TextUtils.merge(Messages.InjectionCheck_INJECTIONCHECK_UEM_SENSOR_INACTIVE, new Object[]{agentName}), "UEM sensor of agent " + Integer.toHexString(agentId) + " is inactive", "cInjectionCheckUEMSensorInactive");
			}
		} catch (AgentIdHeaderException e) {
			return null;
		}
		return null;
	}

	/**
	 * Applies only when the injection mode is "specific". getInjectionModeForAgent returns "" when
	 * no property exists, so getUEMSensorProperty below returns non-null whenever this guard
	 * passes. The agent must then name the servlet it injected into in x-dtInjectedServlet, and
	 * that name must match the configured filter class, ignoring case.
	 */
	private CheckStatus checkServletInjection() {
		if (!getInjectionModeForAgent(agentId).equals("specific")) {
			return null;
		}

		EndUserTaggingSensorProperty uemSensorProperty = getUEMSensorProperty(agentId);
		Header header = healthCheckResponse.getResponseHeader("x-dtInjectedServlet");
		if (header == null) {
			return fireFailed(Messages.InjectionCheck_MSG_FAILED_INJECTED_SERVLET_NOT_PROVIDED,
					"specific servlet injection found, but response header x-dtInjectedServlet was missing.",
					"cInjectionCheckNoServletInjectionHeader");
		}
		String actualServlet = header.getValue();
		String expectedServlet = uemSensorProperty.getSpecificFilterClass();
		if (!expectedServlet.equalsIgnoreCase(actualServlet)) {
			return fireFailed(Messages.InjectionCheck_MSG_FAILED_INJECTED_SERVLET_MISMATCH,
					"injection in servlet " + expectedServlet + " expected; found injection in servlet " + actualServlet,
					"cInjectionCheckInjectionServletMismatch");
		}
		return null;
	}

	/**
	 * Validates only the file name of the agent script's src. Everything after the last '/' must
	 * split into a name and a "js" extension, and the name must split on '_' into three parts. The
	 * matcher for the application's injection strategy decides validity; a match with the other
	 * strategy sets wronVersionFormat, so such a URL is reported as a wrong version rather than as
	 * malformed. Any exception during parsing, such as a non-numeric build suffix, marks the URL
	 * invalid.
	 */
	private CheckStatus checkJsAgentUrl() {
		boolean isValidUrl = true;
		boolean wronVersionFormat = false;
		String jsAgentUrl = getJsAgentUrl();
		// No agent script tag at all is reported as a malformed URL with an empty value.
		if (jsAgentUrl == null) {
			return createUrlFailedStatus("", wronVersionFormat);
		}
		// Falls back to the default application UEM configuration, when the application has none,
		// to find the active agent version.
		ApplicationUEMConfiguration aUemConfig = application.getAppUEMConfig();
		if (aUemConfig == null) {
			aUemConfig = config.getUEMConfig().getDefaultApplicationUEMConfig();
		}
		Version current = aUemConfig.getActiveJsAgentVersion();

		int startIndex = jsAgentUrl.lastIndexOf("/");
		String agentFileName = jsAgentUrl.substring(startIndex + 1);
		try {
			// Example: "a_b_c.js" gives ["a_b_c", "js"]; "a.b.js" gives three parts and is
			// invalid.
			final String[] fileArray = agentFileName.split("\\.");
			isValidUrl &= (fileArray.length==2&fileArray[1].equalsIgnoreCase("js"));

			// Example: "name_xyz_00120007" gives ["name", "xyz", "00120007"], with the build
			// digits last.
			final String[] fileNamePartArray = fileArray[0].split("_");
			isValidUrl &= (fileNamePartArray.length==3);
			if (aUemConfig.getInjectionStrategy() == ApplicationUEMConfiguration.InjectionStrategy.LEGACY) {
				isValidUrl &= matchesLegacyAgentUrl(fileNamePartArray, current);
				wronVersionFormat = matchesCurrentAgentUrl(fileNamePartArray, current);
			} else {
				isValidUrl &= matchesCurrentAgentUrl(fileNamePartArray, current);
				wronVersionFormat = matchesLegacyAgentUrl(fileNamePartArray, current);
			}
		} catch (Exception e) {
			isValidUrl = false;
		}

		return isValidUrl ? null : createUrlFailedStatus(jsAgentUrl , wronVersionFormat);
	}

	/**
	 * The first part must be "dtagent" or the configured agent name, either optionally followed by
	 * "dbg", then the old-style version text from JavaScriptAgentHelper. The second part must have
	 * no repeated characters. The third part must have at least four characters, and its last four
	 * must parse as an integer above 0. Example: "0000" parses to 0 and fails; "ab12" throws
	 * NumberFormatException, which reaches checkJsAgentUrl's catch.
	 */
	boolean matchesLegacyAgentUrl(final String[] fileNamePartArray, final Version current) {
		boolean matches = true;
		final String version = JavaScriptAgentHelper.getOldVersion(current);

		matches &= (fileNamePartArray[0].equalsIgnoreCase("dtagent" + version)
				|| fileNamePartArray[0].equalsIgnoreCase(config.getUEMConfig().getJavaScriptAgentName() + version)
				|| fileNamePartArray[0].equalsIgnoreCase("dtagentdbg" + version)
				|| fileNamePartArray[0].equalsIgnoreCase(config.getUEMConfig().getJavaScriptAgentName() + "dbg" + version));
		matches &= isUniqueCharacters(fileNamePartArray[1]);

		/*
		 * build number must be 4 characters or more
		 */
		if (fileNamePartArray[2].length() < 4) {
			return false;
		}

		/* check if build number is numeric */
		matches &= ((Integer.parseInt(fileNamePartArray[2].substring(fileNamePartArray[2].length() - 4)) > 0));
		return matches;
	}

	/**
	 * The first part must be exactly the configured agent name, optionally with "dbg". The third
	 * part is cut four characters from its end: the head must equal the version without its build
	 * number, and the tail must parse to a positive integer. Example: with version text "V",
	 * "V0012" passes as "V" plus 12. A third part shorter than four characters makes substring
	 * throw, which checkJsAgentUrl catches.
	 */
	boolean matchesCurrentAgentUrl(final String[] fileNamePartArray, final Version current) {
		boolean matches = true;
		final String version = JavaScriptAgentHelper.getVersionStringWithoutBuildNumber(current);

		matches &= (fileNamePartArray[0].equalsIgnoreCase(config.getUEMConfig().getJavaScriptAgentName())
				|| fileNamePartArray[0].equalsIgnoreCase(config.getUEMConfig().getJavaScriptAgentName() + "dbg"));
		matches &= isUniqueCharacters(fileNamePartArray[1]);
		int thirdIndex = fileNamePartArray[2].length() - 4;
		matches &= fileNamePartArray[2].substring(0, thirdIndex).equals(version)
				& Integer.parseInt(fileNamePartArray[2].substring(thirdIndex)) > 0;
		return matches;
	}

	/**
	 * Attaches the response body as INVALID_HTML details so the page source can be shown;
	 * wronVersionFormat only selects the message and the code.
	 */
	private CheckStatus createUrlFailedStatus(final String value, boolean wronVersionFormat) {
		CheckStatus.Details details = createDetails("INVALID_HTML", getResponseBody());
		if (wronVersionFormat) {
			return fireFailed(TextUtils.merge(Messages.InjectionCheck_WRONG_VERSION_FORMAT, new Object[]{ value }), "Wrong version format of JS agent URL found : " + value, "cInjectionCheckWrongVersionFormat", details);
		}
		return fireFailed(TextUtils.merge(Messages.InjectionCheck_MALFORMED_AGENT_URL, new Object[]{ value }), "Malformed JS agent URL found : " + value, "cInjectionCheckMalformedAgentUrl", details);
	}

	/**
	 * Returns false at the first repeated character and compares case-sensitively: "abc" and "aA"
	 * give true, "aba" gives false, and an empty string gives true.
	 */
	private static boolean isUniqueCharacters(String s) {
		Collection<Character> characters = new Vector<Character>();
		int length = s.length();
		for (int i = 0; i < length; i++) {
			Character character = s.charAt(i);
			if (characters.contains(character)) {
				return false;
			}
			characters.add(character);
		}
		return true;
	}

	/**
	 * Example: message "X" with warnings A and B gives "X\n  - A\n  - B\n"; an empty list returns
	 * the message unchanged.
	 */
	public static String buildWarningMessage(String message, List<CheckStatus> warnings) {
		if (warnings.size() > 0) {
			message += "\n";
			for (CheckStatus checkStatus : warnings) {
				message += "  - " + checkStatus.getMessage() + "\n";
			}
		}

		return message;
	}

	/**
	 * Fails only when neither x-dtHealthCheck nor the JS-agent header was seen; the JS-agent
	 * header alone counts as an instrumented server without health-check support.
	 */
	private CheckStatus checkNotInstrumented() {
		if (!healthCheckHeaderPresent && !serverAgentNoHealthCheck) {
			return fireFailed(Messages.InjectionCheck_NOT_INSTRUMENTED_AGENT,
					"Server not instrumented by agent",
					"cInjectionCheckNotInstrumentedByAgent");
		}
		return null;
	}

	/**
	 * Runs only when the health-check header was present and the body is non-empty. An
	 * INVALID_HTML status fails outright. Otherwise a marker in the body fails only if
	 * checkJsAgentUrl also fails; with a valid agent URL it becomes a warning. An OK-prefixed
	 * status with no agent marker in the body fails as "no injection point found", unless the
	 * injection mode is "none".
	 */
	private CheckStatus checkInvalidHtmlFlag() {
		String body = getResponseBody();
		if (healthCheckHeaderPresent && !TextUtils.isNullOrEmpty(body)) {
			if (healthCheckStatus.equals("INVALID_HTML")) {
				CheckStatus.Details details = createDetails("INVALID_HTML", body, "dtagent", "<<<HEALTHCHECKRESULT:INVALID_HTML>>>", "dtagentdbg");
				return fireFailed(Messages.InjectionCheck_INVALID_HTML, "Response header contains invalid HTML flag", "cInjectionCheckTestPageIsInvalidHTML", details);
			}

			// This local shadows the field and is read again from the response, without the marker
			// argument that setHealthCheckRequest passes.
			String responseBody;
			try {
				responseBody = healthCheckResponse.getResponseBodyAsString();
			} catch (IOException e) {
				if (e.getCause() instanceof GZipException) {
					return fireFailed(Messages.DynaTraceMonitorCheck_GZIP_CONTENT_PROBLEM, "gzipped content could not be unzipped", "cGzipException");
				}
				return fireStatusChanged(requestErrorStatus());
			}
			if (responseBody.indexOf("<<<HEALTHCHECKRESULT:INVALID_HTML>>>") != -1) {
				// check if agent was injected otherwise this fails
				CheckStatus jsUrlCheckStatus = checkJsAgentUrl();
				if (jsUrlCheckStatus != null) {
					String message = "Response body contains invalid HTML flag - no JS agent injected";
					CheckStatus.Details details = createDetails("INVALID_HTML", responseBody, "dtagent", "<<<HEALTHCHECKRESULT:INVALID_HTML>>>", "dtagentdbg");
					return fireFailed(Messages.InjectionCheck_INVALID_HTML, message, "cInjectionCheckTestPageIsInvalidHTML", details);
				} else {
					warnings.add(fireWarning(Messages.InjectionCheck_WARNING_INVALID_HTML, "Response body contains invalid HTML flag", "cInjectionCheckTestPageIsInvalidHTML"));
					return null;
				}
			} else if (healthCheckStatus.startsWith("OK") && !containsAgentMarker() && !hasNoInjectionMode(agentId)) {
				String message = "Responsy body didn't contain JS agent nor invalid HTML flag - probably because of Java agent couldn't find proper injection point";
				CheckStatus.Details details = createDetails("NO_INJECTION_POINT_FOUND", responseBody, "dtagent", "<<<HEALTHCHECKRESULT:INVALID_HTML>>>", "dtagentdbg");
				return fireFailed(Messages.InjectionCheck_NO_INJECTION_POINT_FOUND, message, "cInjectionCheckTestNoInjectionPointFound", details);
			}
		}

		return null;
	}

	/**
	 * Either the status in the header or the marker text in the body triggers the warning; both
	 * cases require the health-check header.
	 */
	private void checkMarkerLostInFlush() {
		String body = getResponseBody();
		if (healthCheckHeaderPresent && body != null && (healthCheckStatus.equals("MARKER_LOST_IN_FLUSH") || body.indexOf("<<<HEALTHCHECKRESULT:MARKER_LOST_IN_FLUSH>>>") != -1)) {
			warnings.add(fireWarning(Messages.InjectionCheck_MARKER_LOST_IN_FLUSH, "Injection opportunity lost due to a flush() call", "cInjectionCheckMarkerLostInFlush"));
		}
	}

	private String getResponseBody() {
		return responseBody;
	}

	/**
	 * The header is read only when the page was retrieved. A NO_CONTENT_TYPE status or a missing
	 * header fails, and so does an INVALID_MIME_TYPE status. Otherwise the media type before the
	 * first ';' must be HTML: "text/html; charset=UTF-8" is cut at index 9 to "text/html" and
	 * passes, while "application/json" fails. The last else is reachable only when pageRetrieved
	 * is false.
	 */
	private CheckStatus checkContentType() {
		Header contentTypeHeader = null;
		if (pageRetrieved) {
			contentTypeHeader = healthCheckResponse.getResponseHeader("Content-Type");
		}
		if ("NO_CONTENT_TYPE".equals(healthCheckStatus) || (pageRetrieved && (contentTypeHeader == null || contentTypeHeader.getValue() == null))) {
			return fireFailed(Messages.InjectionCheck_NO_CONTENT_TYPE,
					"JavaScript Agent is not injected due to missing content type header of response.",
					"cInjectionCheckTestPageHasNoContentType");
		} else if ("INVALID_MIME_TYPE".equals(healthCheckStatus)) {
			return fireFailed(Messages.InjectionCheck_MIME_TYPE,
					"JavaScript Agent is not injected due to inappropriate MIME-Type. Please ensure that the test page URL points to an HTML page.",
					"cInjectionCheckTestPageHasInvalidMimeType");
		} else if (contentTypeHeader != null && contentTypeHeader.getValue() != null) {
			logMessage("Content-Type Header: " + contentTypeHeader.getValue(), true);
			String contentType = contentTypeHeader.getValue();
			int positionColon = contentType.indexOf(";");
			// A ';' at index 0 leaves the value unchanged, because the test is > 0.
			if (positionColon > 0) {
				contentType = contentType.substring(0, positionColon);
			}
			if (isHtmlContentType(contentType)) {
				return null;
			}
			return fireFailed(Messages.InjectionCheck_MIME_TYPE,
					"JavaScript Agent is not injected due to inappropriate MIME-Type. Please ensure that the test page URL points to an HTML page.",
					"cInjectionCheckTestPageHasInvalidMimeType");
		} else {
			return fireFailed(Messages.InjectionCheck_MIME_TYPE,
					"JavaScript Agent is not injected due to missing mimetype. Please ensure that the test page URL points to an HTML page.",
					"cInjectionCheckTestPageHasInvalidMimeType");
		}
	}

	/**
	 * An exact, case-sensitive match against two media types, so "TEXT/HTML" does not count as
	 * HTML.
	 */
	public boolean isHtmlContentType(String contentType) {
		return "text/html".equals(contentType) || "application/xhtml+xml".equals(contentType);
	}

	/**
	 * Warns when the configured percentage is below 100 or the agent reported OK_BUT_PERCENTAGE;
	 * for example, 25.0 yields "limited to 25.0 % of requests".
	 */
	private void checkInjectionPercentage() {
		double percentage = getUemConfiguration().getSensorConfig().getInjectionPercentage();
		if (percentage < 100.0 || healthCheckStatus.equals("OK_BUT_PERCENTAGE")) {
			String message = "JavaScript Agent injection is limited to " + percentage + " % of requests for application";
			warnings.add(fireWarning(TextUtils.merge(Messages.InjectionCheck_PERCENTAGE_RESTRICTINGS, new Object[]{ percentage }), message, "cInjectionCheckPercentageRestrictionsEnabled"));
		}
	}

	/**
	 * Like the IP-range and Do-Not-Track checks, this warns if either the configuration restricts
	 * injection or the agent reported the matching status.
	 */
	private void checkBrowserRestrictions() {
		if (!getUemConfiguration().getSensorConfig().getBrowserRuleList().isIncludeAll() || healthCheckStatus.equals("OK_BUT_BROWSER_RESTRICTION")) {
			warnings.add(fireWarning(Messages.InjectionCheck_BROWSER_RESTRICTIONS, "Browser Injection Restrictions are enabled", "cInjectionCheckBrowserRestrictionsEnabled"));
		}
	}

	private void checkDoNotTrack() {
		if (config.getDataPrivacyConfig().getDoNotTrack() || healthCheckStatus.equals("DO_NOT_TRACK")) {
			warnings.add(fireWarning(Messages.InjectionCheck_RESPECT_DO_NOT_TRACK_ENABLED,
					"Respect 'Do Not Track' header is enabled",
					"cInjectionCheckRespectDoNotTrackHeaderEnabled"));
		}
	}

	/**
	 * Counts script elements that contain data-dtconfig, each matched lazily from an opening tag
	 * to the nearest closing tag. A page with the agent tag injected twice counts 2 and gets a
	 * warning.
	 */
	private void checkMultipleAgents() {
		int agentScriptCount = 0;
		// Note: (?i) for CASE_INSENSITIVE and Pattern.DOTALL to make '.' match '\n'
		Pattern pattern = Pattern.compile(TextUtils.merge("(?i)({0})(.+?)({1})", new Object[]{ "<script", "</script>" }), Pattern.DOTALL);
		Matcher matcher = pattern.matcher(getResponseBody());
		while (matcher.find()) {
			String script = matcher.group(0);
			if (script.contains("data-dtconfig")) {
				agentScriptCount++;
			}
		}

		if (agentScriptCount > 1) {
			warnings.add(fireWarning(Messages.InjectionCheck_MULTIPLE_AGENTS, "multiple js agents found in test page", "cInjectionCheckMultipleAgents"));
		}
	}

	private void checkIpRangeRestrictions() {
		if (!getUemConfiguration().getSensorConfig().getIpRangeRuleList().isIncludeAll() || healthCheckStatus.equals("OK_IPRANGE")) {
			warnings.add(fireWarning(Messages.InjectionCheck_IPRANGE_RESTRICTIONS, "Injection Restrictions based on IP Ranges are enabled", "cInjectionCheckIPRangeRestrictionsEnabled"));
		}
	}

	/**
	 * Runs only when the page was retrieved and the agent reported a parsed status. Each listed
	 * status maps to its own failure; any other status, including the OK variants, falls through
	 * to null.
	 */
	private CheckStatus checkInjectionFailure() {
		if (pageRetrieved && agentReported) {
			/*
			 * if everything went ok, the health check header was present, but
			 * the status indicated an error, so the agent refused to inject for
			 * the specific reason mentioned in the status
			 */
			String status = healthCheckStatus; // fails into one of these
			// categories
			if ("NO_JS_AGENT".equals(status)) {
				return fireFailed(Messages.InjectionCheck_NO_JSAGENT_FOR_INJECTION,
						"Server Agent does not have a JavaScript Agent available for injection",
						"cInjectionCheckNoJavaScriptAgentAvailable");
			} else if ("SPECIAL_IGNORED_REQUEST".equals(status)) {
				return fireFailed(Messages.InjectionCheck_SPECIAL_PAGE,
						"The URL provided as test page points to a special page where the JavaScript Agent is not injected. Please use a different URL for testing.",
						"cInjectionCheckTestPageIsSpecialPage");
			} else if ("SPECIAL_WEB_REQUEST".equals(status)) {
				return fireFailed(Messages.InjectionCheck_SPECIAL_WEB_REQUEST,
						"The URL provided points to a special location where the JavaScript Agent is not injected. Please use a different URL for testing.",
						"cInjectionCheckTestPageSpecialWebRequest");
			} else if ("NO_HTML".equals(status)) {
				return fireFailed(Messages.InjectionCheck_NOT_HTML,
						"Test page is not an HTML page",
						"cInjectionCheckTestPageIsNotHTML");
			} else if ("INJECTION_OFF_AGENT_HEADER".equals(status)) {
				return fireFailed(Messages.InjectionCheck_AGENT_HEADER_PRESENT,
						"No Injection because there is a dynatrace header on the request.",
						"cInjectionCheckAgentHeaderPresent");
			} else if ("INVALID_ENCODING".equals(status)) {
				return fireFailed(Messages.InjectionCheck_INVALID_ENCODING,
						"No injection because of incompatible encoding",
						"cInjectionCheckInvalidEncoding");
			} else if ("INJECTION_TRESHOLD".equals(status)) {
				return fireFailed(Messages.InjectionCheck_INJECTION_TRESHOLD,
						"No injection because content length is too long (threshold reached)",
						"cInjectionCheckInjectionTresholdReached");
			} else if ("NO_CHUNKED_INJECTION".equals(status)) {
				return fireFailed(Messages.InjectionCheck_CHUNKED_TRANSFER_ENCODING,
						"No injection because it has been disabled for chunked transfer encoding",
						"cInjectionCheckChunkedTransferEncoding");
			} else if ("ALREADY_INJECTED".equals(status)) {
				return fireFailed(Messages.InjectionCheck_AGENT_ALREADY_INJECTED,
						"No injection because the JavaScript agent has already been installed",
						"cInjectionCheckAgentAlreadyInjected");
			} else if ("UEM_NOT_ACTIVE".equals(status)) {
				return fireFailed(Messages.InjectionCheck_UEM_DISABLED,
						"UEM disabled on agent. Since the UEMEnabledChecker passed however it is likely that there is a problem sending the configuration changes to the agent!",
						"cInjectionCheckUemDisabled");
			} else if ("NO_LICENSE".equals(status)) {
				return fireFailed(Messages.InjectionCheck_NO_LICENSE,
						"The license check on the WebServer agent failed. The agent's license might be expired, exhausted or invalid",
						"cInjectionCheckNoLicense");
			}
		}
		return null;
	}

	/**
	 * Injection mode "none" or an OK_BUT_INJECTION_MANUAL status requires a script tag already
	 * present in the page: without one the check fails, with one it warns.
	 */
	private CheckStatus checkManualInjection() {
		if (hasNoInjectionMode(agentId) || healthCheckStatus.equals("OK_BUT_INJECTION_MANUAL")) {
			if (!isJsAgentInjected()) {
				return fireFailed(Messages.InjectionCheck_MANUAL_INJECTION_NO_AGENT, "Manual Injection is enabled but there is no JavaScript agent injected", "cInjectionCheckManualInjectionNoAgent");
			} else {
				warnings.add(fireWarning(Messages.InjectionCheck_MANUAL_INJECTION_ACTIVE, "Manual injection is enabled", "cInjectionCheckManualInjectionEnabled"));
			}
		}
		return null;
	}

	/**
	 * The three capturing-off statuses fail only when no agent script tag was found. INJECTION_OFF
	 * fails in both cases, with a different message when a script is still present.
	 */
	private CheckStatus checkCapturingState() {
		if ("CAPTURING_OFF_APP_CONF".equals(healthCheckStatus) && !isJsAgentInjected()) {
			return fireFailed(Messages.InjectionCheck_CAPTURING_OFF_APP_CONF,
					"Capturing is turned off in application configuration",
					"cInjectionCheckCapturingDisabledAppConf");
		}
		if ("CAPTURING_OFF_SENSOR_CONF".equals(healthCheckStatus) && !isJsAgentInjected()) {
			return fireFailed(Messages.InjectionCheck_CAPTURING_OFF_SENSOR_CONF,
					"Capturing is turned off in sensor configuration",
					"cInjectionCheckCapturingDisabledSensorConf");
		}
		if ("CAPTURING_OFF".equals(healthCheckStatus) && !isJsAgentInjected()) {
			return fireFailed(Messages.InjectionCheck_CAPTURING_OFF,
					"Capturing is turned off - according to agent",
					"cInjectionCheckCapturingDisabled");
		}
		if ("INJECTION_OFF".equals(healthCheckStatus)) {
			if (!isJsAgentInjected()) {
				return fireFailed(Messages.InjectionCheck_INJECTION_OFF_NO_AGENT,
						"JavaScript Agent Injection is turned off",
						"cInjectionCheckJavaScriptAgentInjectionDisabled");
			} else {
				return fireFailed(Messages.InjectionCheck_INJECTION_OFF,
						"JavaScript Agent Injection is disabled but JavaScript Agent is injected",
						"cInjectionCheckJavaScriptAgentPresent");
			}
		}
		return null;
	}

	/**
	 * Scans the agents known to agentInfoProvider; an id reported by the page but not among them
	 * fails the check.
	 */
	private CheckStatus checkAgentIdMatches() {
		if (agentId == 0) {
			return null; // null here means it is ok
		}
		boolean agentIdFound = false;
		List<AgentInfo> agents = agentInfoProvider.getAgentInfos();
		for (AgentInfo agent : agents) {
			if (agent.getAgentId() == agentId) {
				agentIdFound = true;
				break;
			}
		}
		if (!agentIdFound) {
			String message = "The agentId of the injecting agent ( " + Integer.toHexString(agentId) + " ) does not match SystemProfile";
			return fireFailed(Messages.InjectionCheck_AGENT_ID_NOT_MATCHING,
					message, "cInjectionCheckAgentIdNotMatching");
		}
		return null;
	}

	/**
	 * With compression on, it sends Accept-Encoding gzip and a fixed Cookie header; otherwise
	 * headers stay null. A one-element cookie array holding null is always passed.
	 */
	protected HttpHealthCheckRequestInterface performQueryToTestPage() throws RuntimeException {
		Map<String, String> headers = null;
		if (performsCompressedRequest()) {
			headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Cookie", "dtPC=-");
		}
		return createHttpRequest(testUrl, headers, new Cookie[] {null});
	}

	/**
	 * Public so a response can be supplied when performQuery is false. It reads the body
	 * immediately, so an IOException, including a gzip failure, surfaces here rather than during
	 * the checks.
	 */
	public void setHealthCheckRequest(HttpHealthCheckRequestInterface response) throws IOException {
		this.healthCheckResponse = response;
		responseBody = response.getResponseBodyAsString("<<<HEALTHCHECKRESULT:INVALID_HTML>>>");

	}

	/**
	 * Parses x-dtHealthCheck as '|'-separated segments; for example, "OK|12345" sets status "OK"
	 * and agentId 12345. With fewer than two segments it only warns and returns early, leaving
	 * agentId at 0. TAGGING_STARTED fails. A non-numeric id throws IllegalStateException, which
	 * runInternal does not catch.
	 */
	private CheckStatus checkHealthCheckResponse() {
		if (healthCheckResponse == null) {
			return fireFailed(Messages.InjectionCheck_ERROR_HEALTH_CHECK_REQUEST,
					"Error performing request to test page, cannot perform injection check!",
					"cInjectionCheckErrorHealthCheckRequest");
		}
		int httpStatus = healthCheckResponse.getHttpStatus();
		// Any status other than 200, such as 204 or 404, fails; the shared flags are cleared first
		// so later reads see a non-retrieved page.
		pageRetrieved = httpStatus == 200;
		if (!pageRetrieved) {
			agentReported = false;
			healthCheckHeaderPresent = false;
			healthCheckStatus = null;
			String message = "Error retrieving test page (HTTP Status Code: "
					+ httpStatus + ")";
			return fireFailed(TextUtils.merge(Messages.InjectionCheck_ERROR_RETRIEVING_TEST_PAGE, new Object[]{ Integer.valueOf(httpStatus) }), message, "cInjectionCheckErrorRetrievingTestPage");
		}

		// check for x-dtHealthCheck header
		Header healthCheckHeader = healthCheckResponse
				.getResponseHeader("x-dtHealthCheck");
		healthCheckHeaderPresent = healthCheckHeader != null
				&& healthCheckHeader.getValue() != null
				&& !healthCheckHeader.getValue().isEmpty();
		if (healthCheckHeaderPresent) {
			String[] headerValues = healthCheckHeader.getValue()
					.split("\\|");
			if (headerValues.length < 2) {
				// dynaTrace is present but no agent id
				warnings.add(fireWarning(Messages.InjectionCheck_NO_AGENT_ID,
						"no agentId found on response header x-dtHealthCheck",
						"cInjectionCheckAgentIdMissing"));
				return null;
			} else {
				healthCheckStatus = headerValues[0];
				if (healthCheckStatus.equals("TAGGING_STARTED")) {
					return fireFailed(Messages.InjectionCheck_SERVER_AGENT_TERMINATED_UNEXPECTEDLY,
							String.format("Server agent terminated unexpectedly. Value of response header [%s] is invalid [%s].",
									"x-dtHealthCheck", healthCheckStatus),
									"cInjectionCheckServerAgentTerminatedUnexpectedly");
				}
				try {
					// Parsed as decimal, while messages show it as hex: 12345 appears as "3039".
					agentId = Integer.parseInt(headerValues[1]);
				} catch (NumberFormatException e) {
					throw new IllegalStateException("Invalid agentId was " +
							"returned by healthckeck request: " + headerValues[1]);
				}
			}
		} else if (healthCheckResponse
				.getResponseHeader("X-dynaTrace-JS-Agent") != null &&
				healthCheckResponse.getResponseHeader("X-dynaTrace-JS-Agent")
				.getValue() != null) {
			serverAgentNoHealthCheck = true;
			warnings.add(fireWarning(Messages.InjectionCheck_SERVER_AGENT_DOES_NOT_SUPPORT_HEALTH_CHECK, "Server Agent does not support health check", "cInjectionCheckServerAgentNoSupportHealthCheck"));
		}
		// healthCheckStatus is non-null whenever the header is present, because reaching this line
		// with the header present means the status segment was parsed.
		agentReported = healthCheckHeaderPresent
				&& !healthCheckStatus.equals("TAGGING_STARTED");
		return null;
	}

	/**
	 * The default application uses the global default UEM configuration; any other application
	 * uses its own, which the warning checks dereference without a null check.
	 */
	private ApplicationUEMConfiguration getUemConfiguration() {
		ApplicationUEMConfiguration configuration;
		if (application.isDefault()) {
			configuration = config.getUEMConfig().getDefaultApplicationUEMConfig();
		} else {
			configuration = application.getAppUEMConfig();
		}
		return configuration;
	}

	/**
	 * A missing sensor property yields "", so it counts as not "none".
	 */
	private boolean hasNoInjectionMode(int agentId) {
		String injectionMode = getInjectionModeForAgent(agentId);
		return "none".equals(injectionMode);
	}

	private boolean isServletTaggingEnabled(int agentId) {
		List<SensorConfig> sensorConfigs = getSensorConfigsForAgent(agentId);
		if (sensorConfigs != null) {
			for (SensorConfig sensor : sensorConfigs) {
				if ("com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging".equals(sensor.getKey())) {
					if (sensor.isEnabled()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first EndUserTaggingSensorProperty of the first enabled servlet-tagging sensor.
	 * Disabled sensors are ignored here, unlike in findSensorConfig, which returns the first
	 * sensor with the key whatever its enabled state.
	 */
	protected EndUserTaggingSensorProperty getUEMSensorProperty(int agentId) {
		List<SensorConfig> sensorConfigs = getSensorConfigsForAgent(agentId);
		if (sensorConfigs == null) {
			return null;
		}
		for (SensorConfig sensor : sensorConfigs) {
			if ("com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging".equals(sensor.getKey())) {
				if (sensor.isEnabled()) {
					for (SensorProperty prop : sensor.getSensorProperties()) {
						if (prop instanceof EndUserTaggingSensorProperty) {
							return (EndUserTaggingSensorProperty) prop;
						}
					}
				}
			}
		}
		return null;
	}

	protected SensorConfig getUEMSensorConfig(int agentId){
		return findSensorConfig(agentId, "com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging");
	}

	/**
	 * Returns null for a null key, for an agent without sensor configs, or when no sensor has the
	 * key.
	 */
	private SensorConfig findSensorConfig(int agentId, String uemSensorKey) {
		if (uemSensorKey == null) {
			return null;
		}
		List<SensorConfig> sensorConfigs = getSensorConfigsForAgent(agentId);
		if (sensorConfigs == null) {
			return null;
		}
		for (SensorConfig sensor : sensorConfigs) {
			if (uemSensorKey.equals(sensor.getKey())) {
				return sensor;
			}
		}
		return null;
	}

	private String getInjectionModeForAgent(int agentId) {
		EndUserTaggingSensorProperty prop = getUEMSensorProperty(agentId);
		return prop == null ? "" : prop.getInjectionMode();
	}

	private List<SensorConfig> getSensorConfigsForAgent(int agentId) {
		return systemProfileWrapper.getSensorConfigurationsForAgent(agentId);
	}

	/**
	 * Repeats the full script-tag search on every call; nothing is cached between checks.
	 */
	private boolean isJsAgentInjected() {
		return (getJsAgentUrl() != null);
	}

	private boolean containsAgentMarker() {
		String body = getResponseBody();
		if (body != null && (body.indexOf("dtagent") != -1 || body.indexOf(config.getUEMConfig().getJavaScriptAgentName()) != -1)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the text between src=" and the next double quote in the tag from findAgentScriptTag.
	 * For a tag containing src="/x/a_b_1234.js", the result is "/x/a_b_1234.js".
	 */
	@Override
	public String getJsAgentUrl() {
		String scriptTag = findAgentScriptTag();
		if (scriptTag == null) {
			return null;
		}

		String searchString = "src=\"";
		int sourceStart = scriptTag.indexOf(searchString, 0);
		int sourceEnd = scriptTag.indexOf("\"",
				sourceStart + searchString.length() + 1);
		String jsAgentUrl = scriptTag.substring(sourceStart
				+ searchString.length(), sourceEnd);
		return jsAgentUrl;
	}

	/**
	 * Returns the value of data-dtconfig, or null when there is no tag or no such attribute.
	 */
	@Override
	public String getConfigTag() {
		String scriptTag = findAgentScriptTag();
		if (scriptTag == null) {
			return null;
		}

		String searchString = "data-dtconfig=\"";
		int tagStart = scriptTag.indexOf(searchString, 0);
		if (tagStart == -1) {
			return null;
		}

		int tagEnd = scriptTag.indexOf("\"", tagStart
				+ searchString.length());
		String configTag = scriptTag.substring(tagStart
				+ searchString.length(), tagEnd);
		return configTag;
	}

	/**
	 * Needs a response already set; there is no null guard.
	 */
	@Override
	public String getURIAsString() {
		return healthCheckResponse.getURI().toString();
	}

	@Override
	public HttpHealthCheckRequestInterface getHealthCheckResponse() {
		return healthCheckResponse;
	}

	/**
	 * Anonymous Details that capture the arguments; keyWords can be empty, as in
	 * createUrlFailedStatus.
	 */
	private CheckStatus.Details createDetails(final String type, final String source, final String... keyWords) {
		return new CheckStatus.Details() {
			public String getType() { return type; }
			public String getSource() { return source; }
			public String[] getKeyWords() { return keyWords; }
		};
	}
	/**
	 * Looks for the agent script only after a 200 response. The old-style name markers count only
	 * when they fall inside the first script element. The agent-name regex, however, searches the
	 * whole body. The returned text runs from "<script" up to, but not including, "</script>".
	 */
	private String findAgentScriptTag() {
		if (pageRetrieved) {
			String body = getResponseBody();
			if (body == null) {
				logMessage("healthcheck result was empty", true);
				return null;
			}
			int scriptStart = body.indexOf("<script", 0);
			if (scriptStart == -1) {
				logMessage("No script tag found in page", true);
				return null;
			}
			Version current = null;
			if (application.getAppUEMConfig() != null) {
				current = application.getAppUEMConfig().getActiveJsAgentVersion();
			} else {
				current = config.getUEMConfig().getDefaultApplicationUEMConfig().getActiveJsAgentVersion();
			}


			// indexOf gives -1 when a marker is absent, and the range test below rejects -1
			// because it lies before scriptStart.
			int dtAgentOldIndex = body.indexOf("dtagent" + JavaScriptAgentHelper.getOldVersionAndDelimiter(current));
			int dtAgentIndex = body.indexOf(config.getUEMConfig().getJavaScriptAgentName() + JavaScriptAgentHelper.getOldVersionAndDelimiter(current));
			// Matches the agent name, then any characters on the same line, then '_', digits and
			// ".js" followed by a quote.
			Pattern compile = Pattern.compile(config.getUEMConfig().getJavaScriptAgentName() + ".*_\\d+\\.js\"");
			Matcher matcher = compile.matcher(body);
			boolean findAgent = matcher.find();
			int scriptEnd = body.indexOf("</script>",scriptStart);
			if ((dtAgentOldIndex > scriptStart && dtAgentOldIndex < scriptEnd) ||
					(dtAgentIndex > scriptStart && dtAgentIndex < scriptEnd) ||
					findAgent) {
				// On a regex match the window moves to the script containing the match: from the
				// nearest preceding "<script" to the next "</script>".
				if (findAgent) {
					scriptStart = body.lastIndexOf("<script", matcher.start());
					scriptEnd = body.indexOf("</script>", matcher.start());
				}
				return body.substring(scriptStart, scriptEnd);
			} else {
				logMessage("agent prefix not found within first script tags!", true);
			}
		} else {
			logMessage("Status was not PASSED", true);
		}
		return null;
	}

	/**
	 * Takes effect only if called before runInternal, because performQueryToTestPage reads the
	 * flag when it builds the request.
	 */
	public void setPerformCompressedRequest(boolean performCompressedRequest){
		this.compressedRequest = performCompressedRequest;
	}
}
