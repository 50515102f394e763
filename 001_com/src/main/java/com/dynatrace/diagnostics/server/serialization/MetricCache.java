/*
 * Supplies a serialization cache whose elements are metric references: the base cache is set up
 * with the given reference type, each new entry is built as an empty MetricReference, and the
 * cache reports itself under the metric reference element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Use this cache to create new entries
 */
public class MetricCache extends DefaultSerializationCache<MetricReferenceInterface> {

	public MetricCache(SerializationCache.ReferenceType type) {
		super(type);
	}

	@Override
	public MetricReferenceInterface createNewEntry() {
		return new MetricReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.MetricReferenceCache;
	}

}
