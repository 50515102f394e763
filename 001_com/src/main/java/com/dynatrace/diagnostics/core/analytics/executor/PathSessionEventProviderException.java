/*
 * A checked wrapper for any exception raised while providing path session events. handleLegacy
 * always throws: an IOException cause is thrown unchanged for IOException-based callers, and any
 * other cause is thrown inside a private unchecked exception.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import java.io.IOException;

public class PathSessionEventProviderException extends Exception {
	
	private static final long serialVersionUID = 1L; 
	
	public PathSessionEventProviderException(Exception e) {
		super(e);
	}

	public void handleLegacy() throws IOException {
		if(getCause() instanceof IOException) {
			throw (IOException) getCause();
		} else {
			throw new PathSessionEventProviderRuntimeException(this);
		}
	}
	
	private static class PathSessionEventProviderRuntimeException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public PathSessionEventProviderRuntimeException(PathSessionEventProviderException pspe) {
			super(pspe);
		}
	}

}
