/*
 * Localized chart-processing strings. When the class loads, Eclipse NLS assigns each public static
 * String field from the bundle entry whose key matches the field's name.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; every key in it must match a field name below to be
	 * loaded.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.chartprocessing.messages"; //$NON-NLS-1$
	public static String ChartResolutions_LABEL_ONE_VALUE;
	public static String SmartIncidentChartSource_smartIncidentSourceName;
	public static String UmiChartSource_groupingLabelAgent;
	public static String UmiChartSource_groupingLabelAgentGroup;
	public static String UmiChartSource_groupingLabelAgentHost;
	public static String UmiChartSource_groupingLabelAgentName;
	public static String UmiChartSource_groupingLabelApplication;
	public static String UmiChartSource_groupingLabelMonitor;
	public static String UmiChartSource_groupingLabelMonitorHost;
	public static String UmiChartSource_groupingLabelMonitorName;
	public static String UmiChartSource_groupingLabelPigScriptId;
	public static String UmiChartSource_splitBy;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Holds only static strings, so no instances are created.
	 */
	private Messages() {
	}
}
