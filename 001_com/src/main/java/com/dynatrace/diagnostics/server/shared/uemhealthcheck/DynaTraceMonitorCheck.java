/*
 * Checks that an application's monitor endpoint answers a monitor request correctly. The monitor
 * URL is built from the JS agent URI, the application and the system profile, and a fixed query is
 * sent to it. The response must have status 200 and a body shaped like FL(...) or OK(...). Next,
 * the dtCookie data in the HTTP exchange supplied by responseProvider is validated, IIS 6.0 agents
 * are checked for a missing spl= config flag, and a second request tests whether the agent reads
 * the request body. Each step that finds a problem returns a failed or warning status at once
 * through the fire methods; only a run that passes every step reaches firePassed.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.CheckStatus.Status;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.AgentIdHeaderException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.ApplicationInvalidException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.DtCookieHeaderException;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.DtCookieParserUtil;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequest;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestInterface;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.JavaScriptAgentConfigUtil;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.lang3.StringUtils;

/**
 * A specific check which checks the dynaTrace Monitor Request.
 */
public class DynaTraceMonitorCheck extends AppSpecificCheck {

	/**
	 * Read by runInternal and by validateCookies; a null value makes runInternal throw instead of
	 * returning a failed status.
	 */
	private final Application application2;
	private final String testUrl;
	private final JavaScriptAgentUrlProvider jsAgentUrlProvider;
	private final AgentInfoProvider agentInfoProvider;
	/**
	 * Supplies another check's HTTP exchange for cookie validation; when it is null, cookie
	 * validation is skipped entirely.
	 */
	private final HttpHealthCheckResponseProvider responseProvider;

	/**
	 * Create a new DynaTraceMonitorCheck with the given parameters.
	 * 
	 * @param application
	 *            Application to check must not be <code>null</code>
	 * @param testUrl
	 *            a valid URl for connection must not be <code>null</code>
	 * @param docLinkProvider
	 *            the doc link provider to generate documentation links for
	 *            messages
	 */
	public DynaTraceMonitorCheck(Application application, String testUrl, ApplicationConfig appConfig,
			DocLinkProvider docLinkProvider, ProgressChangeCallback callback,
			HttpHealthCheckRequestFactory factory, JavaScriptAgentUrlProvider jsAgentUrlProvider,
			AgentInfoProvider agentInfoProvider, HttpHealthCheckResponseProvider responseProvider) {

		super(Messages.DynaTraceMonitorCheck_NAME, Messages.DynaTraceMonitorCheck_DESCRIPTION, application, appConfig,
				docLinkProvider, callback, factory);
		this.application2 = application;
		this.testUrl = testUrl;
		this.jsAgentUrlProvider = jsAgentUrlProvider;
		this.agentInfoProvider = agentInfoProvider;
		this.responseProvider = responseProvider;
	}

