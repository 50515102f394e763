/*
 * Stores each element as both key and value of a LinkedHashMap kept in insertion order, and gets
 * least-recently-used order by removing and re-putting an element on get and put, so the oldest
 * element is first. put drops the first element once the size exceeds maxSize and passes it with
 * the new element to each listener. getEntries reverses the order to most recent first.
 */
package com.dynatrace.diagnostics.util.modern.caching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * {@link FixedSizeLRUCacheInterface} over a linked hash map kept in use order (least recently used
 * first). Not thread-safe.
 */
public class MapBasedFixedSizeLRUCache<T> implements FixedSizeLRUCacheInterface<T> {

	private final int maxSize;
	private final LinkedHashMap<T, T> elements;
	private final List<FixedSizeLRUCacheListener<T>> listeners = new ArrayList<FixedSizeLRUCacheListener<T>>(1);
	private boolean lruEnabled = true;

	public MapBasedFixedSizeLRUCache(int maxSize) {
		this.maxSize = maxSize;
		// Sized so that maxSize entries stay under the default 0.75 load factor; for example
		// maxSize 12 gives 17.
		this.elements = new LinkedHashMap<T, T>(maxSize * 4 / 3 + 1);
	}

	@Override
	public void addListener(FixedSizeLRUCacheListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public T get(T lookup) {
		T element = elements.get(lookup);
		if (element != null && lruEnabled) {
			// move to the most recently used end
			elements.remove(element);
			elements.put(element, element);
		}
		return element;
	}

	@Override
	public void put(T element) {
		if (lruEnabled) {
			// Removing first moves a re-put element to the most recent end and makes the new
			// instance the stored key; a plain put would keep the old position and key.
			elements.remove(element);
		}
		elements.put(element, element);
		// With LRU off nothing is dropped, so the size can exceed maxSize.
		if (lruEnabled && elements.size() > maxSize) {
			Iterator<T> eldest = elements.keySet().iterator();
			T dropped = eldest.next();
			eldest.remove();
			for (FixedSizeLRUCacheListener<T> listener : listeners) {
				listener.entryDropped(dropped, element);
			}
		}
	}

	@Override
	public void remove(T element) {
		elements.remove(element);
	}

	@Override
	public void enableLRU(boolean enable) {
		this.lruEnabled = enable;
	}

	@Override
	public Object[] getEntries() {
		List<T> mostRecentFirst = new ArrayList<T>(elements.values());
		Collections.reverse(mostRecentFirst);
		return mostRecentFirst.toArray();
	}

	@Override
	public int getFirstEntryIndex() {
		// The least recently used element is last in the reversed array; an empty cache gives -1.
		return elements.size() - 1;
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}
}
