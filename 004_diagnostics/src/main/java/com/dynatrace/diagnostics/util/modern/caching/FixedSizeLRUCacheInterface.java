package com.dynatrace.diagnostics.util.modern.caching;

/**
 * A cache of at most a fixed number of elements, each its own key (found through an equal element).
 * When full, putting an element drops the least recently used one and tells the listeners.
 */
public interface FixedSizeLRUCacheInterface<T> {

	/**
	 * Told when an element is dropped to make room.
	 */
	interface FixedSizeLRUCacheListener<T> {

		/**
		 * @param dropped the element dropped
		 * @param droppedBy the element put in its place
		 */
		void entryDropped(T dropped, T droppedBy);
	}

	void addListener(FixedSizeLRUCacheListener<T> listener);

	/**
	 * @return the cached element equal to the given one, null if none; it becomes the most recently used
	 */
	T get(T lookup);

	void put(T element);

	void remove(T element);

	/**
	 * With LRU off, elements are neither reordered nor dropped.
	 */
	void enableLRU(boolean enable);

	/**
	 * @return the elements, most recently used first; slots may be null
	 */
	Object[] getEntries();

	/**
	 * @return the index in {@link #getEntries()} of the least recently used element, -1 if empty
	 */
	int getFirstEntryIndex();

	int size();

	boolean isEmpty();
}
