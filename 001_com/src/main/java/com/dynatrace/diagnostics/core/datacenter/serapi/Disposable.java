package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * Holds files or buffers that must be released when it is no longer used.
 */
public interface Disposable {

	void dispose() throws Exception;
}
