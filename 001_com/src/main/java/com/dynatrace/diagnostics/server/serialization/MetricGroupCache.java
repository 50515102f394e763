/*
 * Serialization cache for metric group references that passes its reference type to the base
 * cache, builds each new entry as an empty MetricGroupReference and identifies itself by the
 * metric group reference element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;

/**
 * Use this cache to create new entries
 */
public class MetricGroupCache extends DefaultSerializationCache<MetricGroupReference> {

	public MetricGroupCache(SerializationCache.ReferenceType type) {
		super(type);
	}

	@Override
	public MetricGroupReference createNewEntry() {
		return new MetricGroupReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.MetricGroupReferenceCache;
	}

}
