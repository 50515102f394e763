package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

/**
 * This listener gets informed whenever cached data for a session gets obsolete
 *
 */
public interface PurePathSessionSimpleDataCacheInvalidateListener {

	/**
	 * Receives the reference of the session whose cached simple data became obsolete.
	 */
	void invalidateSimpleDataCache(final StoredSessionReference ref);
}
