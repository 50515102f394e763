package com.dynatrace.diagnostics.core.cache;

/**
 * A filter for keys.
 */
public interface CacheFilter<T> {
	/**
	 * Checks if the key is relevant to the filter. The result set of a query is filtered with the filters.
	 * 
	 * @param key
	 *            to be tested if the filter matches the given key.
	 * @return true if the key shall be part of the reply, otherwise false.
	 */
	boolean isRelevant(T key);
}
