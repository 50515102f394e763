/*
 * Holds one class's figures from one dump session so that classes can be compared across dumps.
 * The two-argument constructor copies the id, name, instance count, shallow, dynamic and GC sizes
 * and flags from a DumpClassInfo into the inherited fields. It also keeps the session, which the
 * timestamp and the presentable string read later.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassContentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DumpClassComparisonRecord extends DumpClassCompareInfo implements DumpClassContentInfo {
	private DumpSessionInfo dumpMainInfo;

	private String presentableId;
	
	public DumpClassComparisonRecord() {
	}
	
	public DumpClassComparisonRecord(DumpSessionInfo dumpMainInfo, DumpClassInfo dumpClassInfo) {
		this.dumpMainInfo = dumpMainInfo;
		this.id = dumpClassInfo.getId();
		this.className = dumpClassInfo.getClassName();
		this.instanceCount = dumpClassInfo.getInstanceCount();
		this.shallowSize = dumpClassInfo.getShallowSize();
		this.dynamicSize = dumpClassInfo.getDynamicSize();
		this.gcSize = dumpClassInfo.getGCSize();
		this.flags = dumpClassInfo.getFlags();
	}
	
	public DumpSessionInfo getDumpMainInfo() {
		return dumpMainInfo;
	}

	
	/**
	 * Reads the session's begin timestamp, so the session must have been set through the
	 * two-argument constructor.
	 */
	public long getTimestamp() {
		return dumpMainInfo.getBeginTimestamp();
	}
	
	
	/**
	 * Built on the first call and then cached: the dump's begin date text followed by " on " and
	 * the agent's instance name, or the date alone when the session has no agent info.
	 */
	public String getPresentableString() {
		if (presentableId == null) {
			presentableId = resolveDump(dumpMainInfo);
			AgentInfo agentInfo = dumpMainInfo.getAgentInfo();
			if (agentInfo != null) {
				presentableId += " on " + agentInfo.getInstanceName();
			}
		}
		return presentableId;
	}

	/** Adds to the dynamic size; an unset size (-1) starts from 0. */
	public void incrementDynamicSize(long add) {
		if (this.dynamicSize < 0) {
			this.dynamicSize = 0;
		}
		// Any negative value counts as unset, so -1 plus 500 gives 500, while 200 plus 300 also
		// gives 500.
		this.dynamicSize += add;
	}

	/**
	 * Generates presentable dump info from the begin date of the dump.
	 * @param dumpInfo dump session
	 * @return begin date of the dump as text
	 */
	public static String resolveDump(DumpSessionInfo dumpInfo) {
		return dumpInfo.getBeginDate().toString();
	}

}
