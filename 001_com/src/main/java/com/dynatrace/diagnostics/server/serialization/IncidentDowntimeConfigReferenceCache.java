/*
 * Reference-object cache for IncidentDowntimeConfigReference entries, built with a reference type
 * and a reference manager. createNewEntry hands back a fresh empty reference each time, and
 * getCacheType reports the matching element type.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;

public class IncidentDowntimeConfigReferenceCache extends ReferenceObjectCache<IncidentDowntimeConfigReference> {

	public IncidentDowntimeConfigReferenceCache(final SerializationCache.ReferenceType referenceType, final ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	/**
	 * Returns a new object on every call, so no state is shared between entries.
	 */
	@Override
	public IncidentDowntimeConfigReference createNewEntry() {
		return new IncidentDowntimeConfigReference();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.IncidentDowntimeConfigReferenceCache;
	}
}
