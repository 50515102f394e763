/*
 * Downloads a single resource of a bundle from the server into a local file and answers whether a
 * non-empty file resulted. The request handler is handed on to the server call, while IOExceptions
 * raised in execute go to the save handler.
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
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the requested resource from the server and stores it on the client. 
 * 
 */
public class AsyncFetchResourceJob extends AsyncCallJob<Boolean> {

	private ServerCommunicationManager serverCommunicationManager;
	private BundleDesc bundle;
	private String resourcePath;
	private File targetFile;
	private ExceptionHandlerInterface requestResourceExceptionHandler;
	private ExceptionHandlerInterface saveResourceExceptionHandler;
	private ProgressInfoInterface progressInfo;

	public AsyncFetchResourceJob(ServerCommunicationManager serverCommunicationManager,
			CallListener<Boolean> resultConsumer, boolean isAsync, BundleDesc bundle, String resourcePath, File targetFile,
			ExceptionHandlerInterface requestResourceExceptionHandler, ExceptionHandlerInterface saveResourceExceptionHandler,
			ProgressInfoInterface progressInfo) {

		super("Resource download", TextUtils.merge("Requesting resource from server: {0}{1}", bundle.getSymbolicName(), resourcePath),
				resultConsumer, isAsync);

		this.serverCommunicationManager = serverCommunicationManager;
		this.bundle = bundle;
		this.resourcePath = resourcePath;
		this.targetFile = targetFile;
		this.requestResourceExceptionHandler = requestResourceExceptionHandler;
		this.saveResourceExceptionHandler = saveResourceExceptionHandler;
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
		this.requestResourceExceptionHandler = null;
		this.saveResourceExceptionHandler = null;

		super.cleanUp();
	}

	@Override
	protected Boolean execute() {
		try {
			FileOutputStream fout = new FileOutputStream(targetFile);
			// The target is opened before this call, so a missing or unwritable target fails
			// before any request is made; the stream is closed only after the call returns.
			boolean success = this.serverCommunicationManager.requestBundleResource(bundle, resourcePath, fout,
					this.requestResourceExceptionHandler, this.progressInfo);
			try {
				// A failing close is ignored; the length check below decides the result.
				fout.close();
			} catch (IOException ex) {
			}

			// An empty file is treated like a failed request and removed, so a zero-byte resource
			// always yields false.
			if ((targetFile.length() == 0) || !success) {
				targetFile.delete();
				return false;
			}

			return true;
		} catch (IOException ioe) {
			this.saveResourceExceptionHandler.handleException(ioe);
			return false;
		}
	}
}
