/*
 * Gives diagnostics dashlets a data provider type bound to their model config and data model; each
 * of its three constructors passes its arguments straight to AbstractDataProvider.
 */
package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * The data provider of a diagnostics dashlet.
 */
public class DiagnosticsDataProvider<DMC extends DataModelConfig, DM extends DataModelInterface<?>> extends AbstractDataProvider<DMC, DM> {

	public DiagnosticsDataProvider(PortletConfig<DMC> portletConfig) {
		super(portletConfig);
	}

	public DiagnosticsDataProvider(PortletConfig<DMC> portletConfig, DM dataModel) {
		super(portletConfig, dataModel);
	}

	/**
	 * No-argument form, reachable only from subclasses and the package; it supplies no settings or
	 * model here.
	 */
	protected DiagnosticsDataProvider() {
		super();
	}
}
