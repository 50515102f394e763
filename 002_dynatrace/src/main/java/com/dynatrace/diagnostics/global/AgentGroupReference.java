package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A reference to the {@link AgentGroupConfig} of an agent group, keyed by the group's name.
 */
public class AgentGroupReference extends ReferenceObject<AgentGroupConfig> {

	public AgentGroupReference() {
	}

	public AgentGroupReference(String keyId) {
		super(keyId, null);
	}

	/**
	 * Creates a reference with an empty key id.
	 */
	public AgentGroupReference(AgentGroupConfig config) {
		super("", config);
	}

	public AgentGroupReference(String keyId, AgentGroupConfig config) {
		super(keyId, config);
	}

	@Override
	protected AgentGroupConfig createDataObjectInstance(MementoInterface memento) {
		return new AgentGroupConfig();
	}

	@Override
	public String getMementoTypeId() {
		return AgentGroupConfig.MEMENTO_TYPE_ID;
	}

	/**
	 * @return the name the group is shown with: its key id
	 */
	public String getDisplayName() {
		return getKeyId();
	}

	/**
	 * @return the agent mappings of the group, <code>null</code> while the group is not loaded
	 */
	public java.util.Iterator<AgentMappingReference> referenceIterator() {
		AgentGroupConfig config = getDataObjectReadOnly();
		return config == null ? null : config.getAgentMappings().referenceIterator();
	}

	@Override
	public AgentGroupReference clone() {
		return (AgentGroupReference) super.clone();
	}

}
