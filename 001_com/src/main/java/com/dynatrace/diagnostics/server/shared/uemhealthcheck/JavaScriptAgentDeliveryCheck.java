/*
 * Checks that the JavaScript agent can be fetched from the application and that its content and
 * compression are correct. runInternal builds the agent URL from the URL provider and requests it
 * once without extra headers, then checks the status and the body. It then requests the agent
 * again with Accept-Encoding gzip and checks the Content-Encoding header and the decompressed
 * body. isValidAgent recognises agent content by text markers chosen by the application's active
 * agent version. Each outcome is reported through the inherited fire methods, and cancellation is
 * polled before each request and after each one.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HealthCheckZipUtils;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequest;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.JavaScriptAgentConfigUtil;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;

/**
 * Checks if the agent was delivered correctly.
 *
 */
public class JavaScriptAgentDeliveryCheck extends AppSpecificCheck {

	private final String testUrl;
	/**
	 * The constructor does not null-check it; it is consulted only when the gzip response lacks a
	 * gzip Content-Encoding and carries an agent ID header.
	 */
	private final AgentInfoProvider agentInfoProvider;
	/**
	 * Supplies both the agent URI and its path; both must be resolvable before any request is
	 * sent.
	 */
	private final JavaScriptAgentUrlProvider jsAgentUrlProvider;
		
	/**
	 * Creates {@link JavaScriptAgentDeliveryCheck} instance.
	 * @param application Target application.
	 * @param testUrl Test URL. Must not be null.
	 * @param applicationConfig Application configuration.
	 * @param jsAgentUrlProvider JavaScript agent URL provider. Must not be null.
	 * @param agentInfoProvider Agent info provider.
	 * @param docLinkProvider Doc link provider.
	 * @param progressChangeCallback ProgressChangeCallback instance.
	 * @param healthCheckRequestFactory {@link HttpHealthCheckRequestFactory} instance.
	 * 
	 * @throws IllegalArgumentException if testUrl or jsAgentUrlProvider is missing.
	 */
	public JavaScriptAgentDeliveryCheck(Application application, String testUrl, ApplicationConfig applicationConfig, JavaScriptAgentUrlProvider jsAgentUrlProvider, AgentInfoProvider agentInfoProvider, DocLinkProvider docLinkProvider, ProgressChangeCallback progressChangeCallback, HttpHealthCheckRequestFactory healthCheckRequestFactory) {
		// The base class is constructed before the null checks below, so an invalid argument is
		// rejected only after super has run.
		super(Messages.JavaScriptAgentDeliveryCheck_Name, Messages.JavaScriptAgentDeliveryCheck_Description, application, applicationConfig, docLinkProvider, progressChangeCallback, healthCheckRequestFactory);
		if (testUrl == null) {
			throw new IllegalArgumentException("testUrl must not be null!");
		}
		if (jsAgentUrlProvider == null) {
			throw new IllegalArgumentException("jsAgentUrlProvider must not be null!");
		}
		this.testUrl = testUrl;
		this.jsAgentUrlProvider = jsAgentUrlProvider;
		this.agentInfoProvider = agentInfoProvider;
	}
	
	/**
	 * Combines the agent URI and path into one request URL; the exception thrown here on a null
	 * path is caught in runInternal and reported as a failed delivery.
	 */
	private String resolveUrl(String jsAgentURI, String testPagePath) {
		if (testPagePath == null) {
			throw new IllegalArgumentException("testUrl must not be null!");
		}
		return JavaScriptAgentConfigUtil.getAbsoluteUrl(jsAgentURI, testPagePath);
	}	
	
