package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.analytics.ErrorAwareRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The class AggregatedPathInfo represents an aggregation of multiple PurePathInfos.
 */

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AggregatedPathInfo extends PathInfo implements ErrorAwareRecord, Record, AnalyzerResultRecordInterface {
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private byte techType = 0;
	private static final long serialVersionUID = 1L;
	private double totalTimeCur = 0;
	/**
	 * Minimums start at Double.MAX_VALUE and maximums at 0, so a value read before any setter call
	 * is that starting value, not a measured time.
	 */
	private double totalTimeMin = Double.MAX_VALUE;
	private double totalTimeMax = 0;
	private int totalTimeCnt = 0;
	private double totalCPUTimeCur = 0;
	private double totalCPUTimeMin = Double.MAX_VALUE;
	private double totalCPUTimeMax = 0;
	private double totalSyncTimeCur = 0;
	private double totalSyncTimeMin = Double.MAX_VALUE;
	private double totalSyncTimeMax = 0;
	private double totalWaitTimeCur = 0;
	private double totalWaitTimeMin = Double.MAX_VALUE;
	private double totalWaitTimeMax = 0;
	private double totalSuspensionTimeCur = 0;
	private double totalSuspensionTimeMin = Double.MAX_VALUE;
	private double totalSuspensionTimeMax = 0;
	private String entryMethod;
	private String entryClass;
	private int errorBaseCount = 0;
	private int errorCount = 0;

	
	/**
	 * Final and returned directly by getExtendedPathIdentifiers, so callers see and can change
	 * this live list.
	 */
	private final ArrayList<ExtendedPathIdentifier> aggregatedExtendedPathIdentifiers = new ArrayList<ExtendedPathIdentifier>();

	/**
	 * constructs a new AggregatedPathInfo
	 */
	public AggregatedPathInfo() {
		super();
	}
	/**
	 * constructs a new AggregatedPathInfo with given tag value and name, entry class and method,
	 * as well as a string array containing the different encoded api versions.
	 */
	public AggregatedPathInfo(String entryMethod, String entryClass, String tagValue, String tagName, String[] encodedApis) {
		super();
		setTagAgentName(tagName);
		setTagValue(tagValue);
		setApis(encodedApis);
		this.entryMethod = entryMethod;
		this.entryClass = entryClass;
	}
	
	/**
	 * Does nothing: the times, counts and identifiers are kept.
	 */
	@Override
	public void reset() {
	}
	/**
	 * Duplicates and null are accepted as given.
	 */
	public void addExtendedPathIdentifier(ExtendedPathIdentifier pathIdentifier) {
		aggregatedExtendedPathIdentifiers.add(pathIdentifier);
	}

	/**
	 * returns the contained ExtendedPathIdentifiers
	 */
	@Override
	public Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
		return aggregatedExtendedPathIdentifiers;
	}
	@Override
	public Collection<PathIdentifier> getPathIdentifiers() {
		// A new list, so changes to it do not reach the stored identifiers.
		ArrayList<PathIdentifier> list = new ArrayList<PathIdentifier>(aggregatedExtendedPathIdentifiers.size());
		for (ExtendedPathIdentifier extendedPathIdentifier : aggregatedExtendedPathIdentifiers) {
			list.add(extendedPathIdentifier);
		}
		return list;
	}
	/**
	 * returns the CPU time of this aggregated path
	 */
	public double getTotalCPUTimeCur() {
		return totalCPUTimeCur;
	}
	/**
	 * sets the CPU time of this aggregated path
	 */
	public void setTotalCPUTimeCur(double totalCPUTimeCur) {
		this.totalCPUTimeCur = totalCPUTimeCur;
	}
	/**
	 * returns the current maximum CPU time of a path contained in this aggregation
	 */
	public double getTotalCPUTimeMax() {
		return totalCPUTimeMax;
	}
	/**
	 * sets the current maximum CPU time of a path contained in this aggregation
	 */
	public void setTotalCPUTimeMax(double totalCPUTimeMax) {
		this.totalCPUTimeMax = totalCPUTimeMax;
	}
	/**
	 * returns the current minimum required CPU time of a path contained in this aggregation
	 */
	public double getTotalCPUTimeMin() {
		return totalCPUTimeMin;
	}
	/**
	 * sets the current minimum required CPU time of a path contained in this aggregation
	 */
	public void setTotalCPUTimeMin(double totalCPUTimeMin) {
		this.totalCPUTimeMin = totalCPUTimeMin;
	}
	/**
	 * returns the synchronization time of all paths contained in this aggregation
	 */
	public double getTotalSyncTimeCur() {
		return totalSyncTimeCur;
	}
	/**
	 * sets the synchronization time of all paths contained in this aggregation
	 */
	public void setTotalSyncTimeCur(double totalSyncTimeCur) {
		this.totalSyncTimeCur = totalSyncTimeCur;
	}
	/**
	 * returns the longest synchronization time of a paths contained in this aggregation
	 */
	public double getTotalSyncTimeMax() {
		return totalSyncTimeMax;
	}
	/**
	 * sets the longest synchronization time of a paths contained in this aggregation
	 */
	public void setTotalSyncTimeMax(double totalSyncTimeMax) {
		this.totalSyncTimeMax = totalSyncTimeMax;
	}
	/**
	 * returns the shortest synchronization time of a paths contained in this aggregation
	 */
	public double getTotalSyncTimeMin() {
		return totalSyncTimeMin;
	}
	/**
	 * sets the shortest synchronization time of a paths contained in this aggregation
	 */
	public void setTotalSyncTimeMin(double totalSyncTimeMin) {
		this.totalSyncTimeMin = totalSyncTimeMin;
	}
	/**
	 * returns the wait time of paths contained in this aggregation
	 */
	public double getTotalWaitTimeCur() {
		return totalWaitTimeCur;
	}
	
	/**
	 * Return average wait time as the sum(totalWaitTimeCur)/numOfPaths
	 */
	public double getTotalWaitTimeAvg() {
		// With totalTimeCnt at 0 the double division gives Infinity (120 / 0) or NaN (0 / 0)
		// instead of throwing; the other averages behave the same.
		return getTotalWaitTimeSum() / totalTimeCnt;
	}
	
	/**
	 * sets the wait time of paths contained in this aggregation
	 */
	public void setTotalWaitTimeCur(double totalWaitTimeCur) {
		this.totalWaitTimeCur = totalWaitTimeCur;
	}
	/**
	 * returns the longest wait time of a paths contained in this aggregation
	 */
	public double getTotalWaitTimeMax() {
		return totalWaitTimeMax;
	}
	/**
	 * sets the longest wait time of a paths contained in this aggregation
	 */
	public void setTotalWaitTimeMax(double totalWaitTimeMax) {
		this.totalWaitTimeMax = totalWaitTimeMax;
	}
	/**
	 * returns the shortest wait time of a paths contained in this aggregation
	 */
	public double getTotalWaitTimeMin() {
		return totalWaitTimeMin;
	}
	/**
	 * sets the shortest wait time of a paths contained in this aggregation
	 */
	public void setTotalWaitTimeMin(double totalWaitTimeMin) {
		this.totalWaitTimeMin = totalWaitTimeMin;
	}
	/**
	 * returns the amount of times a path is struck by this aggregation
	 */
	public int getTotalTimeCnt() {
		return totalTimeCnt;
	}
	/**
	 * sets the amount of times a path is struck by this aggregation
	 */
	public void setTotalTimeCnt(int totalTimeCnt) {
		this.totalTimeCnt = totalTimeCnt;
	}
	/**
	 * returns the current aggregated time required by the paths aggregated here
	 */
	public double getTotalTimeCur() {
		return totalTimeCur;
	}
	/**
	 * sets the current aggregated time required by the paths aggregated here
	 */
	public void setTotalTimeCur(double totalTimeCur) {
		this.totalTimeCur = totalTimeCur;
	}
	/**
	 * returns the current time of the longest path contained within this aggregation
	 */
	public double getTotalTimeMax() {
		return totalTimeMax;
	}
	/**
	 * sets the current time of the longest path contained within this aggregation
	 */
	public void setTotalTimeMax(double totalTimeMax) {
		this.totalTimeMax = totalTimeMax;
	}
	/**
	 * returns the current time of the shortest path contained within this aggregation
	 */
	public double getTotalTimeMin() {
		return totalTimeMin;
	}
	/**
	 * sets the current time of the shortest path contained within this aggregation 
	 */
	public void setTotalTimeMin(double totalTimeMin) {
		this.totalTimeMin = totalTimeMin;
	}
	/**
	 * returns the average time required by paths contained within this aggregation
	 */
	public double getTotalTimeAvg() {
		// Uses the inherited duration, not totalTimeCur: a duration of 300 over 3 paths gives 100.
		return getDuration() / totalTimeCnt;
	}
	/**
	 * Return average CPU time as the sum(totalCPUTimeCur)/numOfPaths
	 */
	public double getTotalCPUTimeAvg() {
		return getTotalCPUTimeSum() / totalTimeCnt;
	}
	/**
	 * Return average synchronization time as the sum(totalSyncTimeCur)/numOfPaths
	 */
	public double getTotalSyncTimeAvg() {
		return getTotalSyncTimeSum() / totalTimeCnt;
	}
	
	/**
	 * returns the entry method of this aggregation
	 */
	public String getEntryMethod() {
		return entryMethod;
	}

	/**
	 * sets the entry method of this aggregation
	 */
	public void setEntryMethod(String entryMethod) {
		this.entryMethod = entryMethod;
	}

	/**
	 * returns the entry class of this aggregation
	 */
	public String getEntryClass() {
		return entryClass;
	}

	/**
	 * sets the entry class of this aggregation
	 */
	public void setEntryClass(String entryClass) {
		this.entryClass = entryClass;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		// An aggregate never matches a single node.
		return false;
	}
	@Override
	public int compareTo(Record record) {
		// Every record compares as equal, so a stable sort keeps the input order and a sorted set
		// or map keeps just one of them.
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the tag value; times, counts and identifiers are ignored. The
		// tag value must not be null.
		if (obj == this) {
			return true;
		} else if ((obj instanceof AggregatedPathInfo) && 
				((AggregatedPathInfo)obj).getTagValue().equals(this.getTagValue())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Must stay based on the same tag value as equals.
		return this.getTagValue().hashCode();
	}
	
	public double getTotalSuspensionTimeCur() {
		return totalSuspensionTimeCur;
	}
	public void setTotalSuspensionTimeCur(double totalSuspensionTimeCur) {
		this.totalSuspensionTimeCur = totalSuspensionTimeCur;
	}
	public double getTotalSuspensionTimeMin() {
		return totalSuspensionTimeMin;
	}
	public void setTotalSuspensionTimeMin(double totalSuspensionTimeMin) {
		this.totalSuspensionTimeMin = totalSuspensionTimeMin;
	}
	public double getTotalSuspensionTimeMax() {
		return totalSuspensionTimeMax;
	}
	public void setTotalSuspensionTimeMax(double totalSuspensionTimeMax) {
		this.totalSuspensionTimeMax = totalSuspensionTimeMax;
	}
	@Override
	public RecordType getRecordType() {
		return RecordType.AggregatedPathInfo;
	}
	@Override
	public final AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultRecordInterface.AnalyzerResultType.Record;
	}
	public void setTechType(byte techType) {
		// 0 clears the type; the first non-zero value is stored as is; later ones are combined
		// with the stored value through TechnologyType.set.
		if (techType == 0) {
			this.techType = 0;
		} else if (this.techType == 0) {
			this.techType = techType;
		} else {
			this.techType = TechnologyType.set(this.techType, techType);
		}
	}
	public byte getTechType() {
		return techType;
	}
	public void setAgentTechType(int agentTechType) {
		// The cast keeps only the low 8 bits: 256 becomes 0 and so clears the type.
		setTechType((byte) agentTechType);
	}
	public int getErrorBaseCount() {
		return errorBaseCount;
	}
	public int getErrorCount() {
		return errorCount;
	}
	public void setErrorBaseCount(int errorBaseCount) {
		this.errorBaseCount = errorBaseCount;
	}
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

}
