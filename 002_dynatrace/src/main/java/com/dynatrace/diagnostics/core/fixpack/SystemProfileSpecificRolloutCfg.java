package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.ExtendedAgentMatchDesc;

import java.util.Collection;
import java.util.Objects;

public class SystemProfileSpecificRolloutCfg extends AbstractSubRolloutCfg {

	/**
	 * Type id of this memento. The contained agent group entities use "agentgroup" as their type
	 * id.
	 */
	static final String mementoTypeId = "systemprofilerolloutcfg";

	@Override
	String getEntityMementoTypeId() {
		return "agentgroup";
	}

	@Override
	public boolean isMatchingAgent(ExtendedAgentMatchDesc matchDesc) {
		
		// The config's name holds the system profile name; comparison is exact and case-sensitive.
		// A null profile never matches.
		if(!getName().equals(matchDesc.getSystemProfile())) {
			//obviously not matching the system profile
			return false;
		}
		//now we have to decide wheter all or some agent groups shall be used.
		if(getMode() == AgentGroupMode.ALL) {
			//all groups match.
			return true;
		}
		// Agent group names never contain null because addAgentGroup rejects it.
		for (String agentGroup : getAgentGroups()) {
			// the agent group is compared by name only
			if(agentGroup.equals(matchDesc.getAgentGroup())) {
				return true;
			}
		}
		return false;
	}
	
	public void addAgentGroup(String agentGroupToAdd) {
		this.addEntity(Objects.requireNonNull(agentGroupToAdd));
	}

	@Override
	public String getMementoTypeId() {
		return mementoTypeId;
	}

	/**
	 * sort by class name, then by system profile name
	 */
	@Override
	public int compareTo(SelectiveAgentMatcherMemento o) {
		// Different classes are ordered by class name, so the cast below is reached only for the
		// same class.
		int result = this.getClass().getName().compareTo(o.getClass().getName());
		if(result != 0) {
			return result;
		} else {
			//Casting here is okay, since we know we are comparing instances of ourself
			return this.getName().compareTo(((SystemProfileSpecificRolloutCfg)o).getName());
		}
	}

	@Override
	public boolean systemProfileRenamed(String oldName, String newName) {
		// Only an exact match of the old name renames; returns whether this config was affected.
		if(this.getName().equals(oldName)) {
			this.setName(newName);
			return true;
		} else {
			return false;
		}
	}

	public Collection<String> getAgentGroups() {
		return this.getEntities();
	}

}
