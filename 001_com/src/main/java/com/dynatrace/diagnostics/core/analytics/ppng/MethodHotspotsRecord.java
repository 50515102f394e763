/*
 * Accumulates the hotspot times of one method, meaning execution, CPU, sync and wait time plus
 * suspension time, together with the API names seen for it. Equality and hashing depend only on
 * the wrapped MethodRecord, so all records for one method are equal whatever their totals. The
 * static comparators order records by the time picked with SelectionCriteria. Suspension time is
 * kept apart from the inherited times and is taken out of the inherited other percentage.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.MethodTimesRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class MethodHotspotsRecord extends MethodTimesRecord implements MethodRecordProvider,
		AnalyzerResultRecordInterface {
	
    /**
     * Get comparator that can be used to sort records based on specified
     * criteria.
     * 
     * @param selectionCriteria selection criteria (execTime, cpuTime, etc.)
     * @return comparator that implements sorting logic
     */
    public static Comparator<MethodHotspotsRecord> getComparator(SelectionCriteria selectionCriteria)
    {
        // Any criterion without its own case falls back to execution-time ordering.
        switch (selectionCriteria)
        {
            case execTime:  return EXEC_COMPARATOR;
            case cpuTime:   return CPU_COMPARATOR;
            case syncTime:  return SYNC_COMPARATOR;
            case waitTime:  return WAIT_COMPARATOR;
            default:        return EXEC_COMPARATOR;
        }
    }

    /**
     * Comparator that sorts in descending order based on execution time.
     */
    public static Comparator<MethodHotspotsRecord> EXEC_COMPARATOR = new Comparator<MethodHotspotsRecord>()
    {
        public int compare(MethodHotspotsRecord mhrFst, MethodHotspotsRecord mhrSnd)
        {
            // The arguments are passed second-first, which puts larger times first: records with
            // exec times 3 and 5 come out as 5, then 3. The other three comparators use the same
            // swap.
            return CompareUtils.compareFloat(mhrSnd.getExecTime(), mhrFst.getExecTime());
        }
    };

    /**
     * Comparator that sorts in descending order based on CPU time.
     */
    public static Comparator<MethodHotspotsRecord> CPU_COMPARATOR = new Comparator<MethodHotspotsRecord>()
    {
        public int compare(MethodHotspotsRecord mhrFst, MethodHotspotsRecord mhrSnd)
        {
            return CompareUtils.compareDouble(mhrSnd.getCpuTime(), mhrFst.getCpuTime());
        }
    };

    /**
     * Comparator that sorts in descending order based on synchronization time.
     */
    public static Comparator<MethodHotspotsRecord> SYNC_COMPARATOR = new Comparator<MethodHotspotsRecord>()
    {
        public int compare(MethodHotspotsRecord mhrFst, MethodHotspotsRecord mhrSnd)
        {
            return CompareUtils.compareDouble(mhrSnd.getSyncTime(), mhrFst.getSyncTime());
        }
    };

    /**
     * Comparator that sorts in descending order based on wait time.
     */
    public static Comparator<MethodHotspotsRecord> WAIT_COMPARATOR = new Comparator<MethodHotspotsRecord>()
    {
        public int compare(MethodHotspotsRecord mhrFst, MethodHotspotsRecord mhrSnd)
        {
            return CompareUtils.compareDouble(mhrSnd.getWaitTime(), mhrFst.getWaitTime());
        }
    };

	/** methodRecord this record refers to */
	private MethodRecord methodRecord;
	
    /** suspension times for a specific method(s) */
    private float suspensionTime;
    /**
     * Stays null until addApis or setApis is called. addApis creates an insertion-ordered set, so
     * repeated names collapse. setApis replaces it with the given list as it is.
     */
    private Collection<String> apis;

	/**
	 * Leaves methodRecord null. setMethod must run before toString, hashCode, equals or
	 * matchesNode, because each of them dereferences it.
	 */
	public MethodHotspotsRecord() {}
	
	public MethodHotspotsRecord(MethodRecord methodRecord)
	{
		this.methodRecord = methodRecord;
	}
	
	@Override
	public MethodRecord getMethodRecord()
	{
		return methodRecord;
	}

	public void setMethod(MethodRecord methodRecord) {
		this.methodRecord = methodRecord;
	}
	
	@Override
	public RecordType getRecordType()
	{
		return RecordType.MethodHotspotsRecord;
	}
	
	@Override
	public String toString()
	{
		return methodRecord.toString();
	}

	public int compareTo(Record o)
	{
		return 0;
	}

	@Override
	public int hashCode()
	{
		// Uses only the method record, so it agrees with equals, which ignores all accumulated
		// times.
		return methodRecord.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || o.getClass() != this.getClass())
			return false;
		
		MethodHotspotsRecord mhr = (MethodHotspotsRecord) o;
		
		return this.methodRecord.equals(mhr.methodRecord);
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nii) {
		if (nii == null) {
			return false;
		}
		// A node matches only when both the compact method name and the class name are equal.
		// equals is called on the record's values, so the node's values may be null.
		return
			methodRecord.getCompactMethodName().equals(nii.getCompactMethodName()) &&
			methodRecord.getClassName().equals(nii.getClassName());
	}

	/**
	 * Each time is checked on its own and added only if it is positive and finite. For example,
	 * (2.0, NaN, 0, 1.5) adds 2.0 to exec and 1.5 to wait, and drops the other two.
	 */
	final void addTimes(double executionTime, double cpuTime, double syncTime, double waitTime) {
		if (isValidTime(executionTime)) {
			addExecTime(executionTime);
		}
		if (isValidTime(cpuTime)) {
			addCpuTime(cpuTime);
		}
		if (isValidTime(syncTime)) {
			addSyncTime(syncTime);
		}
		if (isValidTime(waitTime)) {
			addWaitTime(waitTime);
		}
	}

	private boolean isValidTime(double time) {
		return (time > 0d) && !Double.isInfinite(time) && !Double.isNaN(time);
	}

	final void addApis(String[] newApis) {
		if (apis == null) {
			apis = New.LinkedHashSet();
		}
		CollectionUtils.addAll(apis, newApis);
	}

	public final void addSuspensionTime(double newSuspensionTime) {
		// Values of zero or below are ignored, and so is NaN, since it fails the comparison. The
		// compound assignment narrows the double sum to the float field.
		if (newSuspensionTime > 0) {
			suspensionTime += newSuspensionTime;
		}
	}

	public float getSuspensionTime() {
		return suspensionTime;
	}

	public final short getSuspensionPct() {
		// Gives the suspended share of exec time as a percent, truncated by the short cast.
		// Suspension 30 with exec time 120 gives 25.
		return (short) (suspensionTime / getExecTime() * 100.0);
	}

	@Override
	public short getOtherPct() {
		// Moves the suspended share out of the inherited other percentage: an inherited 40 with
		// suspension 25 gives 15.
		return (short) (super.getOtherPct() - getSuspensionPct());
	}

	public Collection<String> getApis() {
		// Never returns null. When no APIs were collected, an immutable empty set is returned.
		return apis != null ? apis : Collections.<String>emptySet();
	}

	public void setApis(List<String> list) {
		apis = list;
	}

	int getPathIdentifierCount() {
		// Returns 0 when no path identifier collection exists.
		return getPathIdentifiers() != null ? getPathIdentifiers().size() : 0;
	}
}
