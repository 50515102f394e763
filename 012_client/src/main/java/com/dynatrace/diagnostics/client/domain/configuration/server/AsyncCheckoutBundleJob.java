/*
 * Downloads a bundle archive from the server into a target directory, unpacks it there and
 * registers the result as a plugin project, answering true only when the project loads. execute
 * writes the archive to a temporary jar, extracts it into the same directory, loads a
 * PluginProject from it, generates sources when it has none, and adds it to the shared
 * PluginProjectConfig. A project that fails to load is removed again and its directory wiped.
 * Every exception thrown in execute goes to the build-project handler, and the temporary jar is
 * deleted on each way out.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.pde.JavaTools;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class AsyncCheckoutBundleJob extends AsyncCallJob<Boolean> {

	private ServerCommunicationManager serverCommunicationManager;
	private PluginProjectConfig pluginProjectConfig;
	private BundleDesc bundle;
	private File targetDirectory;
	private ExceptionHandlerInterface requestBundleExceptionHandler;
	private ExceptionHandlerInterface buildProjectExceptionHandler;
	private ProgressInfoInterface progressInfo;
	/**
	 * Optional: it is told about the project after a successful load and skipped when null.
	 */
	private PluginCheckoutListener pluginCheckoutListener;

	public AsyncCheckoutBundleJob(ServerCommunicationManager serverCommunicationManager,
			PluginProjectConfig pluginProjectConfig, CallListener<Boolean> resultConsumer, boolean isAsync,
			BundleDesc bundle, File targetDirectory, ExceptionHandlerInterface requestBundleExceptionHandler,
			ExceptionHandlerInterface buildProjectExceptionHandler, ProgressInfoInterface progressInfo,
			PluginCheckoutListener pluginCheckoutListener) {

		super("Checkout Bundle", TextUtils.merge("Checkout bundle {0} to {1}", bundle.getSymbolicName(), targetDirectory.getAbsolutePath().toString()),
				resultConsumer, isAsync);
		this.serverCommunicationManager = serverCommunicationManager;
		this.pluginProjectConfig = pluginProjectConfig;
		this.bundle = bundle;
		this.targetDirectory = targetDirectory;
		this.requestBundleExceptionHandler = requestBundleExceptionHandler;
		this.buildProjectExceptionHandler = buildProjectExceptionHandler;
		this.progressInfo = progressInfo;
		this.pluginCheckoutListener = pluginCheckoutListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.client.communication.AsyncCallJob#cleanUp()
	 */
	@Override
	protected void cleanUp() {

		// Drops the job's references to its collaborators and inputs before deferring to the base
		// cleanup.
		this.serverCommunicationManager = null;
		this.pluginProjectConfig = null;
		this.bundle = null;
		this.targetDirectory = null;
		this.requestBundleExceptionHandler = null;
		this.buildProjectExceptionHandler = null;
		this.progressInfo = null;

		super.cleanUp();
	}

	@Override
	protected Boolean execute() {
		File tmpJarFile = null;
		try {
			// The jar is named from the bundle's name and version, e.g. name foo and version 1.0
			// give foo_1.0.jar inside the target directory.
			tmpJarFile = new File(this.targetDirectory, this.bundle.getName() + "_" + this.bundle.getVersion() + ".jar");
			FileOutputStream fileOutputStream = new FileOutputStream(tmpJarFile);
			boolean success;
			try {
				success = this.serverCommunicationManager.requestBundleArchive(this.bundle,
						fileOutputStream, this.requestBundleExceptionHandler, this.progressInfo);
			} finally {
				// Closed in finally so the archive is fully written and released before unjarring,
				// even when the request throws.
				IOUtils.closeQuietly(fileOutputStream);
			}

			// On a failed download the finally block below still removes the partial jar.
			if (!success)
				return new Boolean(false);

			JavaTools.unjar(tmpJarFile, this.targetDirectory);

			// *.java files are generated if the bundle has no sources
			PluginProject pluginProject = new PluginProject(this.targetDirectory);
			pluginProject.load();

			if (!pluginProject.hasSources()) {
				pluginProject.generateRequiredSourceFiles(true);
			}

			this.pluginProjectConfig.addProject(pluginProject);
			this.pluginProjectConfig.loadProjects();

			// check if bundle if compilable if not delete
			// project
			if (pluginProject.getStatus().ordinal() < PluginProject.Status.LOADED.ordinal()) {
				// Comparing ordinals relies on the declaration order of PluginProject.Status: any
				// status declared before LOADED counts as a failed load, so the project is
				// unregistered and its files deleted before the stored exception is rethrown into
				// the catch below.
				this.pluginProjectConfig.removeProject(pluginProject);
				FileTools.clearDirectory(this.targetDirectory);
				this.targetDirectory.delete();

				throw pluginProject.getException();
			} else if (this.pluginCheckoutListener != null) {
				this.pluginCheckoutListener.pluginCheckedOut(pluginProject);
			}

			return new Boolean(true);
		} catch (Exception ex) {
			this.buildProjectExceptionHandler.handleException(ex);
		} finally {
			// tmpJarFile is null only when building the File failed; a failed delete is ignored,
			// and it may already be gone after the directory was cleared.
			if (tmpJarFile != null) {
				try {
					tmpJarFile.delete();
				} catch (Exception e) {
				}
			}
		}

		return new Boolean(false);
	}
}
