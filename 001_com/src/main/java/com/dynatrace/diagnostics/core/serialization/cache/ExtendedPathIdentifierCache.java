package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;

/**
 * Cache of the extended path identifiers written to and read from one stream.
 */
public class ExtendedPathIdentifierCache extends DefaultSerializationCache<ExtendedPathIdentifier> {

	public ExtendedPathIdentifierCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.ExtendedPathIdentifierCache;
	}
}
