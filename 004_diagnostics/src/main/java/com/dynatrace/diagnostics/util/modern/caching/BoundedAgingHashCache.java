package com.dynatrace.diagnostics.util.modern.caching;

/**
 * Cache bounded in element count whose entries age by the time they were first inserted.
 */
public interface BoundedAgingHashCache<T> {

	/**
	 * Puts a value to the cache. If there is already an equal entity in the cache it is not replaced.
	 *
	 * @param value value added to the cache.
	 * @return Returns
	 * <ul>
	 * <li>the <code>value</code> if it was rejected because an equal element is already in the cache,</li>
	 * <li><code>null</code> if there was the element itself (by object identity)
	 *   that was added to the cache for a second time.</li>
	 * </ul>
	 */
	T putOrReject(T value);

	/**
	 * Puts a value to the cache. If there is already an equal entity in the cache it is replaced.
	 *
	 * @param value value added to the cache.
	 * @return Returns the element that was replaced by <code>value</code>
	 *         or <code>null</code> if there has not been an old element to replace.
	 */
	T putOrReplace(T value);

	/**
	 * Returns the cached instance equal to the argument, or null.
	 */
	T get(T entity);

	void clear();

	/**
	 * Deletes the oldest elements from the cache, up to the given <code>timestampLimit</code>.
	 */
	void deleteOldest(long timestampLimit);

	/**
	 * Returns the number of elements of the cache. This includes elements that have exceeded the age limit but are not deleted yet.
	 *
	 * @return size of the cache. can be 0 if the cache is empty.
	 */
	int size();

}
