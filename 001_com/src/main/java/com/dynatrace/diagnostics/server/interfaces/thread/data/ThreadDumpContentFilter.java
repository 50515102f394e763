package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.TreeSet;

/**
 * The ThreadDumpContentFilter holds different flags which filters the Thread Dump Content.
 */
@SerializedBy({
        "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
        "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class ThreadDumpContentFilter extends AbstractStatefulObject {
    // Memento type id. saveState persists only threadId and monitorObjectId, so the comparison
    // mode and show/hide flags are not kept across a restore.
    private static final String FILTER_KEY = "filter";

    /**
     * The Filter operation for comparisons between two or more dumps
     */
    public enum Filter {
        /** union of dumps */
        union,
        /** intersection of dumps */
        intersection,
        /** complement between two dumps */
        complement
    }

    /** Comparison filter */
    private Filter comparisonFilter = Filter.union;

    /** true if new threads should be shown (when doing a comparison) */
    private boolean showNewThreads = true;
    /** true if terminated threads are shown (when doing a comparison) */
    private boolean showTerminatedThreads = true;
    /** true if dynatrace internal threads should be shown */
    private boolean showDynatraceThreads = true;
    /** true if threads that dont seem to be working on any monitor should be hidden */
	private boolean hideIdleMonitors = false;
    
    // A null threadId or monitorObjectId means that criterion does not restrict anything.
    private Integer threadId = null;
    private Integer monitorObjectId = null;
    private static final String MONITOR_ID_KEY = "monitorId";
	
	private static final String FILTER_THREAD_KEY = "filterThread";

    public boolean isShowNewThreads() {
        return showNewThreads;
    }

    public boolean isShowTerminatedThreads() {
        return showTerminatedThreads;
    }

    public Filter getComparisonFilter() {
        return comparisonFilter;
    }

    /**
     * Returns whether dynatrace internal threads should be shown or not
     * @return flag
     */
    public boolean isShowDynatraceThreads() {
        return showDynatraceThreads;
    }

    /**
     * Set flag whether dynatrace internal threads should be shown or not
     * @param showDynatraceThreads flag
     */
    public void setShowDynatraceThreads(boolean showDynatraceThreads) {
        this.showDynatraceThreads = showDynatraceThreads;
    }

    /**
     * Returns whether idle monitors (threads not waiting/blocked on any monitor) should be hidden or not
     * @return flag
     */
    public boolean isHideIdleMonitors() {
		return hideIdleMonitors;
	}

    /**
     * Set flag whether idle monitors (threads not waiting/blocked on any monitor) should be hidden or not
     * @param hideIdleMonitors flag
     */
	public void setHideIdleMonitors(boolean hideIdleMonitors) {
		this.hideIdleMonitors = hideIdleMonitors;
	}

	/**
     * Set comparison result type as union
     * @param newOnly true if ONLY new threads should be shown
     * @param terminatedOnly true if ONLY terminated threads should be shown
     */
    public void setUnionComparison(boolean newOnly, boolean terminatedOnly) {
        this.showNewThreads = !terminatedOnly;
        this.showTerminatedThreads = !newOnly;
        this.comparisonFilter = Filter.union;
    }

    /**
     * Set comparison result type as intersection
     */
    public void setIntersectionComparison() {
        this.comparisonFilter = Filter.intersection;
    }

    /**
     * Set comparison result type as complement
     * @param showActiveOnly true if ONLY threads active in range of <code>baseDump</code> should be shown
     * @param showTerminatedOnly true if ONLY terminated threads should be shown
     */
    public void setComplementComparison(boolean showActiveOnly, boolean showTerminatedOnly) {
        this.comparisonFilter = Filter.complement;
        this.showNewThreads = showActiveOnly;
        this.showTerminatedThreads = showTerminatedOnly;
    }
    
    /**
     * Sets whether threads that exist only at the comparison base dump should be shown or not
     * @param flag
     */
    public void setShowNewThreads(boolean flag) {
    	this.showNewThreads = flag;
    }
    
    /**
     * Sets whether threads that exist only at other dumps than the comparison base dump should be shown or not
     * @param flag
     */
    public void setShowTerminatedThreads(boolean flag) {
    	this.showTerminatedThreads = flag;
    }
    
    /**
     * Sets comparison filter type
     * @param filter
     */
    public void setFilter(Filter filter) {
    	this.comparisonFilter = filter;
    }

    /**
     * Sets id of single thread to be shown.
     * @param threadId
     */
	public void setThreadId(Integer threadId) {
		this.threadId = threadId;
	}
	
	/**
	 * Returns id of single thread to be shown.
	 * @return threadId
	 */
	public Integer getThreadId() {
		return this.threadId;
	}
	
	/**
	 * Returns object id of single monitor that is waited on or owned by threads
	 * @return objectId
	 */
	public Integer getMonitorObjectId() {
		return monitorObjectId;
	}
	
	/**
	 * Sets object id of single monitor that is waited on or owned by threads.
	 * @param monitorObjectId
	 */
	public void setMonitorObjectId(Integer monitorObjectId) {
		this.monitorObjectId = monitorObjectId;
	}

	/**
	 * Checks the basic filter settings and returns true if provided thread info should be skipped
	 * @param tmpInfo
	 * @param dumpRecords
	 * @return boolean
	 */
	public boolean shouldSkipThread(ThreadCompareInfo tmpInfo, TreeSet<DumpMainIdRecord> dumpRecords){
		// Only when internal threads are hidden is the group name read. It must match "dynatrace"
		// exactly, and a null group name then throws NullPointerException.
		if (!showDynatraceThreads && tmpInfo.getGroupName().equals("dynatrace")) {
			return true;
		}
		// With zero or one dump there is nothing to compare, so the new/terminated flags are
		// ignored.
		if (dumpRecords.size() <= 1){
			return false;
		}
		
		// The last record in the set's ordering counts as the newest dump. A thread seen only
		// there is new; a thread missing there is terminated.
		DumpMainIdRecord last = dumpRecords.descendingIterator().next();
		if(!showNewThreads && tmpInfo.getDumpRecords().size() == 1 && tmpInfo.getDumpRecords().contains(last)) {
			return true;
		} else if(!showTerminatedThreads && !tmpInfo.getDumpRecords().contains(last)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the thread matches the filter criteria
	 * @param info
	 * @return false if thread matches filter criteria, otherwise true
	 */
	public boolean shouldSkipThread(ThreadInfo info){
		if (!showDynatraceThreads && info.getGroupName().equals("dynatrace")) {
			return true;
		}
		// Unboxed so ids are compared by value rather than by Integer reference.
		if (this.threadId != null && info.getThreadId() != this.threadId.intValue()) {
			return true;
		}
		if (this.monitorObjectId != null && !matchesMonitor(info)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the thread matches the monitor id set in the filter
	 * @param info
	 * @return boolean
	 */
	private boolean matchesMonitor(ThreadInfo info) {
		ThreadMonitorInfo blockingMonitorInfo = info.getContendedMonitor();
		
		// The contended monitor is checked first. Owned monitors are only scanned when there is
		// none or its id differs.
		if (blockingMonitorInfo == null || blockingMonitorInfo.getObjectId() != monitorObjectId.intValue()) {
			if (!ownsMonitor(info))
				return false;
		}
		
		return true;
	}
	// True if any owned monitor carries the filter's object id; a null or empty list never
	// matches. Reached only while monitorObjectId is set.
	private boolean ownsMonitor(ThreadInfo info) {
		Collection<ThreadMonitorInfo> ownedMonitors = info.getOwnedMonitors();
		if (ownedMonitors == null || ownedMonitors.isEmpty())
			return false;
		for (ThreadMonitorInfo monitorInfo : ownedMonitors) {
			if (monitorObjectId.intValue() == monitorInfo.getObjectId())
				return true;
		}
		return false;
	}
	
	/**
	 * Shows only the thread with the id of the given info
	 * @param info
	 */
	public void showOnly(ThreadInfo info) {
		// Sets only the thread restriction; an existing monitor restriction stays in force.
		threadId = info.getThreadId();  
	}
	
	/**
	 * Shows only the monitor using the given info
	 * @param info
	 */
	public void showOnly(SimpleThreadMonitorInfo info){
		// Sets only the monitor restriction; an existing thread restriction stays in force.
		monitorObjectId = info.getObjectId();
	}

    
	@Override
	public String getMementoTypeId() {
		return FILTER_KEY;
	}
	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing key leaves the current value untouched, while a value that is not a valid
		// integer clears the restriction.
		String threadID = memento.getString(FILTER_THREAD_KEY, null);
		// restore
		if(null != threadID) {
			try {
				threadId = Integer.valueOf(threadID);
			} catch(NumberFormatException nfe) {
				threadId = null;
			}
		}
		
		String monitorID = memento.getString(MONITOR_ID_KEY, null);
		if (null != monitorID){
			try {
				monitorObjectId = Integer.valueOf(monitorID);
			}catch(NumberFormatException ne){
				monitorObjectId = null;
			}
		}
	}
	
	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		// Null restrictions are not written, so a later restore leaves those fields as they were.
		if (threadId != null)
			mi.putString(FILTER_THREAD_KEY, String.valueOf(threadId));
		if (monitorObjectId != null)
			mi.putString(MONITOR_ID_KEY, String.valueOf(monitorObjectId));
	}	
	
	
}