	/**
	 * Check if agent is valid.
	 * @param responseBody responseBody to check
	 * @return true if agent is valid, false otherwise
	 */
	private boolean isValidAgent(byte[] responseBody) {
		// Decodes the body as UTF-8 and looks for a version-dependent marker; for an agent at or
		// above the 6.5.0 release constant, a body containing "abc.initialized=!0" is valid.
		try {
			String agentContent = new String(responseBody, "UTF-8");
			if (getApplication().getAppUEMConfig().getActiveJsAgentVersion().isVersionGreaterOrEqual(Version.version_6_5_0_release)) {
				// newer agents contain <agentId>.initialized=!0
				return agentContent.indexOf(".initialized=!0") != -1;
			} else {
				// Older agents need both "dT_" and one of the two version spellings:
				// "dT_x;'version':1" passes, while "dT_x" alone fails.
				return (agentContent.indexOf("dT_") != -1) && 
						((agentContent.indexOf("version:") != -1) || (agentContent.indexOf("'version':") != -1));
			}
		} catch (UnsupportedEncodingException e) {
			// should never happen
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Any exception thrown by a step, including decompression and header parsing, falls through to
	 * the catch at the end and yields a failed status.
	 */
	@Override
	public CheckStatus runInternal() {
		if (isCanceled()) {
			return fireCanceled();
		}
		
		try {
			// The raw URI is kept because the compression branch later tests whether it is
			// absolute.
			String jsAgentURI = jsAgentUrlProvider.getJsAgentUrl();
			String jsAgentPath = jsAgentUrlProvider.getURIAsString();
			
			String absoluteUrl = resolveUrl(jsAgentURI, jsAgentPath);
			
			// The first request passes no header map, unlike the second one, so its body is
			// expected uncompressed.
			HttpHealthCheckRequest req = createHttpRequest(absoluteUrl);
			
			// aborted canceled -> no need to check further
			if (isCanceled()) {
				return fireCanceled();
			}
			
			// Only exactly 200 counts as delivered; for example a 304 or 204 fails with that
			// status in the message.
			if (req.getHttpStatus() != 200) {
				String logMessage = "Agent request returned error: " + req.getHttpStatus();
				return fireFailed(Messages.bind(Messages.JavaScriptAgentDeliveryCheck_agentNotDelivered, req.getHttpStatus()), logMessage, "cJavaScriptAgentDeliveryCheckAgentNotDelivered");
			}
			
			byte[] responseBody = req.getResponseBody();
			// A null body and a zero-length body are both reported as empty.
			if (responseBody == null || responseBody.length == 0) {
				return fireFailed(Messages.JavaScriptAgentDeliveryCheck_agentEmpty, "Agent was empty!", "cJavaScriptAgentDeliveryCheckAgentEmpty");
			} else if (!isValidAgent(responseBody)) {
				// An invalid body that starts as gzip data gets its own message, apart from plain
				// wrong content.
				if (HealthCheckZipUtils.isGZipped(responseBody)) {
					return fireFailed(Messages.JavaScriptAgentDeliveryCheck_invalidAgentGzippedAlthoughRequestedUncompressed, "Invalid agent was delivered! It seems to be gzipped although it was requested uncompressed!", "cJavaScriptAgentDeliveryCheckAgentGzipped");
				} else {
					// The whole body, decoded with the platform default charset, goes into both
					// the log and the user message.
					String logMessage = "Invalid agent was delivered: " + new String(responseBody);
					return fireFailed(Messages.bind(Messages.JavaScriptAgentDeliveryCheck_invalidAgent, new String(responseBody)), logMessage,	"cJavaScriptAgentDeliveryCheckInvalidAgentContent");
				}
			}
			
			// aborted canceled -> no need to check further
			if (isCanceled()) {
				return fireCanceled();
			}
			
			// The second request advertises gzip so that the compression path of the delivery can
			// be checked.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			
			req = createHttpRequest(absoluteUrl, headers);
			
			// A missing header, a null value and a value without the substring "gzip" are all
			// treated the same way; a value such as "x-gzip" counts as gzip.
			Header contentEncodingHeader = req.getResponseHeader("Content-Encoding");
			
			if (contentEncodingHeader == null 
					|| contentEncodingHeader.getValue() == null 
					|| !contentEncodingHeader.getValue().contains("gzip")) {
				
				// When the agent URL is absolute, no agent ID is read, and the check stops with a
				// warning.
				if (JavaScriptAgentConfigUtil.isUrlAbsolute(jsAgentURI)) { 
					// agent is absolute path -> no way to check
					return fireWarning(Messages.JavaScriptAgentDeliveryCheck_agentNotGzippedAlthoughRequestedCompressed, "Agent is not gzipped although it was requested compressed", "cJavaScriptAgentDeliveryCheckNotGzipped");
				}
				
				// -1 marks that no agent ID header was returned; the sensor gzip lookup is then
				// skipped.
				int agentID = -1;
				Header agentIDHeader = req.getResponseHeader("x-dtAgentId");
				if (agentIDHeader != null) {
					try {
						// The header is parsed as a decimal number; a non-numeric value becomes an
						// IllegalStateException, which the outer catch turns into a failed status.
						agentID = Integer.parseInt(agentIDHeader.getValue());
					} catch (NumberFormatException e) {
						throw new IllegalStateException("Invalid agentId was returned by healthckeck request: " + agentIDHeader.getValue());
					}
				}
				
				// check whether gzipping is disabled on the agent that delivered the response
				if (agentID != -1) {
					if (!HealthCheckZipUtils.isGzippingEnabledOnSensor(agentID, agentInfoProvider, getSystemProfile())) {
						// The ID is shown in hexadecimal: a header value of 255 appears as "ff".
						String agentIDString = Integer.toHexString(agentID);
						String logMsg = "Gzipping is disabled on agent with ID: " + agentIDString; 
						String msgText = Messages.bind(Messages.JavaScriptAgentDeliveryCheck_gzippingDisabled, agentIDString);
						// If no agent info is found, the message with only the hex ID is kept.
						AgentInfo agentInfo = agentInfoProvider.getAgentInfo(agentID);
						if (agentInfo != null) {
							msgText = TextUtils.merge(Messages.JavaScriptAgentDeliveryCheck_gzippingDisabled_AgentInfo, new Object[]{agentInfo.getName(), agentIDString});
						}
						return fireWarning(msgText, logMsg, "cJavaScriptAgentDeliveryCheckGzippingDisabled");
					}
				}
			}
			
			// aborted canceled -> no need to check further
			if (isCanceled()) {
				return fireCanceled();
			}
			
			// This point is reached both when gzip was announced and when it was not but gzipping
			// is not known to be disabled on the sensor.
			responseBody = req.getResponseBody();
			if (!HealthCheckZipUtils.isGZipped(responseBody)) {
				return fireWarning(Messages.JavaScriptAgentDeliveryCheck_agentNotGzippedAlthoughGzipHeaderIsSet, "Requested agent was not gzipped!", "cJavaScriptAgentDeliveryCheckNotGzippedHeader");
			} else {
				// A corrupt gzip stream throws here and ends in the outer catch as a failed
				// delivery.
				byte[] unGzippedContent = HealthCheckZipUtils.unGZip(responseBody);
				if (!isValidAgent(unGzippedContent)) {
					// Content that is still gzip after one decompression is reported as double
					// compression rather than as wrong content.
					if (HealthCheckZipUtils.isGZipped(unGzippedContent)) {
						return fireFailed(Messages.JavaScriptAgentDeliveryCheck_agentDoubleGzipped, "Invalid agent was delivered! It seems to be double gzipped!", "cJavaScriptAgentDeliveryCheckGzippedTwice");
					}
					String logMessage = "Gzip compressed agent was requested but invalid agent was delivered: " + new String(unGzippedContent);
					return fireFailed(Messages.bind(Messages.JavaScriptAgentDeliveryCheck_invalidAgentWhenGzippedAgentWasRequested, new String(unGzippedContent)), logMessage, "cJavaScriptAgentDeliveryCheckInvalidAgentContent");
				}
			}
		} catch (Exception e) {
			String logMessage = "Agent request returned error: " + e.getMessage();
			return fireFailed(Messages.bind(Messages.JavaScriptAgentDeliveryCheck_agentNotDelivered, e.getMessage()), logMessage, "cJavaScriptAgentDeliveryCheckAgentNotDelivered");
		}
		
		// Passes only after both requests and every content check have succeeded.
		return firePassed(Messages.JavaScriptAgentDeliveryCheck_agentDeliveredCorrectly, "Agent delivered correctly");
	}

}
