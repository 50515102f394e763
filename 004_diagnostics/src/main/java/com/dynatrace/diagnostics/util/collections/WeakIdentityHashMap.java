/*
 * Maps values to keys held only through weak references and matched by identity; once a key is
 * collected its reference comes off the queue, and every public method drains the queue first,
 * removing those entries from the inner HashMap.
 */
package com.dynatrace.diagnostics.util.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys are held weakly and compared by identity (==); an entry goes away once its key is
 * collected. {@link #entrySet()} is a snapshot of the live entries. Not thread-safe.
 */
public class WeakIdentityHashMap<K, V> extends AbstractMap<K, V> {

	private final HashMap<IdentityWeakReference<K>, V> map = new HashMap<IdentityWeakReference<K>, V>();
	private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

	@Override
	public V get(Object key) {
		expunge();
		// A probe reference without a queue serves only the lookup: its hash and equals match the
		// stored reference of the same object.
		return map.get(new IdentityWeakReference<Object>(key, null));
	}

	@Override
	public boolean containsKey(Object key) {
		expunge();
		return map.containsKey(new IdentityWeakReference<Object>(key, null));
	}

	@Override
	public V put(K key, V value) {
		expunge();
		return map.put(new IdentityWeakReference<K>(key, queue), value);
	}

	@Override
	public V remove(Object key) {
		expunge();
		return map.remove(new IdentityWeakReference<Object>(key, null));
	}

	@Override
	public int size() {
		expunge();
		return map.size();
	}

	@Override
	public void clear() {
		map.clear();
		expunge();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expunge();
		Set<Map.Entry<K, V>> entries = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<IdentityWeakReference<K>, V> e : map.entrySet()) {
			K key = e.getKey().get();
			if (key != null) {
				entries.add(new AbstractMap.SimpleImmutableEntry<K, V>(key, e.getValue()));
			}
		}
		return entries;
	}

	private void expunge() {
		Reference<? extends K> ref;
		// Each polled reference came from put and its key is gone; removal works because its
		// stored hash still finds the bucket and equals matches the same reference instance.
		while ((ref = queue.poll()) != null) {
			map.remove(ref);
		}
	}

	private static final class IdentityWeakReference<T> extends WeakReference<T> {

		/**
		 * Captured at creation so the hash stays the same after the referent is cleared, letting
		 * expunge find the entry.
		 */
		private final int hash;

		IdentityWeakReference(T referent, ReferenceQueue<? super T> queue) {
			super(referent, queue);
			this.hash = System.identityHashCode(referent);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof IdentityWeakReference)) {
				return false;
			}
			Object referent = get();
			return referent != null && referent == ((IdentityWeakReference<?>) obj).get();
		}
	}
}
