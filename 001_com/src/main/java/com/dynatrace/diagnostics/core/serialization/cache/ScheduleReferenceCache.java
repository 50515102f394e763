package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

/**
 * Cache of the schedule references written to and read from one stream; a reference read for the first time
 * is read into a new, empty reference.
 */
@SuppressWarnings("rawtypes")
public class ScheduleReferenceCache extends ReferenceObjectCache<ScheduleReference> {

	public ScheduleReferenceCache(ReferenceType referenceType) {
		super(referenceType);
	}

	public ScheduleReferenceCache(ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public ScheduleReference createNewEntry() {
		return new ScheduleReference();
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.ScheduleReferenceCache;
	}
}
