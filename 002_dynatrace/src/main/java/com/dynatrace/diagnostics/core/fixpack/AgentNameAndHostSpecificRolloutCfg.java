/*
 * Matches agents by host: the matcher's name is the agent host, ALL mode accepts every agent on
 * that host, and SELECTIVE mode accepts only agents whose name is among the entities.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.ExtendedAgentMatchDesc;

public class AgentNameAndHostSpecificRolloutCfg extends AbstractSubRolloutCfg {

    private static final String AGENT_NAMES_MEMENTO_TYPE_ID = "agentnames";
    static final String AGENT_HOST_MEMENTO_TYPE_ID = "agenthostrolloutcfg";

    @Override
    public boolean isMatchingAgent(ExtendedAgentMatchDesc matchDesc) {
        // Exact, case-sensitive comparison; for example host "h1" in SELECTIVE mode with entities
        // {"a"} accepts agent "a" on "h1" but rejects "b" on "h1" and "a" on "h2".
        if (!matchDesc.getAgentHost().equals(this.getName())) {
            return false;
        }

        if (this.getMode() == AgentGroupMode.ALL) {
            return true;
        }

        for (String agentName : this.getEntities()) {
            if (matchDesc.getAgentName().equals(agentName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getMementoTypeId() {
        return AGENT_HOST_MEMENTO_TYPE_ID;
    }

    public void setHostName(String hostName) {
        this.setName(hostName);
    }

    public void addAgentName(String agentName) {
        this.addEntity(agentName);
    }

    @Override
    public int compareTo(SelectiveAgentMatcherMemento otherMemento) {
        // Matchers of different classes are ordered by fully qualified class name, those of this
        // class by host name only; two configs for the same host therefore compare as 0, and the
        // TreeSet in AgentRolloutCfgMemento.saveState keeps just one of them.
        if (getClass() != otherMemento.getClass()) {
            return this.getClass().getName().compareTo(otherMemento.getClass().getName());
        }

        AgentNameAndHostSpecificRolloutCfg other = (AgentNameAndHostSpecificRolloutCfg) otherMemento;
        return this.getName().compareTo(other.getName());
    }

    @Override
    String getEntityMementoTypeId() {
        return AGENT_NAMES_MEMENTO_TYPE_ID;
    }


}
