/*
 * Runs the injection check twice, once with a plain request and once with a compressed request,
 * and reports one combined status. Both inner checks get a callback that ignores progress and
 * completion and forwards only healthCheckFinished, so progress events come from the wrapper
 * alone. runInternal calls each inner runInternal directly, one after the other, merges the two
 * results and fires the merged result. The provider methods all delegate to the uncompressed
 * check, so consumers of these interfaces see that check's HTTP exchange and agent URL data.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.CheckStatus.Status;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestInterface;

/**
 * Wrapper class to execute an InjectionCheck with both an uncompressed and a compressed request
 */
public class InjectionCheckWrapper extends AppSpecificCheck implements HttpHealthCheckResponseProvider, JavaScriptAgentUrlProvider {
	
	/**
	 * This inner check is the sole source of the provider data.
	 */
	private InjectionCheck uncompressedCheck;
	private InjectionCheck compressedCheck; 
	
	/**
	 * Create a new InjectionCheckWrapper instance with the given parameters.
	 * 
	 * @param application
	 *            Application to check
	 * @param testUrl
	 *            a valid URL for connection
	 * @param docLinkProvider
	 *            the doc link provider to generate documentation links for
	 *            messages
	 */
	public InjectionCheckWrapper(Application application,
								 String testUrl,
								 ApplicationConfig appConfig,
								 AgentInfoProvider agentInfoProvider,
								 DocLinkProvider docLinkProvider,
								 final ProgressChangeCallback callback,
								 HttpHealthCheckRequestFactory factory) {
		// The shorter constructor passes useSocket as true.
		this(application, testUrl, appConfig, true, agentInfoProvider, docLinkProvider, callback, factory);
	}

	public InjectionCheckWrapper(Application application,
			 					String testUrl,
								ApplicationConfig appConfig,
								boolean useSocket,
								AgentInfoProvider agentInfoProvider,
								DocLinkProvider docLinkProvider,
								final ProgressChangeCallback callback,
								HttpHealthCheckRequestFactory factory) {
		
		super(Messages.InjectionCheck_NAME, Messages.InjectionCheck_DESCRIPTION, application, appConfig,
				docLinkProvider, callback, factory);
		
		ProgressChangeCallback newCallback = new ProgressChangeCallback() {
			
			@Override
			public void progressChanged(AbstractCheck check) {
				//do nothing
			}

			@Override
			public void checkCompleted(AbstractCheck check) {
				//do nothing
			}
			
			@Override
			public void healthCheckFinished() {
				callback.healthCheckFinished();
			}
		};
		
		uncompressedCheck = new InjectionCheck(application, testUrl, appConfig, useSocket, agentInfoProvider,
				docLinkProvider, newCallback, factory);
		
		compressedCheck = new InjectionCheck(application, testUrl, appConfig, useSocket, agentInfoProvider,
				docLinkProvider, newCallback, factory);
		// This setting is the only difference between the two inner checks.
		compressedCheck.setPerformCompressedRequest(true);
	}
	
	@Override
	public CheckStatus runInternal() {
		if(isCanceled()) {
			return fireCanceled();
		}
		
		fireInProgress();
		
		// Both checks always run in sequence, even when the first fails; cancellation is checked
		// only once, before either runs.
		CheckStatus uncompressedStatus = uncompressedCheck.runInternal();
		CheckStatus compressedStatus = compressedCheck.runInternal();
		
		return fireStatusChanged(combineStatuses(uncompressedStatus, compressedStatus));
	}

	private CheckStatus combineStatuses(CheckStatus uncompressedStatus, CheckStatus compressedStatus) {
		// Statuses equal in status, message, log string and doc link are returned unchanged,
		// without the request-type suffixes; details are not compared.
		if(uncompressedStatus.equals(compressedStatus))
			return uncompressedStatus;
		
		Status status = mergeStatus(uncompressedStatus.getCheckStatus(), compressedStatus.getCheckStatus());
		String message = uncompressedStatus.getMessage() + " (uncompressed HTTP request)\n" + compressedStatus.getMessage() + " (compressed HTTP request)";
		String logMessage = uncompressedStatus.getLogMessage() + " (uncompressed)\n" + compressedStatus.getLogMessage() + " (compressed)";
		// Removes the newlines so the combined log message is a single line.
		logMessage = logMessage.replaceAll("\n", "");
		String docLink = getDocLinkProvider().generateUEMHealthCheckDocLink(null);
		// The uncompressed check's details take priority; the compressed check's details are used
		// only when the first has none.
		CheckStatus.Details details =
				uncompressedStatus.hasDetails() ? uncompressedStatus.getDetails()
												: compressedStatus.getDetails();
		return new CheckStatus(message, logMessage, docLink, status, details);
	}

	/**
	 * Precedence is SKIPPED, then CANCELED, FAILED, WARNING; for example WARNING with FAILED gives
	 * FAILED, and INIT or INPROGRESS combined with PASSED gives PASSED.
	 */
	private Status mergeStatus(Status status1, Status status2) {
		if(status1 == Status.SKIPPED || status2 == Status.SKIPPED) {
			return Status.SKIPPED;
		} else if(status1 == Status.CANCELED || status2 == Status.CANCELED) {
			return Status.CANCELED;
		} else if(status1 == Status.FAILED || status2 == Status.FAILED) {
			return Status.FAILED;
		} else if(status1 == Status.WARNING || status2 == Status.WARNING) {
			return Status.WARNING;
		}
		return Status.PASSED;
	}

	@Override
	public HttpHealthCheckRequestInterface getHealthCheckResponse() {
		return uncompressedCheck.getHealthCheckResponse();
	}

	@Override
	public String getJsAgentUrl() {
		return uncompressedCheck.getJsAgentUrl();
	}

	@Override
	public String getURIAsString() {
		return uncompressedCheck.getURIAsString();
	}
	
	@Override
	public String getTypeString() {
		// Reports the inner check's simple class name, not the wrapper's.
		return InjectionCheck.class.getSimpleName();
	}
	
	@Override
	public String getConfigTag() {
		return uncompressedCheck.getConfigTag();
	}
}
