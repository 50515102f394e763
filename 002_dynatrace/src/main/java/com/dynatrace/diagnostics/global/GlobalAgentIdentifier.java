/*
 * Pairs a GlobalAgentMappingIdentifier with a process id, where any negative id means no
 * particular process; the id is -1 by default. The mapping part is saved as a child memento
 * through the cache. Restore reads it back from the child named by
 * GlobalAgentMappingIdentifier.MEMENTO_TYPE_ID. clone copies that part, so the two objects do not
 * share it.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Names an agent across the server: its agent mapping, and the process id of one agent process
 * (-1 for any process of the mapping).
 */
public class GlobalAgentIdentifier extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "globalagentid";

	private static final String PROCESS_ID_KEY = "pid";

	private GlobalAgentMappingIdentifier agentMappingIdentifier = new GlobalAgentMappingIdentifier();
	private long processId = -1;

	public GlobalAgentIdentifier() {
	}

	/**
	 * The agent's process in its mapping, without session.
	 */
	public GlobalAgentIdentifier(AgentInfo agentInfo) {
		this(agentInfo, null);
	}

	/**
	 * agentInfo is dereferenced, so it must not be null. sessionReference may be null, which is
	 * what the one-argument constructor passes.
	 */
	public GlobalAgentIdentifier(AgentInfo agentInfo, SessionReference sessionReference) {
		this.agentMappingIdentifier = new GlobalAgentMappingIdentifier(sessionReference, agentInfo.getAgentGroupId(),
				agentInfo.getAgentMappingId());
		this.processId = agentInfo.getProcessId();
	}

	public GlobalAgentMappingIdentifier getAgentMappingIdentifier() {
		return agentMappingIdentifier;
	}

	public void setAgentMappingIdentifier(GlobalAgentMappingIdentifier agentMappingIdentifier) {
		this.agentMappingIdentifier = agentMappingIdentifier;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public boolean hasProcessId() {
		return processId >= 0;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putLong(PROCESS_ID_KEY, processId);
		cache.addMementoChild(memento, agentMappingIdentifier);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// If the memento has no mapping child, the current mapping identifier is kept.
		processId = memento.getLong(PROCESS_ID_KEY, processId);
		MementoInterface child = memento.getChild(GlobalAgentMappingIdentifier.MEMENTO_TYPE_ID);
		if (child != null) {
			agentMappingIdentifier = cache.restoreObjectState(child, new GlobalAgentMappingIdentifier());
		}
	}

	@Override
	public GlobalAgentIdentifier clone() {
		GlobalAgentIdentifier clone = (GlobalAgentIdentifier) super.clone();
		// GlobalAgentMappingIdentifier.clone is shallow, so both copies still share the same
		// SessionReference object.
		clone.agentMappingIdentifier = agentMappingIdentifier.clone();
		return clone;
	}

	@Override
	public String toString() {
		// For example, mapping text "s/g/m" with process 1234 gives "s/g/m:1234". With -1 the ":"
		// part is left off.
		return agentMappingIdentifier + (hasProcessId() ? ":" + processId : "");
	}
}
