/*
 * Exposes the stored session references an implementation knows, as one collection.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;

public interface SessionLocationProvider {

	Collection<StoredSessionReference> getStoredSessionReferences();

}
