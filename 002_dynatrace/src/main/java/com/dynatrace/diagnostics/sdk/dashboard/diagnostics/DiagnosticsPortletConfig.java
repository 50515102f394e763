package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

/**
 * The settings of a diagnostics dashlet, one that analyzes the data of a session.
 */
public class DiagnosticsPortletConfig<DMC extends DiagnosticsDataModelConfig> extends PortletConfig<DMC> {

	public DiagnosticsPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	protected DiagnosticsPortletConfig() {
		super();
	}
}
