/*
 * A serialization cache for AgentBreakdownRecord objects. The caller chooses the reference type,
 * and the cache type is always fixed to IDENTITY.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;

public class AgentBreakdownRecordCache extends DefaultSerializationCache<AgentBreakdownRecord> {

    public AgentBreakdownRecordCache(SerializationCache.ReferenceType referenceType) {
        super(referenceType, SerializationCache.CacheType.IDENTITY);
    }

    public SerializationCache.CacheElementType getCacheType() {
        // Reports which kind of element this cache holds, so a cache of this class can be told
        // apart from the other caches.
        return SerializationCache.CacheElementType.AgentBreakdownRecordCache;
    }
}
