/*
 * Downloads a bundle archive from the server into a chosen file and reports whether a non-empty
 * file was written. An empty or failed download leaves no file behind, and a target that cannot be
 * opened for writing goes to the save handler instead of the request handler.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class AsyncExportBundleJob extends AsyncCallJob<Boolean> {

	private ServerCommunicationManager serverCommunicationManager;
	private BundleDesc bundle;
	private File targetFile;
	private ExceptionHandlerInterface requestBundleExceptionHandler;
	private ExceptionHandlerInterface saveBundleExceptionHandler;
	private ProgressInfoInterface progressInfo;

	public AsyncExportBundleJob(ServerCommunicationManager serverCommunicationManager,
			CallListener<Boolean> resultConsumer, boolean isAsync, BundleDesc bundle, File targetFile,
			ExceptionHandlerInterface requestBundleExceptionHandler, ExceptionHandlerInterface saveBundleExceptionHandler,
			ProgressInfoInterface progressInfo) {

		super("Export Bundle", TextUtils.merge("Export bundle {0} to {1}", bundle.getSymbolicName(), targetFile.getAbsolutePath().toString()),
				resultConsumer, isAsync);
		this.serverCommunicationManager = serverCommunicationManager;
		this.bundle = bundle;
		this.targetFile = targetFile;
		this.requestBundleExceptionHandler = requestBundleExceptionHandler;
		this.saveBundleExceptionHandler = saveBundleExceptionHandler;
		this.progressInfo = progressInfo;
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
		this.targetFile = null;
		this.requestBundleExceptionHandler = null;
		this.saveBundleExceptionHandler = null;
		this.progressInfo = null;

		super.cleanUp();
	}

	@Override
	protected Boolean execute() {
		try {
			// Opening the stream creates or truncates the target, so an existing file is
			// overwritten before the download starts.
			FileOutputStream fout = new FileOutputStream(targetFile);
			boolean success;
			try {
				success = this.serverCommunicationManager.requestBundleArchive(bundle, fout,
						this.requestBundleExceptionHandler, this.progressInfo);
			} finally {
				// Closed in finally so the file is released even when the request throws, and
				// before its length is read.
				IOUtils.closeQuietly(fout);
			}

			// A zero-length file counts as a failure even if the request reported success, e.g. a
			// request returning true that wrote 0 bytes still yields false.
			if ((targetFile.length() == 0) || !success) {
				targetFile.delete();
				return false;
			}

			return true;
		} catch (FileNotFoundException ioe) {
			this.saveBundleExceptionHandler.handleException(ioe);
			return false;
		}
	}
}
