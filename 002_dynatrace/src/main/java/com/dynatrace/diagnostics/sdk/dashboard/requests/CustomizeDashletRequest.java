package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * Asks the client to open the customize dialog of a dashlet, on the setting named (e.g.
 * "Series"), or on its first one when none is named.
 */
public class CustomizeDashletRequest extends InteractivePortletRequest {

	private final PortletConfig<?> portletConfig;
	private final AbstractPortletViewer<?, ?> viewer;
	private String preselectedSetting;

	public CustomizeDashletRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier, PortletConfig<?> portletConfig,
			AbstractPortletViewer<?, ?> viewer) {
		super(portletId, identifier);
		this.portletConfig = portletConfig;
		this.viewer = viewer;
	}

	public PortletConfig<?> getPortletConfig() {
		return portletConfig;
	}

	@SuppressWarnings("unchecked")
	public <PC extends PortletConfig<?>, DP extends DataProviderInterface> AbstractPortletViewer<PC, DP> getViewer() {
		return (AbstractPortletViewer<PC, DP>) viewer;
	}

	public String getPreselectedSetting() {
		return preselectedSetting;
	}

	public void setPreselectedSetting(String preselectedSetting) {
		this.preselectedSetting = preselectedSetting;
	}
}
