package com.dynatrace.diagnostics.core.cache;

import java.util.Collection;

/**
 * Factory for key filters.
 */
public class CacheFilters {

	// should be safe, because the only isRelevant will return true.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private final static CacheFilter acceptAll = new CacheFilter() {

		@Override
		public boolean isRelevant(Object key) {
			return true;
		}
	};

	/**
	 * Accept all {@link CacheOperation}s
	 */
	@SuppressWarnings("unchecked")
	public static <T> CacheFilter<T> noFilter() {
		// One shared stateless instance serves every type argument. The unchecked cast holds
		// because isRelevant ignores the key and always returns true.
		return acceptAll;
	}

	/**
	 * @param keyCollection will accept only these keys. The collection can be used to check if a CacheOperation is taken into account. The set shall not be empty, otherwise no operations
	 *            are accepted.
	 * @return an object which can interpret the arguments.
	 */
	public static <KEY> CacheFilter<? super KEY> selection(final Collection<? extends KEY> keyCollection) {
		return new CacheFilter<KEY>() {
			@Override
			public boolean isRelevant(KEY key) {
				// The collection is not copied, so later changes to it change this filter. An
				// empty collection rejects every key.
				return keyCollection.contains(key);
			}
		};
	}

}
