/*
 * Bundles the request events of several dashlets under one dashboard's id, name and icon, so that
 * they are posted as a single event. The dashboard name and icon also serve as the event's source
 * name and icon.
 */
package com.dynatrace.diagnostics.sdk.dashboard.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * The requests of the dashlets of one dashboard, posted together.
 */
public class DashboardRequestEvent extends AbstractDashboardEvent {

	private final UUID dashboardId;
	private final String dashboardName;
	private final ImageReference dashboardIcon;
	/**
	 * Filled by addPortletRefreshEvent in call order; duplicates and nulls are kept as given.
	 */
	private final List<PortletRequestEvent> portletRefreshEvents = new ArrayList<PortletRequestEvent>();

	public DashboardRequestEvent(UUID dashboardId, String dashboardName, ImageReference dashboardIcon) {
		this.dashboardId = dashboardId;
		this.dashboardName = dashboardName;
		this.dashboardIcon = dashboardIcon;
	}

	public UUID getDashboardId() {
		return dashboardId;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public ImageReference getDashboardIcon() {
		return dashboardIcon;
	}

	public void addPortletRefreshEvent(PortletRequestEvent portletRequestEvent) {
		portletRefreshEvents.add(portletRequestEvent);
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller show up in the
	 * event.
	 */
	public List<PortletRequestEvent> getPortletRefreshEvents() {
		return portletRefreshEvents;
	}

	@Override
	public String getSourceName() {
		return dashboardName;
	}

	@Override
	public ImageReference getSourceIcon() {
		return dashboardIcon;
	}
}
