package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLink;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.DataSourceReference;

/**
 * Asks the client to open a dashboard: the one the link points to, or the given configuration
 * (which wins over the link); as a copy if asked, with new filter criteria and a new data source
 * where given.
 */
public class ActivateDashboardRequest extends InteractivePortletRequest {

	private static final long serialVersionUID = 1L;

	private final transient DashboardLink link;
	private final transient DashboardConfig dashboardConfig;
	private final boolean createCopy;
	private final transient AbstractFilterCriterion[] newFilterCriteria;
	private final transient DataSourceReference newDataSource;

	public ActivateDashboardRequest(UUID portletId, DashboardLink link, DashboardConfig dashboardConfig, boolean createCopy,
			AbstractFilterCriterion[] newFilterCriteria, DataSourceReference newDataSource) {
		super(portletId, InteractiveRequestResponseIdentifier.ActivateDashboard);
		this.link = link;
		this.dashboardConfig = dashboardConfig;
		this.createCopy = createCopy;
		this.newFilterCriteria = newFilterCriteria;
		this.newDataSource = newDataSource;
	}

	public DashboardLink getLink() {
		return link;
	}

	public DashboardConfig getDashboardConfig() {
		return dashboardConfig;
	}

	public boolean isCreateCopy() {
		return createCopy;
	}

	/** The filter criteria the dashboard gets; null to keep its own. */
	public AbstractFilterCriterion[] getNewFilterCriteria() {
		return newFilterCriteria;
	}

	/** The data source the dashboard gets; null to keep its own. */
	public DataSourceReference getNewDataSource() {
		return newDataSource;
	}
}
