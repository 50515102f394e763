package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job, to update a bundle with newer version
 * 
 */
public class AsyncUpdateBundleJob extends AsyncCallJob<BundleInstallState> {

	/**
	 * The ServerCommunicationManager for the current server
	 */
	private ServerCommunicationManager serverCommunicationManager;

	/**
	 * Old bundle version of the bundle
	 */
	private BundleDesc bundleToRemove;
	
	/**
	 * The bundle version to install
	 */
	private BundleDesc bundleToAdd;

	/**
	 * File of the bundle to install
	 */
	private File bundleJarFile;
	
	/**
	 * The exception handler used when installing the new bundle version
	 */
	private ExceptionHandlerInterface addExceptionHandler;

	/**
	 * The exception handler used when removing the old bundle version
	 */
	private ExceptionHandlerInterface removeExceptionHandler;

	/**
	 * A ProgressInfoInterface implementation to report the install progress to
	 */
	private ProgressInfoInterface progressInfo;

	/**
	 * The consumer to give the install states to
	 */
	private BundleInstallStateConsumerInterface bundleInstallStateConsumer;

	/**
	 * Create a new job to uninstall an old bundle version and install a newer bundle version
	 * 
	 * @param serverCommunicationManager
	 * @param callListener
	 * @param runnableInBackground
	 * @param bundleToRemove
	 * @param removeExceptionHandler 
	 * @param bundleToAdd
	 * @param addExceptionHandler 
	 * @param bundleJarFile
	 * @param progressInfo 
	 * @param bundleInstallStateConsumer 
	 */
	public AsyncUpdateBundleJob(ServerCommunicationManager serverCommunicationManager, CallListener<BundleInstallState> callListener, boolean runnableInBackground, BundleDesc bundleToRemove, ExceptionHandlerInterface removeExceptionHandler,
			BundleDesc bundleToAdd, ExceptionHandlerInterface addExceptionHandler, File bundleJarFile, ProgressInfoInterface progressInfo, BundleInstallStateConsumerInterface bundleInstallStateConsumer)
	{
		// The description reads the symbolic name and version of bundleToRemove and the version of
		// bundleToAdd, so neither may be null.
		super("Update Bundle", TextUtils.merge("Replacing Bundle {0} version {1} with version {2}", 
				bundleToRemove.getSymbolicName(), 
				bundleToRemove.getVersion().toString(), 
				bundleToAdd.getVersion().toString()), callListener);
		this.serverCommunicationManager = serverCommunicationManager;
		this.bundleToAdd = bundleToAdd;
		this.bundleToRemove = bundleToRemove;
		this.removeExceptionHandler = removeExceptionHandler;
		this.addExceptionHandler = addExceptionHandler;
		this.bundleJarFile = bundleJarFile;
		this.progressInfo = progressInfo;
		this.bundleInstallStateConsumer = bundleInstallStateConsumer;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#cleanUp()
	 */
	@Override
	protected void cleanUp() {
		this.serverCommunicationManager = null;
		this.bundleToAdd = null;
		this.bundleJarFile = null;
		this.bundleToRemove = null;
		this.addExceptionHandler = null;
		this.removeExceptionHandler = null;
		this.progressInfo = null;
		super.cleanUp();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#execute()
	 */
	@Override
	protected BundleInstallState execute() {
		/*
		 * Check if a system bundle will be replaced. If so, show error message and return null.
		 */
		boolean isSystemBundle = serverCommunicationManager.isSystemBundle(bundleToAdd, removeExceptionHandler);
		// The check uses the descriptor of the new bundle. It runs before anything is uninstalled,
		// so a refusal leaves the server unchanged.
		if(isSystemBundle) {
			Client.runInDisplayThread(new Runnable(){
				public void run() {
					DialogCenter.openError("Can not update or remove system Bundle");
				}}, true);
			return null;
		}
		/*
		 * Uninstall old version
		 */
		boolean success = serverCommunicationManager.uninstallBundleArchive(bundleToRemove, true, removeExceptionHandler);
		// A failed uninstall does not stop the update. Per the message, the bundle is already out
		// of memory, and only leftover files remain until the next server start.
		if(!success) {
			Client.runInDisplayThread(new Runnable(){
				public void run() {
					DialogCenter.openError("Although the bundle was removed from memory, the bundle files could not be completely deleted. Remaining bundle files will be deleted on next server start.");
				}}, true);
		}

		/*
		 * Install new version
		 */
		success = serverCommunicationManager.sendBundleArchive(bundleToAdd, bundleJarFile, addExceptionHandler, progressInfo);
		// At this point the old version is already uninstalled, and nothing reinstalls it on
		// failure.
		if(!success) {
			Client.runInDisplayThread(new Runnable(){public void run() {
				DialogCenter.openError("An error occurred while trying to install the Plugin.");
			}}, true);
			return null;
		}

		/*
		 * Create a status object which reflects the installation state of the new version
		 */
		List<BundleInstallState> specificBundleInstallState = serverCommunicationManager.getSpecificBundleInstallState(new BundleDesc[] { bundleToAdd }, addExceptionHandler);
		// Exactly one state is expected for the single descriptor. A null list or any other size
		// is treated as a verification failure.
		if(specificBundleInstallState == null || specificBundleInstallState.size() != 1)
		{
			Client.runInDisplayThread(new Runnable(){public void run(){
				DialogCenter.openError("An error occurred while trying to verify the Plugin installation state.");
			}}, true);
			return null;
		}
		BundleInstallState bundleInstallState = specificBundleInstallState.get(0);

		/*
		 * Trigger update of the bundle list at the consumer
		 */
		final List<BundleInstallState> siteBundlesInstallState;
		// Refreshes the whole plugins site, not just the updated bundle, so the consumer gets the
		// complete list.
		List<String> bundleSites = new ArrayList<String>();
		bundleSites.add(BundleDesc.getPluginsURL().toString());
		siteBundlesInstallState = serverCommunicationManager.getSiteBundlesInstallState(bundleSites, addExceptionHandler);
		Client.runInDisplayThread(new Runnable()
		{
			public void run()
			{
				// cleanUp does not clear the consumer, but it may have been passed in as null.
				if (bundleInstallStateConsumer != null)
				{
					bundleInstallStateConsumer.updateBundleInstallStates(siteBundlesInstallState);
				}
			}}, true);
		
		return bundleInstallState;
	}
}
