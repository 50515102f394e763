package com.dynatrace.diagnostics.util.modern.caching;

import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract LRU cache. Provides basic functionality and a "talky" interface.
 */
public abstract class AbstractLRUCache<K, V> implements LRUCache<K, V> {

	/**
	 * Stays null until set or first requested.
	 */
	private TimestampProvider timestampProvider;

	protected List<CacheListener<K, V>> listeners;

	@Override
	public void setTimestampProvider(TimestampProvider timestampProvider) {
		this.timestampProvider = timestampProvider;
	}

	/**
	 * Return current TimestampProvider. If there's no currently - create new DefaultTimestampProvider instance.
	 *
	 * @return instance of TimestampProvider
	 */
	public TimestampProvider getTimestampProvider() {
		// When none was set, a DefaultTimestampProvider is created on first use and kept.
		if (timestampProvider == null) {
			timestampProvider = new DefaultTimestampProvider();
		}
		return timestampProvider;
	}

	/**
	 * Fail with an exception if given key is null. This prevents the cache from landing in an
	 * inconsistent state.
	 *
	 * @param key
	 */
	protected void failOnKeyNullness(K key) {
		if (key == null) {
			throw new IllegalArgumentException("key must not be null");
		}
	}

	/**
	 * Subscribes the given listener. This listener will be notified when some cache entries are
	 * dropped.
	 *
	 * @param listener
	 */
	@Override
	public void addListener(CacheListener<K, V> listener) {
		if (listeners == null) {
			// Created on the first subscription, so caches without listeners hold no list.
			listeners = new ArrayList<CacheListener<K, V>>(1);
		}
		listeners.add(listener);
	}

	/**
	 * Notify listeners taht given key and value has been dropped. Subclasses should call this method whenever they
	 * removed some entries.
	 *
	 * @param key
	 * @param value
	 */
	protected void notifyDropped(K key, V value) {
		// Without listeners, dropping entries notifies no one.
		if (listeners == null) {
			return;
		}

		// Listeners run synchronously on the caller's thread in subscription order. An exception
		// from one propagates and skips the remaining listeners.
		for(CacheListener<K, V> listener : listeners) {
			listener.entryDropped(key, value);
		}
	}
}
