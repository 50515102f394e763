/*
 * Removes a bundle from the server, unless the server reports it as a system bundle, and then
 * pushes the refreshed install states of the plugins site to an optional consumer. A system bundle
 * gets an error dialog and a false result without any uninstall. An uninstall that reports failure
 * still shows a dialog but goes on to the refresh, because the message treats it as a partial
 * removal. The result is the uninstall's success flag.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AsyncDeleteBundleJob extends AsyncCallJob<Boolean> {

	private BundleDesc bundle;
	private ExceptionHandlerInterface exceptionHandler;
	private ProgressInfoInterface progressInfo;
	private ServerCommunicationManager serverCommunicationManager;
	/**
	 * Optional: when null, the refreshed states are dropped.
	 */
	private BundleInstallStateConsumerInterface bundleInstallStateConsumer;

	public AsyncDeleteBundleJob(ServerCommunicationManager serverCommunicationManager,
			CallListener<Boolean> resultConsumer, boolean isAsync, BundleDesc bundle, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
			BundleInstallStateConsumerInterface bundleInstallStateConsumer) {
		super("Delete Bundle", TextUtils.merge("Delete bundle {0}", bundle.getSymbolicName()), resultConsumer, isAsync);

		this.serverCommunicationManager = serverCommunicationManager;
		this.bundle = bundle;
		this.exceptionHandler = exceptionHandler;
		this.progressInfo = progressInfo;
		this.bundleInstallStateConsumer = bundleInstallStateConsumer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#cleanUp()
	 */
	@Override
	protected void cleanUp() {

		this.serverCommunicationManager = null;
		this.bundle = null;
		this.exceptionHandler = null;
		this.progressInfo = null;

		super.cleanUp();
	}

	@Override
	protected Boolean execute() {

		// No exception is caught in execute, so anything thrown by the server calls leaves the
		// method unhandled here.
		boolean isSystemBundle = this.serverCommunicationManager.isSystemBundle(bundle, exceptionHandler);
		if (isSystemBundle) {
			com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					com.dynatrace.diagnostics.client.dialog.DialogCenter.openError("Can not update or remove system Bundle");
				}
			}, true);
			return new Boolean(false);
		}

		boolean success = this.serverCommunicationManager.uninstallBundleArchive(this.bundle, false, this.exceptionHandler);
		if (!success) {
			com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					com.dynatrace.diagnostics.client.dialog.DialogCenter.openError("Although the bundle was removed from memory, the bundle files could not be completely deleted. "
							+ "Remaining bundle files will be deleted on next server start.");
				}
			}, true);
		}

		// Only one site is queried: the plugins URL taken from BundleDesc.
		List<String> bundleSites = new ArrayList<String>();
		bundleSites.add(BundleDesc.getPluginsURL().toString());
		final List<BundleInstallState> siteBundlesInstallState = this.serverCommunicationManager.getSiteBundlesInstallState(
				bundleSites, exceptionHandler);

		// Consumer updates happen on the display thread, and the consumer field is read only when
		// the runnable runs; cleanUp leaves that field set.
		com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				if (AsyncDeleteBundleJob.this.bundleInstallStateConsumer != null)
					AsyncDeleteBundleJob.this.bundleInstallStateConsumer.updateBundleInstallStates(siteBundlesInstallState);
			}
		}, true);

		// A false result here comes after the refreshed states have already been handed to the
		// consumer.
		return new Boolean(success);
	}
}
