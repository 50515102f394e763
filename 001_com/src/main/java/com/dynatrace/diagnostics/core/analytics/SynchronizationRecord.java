/*
 * Accumulates, for one method and thread, the sync, wait and execution times reported by the
 * analyzer's visited path nodes, each into its own StatCounter. The analyzer creates a record on
 * first sight of a method-thread pair and then calls update once per matching node, which also
 * registers the node's path. Records order by summed sync time, and equality and hashing add the
 * thread name to the base record's identity.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SynchronizationRecord extends AbstractMetaMethodRecord implements Serializable, AnalyzerResultRecordInterface  {

	private static final long serialVersionUID = 1L;

	private StatCounter syncTime = new StatCounter();
	private StatCounter waitTime = new StatCounter();
	private StatCounter execTime = new StatCounter();
	private String threadName = null;

	/**
	 * Leaves the method and thread unset, so the name getters need setMetaMethod before use and
	 * init must supply the counters.
	 */
	public SynchronizationRecord() {
		
	}
	public SynchronizationRecord(MetaMethod metaMethod, String mThreadName) {
		setMetaMethod(metaMethod);
        threadName = mThreadName;
	}
	
	@Override
	public String getClassName() {
		return getMetaMethod().getClassName();
	}

    /**
     * Returns the full method string, arguments included, which is also the first part of the
     * analyzer's map key.
     */
    @Override
    public String getMethodName() {
        return getMetaMethod().toString();
    }

    @Override
    public boolean compareTo(NodeInfo nodeInfo) {
        if (getMethodName().equals(nodeInfo.getMethodName())
                && getClassName().equals(nodeInfo.getClassName())) {
            return true;
        }
        return false;
    }

    /**
     * Ordering uses only the summed sync time, so two records with equal sums compare as 0 even
     * for different methods; the argument must be a SynchronizationRecord or the cast fails.
     */
    @Override
    public int compareTo(Record o) {
        if (syncTime.sum < ((SynchronizationRecord) o).syncTime.sum) {
            return -1;
        } else {
            if (syncTime.sum == ((SynchronizationRecord) o).syncTime.sum) {
                return 0;
            } else {
                return 1;
            }
        }
    }
	
	/**
	 * A sync time counts only when above zero, a wait time also when zero, and exec time always.
	 * For example, sync -1 and wait 0 add to wait and exec only.
	 */
	public void update(PathInfo pathInfo, double mSync, double mWait, double mExec) {
		addExecPath(pathInfo.getExtendedPathIdentifier());
		if (mSync > 0.0) {
			syncTime.add(mSync);
		}
		if (mWait >= 0.0) {
			waitTime.add(mWait);
		}
		execTime.add(mExec);
	}
	
	public StatCounter getCounterSyncTime() {
		return syncTime;
	}

	public StatCounter getCounterWaitTime() {
		return waitTime;
	}
	
	public StatCounter getCounterExecTime() {
		return execTime;
	}

	public String getThreadName() {
		return threadName;
	}

	/**
	 * The argument types of the record's method, null without a method.
	 */
	public String[] getArguments() {
		return getMetaMethod() == null ? null : getMetaMethod().getArgumentTypeStrings();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord#getRecordType()
	 */
	@Override
	public RecordType getRecordType() {
		return RecordType.SynchronizationRecord;
	}
	/**
	 * Replaces all three counters outright rather than merging into the existing ones.
	 */
	public void init(String threadName, StatCounter counterExecTime,
			StatCounter counterSyncTime, StatCounter counterWaitTime) {
		this.threadName = threadName;
		this.execTime = counterExecTime;
		this.syncTime = counterSyncTime;
		this.waitTime = counterWaitTime;
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((threadName == null) ? 0 : threadName.hashCode());
		return result;
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base check runs first, so only records that already match there are compared by
		// thread name, with two null names counting as equal.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SynchronizationRecord other = (SynchronizationRecord) obj;
		if (threadName == null) {
			if (other.threadName != null)
				return false;
		} else if (!threadName.equals(other.threadName))
			return false;
		return true;
	}
}
