/*
 * Holds one auto-subscription batch in final fields. It maps each JVM-specific measure to
 * alternatives whose presence makes subscribing it unnecessary, and also carries the agent group
 * it came from and a detected application server id as text.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;

import java.util.List;
import java.util.Map;

public class AutoSubscriberChangeValues {

	/**
	 * The map is stored as given, without copying, so later changes by the caller are visible
	 * here.
	 */
	private final Map<MeasureReference<?>, List<MeasureReference<?>>> jvmSpecificSubscriptions;
	private final AgentGroupReference agentGroupReference;
	/**
	 * Parsed as an integer when the change set is applied. Null skips server detection,
	 * non-numeric text is logged and ignored, and zero means no server.
	 */
	private final String detectedAppServerIdProperty;


	public AutoSubscriberChangeValues(Map<MeasureReference<?>, List<MeasureReference<?>>> jvmSpecificSubscriptions, AgentGroupReference agentGroupReference, String detectedAppServerIdProperty) {
		this.jvmSpecificSubscriptions = jvmSpecificSubscriptions;
		this.agentGroupReference = agentGroupReference;
		this.detectedAppServerIdProperty = detectedAppServerIdProperty;

	}

	public Map<MeasureReference<?>, List<MeasureReference<?>>> getJvmSpecificSubscriptions() {
		return jvmSpecificSubscriptions;
	}

	public AgentGroupReference getAgentGroupReference() {
		return agentGroupReference;
	}

	public String getDetectedAppServerIdProperty() {
		return detectedAppServerIdProperty;
	}


}
