package com.dynatrace.diagnostics.global;

import java.util.Properties;

/**
 * A running component with its properties and, when it was started by another process, the id of
 * that parent ("host:processId").
 */
public class ComponentRecord {

	private final ComponentKey componentKey;
	private final Properties properties;
	private final String physicalParentId;

	public ComponentRecord(ComponentKey componentKey, Properties properties, String physicalParentId) {
		this.componentKey = componentKey;
		this.properties = properties;
		this.physicalParentId = physicalParentId;
	}

	public ComponentKey getComponentKey() {
		return componentKey;
	}

	public boolean isServer() {
		return componentKey != null && componentKey.getType() == ComponentType.server;
	}

	/** @return the component's properties, null if it has none */
	public Properties getProperties() {
		return properties;
	}

	/** @return the id of the parent process, null if there is none */
	public String getPhysicalParentId() {
		return physicalParentId;
	}
}
