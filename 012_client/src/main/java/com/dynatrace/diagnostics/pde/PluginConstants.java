package com.dynatrace.diagnostics.pde;

/**
 * Names of the extension points a plug-in's plugin.xml contributes to, and the values a new
 * plug-in project starts with.
 */
public final class PluginConstants {

	public static final String POINT_PLUGINCONFIG = "com.dynatrace.diagnostics.pdk.pluginconfig";
	public static final String POINT_TASK = "com.dynatrace.diagnostics.pdk.task";
	public static final String POINT_ACTION = "com.dynatrace.diagnostics.pdk.action";
	public static final String POINT_MONITOR = "com.dynatrace.diagnostics.pdk.monitor";
	public static final String POINT_MONITOR_METRIC_GROUP = "com.dynatrace.diagnostics.pdk.monitormetricgroup";
	public static final String POINT_AGENT_METRIC_GROUP = "com.dynatrace.diagnostics.pdk.agentmetricgroup";

	/** the category of a new plug-in configuration */
	public static final String DEFAULT_PLUGINCONFIG_CATEGORY = "Custom";

	/** key and value (to which a number is appended) of a new entry of a list property */
	public static final String[] DEFAULT_LIST_PROPERTY = { "mylistkey", "mylistvalue" };

	private PluginConstants() {
	}
}
