package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * Data model for the method portlet.
 */
public class MethodModel extends AnalyticsDataModel<MethodCallRecord> {
	
	/**
	 * Constructor.
	 */
	public MethodModel() {
	}

}
