/*
 * Keeps one shared StackTraceInfo cache, built once in a static field and reached through
 * getInstance. cache hands each instance to the inherited WeakCache add and returns whatever add
 * gives back.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

import com.dynatrace.diagnostics.util.modern.WeakCache;

import java.util.concurrent.ConcurrentHashMap;

public class StackTraceInfoCache extends WeakCache<StackTraceInfo> implements StackTraceInfoCacheInterface {

	private static StackTraceInfoCache instance = new StackTraceInfoCache(4096);

	private StackTraceInfoCache(int maxSize) {
		// The maxSize value reaches ConcurrentHashMap as its initial capacity.
		super(new ConcurrentHashMap<>(maxSize));
	}

	public static StackTraceInfoCache getInstance() {
		return instance;
	}

	@Override
	public StackTraceInfo cache(StackTraceInfo instance) {
		return add(instance);
	}

	public int getSize() {
		// Reads the static singleton, not this; only one instance exists because the constructor
		// is private.
		return instance.size();
	}

}
