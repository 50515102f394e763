package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.ReferenceObjectCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.shared.ServerTaskScheduleReference;

/**
 * Cache for {@link TaskScheduleReference} objects.<br>
 * <br>
 * Use this cache to create new entries.
 */
public class ServerTaskReferenceCache extends ReferenceObjectCache<TaskScheduleReference<?, ?>> {

	public ServerTaskReferenceCache(SerializationCache.ReferenceType checkType) {
		super(checkType);
	}
	
	/**
	 * Same as the one-argument form, but also hands a reference manager to ReferenceObjectCache.
	 */
	public ServerTaskReferenceCache(final SerializationCache.ReferenceType checkType, final ReferenceManagerInterface referenceManager) {
		super(checkType, referenceManager);
	}
	
	@Override
	public TaskScheduleReference<?, ?> createNewEntry() {
		// The cache is typed to TaskScheduleReference with wildcards, so the server implementation
		// is built with the widest type arguments its bounds allow to fit any entry.
		return new ServerTaskScheduleReference<>();
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.ServerTaskReferenceCache;
	}
}
