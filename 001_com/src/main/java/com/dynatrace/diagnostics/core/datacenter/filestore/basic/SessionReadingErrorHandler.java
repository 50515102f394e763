package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

/**
 * Decides what happens when an entry of a session cannot be read while the session is walked
 * through.
 */
public interface SessionReadingErrorHandler {

	void handleError(SerializationException e);
}
