package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;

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

	/** What writes the dashlet into a report; null if its type cannot be reported. */
	PortletReporterInterface getReporter();

	/** Asks the dashlet to get its data again. */
	void refreshData(RefreshEvent.RefreshEventTrigger trigger);

	/** Hands the dashlet the answer to one of its requests. */
	void notifyResponseReceived(PortletResponseInterface response);

	/** Keeps the dashlet from refreshing by itself while set. */
	void setSuppressAutoRefresh(boolean suppressAutoRefresh);
}
