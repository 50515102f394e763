/*
 * Reference-object cache for MasterMonitorConfigReference entries. createNewEntry gives a new
 * empty reference on each call, and getCacheType names the matching element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;

public class MasterMonitorConfigReferenceCache extends ReferenceObjectCache<MasterMonitorConfigReference> {
	
	/**
	 * Passes no reference manager to the base cache; the two-argument constructor below passes
	 * one.
	 */
	public MasterMonitorConfigReferenceCache(SerializationCache.ReferenceType referenceType) {
		super(referenceType);
	}
	
	public MasterMonitorConfigReferenceCache(SerializationCache.ReferenceType referenceType,
			ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public MasterMonitorConfigReference createNewEntry() {
		return new MasterMonitorConfigReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.MasterMonitorConfigReferenceCache;
	}
}
