/*
 * Serialization cache for sampling method info objects. The base class holds all behaviour for the
 * given reference type. This subclass only reports the cache element type that identifies it.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;

public class SamplingMethodInfoCache extends DefaultSerializationCache<SamplingMethodInfo> {

	public SamplingMethodInfoCache(SerializationCache.ReferenceType referenceType) {
		super(referenceType);
	}
	
	@Override
	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.SamplingMethodInfoCache;
	}
}