	@Override
	public CheckStatus runInternal() {
		// Cancellation is checked before the in-progress event, so a check cancelled up front
		// never reports progress.
		if(isCanceled()) {
			return fireCanceled();
		}
		
		fireInProgress();

		// A null application or an empty test URL throws IllegalArgumentException after
		// fireInProgress has already run; testUrl is only validated here, and the request goes to
		// the monitor URL derived below.
		if (application2 == null) {
			throw new IllegalArgumentException(new ApplicationInvalidException("Application must not be null."));
		}

		if (testUrl == null || testUrl.isEmpty()) {
			throw new IllegalArgumentException("Test URL must not be null or empty.");
		}

		final String host = JavaScriptAgentConfigUtil.getMonitorRequestUrl(jsAgentUrlProvider.getURIAsString(),
				application2, getSystemProfile());

		if (isCanceled()) {
			return fireCanceled();
		}

		// The query string is a constant, so every run sends the same payload and the outcome
		// depends only on how the endpoint handles it.
		HttpHealthCheckRequest healthCheckRequest = createHttpRequest(host
				+ "?"
				+ "$a=1%7C_load_%7C-%7C_load_%7C1372850698930%7C1372850699356%7C20%2C2%7C_onload_%7C-%7C_load_%7C1372850699188%7C1372850699194%7C20$v=5548$fId=50699041_483$rId=RID_-182904139$rpId=632494759$title=dynaTrace%20JavaScript%20ADK$domR=1372850699183$w=1920$h=1088$time=1372850700376");

		int responseCode = healthCheckRequest.getHttpStatus();
		// Only exactly 200 passes; any other code, including other 2xx codes such as 204, fails,
		// and the code is merged into the user message.
		if (responseCode != 200) {
			String logS = String.format("Request to %s returned http status %s.", host, responseCode);
			logMessage(logS, true);
			return fireFailed(TextUtils.merge(Messages.DynaTraceMonitorCheck_RESPONSE_CODE_INVALID,
					new Object[] { responseCode }), logS, "cDynaTraceMonitorCheckResponseCodeInvalid");
		}
		
		String responseBody = "";
        try {
			// An IOException while reading the body is reported as a gzip decoding problem.
			responseBody = healthCheckRequest.getResponseBodyAsString();
		} catch(IOException ioe) {
			return fireFailed(Messages.DynaTraceMonitorCheck_GZIP_CONTENT_PROBLEM,
					"gzipped content could not be unzipped", "cGzipException");
        }

        
		// String.matches must match the whole body: "OK(x)" and "FL(x)" pass, but "OK(x)\n" or "
		// OK(x)" fail.
		if (!responseBody.matches("(FL|OK)\\((.*)\\)")) {
			String logS = String.format("Request to %s returned response body:\r\n%s.", host, responseBody);
			logMessage(logS, false);
			return fireFailed(TextUtils.merge(Messages.DynaTraceMonitorCheck_RESPONSE_BODY_INVALID,
					new Object[] { host }), logS, "cDynaTraceMonitorCheckResponseBodyInvalid");
		}

		CheckStatus cookieStatus = checkCookies(responseProvider);
		// A non-null result from the cookie checks means failure; its messages are fired again
		// together with the cookie doc key.
		if (cookieStatus != null) {
			return fireFailed(cookieStatus.getMessage(), cookieStatus.getLogMessage(), "cDynaTraceMonitorCheckCookies");
		}

		try {
			// check IIS 6.0:
			// case: IIS6_NO_SPL (if IIS 6.0 was detected and "spl=" not found)

			Predicate<AgentInfo> filter = new Predicate<AgentInfo>() {
				@Override
				public boolean eval(AgentInfo agent) {
					// The filter accepts only IIS agents whose subagent.name contains "6.0" in any
					// case, for example "IIS 6.0".
					if (!agent.isIISAgent()) {
						return false;
					}
					String subagentName = (String) agent.getProperties().get("subagent.name");
					return StringUtils.containsIgnoreCase(subagentName, "6.0");
				}
			};

			// If the agent id header cannot be read, the AgentIdHeaderException catch skips the
			// IIS check without reporting anything.
			String headerValue = getAgentIdHeader(responseProvider);
			int[] agentIds = readAgentIds(headerValue);

			// A warning is returned only when at least one agent matches and the config tag lacks
			// "spl=".
			if (agentInfoProvider.getAgentInfo(agentIds, filter).size() > 0) {
				if (!StringUtils.containsIgnoreCase(jsAgentUrlProvider.getConfigTag(), "spl=")) {
					return fireWarning(Messages.DynaTraceMonitorCheck_WARNING_NO_SPL_IIS6,
							"JS config flag spl=true missing while using IIS 6.0",
							"cDynaTraceMonitorCheckIIS6NoSPL");
				}
			}

		} catch (AgentIdHeaderException ex) {
			// no agent id header found, but no need to show an error here
		}

		// check request params:
		// Case: REQUESTPARAMS_NOT_FOUND (response header "x-dtPostBody" not
		// found)
		if (!StringUtils.containsIgnoreCase(jsAgentUrlProvider.getConfigTag(), "spl=")
				&& createHttpRequest(host, new Hashtable<String, String>() {{
					this.put("x-dtHealthCheck", "true");
					this.put("Cookie", "dtPC=-");
				}}, true, new Cookie[0]).getResponseHeader("x-dtPostBody") == null) {

			// This is reached when the config tag lacks "spl=" and a second request sent with
			// x-dtHealthCheck and a dtPC cookie gets no x-dtPostBody response header; when "spl="
			// is present, the && short-circuits and no second request is sent.
			return fireFailed(Messages.DynaTraceMonitorCheck_RESPONSE_NO_PARAMS,
					"Agent couldn't read request!",
					"cDynaTraceMonitorCheckRequestBodyInvalid");
		}

		String successMessage = String.format("dynaTraceMonitor request to %s was successful", host);
		logMessage(successMessage, true);
		return firePassed(Messages.DynaTraceMonitorCheck_PASSED, successMessage);
	}

