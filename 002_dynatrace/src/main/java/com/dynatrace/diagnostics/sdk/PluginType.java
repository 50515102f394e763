package com.dynatrace.diagnostics.sdk;

/**
 * The kinds of plug-in roles as type bits (a plug-in's combined type ORs the bits of its roles),
 * and the extension points that declare them.
 */
public final class PluginType {

	public static final int ACTION = 1;
	public static final int MONITOR = 2;
	public static final int TASK = 4;
	/** a bundle that only serves other plug-ins */
	public static final int LIBRARY = 16;
	public static final int AGENT_METRIC_GROUP = 32;
	public static final int MONITOR_METRIC_GROUP = 64;

	public static final String POINT_ACTION = "com.dynatrace.diagnostics.pdk.action";
	public static final String POINT_MONITOR = "com.dynatrace.diagnostics.pdk.monitor";
	public static final String POINT_TASK = "com.dynatrace.diagnostics.pdk.task";
	public static final String POINT_AGENT_METRIC_GROUP = "com.dynatrace.diagnostics.pdk.agentmetricgroup";
	public static final String POINT_MONITOR_METRIC_GROUP = "com.dynatrace.diagnostics.pdk.monitormetricgroup";

	private PluginType() {
	}

	/** @return the type bit of the role an extension of the point declares; 0 for other points */
	public static int fromExtensionPoint(String point) {
		if (POINT_ACTION.equals(point)) {
			return ACTION;
		}
		if (POINT_MONITOR.equals(point)) {
			return MONITOR;
		}
		if (POINT_TASK.equals(point)) {
			return TASK;
		}
		if (POINT_AGENT_METRIC_GROUP.equals(point)) {
			return AGENT_METRIC_GROUP;
		}
		if (POINT_MONITOR_METRIC_GROUP.equals(point)) {
			return MONITOR_METRIC_GROUP;
		}
		return 0;
	}

	/** @return the name of the role type shown to the user (of the lowest bit set) */
	public static String getMessageConstantFromType(int type) {
		if ((type & ACTION) != 0) {
			return "Action";
		}
		if ((type & MONITOR) != 0) {
			return "Monitor";
		}
		if ((type & TASK) != 0) {
			return "Task";
		}
		if ((type & LIBRARY) != 0) {
			return "Library";
		}
		if ((type & AGENT_METRIC_GROUP) != 0) {
			return "Agent Metric Group";
		}
		if ((type & MONITOR_METRIC_GROUP) != 0) {
			return "Monitor Metric Group";
		}
		return "Unknown";
	}

	/** @return whether the role type is implemented by a class of the plug-in */
	public static boolean isRoleExtensionPointWithClass(int type) {
		return (type & (ACTION | MONITOR | TASK)) != 0;
	}

	/** @return whether the role type declares metric groups */
	public static boolean isRoleExtensionPointForMetricGroup(int type) {
		return (type & (AGENT_METRIC_GROUP | MONITOR_METRIC_GROUP)) != 0;
	}
}
