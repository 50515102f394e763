package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.Collection;

/**
 * The agent groups of a system profile, in the order they were added.
 */
public class AgentGroupContainer extends ListBasedReferenceObjectContainer<AgentGroupReference> implements Collection<AgentGroupReference> {

	@Override
	protected AgentGroupReference createReferenceObjectInstance(MementoInterface parentMemento) {
		return new AgentGroupReference();
	}

	@Override
	public String getMementoTypeId() {
		return "agentgroups";
	}

	/**
	 * @return the group of this container with the key id of the given reference, or
	 *         <code>null</code>
	 */
	public AgentGroupReference get(AgentGroupReference reference) {
		return reference == null ? null : get(reference.getKeyId());
	}

	@Override
	public AgentGroupContainer clone() {
		return (AgentGroupContainer) super.clone();
	}
}
