/*
 * Holds four float time sums (exclusive execution, CPU, sync and wait) that the add methods grow
 * and that the getters, percentage methods and selectTime read back. Subclasses supply the
 * remaining result-record behaviour.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class MethodTimesRecord extends BaseRecord implements AnalyzerResultRecordInterface {

    /**
     * The sums are float, while the add methods take double; the compound assignment narrows each
     * result back to float.
     */
    private float execTime;
    private float cpuTime;
    private float syncTime;
    private float waitTime;


	/**
     * The kinds of time a record can be selected by, each with a display name.
     */
    public enum SelectionCriteria {
        unknown(Messages.MethodTimesRecord_SELECTION_CRITERIA_UNKNOWN),
        execTime(Messages.MethodTimesRecord_SELECTION_CRITERIA_EXECUTION_TIME),
        cpuTime(Messages.MethodTimesRecord_SELECTION_CRITERIA_CPU_TIME),
        syncTime(Messages.MethodTimesRecord_SELECTION_CRITERIA_SYNCHRONIZATION_TIME),
        waitTime(Messages.MethodTimesRecord_SELECTION_CRITERIA_WAIT_TIME);

        private final String displayName;
        
        SelectionCriteria(String name) {
            this.displayName = name;
        }
        
        public String getDisplayName() {
            return displayName;
        }

    }


	/**
	 * Constructor for empty (w/o any calls) record element.
	 */
    public MethodTimesRecord() {
        // empty constructor
    }


    public MethodTimesRecord(float execTime, float cpuTime, float syncTime, float waitTime) {
    	this.execTime = execTime;
    	this.cpuTime = cpuTime;
    	this.syncTime = syncTime;
    	this.waitTime = waitTime;
    }

	/**
	 * Negative times are dropped, so a sum never shrinks, and adding zero changes nothing.
	 */
	final public void addExecTime(double time) {
		if (time >= 0) {
			execTime += time;
		}
	}

	final public void addCpuTime(double time) {
		if (time >= 0) {
			cpuTime += time;
		}
	}
    
	final public void addSyncTime(double time) {
		if (time >= 0) {
			syncTime += time;
		}
	}

    final public void addWaitTime(double time) {
    	if(time >= 0){
    		waitTime += time;
    	}
    }


	final public float getExecTime() {
		return execTime;
	}
    
	final public float getCpuTime() {
		return cpuTime;
	}
    
	final public float getSyncTime() {
		return syncTime;
	}
    
	final public float getWaitTime() {
		return waitTime;
	}
    
    /**
     * CPU time as a share of execution time, truncated toward zero by the short cast: 30 of 120
     * gives 25, and 29.9 percent gives 29.
     */
    final public short getCpuPct() {
    	return (short) (cpuTime / execTime * 100.0);
    }
    
    final public short getSyncPct() {
    	return (short) (syncTime / execTime * 100.0);
    }
    
    final public short getWaitPct() {
    	return (short) (waitTime / execTime * 100.0);
    }
    
    /**
     * The remainder after the three truncated shares: 25, 10 and 5 give 60. Truncation can make it
     * slightly larger than the exact remainder.
     */
    public short getOtherPct() {
    	return (short) (100 - getCpuPct() - getSyncPct() - getWaitPct());
	}
    
	/**
	 * Never matches any node.
	 */
	@Override
	public boolean matchesNode(final NodeInfoInterface nii) {
		return false;
	}

	/**
	 * Maps a criterion to its sum; unknown returns 0.
	 */
	public float selectTime(SelectionCriteria crit){
		switch (crit) {
			case execTime: return getExecTime();
			case cpuTime: return getCpuTime();
			case syncTime: return getSyncTime();
			case waitTime: return getWaitTime();
			default: return 0;
		}
	}
}
