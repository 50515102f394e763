package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.global.PathIdentifier;

/**
 * Cache of the path identifiers written to and read from one stream.
 */
public class PathIdentifierCache extends DefaultSerializationCache<PathIdentifier> {

	public PathIdentifierCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.PathIdentifierCache;
	}
}
