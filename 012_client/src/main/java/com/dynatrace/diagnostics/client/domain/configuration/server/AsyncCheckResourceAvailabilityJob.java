package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * Checks a resource availability of the given bundle on the server.
 *
 */
public class AsyncCheckResourceAvailabilityJob extends AsyncCallJob<Boolean> {

	private final ServerCommunicationManager serverCommunicationManager;
	private final BundleDesc bundle;
	private final String resourcePath;
	private final ExceptionHandlerInterface exceptionHandler;
	private final ProgressInfoInterface progressInfo;

	/**
	 * @param serverCommunicationManager - {@link ServerCommunicationManager} to use
	 * @param pluginProjectConfig - target project config (not used)
	 * @param resultConsumer - a class which gets notified about the final result of the job
	 * @param isAsync - should the job run asynchronously to the thread currently calling it
	 * @param bundle - which bundle the resource is checked for availability
	 * @param resourcePath - path to check against (example: /bundleName/resources/test.png)
	 * @param exceptionHandler - handler for generic exceptions
	 * @param buildProjectExceptionHandler - (not used)
	 * @param progressInfo - {@link ProgressInfoInterface}
	 */
	public AsyncCheckResourceAvailabilityJob(ServerCommunicationManager serverCommunicationManager,
			PluginProjectConfig pluginProjectConfig, CallListener<Boolean> resultConsumer, boolean isAsync,
			BundleDesc bundle, String resourcePath, ExceptionHandlerInterface exceptionHandler,
			ExceptionHandlerInterface buildProjectExceptionHandler, ProgressInfoInterface progressInfo) {

		// The title and description are built before any field is set, so a null bundle fails here
		// with a NullPointerException rather than later in execute.
		super("Resource availability check", TextUtils.merge("Checking resource availbility: {0} {1}",
				bundle.getSymbolicName(), resourcePath), resultConsumer, isAsync);

		this.serverCommunicationManager = serverCommunicationManager;
		this.bundle = bundle;
		this.resourcePath = resourcePath;
		this.exceptionHandler = exceptionHandler;
		this.progressInfo = progressInfo;
	}

	@Override
	protected Boolean execute() {
		try {
			// Any exception from the server call goes to the exception handler and the job then
			// reports false. A result of false therefore means either "not available" or "check
			// failed".
			boolean isAvailable = serverCommunicationManager.isBundleResourceAvailble(bundle,
					resourcePath, exceptionHandler, progressInfo);
			return new Boolean(isAvailable);

		} catch (Exception e) {
			exceptionHandler.handleException(e);
		}

		// Reached only when the server call threw.
		return false; // resource not available
	}

}
