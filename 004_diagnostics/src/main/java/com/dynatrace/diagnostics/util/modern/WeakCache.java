/*
 * Keeps one shared instance per group of equal values while holding them only weakly. add returns
 * a cached equal value that is still reachable; otherwise it stores its argument and returns it.
 * Each value lives in an Entry that is both key and value in the map. The collector enqueues
 * cleared Entries, and checkQueue removes them before add, size, isEmpty and clear do their work.
 */
package com.dynatrace.diagnostics.util.modern;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache<V> {
	
	//cache data
	protected final ReferenceQueue<V> queue;
	protected final Map<Entry<V>, Entry<V>> internalMap;
	
	public static class Entry<V> extends WeakReference<V> {
		/**
		 * Taken from the referent at construction, so a cleared Entry keeps its hash and
		 * checkQueue can still locate it in the map.
		 */
		private final int hashCode;

		public Entry(V referent, ReferenceQueue<V> queue) {
			super(referent, queue);
			hashCode = referent.hashCode();
		}
		
		@Override
		public final int hashCode() {
			return hashCode;
		}

		/**
		 * Compares referents, so a fresh lookup Entry for a new value matches the stored Entry of
		 * an equal one. Once cleared, an Entry equals only another cleared Entry.
		 */
		@Override
		public boolean equals(Object obj) {
			final V entry = get();
			if (obj == entry || obj == this) {
				return true;
			} else if (entry == null) {
				if (obj instanceof Entry) {
					final Entry ee = (Entry) obj;
					return (ee.get() == null);
				}
				return false;
			} else if (obj instanceof Entry) {
				return entry.equals(((Entry<V>) obj).get());
			} else {
				return entry.equals(obj);
			}
		}
	}


	public WeakCache(Map<Entry<V>, Entry<V>> internal)
	{
		//init
		internalMap = internal;
		queue = new ReferenceQueue<V>();
	}

	public WeakCache(final int initialSize)
	{
		this(new HashMap<Entry<V>, Entry<V>>(initialSize));
	}
	
	protected void checkQueue() {
		Entry<V> entry;
		while ((entry = (Entry<V>) queue.poll()) != null) {
			internalMap.remove(entry);
		}
	}
	
	public void clear() {
		checkQueue();
		internalMap.clear();
	}
	
	public boolean isEmpty() {
		checkQueue();
		return internalMap.isEmpty();
	}
	
	public int size() {
		checkQueue();
		return internalMap.size();
	}

	public V add(V e) {
		checkQueue();
		return addWithoutCheckQueue(e);
	}
	

	public boolean contains(V e) {
		Entry<V> currentEntry = new Entry<V>(e, queue);
		Entry<V> entry = internalMap.get(currentEntry);
		return (entry != null);
	}
	
	public V get(V e) {
		Entry<V> currentEntry = new Entry<V>(e, queue);
		Entry<V> entry = internalMap.get(currentEntry);
		if (entry != null) return entry.get();
		return null;
	}
	
	protected V addWithoutCheckQueue(V e) {
		Entry<V> currentEntry = new Entry<V>(e, queue);
		Entry<V> entry = internalMap.get(currentEntry);
		if (entry != null) {
			V value = entry.get();

			if (value != null) {
				//an equal value is still cached, return it
				return value;
			}
		}

		//else put new value
		internalMap.put(currentEntry, currentEntry);

		return e;
	}
}
