package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * Cache of the meta methods written to and read from one stream.
 */
public class MetaMethodCache extends DefaultSerializationCache<MetaMethod> {

	public MetaMethodCache(ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.MetaMethodCache;
	}
}
