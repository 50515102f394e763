/*
 * Serialization cache specialised for SessionReference objects, reporting its own cache type so it
 * can be told apart from other DefaultSerializationCache instances.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Specialised {@link SerializationCache} for {@link SessionReference} serialization.
 */
public class SessionReferenceCache extends DefaultSerializationCache<SessionReference> {

	public SessionReferenceCache(final ReferenceType referenceTypeToReference) {
		super(referenceTypeToReference);
	}

	@Override
	public CacheElementType getCacheType() {
		// Fixed per class; every instance returns the same element type regardless of the
		// reference type given to the constructor.
		return CacheElementType.SessionReferenceCache;
	}

}
