package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.Map;
import java.util.UUID;

/**
 * A dashlet open in a dashboard: its settings, the provider of its data and the dashboard it
 * belongs to.
 */
public interface PortletInterface {

	PortletConfig<?> getConfig();

	DataProviderInterface getDataProvider();

	DashboardInterface getDashboard();

	/** The id of the dashlet's settings. */
	UUID getId();

	String getName();

	String getDescription();

	/** The parameters the dashlet was opened with; may be null or empty. */
	Map<String, Object> getInitialParametersMap();

	/** Keeps the dashlet from refreshing by itself while set. */
	void setSuppressAutoRefresh(boolean suppressAutoRefresh);
}
