/*
 * Holds one node of a compared call tree: it extends NodeInfo with a link to its counterpart node
 * in the other tree, a set of per-attribute difference markers and API difference names. The ratio
 * getters each read the same metric from this node and from the counterpart and pass both to
 * computePct. So the link must be set through setOther before any ratio or level-difference getter
 * is called. reset clears the inherited state and every added field, so an instance can be reused
 * without keeping an old counterpart.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.BitSet;
import java.util.Collection;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferenceNodeInfo extends NodeInfo {
	
	private static final long serialVersionUID = -9036341537000873579L;
	
	/**
	 * Counterpart node in the other tree. getLevelDifference and every ratio getter dereference
	 * it, so calling them while it is null throws NullPointerException.
	 */
	private DifferenceNodeInfo other = null;
	/**
	 * Difference markers for the node's string attributes, stored exactly as passed in. This class
	 * never reads their bits, and null means nothing was set.
	 */
	private BitSet agentInstanceNameDifference = null;
	private BitSet agentNameDifference = null;
	private BitSet agentHostDifference = null;
	private BitSet threadNameDifference = null;
	private BitSet argumentStringDifference = null;
	private BitSet returnValueStringDifference = null;
	private BitSet tagInfoDifference = null;
	/**
	 * Follows the same rules as the bit sets: the reference is kept as given, it is null until
	 * set, and reset clears it.
	 */
	private Collection<String> apiDifference = null;
	
	public DifferenceNodeInfo() {
	}
	
	/**
	 * Copies the inherited node data from base through NodeInfo's copy constructor. The
	 * counterpart link and all difference fields start as null.
	 */
	public DifferenceNodeInfo(NodeInfo base) {
		super(base);
	}
	
	@Override
	public void reset() {
		// The superclass is reset first and then every added field is cleared, including the
		// counterpart link.
		super.reset();
		other = null;
		agentInstanceNameDifference = null;
		agentNameDifference = null;
		agentHostDifference = null;
		threadNameDifference = null;
		argumentStringDifference = null;
		returnValueStringDifference = null;
		tagInfoDifference = null;
		apiDifference = null;
	}
	
	public DifferenceNodeInfo getOther() {
		return other;
	}
	
	public void setOther(DifferenceNodeInfo other) {
		this.other = other;
	}
	
	public int getLevelDifference() {
		// The result is positive when this node sits deeper than its counterpart. For example,
		// level 4 against level 2 gives 2.
		return getLevel() - other.getLevel();
	}
	
	public BitSet getAgentInstanceNameDifference() {
		return agentInstanceNameDifference;
	}

	public void setAgentInstanceNameDifference(BitSet agentInstanceNameDifference) {
		this.agentInstanceNameDifference = agentInstanceNameDifference;
	}

	public BitSet getAgentNameDifference() {
		return agentNameDifference;
	}

	public void setAgentNameDifference(BitSet agentNameDifference) {
		this.agentNameDifference = agentNameDifference;
	}

	public BitSet getAgentHostDifference() {
		return agentHostDifference;
	}

	public void setAgentHostDifference(BitSet agentHostDifference) {
		this.agentHostDifference = agentHostDifference;
	}

	public BitSet getArgumentStringDifference() {
		return argumentStringDifference;
	}

	public void setArgumentStringDifference(BitSet argumentStringDifference) {
		this.argumentStringDifference = argumentStringDifference;
	}

	public BitSet getReturnValueStringDifference() {
		return returnValueStringDifference;
	}

	public void setReturnValueStringDifference(BitSet returnValueStringDifference) {
		this.returnValueStringDifference = returnValueStringDifference;
	}

	public BitSet getTagInfoDifference() {
		return tagInfoDifference;
	}

	public void setTagInfoDifference(BitSet tagInfoDifference) {
		this.tagInfoDifference = tagInfoDifference;
	}

	public Collection<String> getApiDifference() {
		return apiDifference;
	}

	public void setApiDifference(Collection<String> apiDifference) {
		this.apiDifference = apiDifference;
	}

	public BitSet getThreadNameDifference() {
		return threadNameDifference;
	}

	public void setThreadNameDifference(BitSet threadNameDifference) {
		this.threadNameDifference = threadNameDifference;
	}

	
	/**
	 * Divides value by compareValue and treats -1 in either argument as a special case. Both -1
	 * gives 0, only compareValue -1 gives positive infinity, and only value -1 gives negative
	 * infinity.
	 */
	private static double computePct(double value, double compareValue) {
		if (compareValue == -1) {
			if (value == -1) {
				return 0;
			}
			else {
				return Double.POSITIVE_INFINITY;
			}
		}
		else {
			if (value == -1) {
				return Double.NEGATIVE_INFINITY;
			}
			else {
				// The result is a plain ratio and is not scaled to a percentage: 30 against 20
				// gives 1.5. A compareValue of 0 gives infinity, or NaN when value is also 0.
				return value / compareValue;
			}
		}
	}
	
	public double getTotalTimeCurDifferencePct() {
		// Every ratio getter below follows this pattern: this node's metric is the numerator and
		// the counterpart's same metric is the denominator.
		return computePct(this.getTotalTimeCur(), other.getTotalTimeCur());
	}
	
	public double getExecTimeCurDifferencePct() {
		return computePct(this.getExecTimeCur(), other.getExecTimeCur());
	}
	
	public double getExecPctDifferencePct() {
		return computePct(this.getExecPct(), other.getExecPct());
	}
	
	public double getTotalCPUTimeCurDifferencePct() {
		return computePct(this.getTotalCPUTimeCur(), other.getTotalCPUTimeCur());
	}
	
	public double getExecCPUTimeCurDifferencePct() {
		return computePct(this.getExecCPUTimeCur(), other.getExecCPUTimeCur());
	}
	
	public double getExecCpuPctDifferencePct() {
		return computePct(this.getExecCPUPct(), other.getExecCPUPct());
	}
	
	public double getTotalSyncTimeCurDifferencePct() {
		return computePct(this.getTotalSyncTimeCur(), other.getTotalSyncTimeCur());
	}
	
	public double getSyncTimeCurDifferencePct() {
		return computePct(this.getSyncTimeCur(), other.getSyncTimeCur());
	}
	
	public double getSyncPctDifferencePct() {
		return computePct(this.getSyncPct(), other.getSyncPct());
	}
	
	public double getTotalWaitTimeCurDifferencePct() {
		return computePct(this.getTotalWaitTimeCur(), other.getTotalWaitTimeCur());
	}
	
	public double getWaitTimeCurDifferencePct() {
		return computePct(this.getWaitTimeCur(), other.getWaitTimeCur());
	}
	
	public double getWaitPctDifferencePct() {
		return computePct(this.getWaitPct(), other.getWaitPct());
	}
	
	public double getTotalSuspensionTimeCurDifferencePct() {
		return computePct(this.getTotalSuspensionTimeCur(), other.getTotalSuspensionTimeCur());
	}
	
	public double getSuspensionTimeCurDifferencePct() {
		return computePct(this.getSuspensionTimeCur(), other.getSuspensionTimeCur());
	}
	
	public double getSuspensionPctDifferencePct() {
		return computePct(this.getSuspensionPct(), other.getSuspensionPct());
	}
	
	public double getRelativeEntryTimeDifferencePct() {
		return computePct(this.getRelativeEntryTime(), other.getRelativeEntryTime());
	}
	
	public double getEntryTagHopCountDifferencePct() {
		return computePct(this.getEntryTagHopCount(), other.getEntryTagHopCount());
	}
	
	public double getExitTagHopCountDifferencePct() {
		return computePct(this.getExitTagHopCount(), other.getExitTagHopCount());
	}

	public AnalyzerResultRecordInterface.AnalyzerResultType getAnalyzerResultType() {
		// Tags this object as a difference node for code that handles
		// AnalyzerResultRecordInterface results.
		return AnalyzerResultRecordInterface.AnalyzerResultType.DifferenceNodeInfo;
	}
}
