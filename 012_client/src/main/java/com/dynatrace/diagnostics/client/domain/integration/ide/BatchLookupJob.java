/*
 * Runs one source look-up per plug-in in parallel and reports one summary on the status line. Each
 * scheduled LookupJob is an anonymous subclass whose callback tallies answers under a lock on this
 * batch job, advances the progress monitor and counts down a shared latch. runTask waits on that
 * latch for up to 60 seconds, then posts either the totals or a timeout message to the UI thread.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * The {@link BatchLookupJob} performs a series of {@link LookupJob}s for each
 * given {@link Plugin} and informs the user about the result of the batch
 * look-up.
 * 
 */
public class BatchLookupJob extends AbstractJob<Object> {

	/**
	 * The local logger for this class.
	 */
	private static final Logger log = Logger.getLogger(BatchLookupJob.class.getName());
	private List<Plugin> plugins;
	private LookupRequest request;
	private IDEIntegrationManager ideIntegrationManager;
	private int foundCount = 0;
	private int notFoundCount = 0;

	protected BatchLookupJob(List<Plugin> plugins, LookupRequest request, IDEIntegrationManager manager) {
		super("Performing Source Lookup...", null, new JobFeedbackAdapter<Object>() {

			@Override
			public void jobFinishedWithErrors(Object owner, Throwable throwable) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, "Error during batch lookup", throwable);
				}
			}
		});
		this.plugins = plugins;
		this.request = request;
		this.ideIntegrationManager = manager;
	}

	@Override
	protected IStatus runTask(final IProgressMonitor monitor) {
		// With an empty list the latch starts at zero, so await returns at once and the summary
		// reads 0 and 0.
		final CountDownLatch latch = new CountDownLatch(plugins.size());

		// perform a source lookup on each plug-in
		for (Plugin p : plugins) {
			// Overriding lookupResponse suppresses LookupJob's own status message for each
			// look-up.
			LookupJob job = new LookupJob(p, this.request, ideIntegrationManager) {

				@Override
				public void lookupResponse(final Protocol.ResponseCode response) {
					synchronized (BatchLookupJob.this) {
						// ERROR and UNKNOWN count in neither total; a read timeout in lookup
						// arrives here as NOT_FOUND, the code lookup starts from.
						if (response == Protocol.ResponseCode.FOUND) {
							foundCount++;
						} else if (response == Protocol.ResponseCode.NOT_FOUND) {
							notFoundCount++;
						}
						// With 3 plug-ins each answer adds 100 / 3 = 33, so the monitor reaches
						// 99.
						monitor.internalWorked(100 / plugins.size());
					}
					latch.countDown();
				}

			};
			job.setShowInDialogAllowed(false);
			job.schedule();
		}

		try {
			// A look-up that never calls back keeps the latch above zero, so the wait runs until
			// the timeout.
			final boolean timedout = !latch.await(60, TimeUnit.SECONDS);
			monitor.done();
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (!timedout) {
						Client.setStatusLineMessage(TextUtils.merge(
								"{0} look-up(s) successful, {1} look-up(s) not successful.", new Object[] {foundCount,
										notFoundCount}));
					} else {
						Client.setStatusLineMessage("Source Lookup timeout reached.");
					}
				}
			});
		} catch (InterruptedException e) {
			// Can never happen unless we have serious problems
		}
		return Status.OK_STATUS;
	}

}
