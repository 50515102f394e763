package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandlerContext;
import com.dynatrace.diagnostics.util.modern.TempFileProvider;

/**
 * Specific {@link SessionRequestHandlerContext} implementation for the client server communication.
 * It has additionally a reference to a temp file provider. It also frees all temp files provided when this context
 * is free'd.
 *
 */
public class ClientServerRequestHandlerContext implements SessionRequestHandlerContext {

	/**
	 * Owned by this context for its whole life. free() releases every file it handed out.
	 */
	private final TempFileProvider tempFileProvider;

	/**
	 * Creates a new ClientServerRequestHandlerContext.
	 *
	 * @param tempFileProvider the temp file provider which should be used by the client server handler implementations
	 * supporting this context
	 */
	public ClientServerRequestHandlerContext(TempFileProvider tempFileProvider) {
		// The provider must not be null, because free() calls it without a check.
		this.tempFileProvider = tempFileProvider;
	}

	/**
	 * Get the temp file provider used by this context.
	 *
	 * @return the temp file provider used by this context
	 */
	public TempFileProvider getTempFileProvider() {
		return tempFileProvider;
	}

	/**{@inheritDoc}*/
	@Override
	public void free() {
		// Files obtained through getTempFileProvider must not be used once the context has been
		// freed.
		this.tempFileProvider.freeAllTempFiles();
	}
}
