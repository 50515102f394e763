package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A reference to an agent mapping ({@link AgentInstanceConfig}), keyed by the mapping's name.
 */
public class AgentMappingReference extends ReferenceObject<AgentInstanceConfig> {

	public AgentMappingReference() {
	}

	public AgentMappingReference(String keyId) {
		super(keyId, null);
	}

	/**
	 * Creates a reference with an empty key id.
	 */
	public AgentMappingReference(AgentInstanceConfig config) {
		super("", config);
	}

	@Override
	protected AgentInstanceConfig createDataObjectInstance(MementoInterface memento) {
		return new AgentInstanceConfig();
	}

	@Override
	public String getMementoTypeId() {
		return "agentmappingref";
	}

	/**
	 * @return the name the mapping is shown with: its key id
	 */
	public String getDisplayName() {
		return getKeyId();
	}

	@Override
	public AgentMappingReference clone() {
		return (AgentMappingReference) super.clone();
	}
}
