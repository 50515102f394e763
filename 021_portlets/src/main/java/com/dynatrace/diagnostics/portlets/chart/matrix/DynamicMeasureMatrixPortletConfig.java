/*
 * Portlet configuration for the dynamic measure matrix, passing its portlet type straight to the
 * chart portlet base.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class DynamicMeasureMatrixPortletConfig extends ChartPortletConfig {
	public DynamicMeasureMatrixPortletConfig(final PortletTypeInterface type) {
		super(type);
	}

}
