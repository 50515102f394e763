/*
 * Binds the generic reference object cache to CmdbCollectorReference: it names its element type
 * for the serialization cache and supplies empty references for the base cache to use.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

public class CmdbCollectorReferenceCache extends ReferenceObjectCache<CmdbCollectorReference> {

	public CmdbCollectorReferenceCache(SerializationCache.ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.CmdbCollectorReferenceCache;
	}

	/**
	 * Builds a new empty reference on every call rather than returning a shared one.
	 */
	@Override
	public CmdbCollectorReference createNewEntry() {
		return new CmdbCollectorReference();
	}
}
