/*
 * Uploads a bundle jar to the server and returns the server's install state for that bundle, or
 * null when nothing usable came back. System bundles are refused with an error dialog, and a
 * failed upload also shows a dialog and returns null. After a successful upload the state of just
 * this bundle is queried; only when it is resolved are the states of the whole plugins site
 * fetched and passed to the optional consumer on the display thread. Callers cannot tell the null
 * cases apart from the result alone.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncInstalBundleJob extends AsyncCallJob<BundleInstallState> {

	private ServerCommunicationManager serverCommunicationManager;
	private BundleDesc bundle;
	private File bundleJarFile;
	private ExceptionHandlerInterface exceptionHandler;
	private ProgressInfoInterface progressInfo;
	private BundleInstallStateConsumerInterface bundleInstallStateConsumer;

	/**
	 * Protected, so the job can only be built from this package or from subclasses.
	 */
	protected AsyncInstalBundleJob(ServerCommunicationManager serverCommunicationManager,
			CallListener<BundleInstallState> resultConsumer, boolean isAsync, BundleDesc bundle, File bundleJarFile,
			ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo,
			BundleInstallStateConsumerInterface bundleInstallStateConsumer) {
		super("Install Bundle", TextUtils.merge("Install bundle {0} from {1}", bundle.getSymbolicName(), bundleJarFile.getAbsolutePath()
				.toString()), resultConsumer, isAsync);

		this.serverCommunicationManager = serverCommunicationManager;
		this.bundle = bundle;
		this.bundleJarFile = bundleJarFile;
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
		this.bundleJarFile = null;
		this.progressInfo = null;
		this.exceptionHandler = null;

		super.cleanUp();
	}

	@Override
	protected BundleInstallState execute() {
		// No exceptions are caught in execute; they leave the method as thrown by the server
		// calls.
		boolean isSystemBundle = this.serverCommunicationManager.isSystemBundle(bundle, exceptionHandler);
		if (isSystemBundle) {
			com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					com.dynatrace.diagnostics.client.dialog.DialogCenter.openError("Can not update or remove system Bundle");
				}
			}, true);
			return null;
		}

		boolean success = this.serverCommunicationManager.sendBundleArchive(this.bundle, this.bundleJarFile, this.exceptionHandler, this.progressInfo);
        if (!success) {
                com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable(){
					@Override
					public void run() {
						com.dynatrace.diagnostics.client.dialog.DialogCenter.openError("An error occurred while trying to install the Plugin.");
					}}, true);
                return null;
        }
        
        // Asks for the state of exactly this one bundle; any list not of size one, including null
        // or empty, leads to a null result.
        List<BundleInstallState> specificBundleInstallState = this.serverCommunicationManager.getSpecificBundleInstallState(new BundleDesc[] { this.bundle }, exceptionHandler);
        if (specificBundleInstallState != null && specificBundleInstallState.size() == 1) {
            BundleInstallState bundleInstallState = specificBundleInstallState.get(0);
            // An unresolved state is still returned, but the site states are not fetched, so the
            // consumer is not updated.
            if (bundleInstallState.isResolved() == true) {
                    List<String> bundleSites = new ArrayList<String>();
                    // Only the plugins site URL is queried.
                    bundleSites.add(BundleDesc.getPluginsURL().toString());
                    final List<BundleInstallState> siteBundlesInstallState = this.serverCommunicationManager.getSiteBundlesInstallState(bundleSites, exceptionHandler);
                    
                    com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
                            @Override
                            public void run() {
                                    // The consumer is read when the runnable runs and may be null.
                                    if (AsyncInstalBundleJob.this.bundleInstallStateConsumer != null) {
                                            AsyncInstalBundleJob.this.bundleInstallStateConsumer.updateBundleInstallStates(siteBundlesInstallState);
                                    }
                            }
                    }, true);
            }
            // Returned whether the bundle resolved or not.
            return bundleInstallState;
        }
        return null;
	}
}