	private CheckStatus checkCookies(HttpHealthCheckResponseProvider healthCheckResponse) {
		if (healthCheckResponse != null) {
			return validateCookies(healthCheckResponse.getHealthCheckResponse());
		} else {
			return null;
		}
	}

	/**
	 * Returns null when the cookies are acceptable and a FAILED status otherwise, checking in this
	 * order: Set-Cookie header present, dtCookie present, value consistent, injection state equal
	 * to 1.
	 */
	private CheckStatus validateCookies(HttpHealthCheckRequestInterface healthCheckRequest) {
		final Header dtCookieRequestHeader = healthCheckRequest.getRequestHeader("Cookie");
		// If the request already sent a Cookie header containing dtCookie, the check passes
		// without inspecting the response.
		if (dtCookieRequestHeader != null && dtCookieRequestHeader.getValue().contains("dtCookie")) {
			return null;
		}

		Header header = healthCheckRequest.getResponseHeader("Set-Cookie");

		if (header == null) {
			return failure(Messages.DynaTraceMonitorCheck_ERROR_CREATING_COOKIE,
					"'Set-Cookie' response header not found");
		}

		Cookie cookie = findCookie(healthCheckRequest.getCookies(), "dtCookie");
		if (cookie == null) {
			return failure(Messages.DynaTraceMonitorCheck_COOKIE_NOT_FOUND,
					"Cookie 'dtCookie' not found");
		}

		// The Set-Cookie value must contain the dtCookie value, ignoring case.
		if (TextUtils.isNullOrEmpty(header.getValue())
				|| !StringUtils.containsIgnoreCase(header.getValue(), cookie.getValue())) {
			return failure(Messages.DynaTraceMonitorCheck_INVALID_COOKIE,
					"Response header does not contain value of created cookie");
		}

		try {
			// The injection state for this application must be exactly 1; a null or any other
			// value is turned into DtCookieHeaderException, so parse errors and a wrong state
			// share one failure message.
			Integer injectionState = DtCookieParserUtil.parseCookieHeader(header).getInjectionState(application2);
			if (injectionState != null && injectionState == 1) {
				// no error, all worked like charm
				return null;
			}
			throw new DtCookieHeaderException(header);
		} catch (DtCookieHeaderException ex) {
			return failure(Messages.DynaTraceMonitorCheck_INVALID_COOKIE,
					"Invalid dtCookie found: " + cookie.getValue());
		}
	}

	/**
	 * No doc link is set here; runInternal attaches the doc key when it fires the failure.
	 */
	private static CheckStatus failure(String message, String logMessage) {
		return new CheckStatus(message, logMessage, null, Status.FAILED);
	}

	/**
	 * The first case-insensitive name match wins; an empty array or no match yields null.
	 */
	private static Cookie findCookie(Cookie[] cookies, String name) {
		for (Cookie cookie : cookies) {
			if (cookie.getName().equalsIgnoreCase(name)) {
				return cookie;
			}
		}
		return null;
	}
}
