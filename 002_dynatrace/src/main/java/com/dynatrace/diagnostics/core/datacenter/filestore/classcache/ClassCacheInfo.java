/*
 * Gathers the counters and sizes of a class cache for reporting. The access and hit counters are
 * raised one at a time through synchronized methods. The cache sizes, byte sizes and timestamps
 * are pushed in through plain setters by whoever measures them. The lookup-time counter exists
 * only if performance measuring was asked for at construction, so its getter can return null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.classcache;

import com.dynatrace.diagnostics.global.counter.StatCounter;

/**
 * Statistics of a class cache: accesses and hits of its in-memory caches, the sizes of the caches
 * and of the cache file, and (only when performance is measured) the time of class look-ups in
 * the file.
 */
public class ClassCacheInfo {

	/**
	 * Binary megabyte, so bytesToMB(3670016) gives 3: the value is 3.5 MB and the long division
	 * drops the fraction.
	 */
	private static final long BYTES_PER_MB = 1024L * 1024L;

	/**
	 * Access and hit counts come in pairs per cache, so a hit rate is hits divided by accesses,
	 * e.g. 80 hits of 100 accesses is 80%.
	 */
	private int stringCacheAccesses;
	private int stringCacheHits;
	private int classCacheAccesses;
	private int classCacheHits;
	private int classIndexCacheAccesses;
	private int classIndexCacheHits;

	private int classCacheSize;
	private int classIndexCacheSize;

	private long classCacheSizeBytes;
	private long classCacheSizeBytesAfterLastCleanup;
	private long lastCleanUpTimestamp;
	private long classCacheCreationTimestamp;

	/** null unless performance is measured. */
	private final StatCounter classLookupTimeFromFile;

	/**
	 * The constructor's flag is the only place that decides whether lookup times are collected at
	 * all.
	 */
	public ClassCacheInfo(boolean measurePerformance) {
		this.classLookupTimeFromFile = measurePerformance ? new StatCounter() : null;
	}

	public static long bytesToMB(long bytes) {
		return bytes / BYTES_PER_MB;
	}

	/**
	 * Synchronized so that two threads counting at once do not lose an increment.
	 */
	public synchronized void incStringCacheAccesses() {
		stringCacheAccesses++;
	}

	public synchronized void incStringCacheHits() {
		stringCacheHits++;
	}

	public synchronized void incClassCacheAccesses() {
		classCacheAccesses++;
	}

	public synchronized void incClassCacheHits() {
		classCacheHits++;
	}

	public synchronized void incClassIndexCacheAccesses() {
		classIndexCacheAccesses++;
	}

	public synchronized void incClassIndexCacheHits() {
		classIndexCacheHits++;
	}

	public synchronized int getStringCacheAccesses() {
		return stringCacheAccesses;
	}

	public synchronized int getStringCacheHits() {
		return stringCacheHits;
	}

	public synchronized int getClassIndexCacheAccesses() {
		return classIndexCacheAccesses;
	}

	public synchronized int getClassIndexCacheHits() {
		return classIndexCacheHits;
	}

	/**
	 * Returns null when the instance was built without performance measuring, so callers must
	 * check before recording.
	 */
	public StatCounter getClassLookupTimeFromFile() {
		return classLookupTimeFromFile;
	}

	public void setClassCacheSize(int classCacheSize) {
		this.classCacheSize = classCacheSize;
	}

	public void setClassIndexCacheSize(int classIndexCacheSize) {
		this.classIndexCacheSize = classIndexCacheSize;
	}

	public long getClassCacheSizeBytes() {
		return classCacheSizeBytes;
	}

	public void setClassCacheSizeBytes(long classCacheSizeBytes) {
		this.classCacheSizeBytes = classCacheSizeBytes;
	}

	public void setClassCacheSizeBytesAfterLastCleanup(long classCacheSizeBytesAfterLastCleanup) {
		this.classCacheSizeBytesAfterLastCleanup = classCacheSizeBytesAfterLastCleanup;
	}

	public void setLastCleanUpTimestamp(long lastCleanUpTimestamp) {
		this.lastCleanUpTimestamp = lastCleanUpTimestamp;
	}

	public void setClassCacheCreationTimestamp(long classCacheCreationTimestamp) {
		this.classCacheCreationTimestamp = classCacheCreationTimestamp;
	}

	@Override
	public synchronized String toString() {
		// The class cache access and hit counts have no getter and are seen only here; the string
		// and class index counters and the lookup time are left out of this text and are read
		// through their getters.
		return "ClassCacheInfo[classes: " + classCacheSize + ", class index: " + classIndexCacheSize
				+ ", class accesses/hits: " + classCacheAccesses + "/" + classCacheHits
				+ ", size: " + classCacheSizeBytes + " bytes, after last cleanup: " + classCacheSizeBytesAfterLastCleanup
				+ " bytes, last cleanup: " + lastCleanUpTimestamp + ", created: " + classCacheCreationTimestamp + "]";
	}
}
