/*
 * Keeps running totals of bytes read, channel read time and file access count, with one shared
 * instance per reading purpose that getStats creates on first request and keeps in a static map.
 * The counters are atomics, so several threads can add to one instance without locking. Separate
 * instances can also be built, filled, and merged into a shared one with add.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SessionReadingStats {
	public enum SessionReadingStatType {
		NonAnalyzerRequests,
		SessionStorageUpdate,
		ResourceDump,
		ClassCache,
		SessionExport,
		ReAnalyze,
		Visits,
		Incidents;
	}
	
	/**
	 * All access goes through getStats, which locks on this map, so two threads asking for the
	 * same new type get the same instance.
	 */
	private static final Map<SessionReadingStatType, SessionReadingStats> statsByType = new HashMap<SessionReadingStatType, SessionReadingStats>();
	
	private final AtomicLong bytesRead = new AtomicLong(0);
	private final AtomicLong channelReadTime = new AtomicLong(0);
	private final AtomicInteger fileAccessCount = new AtomicInteger(0);
	
	public static SessionReadingStats nonAnalyzerReadingsStats() {
		return getStats(SessionReadingStatType.NonAnalyzerRequests);
	}
	
	/**
	 * The lookup and the insert happen under one lock, so each type maps to exactly one instance.
	 * Later calls return that same object, whose counters keep growing until reset is called.
	 */
	public static SessionReadingStats getStats(SessionReadingStatType type) {
		synchronized (statsByType) {
			SessionReadingStats stats = statsByType.get(type);
			
			if (stats == null) {
				stats = new SessionReadingStats();
				statsByType.put(type, stats);
			}
			
			return stats;
		}
	}
	
	public SessionReadingStats() {
	}
	
	public SessionReadingStats(long bytesRead, long channelReadTime) {
		this.bytesRead.addAndGet(bytesRead);
		this.channelReadTime.addAndGet(channelReadTime);
	}
	
	public void reset() {
		bytesRead.set(0);
		channelReadTime.set(0);
		fileAccessCount.set(0);
	}
	
	/**
	 * Each counter is read from the other instance and added on its own, so a writer running at
	 * the same time on either side may be seen only in part. The source instance is not changed.
	 */
	public void add(SessionReadingStats stats) {
		bytesRead.addAndGet(stats.getBytesRead());
		channelReadTime.addAndGet(stats.getChannelReadTime());
		fileAccessCount.addAndGet(stats.fileAccessCount.get());
	}
	
	public void add(long bytesRead, long channelReadTime) {
		addBytesRead(bytesRead);
		addChannelReadTime(channelReadTime);
	}
	
	public void addBytesRead(long bytesRead) {
		this.bytesRead.addAndGet(bytesRead);
	}
	
	public void addChannelReadTime(long channelReadTime) {
		this.channelReadTime.addAndGet(channelReadTime);
	}
	
	public void addFileAccessCount(int fileAccessCount) {
		this.fileAccessCount.addAndGet(fileAccessCount);
	}
	
	public int getFileAccessCount() {
		return fileAccessCount.get();
	}
	
	public void setBytesRead(long bytesRead) {
		this.bytesRead.set(bytesRead);
	}
	
	public void setChannelReadTime(int channelReadTime) {
		this.channelReadTime.set(channelReadTime);
	}
	
	public void setFileAccessCount(int fileCount) {
		fileAccessCount.set(fileCount);
	}
	
	public long getBytesRead() {
		return bytesRead.get();
	}
	
	public long getChannelReadTime() {
		return channelReadTime.get();
	}
	
	@Override
	public String toString() {
		// Channel read time is labelled here as milliseconds.
		return  "bytesRead="+bytesRead.get()+", channelReadTime="+channelReadTime.get()+"ms, fileAccessCount="+fileAccessCount.get();
	}
}
