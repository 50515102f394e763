/*
 * Serializable snapshot of data-center counters. It holds event and exec-path buffer figures, skip
 * and disposal counts, real-time analysis and storage queue sizes, session writing times and
 * shares, and uem and DCRum tallies. Fields are public and can also be reached through getters and
 * setters that only read or assign them, with no checks. Many numeric fields start at -1, so a
 * reader can tell a value never filled in from a real zero. The uem and DCRum fields and
 * execPathBufferDuration default to 0, and the StatCounter and class-cache fields default to null.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.io.Serializable;

public class DataCenterStatistics implements Serializable {
	/**
	 * Java serialization rejects a stream whose id differs from this one, so changing it stops
	 * older snapshots from being read.
	 */
	private static final long serialVersionUID = 1L;
	public int execPathBufferSize = -1;
	public int eventsUnpairedCount = -1;
	public long eventsReceivedCount = -1;
	public long execPathBufferNodesCount = -1;
	public long totalNodesCount = -1;
	public long counterSkipEvents = -1;
	public long counterSkipExecPaths = -1;
	public int metaTypeMapSize = -1;
	public long totalSkippedEventsServer = -1;

	public long skippedEventsWithoutTransformation = -1;

	/**
	 * Each skip reason has its own counter, and each starts at -1 like the totals above.
	 */
	public long skippedEventForCompletedPath = -1;
	public long skippedEventBecauseInvalidFirstNode = -1;
	public long skippedStartSubPathEventAsRootPathRemoved = -1;
	public long skippedStartSubPathEventAsPurePathCompleted = -1;
	public long skippedEventForRemovedPath = -1;
	public long skippedEndPathEventForNotStartedPath = -1;
	public long skippedStartSubPathEventForNonExistingRootAgent = -1;
	
	public long skippedExitEventsAsUnableToPair = -1;
	public long skippedNodesDueToTruncation = -1;

	/**
	 * Disposal counts: one total field, then one field for each named cause, all unset at -1.
	 */
	public long disposedPurePathsEarlyTotal = -1;
	public long disposedPurePathsEarlyRootAgentNotAvailable = -1;
	public long disposedPurePathsEarlyEmptyRootPath = -1;
	public long disposedPurePathsEarlyClearSession = -1;
	public long disposedPurePathsEarlyFullBuffer = -1;
	public long disposedPurePathsEarlyAgeLimit = -1;
	public long disposedPurePathsMemoryLimit = -1;

	/**
	 * This is a double, unlike the counters around it, so it can hold a fractional time; -1 still
	 * means unset.
	 */
	public double timeRealtimeAnalyzedPaths = -1;

	public long counterRealtimeAnalyzedPaths = -1;
	public long counterSkipExecPathsNotRealtimeAnalyzed = -1;
	public long counterAlienPaths = -1;
	public int realTimePathAnalysisThreadsCount = -1;
	public int realTimePathAnalysisQueueSize = -1;
	public int cyclicEventAnalysisThreadsCount = -1;
	public int cyclicEventQueueSize = -1;

	public long counterStoredPaths = -1;
	public long counterSkipExecPathsNotStored = -1;
	public int storageQueueSize = -1;

	/**
	 * Stays null until setClassCacheInfo or a direct assignment supplies the cache details.
	 */
	public ClassCacheInfo classCacheInfo = null;

	/**
	 * Unlike the other StatCounter fields it has no explicit initializer, but Java still defaults
	 * it to null.
	 */
	public StatCounter eventProcessingStat;

	public StatCounter sessionWritingTime = null;
	public StatCounter purePathWritingTime = null;
	public StatCounter singlePurePathWritingTime = null;
	public StatCounter timeSeriesWritingTime = null;
	public StatCounter incidentWritingTime = null;
	public StatCounter fixupWritingTime = null;

	/**
	 * Utilization and share values are doubles that stay at -1 until set; this class does not fix
	 * their scale.
	 */
	public double sessionWritingUtilization = -1;
	public double purePathWritingShare = -1;
	public double timeSeriesWritingShare = -1;
	public double incidentWritingShare = -1;
	public double fixupWritingShare = -1;

	/**
	 * The uem counters have no initializer, so they start at 0 rather than -1, and an unset value
	 * reads as zero.
	 */
	public int uemNumActivePartialEvents;
    public int uemNumUnprocessedEvents;
    public int uemNumActiveSessions;
    public int uemNumActiveActions;
    public int uemNumActiveRequests;
    public int uemNumProcessedRootActions;
    public int uemNumProcessedActions;
    public int uemNumProcessedActionPreviews;
    public int uemNumProcessedWebRequests;
    public int uemNumProcessedWebSocketRequests;
    public int uemNumLinkedRequests;
    public int uemNumUnlinkedRequests;
    public int uemNumDroppedPartialEvents;
    public int uemNumInternalErrors;
    
    public int uemNumUnprocessedMobileEvents;
    public int uemNumActiveMobileRequests;
    public int uemNumProcessedMobileRootActions;
    public int uemNumProcessedMobileActions;
    public int uemNumProcessedMobileLifecycleActions;
    public int uemNumProcessedMobileRequests;
    public int uemNumProcessedMobileNamedEvents;
    public int uemNumProcessedMobileCustomValues;
    public int uemNumProcessedMobileErrors;
	public int uemNumSkippedMobileEvents;

	public int uemNumStreamingMediaErrors;
	public int uemNumActiveStreamingMediaInfos;
	public int uemNumProcessedStreamingMediaInfos;

    public int uemLicensingNumVisits;
    public int uemLicensingNumSplitVisits;
    public int uemLicensingNumBounces;

	/**
	 * DCRum record counts are longs that default to 0, as does sizeOfRecentPPCache.
	 */
	public long numberOfDCRumRecords;
	public long numberOfDCRumRecordsLivePP;
	public long numberOfDCRumRecordsStoredPP;
	public long numberOfDCRumRecordsWithoutPP;
	public long numberOfDCRumRecordsStoredPPLookupFailed;
	public long sizeOfRecentPPCache;

	/**
	 * Defaults to 0, not -1, and has a getter but no setter, so it can only be filled by direct
	 * field access.
	 */
	public long execPathBufferDuration;
	public int uemNumVisits;

	public StatCounter uemVisitStoreAgingLockTime = null;
	public StatCounter uemVisitAnalysisTime = null;

	public long getExecPathBufferDuration() {
		return execPathBufferDuration;
	}

	/**
	 * @return size of exec path buffer.
	 */
	public int getExecPathBufferSize() {
		return execPathBufferSize;
	}

	public void setExecPathBufferSize(int value) {
		// No range check is made: any int is stored, including -1 to mark the value unset again.
		this.execPathBufferSize = value;
	}

	public int getEventsUnpairedCount() {
		return eventsUnpairedCount;
	}

	public void setEventsUnpairedCount(int value) {
		this.eventsUnpairedCount = value;
	}

	public long getEventsReceivedCount() {
		return eventsReceivedCount;
	}

	public void setEventsReceivedCount(long value) {
		this.eventsReceivedCount = value;
	}

	public long getExecPathBufferNodesCount() {
		return execPathBufferNodesCount;
	}

	public void setExecPathBufferNodesCount(long value) {
		this.execPathBufferNodesCount = value;
	}

	public long getTotalNodesCount() {
		return totalNodesCount;
	}

	public void setTotalNodesCount(long value) {
		this.totalNodesCount = value;
	}

	public long getCounterSkipEvents() {
		return counterSkipEvents;
	}

	public void setCounterSkipEvents(long value) {
		this.counterSkipEvents = value;
	}

	public long getCounterSkipExecPaths() {
		return counterSkipExecPaths;
	}

	public void setCounterSkipExecPaths(long value) {
		this.counterSkipExecPaths = value;
	}

	/**
	 * This accessor pair reads and writes the field skippedNodesDueToTruncation, so search for
	 * that name when tracing where it is written.
	 */
	public long getCounterSkippedNodesDueToTruncation() {
		return skippedNodesDueToTruncation;
	}

	public void setCounterSkippedNodesDueToTruncation(long value) {
		this.skippedNodesDueToTruncation = value;
	}
	
	/**
	 * This accessor pair is backed by the field skippedExitEventsAsUnableToPair.
	 */
	public long getCounterSkippedExitEventsDueToMissingEntryEvent() {
		return skippedExitEventsAsUnableToPair;
	}

	public void setCounterSkippedExitEventsDueToMissingEntryEvent(long value) {
		this.skippedExitEventsAsUnableToPair = value;
	}
	
	public int getMetaTypeMapSize() {
		return metaTypeMapSize;
	}

	public void setMetaTypeMapSize(int value) {
		this.metaTypeMapSize = value;
	}

	public ClassCacheInfo getClassCacheInfo() {
		return classCacheInfo;
	}

	/**
	 * Stores the given reference without copying it, so later changes to that ClassCacheInfo show
	 * through this snapshot.
	 */
	public void setClassCacheInfo(ClassCacheInfo value) {
		this.classCacheInfo = value;
	}
}
