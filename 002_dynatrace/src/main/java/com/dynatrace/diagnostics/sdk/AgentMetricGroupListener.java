package com.dynatrace.diagnostics.sdk;

import org.jdom2.Element;

import com.dynatrace.diagnostics.global.PluginTypeConfig;

/**
 * Hears when plug-ins that define agent metric groups come and go.
 */
public interface AgentMetricGroupListener {

	public void agentMetricGroupAdded(PluginTypeConfig pluginTypeConfig, Element agentAsElement, boolean lastOfItsKind);

	public void agentMetricGroupRemoved(PluginTypeConfig pluginTypeConfig, Element agentAsElement, boolean lastOfItsKind);
}
