package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;

/**
 * Cache of the task schedule references written to and read from one stream; a reference read for the first time
 * is read into a new, empty reference.
 */
public class TaskReferenceCache extends ReferenceObjectCache<TaskScheduleReference<?, ?>> {

	public TaskReferenceCache(ReferenceType referenceType) {
		super(referenceType);
	}

	public TaskReferenceCache(ReferenceType referenceType, ReferenceManagerInterface referenceManager) {
		super(referenceType, referenceManager);
	}

	@Override
	public TaskScheduleReference<?, ?> createNewEntry() {
		return new TaskScheduleReference<Object, TaskResult>();
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.TaskReferenceCache;
	}
}
