/*
 * Presents a list of NodeInfo objects as one NodeInfo, so a group of nodes can be shown wherever a
 * single node is expected. Additive measures (exec, sync, wait, suspension and CPU times and their
 * percentages) are summed over the child nodes, with -1 standing for "no value". Agent names,
 * agent instance names and API strings are merged into sorted, de-duplicated lines. Fields that
 * describe a single node, such as class, method, thread or tag, return "-", -1, null or an empty
 * list. The child list is copied once when the object is built, and this class only reads it
 * afterwards.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The class AggregatedNodeInfo represents an aggregation of multiple nodes within PurePaths.
 */
@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AggregatedNodeInfo extends NodeInfo {
	
	/**
	 * Package-private snapshot of the aggregated nodes. Every aggregating getter first checks it
	 * for null or empty and returns its placeholder in that case.
	 */
	ArrayList<NodeInfo> nodeInfos;
	
	
	
	/**
	 * Constructs new AggregatedNodeInfo using supplied Collection of NodeInfos
	 * 
	 * @param collection  of NodeInfos
	 */
	public AggregatedNodeInfo(Collection<NodeInfo> collection) {
		// Copying into a new ArrayList keeps later changes to the caller's collection out of the
		// aggregate. Passing a null collection throws NullPointerException here.
		nodeInfos = new ArrayList<NodeInfo>(collection);
	}
	
	public String getTagInfo() {
		return "-";
	}

	/**
	 * Totals are not derived from the children. This getter, like the other total getters, returns
	 * the same -1 "no value" marker that the summing getters use when nothing is available.
	 */
	public double getTotalTimeCur() {
		return -1;
	}

	/**
	 * A negative child value means "not available" and is skipped, so it does not lower the sum.
	 * For example, children with 5, -1 and 3 give 8. If every child is negative, such as -1 and
	 * -1, the result is -1 rather than 0.
	 */
	public double getExecTimeCur() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		double value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getExecTimeCur() < 0) continue;
			
			value += nodeInfo.getExecTimeCur();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getSyncTimeCur() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		double value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getSyncTimeCur() < 0) continue;
			
			value += nodeInfo.getSyncTimeCur();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getTotalSyncTimeCur() {
		return -1;
	}
	
	/**
	 * Percentages are summed, not averaged. Children at 30 and 40 give 70, so the result can
	 * exceed 100 when the children overlap.
	 */
	public float getSyncPct() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		float value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getSyncPct() < 0) continue;
			
			value += nodeInfo.getSyncPct();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getWaitTimeCur() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		double value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getWaitTimeCur() < 0) continue;
			
			value += nodeInfo.getWaitTimeCur();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getTotalWaitTimeCur() {
		return -1;
	}

	public float getWaitPct() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		float value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getWaitPct() < 0) continue;
			
			value += nodeInfo.getWaitPct();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getSuspensionTimeCur() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		double value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getSuspensionTimeCur() < 0) continue;
			
			value += nodeInfo.getSuspensionTimeCur();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getTotalSuspensionTimeCur() {
		return -1;
	}

	public float getSuspensionPct() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		float value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getSuspensionPct() < 0) continue;
			
			value += nodeInfo.getSuspensionPct();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public int getLevel() {
		return -1;
	}

	public int getEventType() {
		return -1;
	}

	/**
	 * Adding the names to a TreeSet sorts them and drops duplicates. Agents "b", "a" and "b"
	 * therefore give "a", a line break, then "b". With natural ordering, a null agent name makes
	 * TreeSet.add throw NullPointerException.
	 */
	public String getAgentName() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return "-";
		
		StringBuilder builder = new StringBuilder();
		TreeSet<String> sortedSet = new TreeSet<String>();
		for (NodeInfo nodeInfo : nodeInfos) {
			sortedSet.add(nodeInfo.getAgentName());
		}
		// The separator goes only between entries, so there is no leading or trailing line break.
		boolean first = true;
		for (String agentName : sortedSet) {
			if (!first)
				builder.append(BaseConstants.CRLF_OS_INDEPENDENT);
			builder.append(agentName);
			first = false;
		}
		
		return builder.toString();
	}

	/**
	 * Flattens each node's sorted API strings into one sorted, de-duplicated set. Nodes whose
	 * array is null are skipped. If every node returns null, the result is an empty string rather
	 * than "-".
	 */
	public String getEncodedApisString() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return "-";
		
		StringBuilder builder = new StringBuilder();
		TreeSet<String> sortedSet = new TreeSet<String>();
		for (NodeInfo nodeInfo : nodeInfos) {
			String[] sortedApiStrings = nodeInfo.getSortedApiStrings();
			if (sortedApiStrings != null) {
				for (String api : sortedApiStrings) {
					sortedSet.add(api);
				}
			}
		}
		boolean first = true;
		for (String agentName : sortedSet) {
			if (!first)
				builder.append(BaseConstants.CRLF_OS_INDEPENDENT);
			builder.append(agentName);
			first = false;
		}
		
		return builder.toString();
	}

	public String getMethodName() {
		return getMethodName(true);
	}

	/**
	 * Returns "-" whatever the flag is, so both overloads give the same placeholder.
	 */
	public String getMethodName(boolean arg0) {
		return "-";
	}

	/**
	 * A new one-element array is built on each call, so callers can change it without affecting
	 * one another.
	 */
	public Object[] getArguments() {
		return new Object[] { "-" };
	}

	public String getArgumentString() {
		return "-";
	}

	public String getArgumentString(int argCount) {
		return "-";
	}

	public Object getReturnValue() {
		return "-";
	}

	public String getReturnValueString() {
		return "-";
	}
	public float getExecPct() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		float value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getExecPct() < 0) continue;
			
			value += nodeInfo.getExecPct();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public float getExecCPUPct() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		float value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getExecCPUPct() < 0) continue;
			
			value += nodeInfo.getExecCPUPct();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public String getClassName() {
		return "-";
	}

	public String getClassName(boolean friendly) {
		return "-";
	}

	public int getEntryTagHopCount() {
		return -1; // no valid hop count is available
	}

	public String getThreadName() {
		return "-";
	}

	/**
	 * A fresh empty list is returned on each call instead of a shared one, so a caller that adds
	 * to it changes no other caller's result.
	 */
	public ArrayList<NodeAttachment> getNodeAttachments() {
		return new ArrayList<NodeAttachment>(0);
	}

	public <T extends NodeAttachment> ArrayList<T> getNodeAttachments(Class<T> cls) {
		return new ArrayList<T>(0);
	}

	public <T extends NodeAttachment> T getNodeAttachmentByClass(Class<T> c) {
		return null;
	}

	public int getExitTagHopCount() {
		return -1; // no valid hop count is available
	}

	public double getExecCPUTimeCur() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		double value = 0;
		boolean hasValues = false;
		for (NodeInfo nodeInfo : nodeInfos) {
			if (nodeInfo.getExecCPUTimeCur() < 0) continue;
			
			value += nodeInfo.getExecCPUTimeCur();
			hasValues = true;
		}
		if (!hasValues)
			value = -1; // no concrete value
		
		return value;
	}

	public double getTotalCPUTimeCur() {
		return -1;
	}

	public int getTagId() {
		return -1;
	}

	public String getSourceFileName() {
		return "-";
	}

	public int getSourceLineNumber() {
		return -1;
	}

	public String getSpecialClassName() {
		return "-";
	}

	/**
	 * Each call overwrites the inherited identifier through setSpecialMethodName and then returns
	 * that field. A list of three nodes gives "3 Methods", and an empty or null list gives the
	 * dash identifier. A caller that keeps the returned object sees it change when this method
	 * runs again.
	 */
	public PurePathNodeInfoIdentifier getSpecialMethodName() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			setSpecialMethodName(PurePathNodeInfoIdentifier.EMPTY_METHOD_DASH, "-");
		else
			setSpecialMethodName(PurePathNodeInfoIdentifier.AGGREGATED_NODEINFO_SPECIAL_METHOD_NAME, nodeInfos.size() + " " + "Methods");
		return nodeInfoIdentifier;
	}

	@Override
	public String getAgentHost() {
		return "-";
	}

	@Override
	public int getAgentId() {
		return -1;
	}

	@Override
	public String getAgentGroupId() {
		return "-";
	}

	@Override
	public String getAgentMappingId() {
		return "-";
	}

	@Override
	public byte getAgentTechnologyType() {
		return -1;
	}

	/**
	 * Uses the same sorted, de-duplicated, line-joined merge as getAgentName, applied to instance
	 * names.
	 */
	@Override
	public String getAgentInstanceName() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return "-";
		
		StringBuilder builder = new StringBuilder();
		TreeSet<String> sortedSet = new TreeSet<String>();
		for (NodeInfo nodeInfo : nodeInfos) {
			sortedSet.add(nodeInfo.getAgentInstanceName());
		}
		boolean first = true;
		for (String agentName : sortedSet) {
			if (!first)
				builder.append(BaseConstants.CRLF_OS_INDEPENDENT);
			builder.append(agentName);
			first = false;
		}
		
		return builder.toString();
	}

	@Override
	public MetaMethod getMetaMethod() {
		return null;
	}
	
	
	
	/* *************************************************
	 * 		INFO ABOUT THE ENCLOSING PURE PATH
	 * ************************************************* */

	@Override
	public int getAgentPid() {
		return -1;
	}

	@Override
	public int getThreadId() {
		return -1;
	}

	@Override
	public double getRelativeEntryTime() {
		return -1;
	}

	@Override
	public short getExecPathState() {
		return -1;
	}

	@Override
	public byte getExecPathNodeState() {
		return -1;
	}

	@Override
	public double getDate() {
		return -1;
	}

	@Override
	public double getPurePathStartDate() {
		if (nodeInfos == null || nodeInfos.isEmpty())
			return -1;
		
		// The start date comes from the first node only, in the order of the collection passed to
		// the constructor. The other nodes' dates are ignored.
		return nodeInfos.get(0).getPurePathStartDate();
	}
	
}
