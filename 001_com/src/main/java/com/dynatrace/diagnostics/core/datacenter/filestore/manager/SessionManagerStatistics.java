/*
 * Keeps running totals for stored sessions: the count and byte size of finished sessions, both
 * overall and per session type, plus figures set from outside for processing and locked sessions,
 * free disk space and per-profile maps. Finished sessions enter through addSession, have their
 * size changed through finishedSessionSizeChanged and leave through removeSession. All three keep
 * sessionSizes, the per-type entry and the finished totals in step. A session's type must have
 * been added before its size can change or it is removed, otherwise an exception is thrown.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.sizetracker.FinishedSessionSizeChangedListener;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

/*
 * An object containing statistics about the
 * file based session manager.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SessionManagerStatistics implements FinishedSessionSizeChangedListener {
	private static final Logger logger = Logger.getLogger(SessionManagerStatistics.class.getName());
	
	/*
	 * Inner class containing information
	 * concerning the statistics of sessions
	 * of a specific type
	 */
	private static class SessionTypeStatistics {
		StoredSessionType type;
		/**
		 * Number of sessions of this type added and not yet removed; size is the sum of their last
		 * recorded sizes.
		 */
		int count;
		long size;
	}
	
	/**
	 * Marked for exclusion from the named serializer, as is sessionSizes, so only the plain
	 * counters and the two profile maps are serialized.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private final Map<StoredSessionType,SessionTypeStatistics> statisticsByType = new HashMap<StoredSessionType,SessionTypeStatistics>();
	
	/**
	 * Last recorded size per session reference; the per-profile size query and the deltas in
	 * finishedSessionSizeChanged and removeSession are taken from here.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private final Map<StoredSessionReference, Long> sessionSizes = new HashMap<StoredSessionReference, Long>();
	
	/* profileID, size */
	private Map<String,Long> totalSessionSizePerSystemProfile = new HashMap<String,Long>();
	
	/**
	 * Replaced wholesale by updateTimeframePerSystemProfile; the getter hands out that same map
	 * instance.
	 */
	private Map<String,Long> timeframePerSystemProfile = new HashMap<String, Long>();
	
	private int finishedSessionCount = 0;
	private long finishedSessionSize = 0;
	private int processingSessionCount = 0;
	private long processingSessionSize = 0;
	private int lockedSessionCount = 0;
	private long lockedSessionSize = 0;
	private long freeDiskSpace = 0;
	
	public long getLockedSessionSize(){
		return this.lockedSessionSize;
	}
	
	public int getLockedSessionCount(){
		return this.lockedSessionCount;
	}
	
	public void updateLockedSessionCount(int lockedSessionCount){
		this.lockedSessionCount = lockedSessionCount;
	}
	
	public void updateLockedSessionSize(long lockedSessionSize){
		this.lockedSessionSize = lockedSessionSize;
	}
	
	public void updateProcessingSessionSize(long size){
		this.processingSessionSize = size;
	}

	/**
	 * Locked sessions are not part of this sum, only finished plus processing.
	 */
	public long getTotalSessionSize(){
		return (this.finishedSessionSize + this.processingSessionSize);
	}
	
	/**
	 * Scans every registered session, so cost grows with the session count. Example: sessions of
	 * profile "A" sized 10 and 30 and one of "B" sized 5 give 40 for "A".
	 */
	public long getFinishedSessionSize(String profileName){
		long size = 0;
		
		for(Entry<StoredSessionReference, Long> e : this.sessionSizes.entrySet()){
			if(e.getKey().getSystemProfileName().equals(profileName)){
				size += e.getValue();
			}
		}
		
		return size;
	}
	public long getProcessingSessionSize(){
		return this.processingSessionSize;
	}
	
	public int getTotalSessionCount(){
		return this.finishedSessionCount + this.processingSessionCount;
	}

	public long getFinishedSessionSize(){
		return this.finishedSessionSize;
	}
	
	public int getFinishedSessionCount(){
		return this.finishedSessionCount;
	}
	
	/**
	 * @return a collection of statistics of class {@link SessionTypeStatistics}
	 */
	public Collection<SessionTypeStatistics> getStatistics(){
		return this.statisticsByType.values();
	}
	
	public SessionTypeStatistics getStatistics(StoredSessionType type){
		return this.statisticsByType.get(type);
	}
	
	/**
	 * Returns 0 for a type never added; a type whose sessions were all removed keeps its entry
	 * with count 0.
	 */
	public int getSessionCount(StoredSessionType type){
		SessionTypeStatistics stats = this.statisticsByType.get(type);
		if(stats == null){
			return 0;
		}
		return stats.count;
	}
	
	/**
	 * The per-type entry is created on the first session of a type and is never removed
	 * afterwards, which later size changes and removals of that type depend on.
	 */
	public void addSession(final StoredSessionMetaData session){
		StoredSessionType type = session.getType();
		SessionTypeStatistics stats = this.statisticsByType.get(type);
		if(stats == null){
			stats = new SessionTypeStatistics();
			stats.type = type;
			this.statisticsByType.put(type, stats);
		}
		
		final long size = session.getSize();
		this.sessionSizes.put(session.getSessionReference(), size);
		stats.count++;
		this.finishedSessionCount++;
		stats.size += size;
		this.finishedSessionSize += size;
	}
	
	@Override
	public void finishedSessionSizeChanged(final StoredSessionMetaData session, final long newSize) throws SessionNotFoundException{
		final StoredSessionType type = session.getType();
		final SessionTypeStatistics stats = this.statisticsByType.get(type);
		if(stats == null){
			throw new SessionNotFoundException("Unable to update (due to size change) a session of type "
						+ type + ". No session of this type has been added before");
		}
		
		final Long lastSize = this.removeSessionSize(session);
		if(lastSize == null){
			throw new SessionNotFoundException("Couldn't find session " + session.getSessionReference() + " when trying to update its size.");
		}
		
		this.sessionSizes.put(session.getSessionReference(), newSize);
		stats.size-=lastSize;
		stats.size+=newSize;
		this.finishedSessionSize-=lastSize;
		this.finishedSessionSize+=newSize;
	}
	
	/**
	 * An unknown type throws IllegalStateException, while an unknown reference of a known type
	 * only logs a warning and leaves all counters unchanged.
	 */
	public void removeSession(final StoredSessionMetaData session){
		final StoredSessionType type = session.getType();
		final SessionTypeStatistics stats = this.statisticsByType.get(type);
		if(stats == null){
			throw new IllegalStateException("Unable to remove a session of type "+type+". No session of this type has been added before");
		}
		
		final Long lastSize = this.removeSessionSize(session);
		if(lastSize != null){
			this.finishedSessionCount--;
			stats.count--;
			stats.size-=lastSize;
			this.finishedSessionSize-=lastSize;
		}
	}
	
	/**
	 * @param session
	 * @return the last known size of the session, <code>null</code> if the size is unknown
	 */
	private Long removeSessionSize(final StoredSessionMetaData session){
		// Removing doubles as the lookup: finishedSessionSizeChanged puts the new size back
		// afterwards, and removeSession leaves it removed.
		Long lastSize = this.sessionSizes.remove(session.getSessionReference());
		if(lastSize == null){
			logger.warning("Unable to find a registered session size for session "+session.getName());
		}
		return lastSize;
	}
	
	public int getProcessingSessionCount(){
		return this.processingSessionCount;
	}
	
	/**
	 * Only the count moves here; the processing size is set separately through
	 * updateProcessingSessionSize.
	 */
	public void incProcessingSessionCount(){
		this.processingSessionCount++;
	}
	
	public void decProcessingSessionCount(){
		this.processingSessionCount--;
	}
	
	/**
	 * Logs only the finished totals, each per-type entry and the processing count; locked and disk
	 * figures are not logged.
	 */
	public void dumpStatistics(){
		
		logger.info("Managed session statistics:");
		logger.info(" Total session count: "+this.getFinishedSessionCount()+", size: "+this.getFinishedSessionSize());
		
		Collection<SessionTypeStatistics> sessionStatsColl = this.getStatistics();
		
		for(SessionTypeStatistics stat : sessionStatsColl){
			logger.info("  Session Type: "+stat.type+", count="+stat.count+", size="+stat.size);
		}
		
		logger.info(" Processing session count: "+this.processingSessionCount);
	}

	/**
	 * These setters overwrite the totals without touching sessionSizes or the per-type entries, so
	 * later add and remove calls adjust from the new base.
	 */
	public void setFinishedSessionCount(int finishedSessionCount) {
		this.finishedSessionCount = finishedSessionCount;
	}

	public void setFinishedSessionSize(long finishedSessionSize) {
		this.finishedSessionSize = finishedSessionSize;
	}

	public void setProcessingSessionCount(int processingSessionCount) {
		this.processingSessionCount = processingSessionCount;
	}
	
	public void updateDiskSpace(long freeDiskSpace){
		this.freeDiskSpace = freeDiskSpace;
	}
	
	public long getFreeDiskSpace(){
		return this.freeDiskSpace;
	}

	public long getMaxSensibleQuota(){
		// Result in whole GiB, rounded down by integer division. Example: 10 GiB free plus 6 GiB
		// of sessions is 17179869184 bytes, which divided by 1073741824 gives 16. The cast makes
		// the divisor a long.
		return (getFreeDiskSpace() + getTotalSessionSize())/((long)1024*1024*1024);
	}

	public void updateTimeframePerSystemProfile(Map<String,Long> timeframePerSystemProfile) {
		this.timeframePerSystemProfile = timeframePerSystemProfile;
	}

	public Map<String,Long> getTimeframePerSystemProfile() {
		return this.timeframePerSystemProfile;
	}
	
	public void updateTotalSessionSizePerSystemProfile(Map<String, Long> totalSessionSizePerSystemProfile) {
		this.totalSessionSizePerSystemProfile = totalSessionSizePerSystemProfile;
	}
	
	public Map<String, Long> getTotalSessionSizePerSystemProfile() {
		return this.totalSessionSizePerSystemProfile;
	}
}
