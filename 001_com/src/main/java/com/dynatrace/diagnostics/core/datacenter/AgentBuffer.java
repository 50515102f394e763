package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.global.AgentRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Buffer of seen agents.
 *
 */
public class AgentBuffer {

    /**
     * Agent id to {@link AgentRecord} mapping.
     */
    private Map<Integer, AgentRecord> agentRecords;

    /**
     * Creates empty {@link AgentBuffer} instance.
     */
    public AgentBuffer() {
        // Each single call locks the map, so threads may share the buffer, but no sequence of
        // calls is atomic.
        agentRecords = Collections.synchronizedMap(new HashMap<Integer, AgentRecord>());
    }

    /**
     * 
     * @param agentId
     *            identifier of {@link AgentRecord} to fetch
     * @return {@link AgentRecord} with given agentId or null if there is no such
     *         {@link AgentRecord}.
     */
    public AgentRecord getAgentRecord(int agentId) {
        return agentRecords.get(agentId);
    }

    /**
     * 
     * @param agentId
     *            identifier of {@link AgentRecord} to remove
     * @return removed {@link AgentRecord} (null if there was no such record
     *         mapping or there was null {@link AgentRecord} associated to given
     *         'id')
     */
    public AgentRecord removeAgentRecord(int agentId) {
        return agentRecords.remove(agentId);
    }

    /**
     * Clears (like {@link Map#clear()}) this {@link AgentBuffer}
     */
    public void clear() {
        agentRecords.clear();
    }

    /**
     * Add new {@link AgentRecord} to this {@link AgentBuffer}.
     * 
     * If there was agent with the same id already in this {@link AgentBuffer}
     * it is replaced by given 'agent'
     */
    public void add(AgentRecord agent) {
        // Keyed by the agent's own id; a null agent throws NullPointerException here.
        agentRecords.put(agent.getId(), agent);

    }

    /**
     * Returns list of non null {@link AgentRecord}'s in this {@link AgentBuffer}.
     */
    public Collection<AgentRecord> getAllAgents() {
        // The copy is taken under the map lock, since the ArrayList constructor calls toArray on
        // the synchronized values view; callers iterate it without locking and later changes don't
        // show in it.
        return new ArrayList<AgentRecord>(agentRecords.values());
    }
}
