package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginTypeConfig;

import org.jdom2.Element;

/**
 * Listens for monitor metric groups being added and removed.
 */
public interface MonitorMetricGroupListener {

	/**
	 * Called when a monitor metric group with the given configs has been added.
	 */
	public void monitorMetricGroupAdded(PluginTypeConfig pluginTypeConfig, Element monitorAsElement, boolean initialized);

	/**
	 * Called when a monitor metric group with the given configs has been removed.
	 */
	public void monitorMetricGroupRemoved(PluginTypeConfig pluginTypeConfig, Element monitorAsElement, boolean initialized);

	/**
	 * Called when the initialization phase has finished.
	 */
	public void intializationPhaseFinished();

}
