package com.dynatrace.diagnostics.core.cache;

/**
 * This interface can be used to handle the changes of the data cache. It works as follows:
 * 
 * <pre>
 *  in JVM_1 [new RefreshServer] send buffered CacheOperations (RefreshCacheRequest) to JVM_2
 *  in JVM_2 [new RefreshClient] receives the buffered CacheOperations (RefreshCacheResponse) and replay the operations in the data cache.
 * </pre>
 * <p>
 * If the refresh server does a request while the refresh client also updates the remote data cache, then the queue which contains the operations will grow and grow.
 * 
 * @apiviz.has com.dynatrace.diagnostics.core.cache.RefreshCacheRequest oneway - -
 * @apiviz.has com.dynatrace.diagnostics.core.cache.RefreshCacheResponse oneway - -
 */
public interface CacheChangesBookkeeper<KEY, VAL> {
	/**
	 * Return all buffered operations since the highest sequence number. If the {@link RefreshCacheRequest} was invalid, then an equivalent invalid {@link RefreshCacheResponse} will be
	 * returned, because the sequence numbers differ.
	 * 
	 * @param requestBuilder can contain only a filter on some keys.
	 * @return never null RefreshCacheResponse object.
	 */
	RefreshCacheResponse<KEY, VAL> getResponse(RefreshCacheRequest<KEY> requestBuilder);

	/**
	 * Adds a (key,value) pair into the external database.
	 * 
	 * @param key used to query the data cache.
	 * @param value to store in the external system.
	 * @return true, if the data was successfully stored.
	 */
	boolean put(KEY key, VAL value);

	/**
	 * Removes the key from the external database.
	 * 
	 * @param key the key to be omitted.
	 */
	void remove(KEY key);

	/**
	 * Invalidates the complete source data cache.
	 */
	void invalidateCache();
}
