/*
 * Runs a single source look-up on a job thread through IDEIntegrationManager.lookup, passing
 * itself as the callback, and turns the plug-in's answer into a status line message on the SWT UI
 * thread. BatchLookupJob subclasses it and replaces lookupResponse with its own tally.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;

import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Performs a request to a Plugin/Add-In's command queue to perform a lookup of
 * the source code of a class with a certain method having certain arguments.
 * 
 */
public class LookupJob extends AbstractJob<Object> implements LookupResponseCallback {

	/**
	 * The local logger for this class.
	 */
	private static final Logger log = Logger.getLogger(LookupJob.class.getName());
	private Plugin plugin;
	private LookupRequest request;
	private IDEIntegrationManager ideIntegrationManager;

	protected LookupJob(Plugin plugin, LookupRequest request, IDEIntegrationManager manager) {
		super("Performing Source Lookup...", null, new JobFeedbackAdapter<Object>() {

			@Override
			public void jobFinishedWithErrors(Object owner, Throwable throwable) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, "Error during lookup", throwable);
				}
			}
		});
		this.plugin = plugin;
		this.request = request;
		this.ideIntegrationManager = manager;
	}

	@Override
	protected IStatus runTask(IProgressMonitor monitor) {
		try {
			ideIntegrationManager.lookup(plugin, request, this);
		} catch (SocketTimeoutException e) {
			// lookup calls back in its finally block before rethrowing, so the NOT_FOUND message
			// is queued first and this one, queued after it, is the one left shown.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					Client.setStatusLineMessage("Source Lookup timeout reached.");
				}
			});
		}
		return Status.OK_STATUS;
	}

	/**
	 * Invoked on the job thread from lookup's finally block, with NOT_FOUND when writing the
	 * request or reading the answer fails.
	 */
	@Override
	public void lookupResponse(final Protocol.ResponseCode response) {
		// jump back to the UI thread and update the UI
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				updateUI(response);
			}
		});
	}

	private void updateUI(Protocol.ResponseCode retCode) {
		switch (retCode) {
			case FOUND: {
				Client.setStatusLineMessage("Source lookup was successful.");
				break;
			}
			case NOT_FOUND: {
				Client.setStatusLineMessage("Source lookup was not successful.");
				break;
			}
			case ERROR: {
				Client.setStatusLineMessage("Error while communicating with plugin.");
				break;
			}
			// Any byte other than 50 to 52, including -1 when the stream has ended, maps to
			// UNKNOWN and leaves the status line unchanged.
			case UNKNOWN: {
				break;
			}
		}

	}
}
