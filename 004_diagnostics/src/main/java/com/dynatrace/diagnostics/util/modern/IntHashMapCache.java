package com.dynatrace.diagnostics.util.modern;

public class IntHashMapCache<T> extends IntHashMap<T> {
	private final int cacheSize;

	/**
	 * Creates a cache that is cleared once it holds more than the given number of entries.
	 * 
	 * @param cacheSize the initial size of the map and the maximum number of entries kept
	 */
	public IntHashMapCache(final int cacheSize) {
		super(cacheSize);
		this.cacheSize = cacheSize;
	}

	@Override
	public T put(final int key, final T value) {
		// Checked before adding, so up to cacheSize + 1 entries are held, and the next put then
		// drops them all.
		if (size() > cacheSize) {
			clear();
		}

		return super.put(key, value);
	}
}
