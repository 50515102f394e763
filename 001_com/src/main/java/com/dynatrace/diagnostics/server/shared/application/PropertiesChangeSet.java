/*
 * Replaces an application configuration's generic agent properties with a non-null properties
 * object. Merging ignores its argument and returns this instance, so the properties applied are
 * those of the set the merge was called on.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.global.GenericAgentPropertiesConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Objects;

public class PropertiesChangeSet implements ApplicationChangeSet {

	private final GenericAgentPropertiesConfig genericAgentPropertiesConfig;

	public PropertiesChangeSet(GenericAgentPropertiesConfig genericAgentPropertiesConfig) {
		this.genericAgentPropertiesConfig = Objects.requireNonNull(genericAgentPropertiesConfig, "genericAgentProperties");
	}

	public GenericAgentPropertiesConfig getProperties() {
		return genericAgentPropertiesConfig;
	}

	@Override
	public ChangeSetType getChangeSetType() {
		return ChangeSetType.GenericAgentProperty;
	}

	@Override
	public ApplicationChangeSet mergeChangeSet(ApplicationChangeSet applicationChangeSet) {
		return this;
	}

	@Override
	public boolean updateApplicationConfigWithChangeSet(ApplicationConfig currentConfig) {
		currentConfig.setGenericAgentPropertiesConfig(genericAgentPropertiesConfig);
		// Always reports a change, even when the config already held the same properties.
		return true;
	}

	@Override
	public int weight() {
		// Weight is the number of properties in the held configuration.
		return genericAgentPropertiesConfig.getProperties().size();
	}
}
