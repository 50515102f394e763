package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;

/**
 * Base class of the dashlet reporters; each dashlet type writes its own report parts.
 */
public abstract class AbstractPortletReporter implements PortletReporterInterface {

	/** Dashlets without a chart have no chart table; reporters of charts give theirs. */
	@Override
	public DataTableInterface getChartAsTable(PortletInterface portlet) {
		return null;
	}
}
