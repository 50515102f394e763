package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * Cache of the mementos written to and read from one stream.
 */
public class MementoCache extends DefaultSerializationCache<MementoInterface> {

	public MementoCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.MementoCache;
	}
}
