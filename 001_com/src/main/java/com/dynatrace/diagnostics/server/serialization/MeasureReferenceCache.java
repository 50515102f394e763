/*
 * Reference-object cache for measure references. createNewEntry returns a new empty
 * MeasureReference, typed as MeasureReferenceInterface with a wildcard parameter, and getCacheType
 * reports the MeasureReferenceCache element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

public class MeasureReferenceCache extends ReferenceObjectCache<MeasureReferenceInterface<?>> {

	/**
	 * Builds the cache without a reference manager; the other constructor gives the base cache
	 * one.
	 */
	public MeasureReferenceCache(SerializationCache.ReferenceType referenceType) {
		super(referenceType);
	}
	
	public MeasureReferenceCache(SerializationCache.ReferenceType referenceType,
			ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public MeasureReferenceInterface<?> createNewEntry() {
		return new MeasureReference<>();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.MeasureReferenceCache;
	}
}
