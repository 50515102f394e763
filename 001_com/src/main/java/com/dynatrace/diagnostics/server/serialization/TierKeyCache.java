/*
 * Serialization cache for TierKey elements; it forwards the reference type to the base cache,
 * keeps the inherited entry creation and reports the tier key element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;

public class TierKeyCache extends DefaultSerializationCache<TierKey> {

	public TierKeyCache(final SerializationCache.ReferenceType type) {
		super(type);
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.TierKeyCache;
	}

}
