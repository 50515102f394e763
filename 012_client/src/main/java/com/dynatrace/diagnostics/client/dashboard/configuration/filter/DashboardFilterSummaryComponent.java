package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;

import org.eclipse.swt.widgets.Shell;

/**
 * The {@link DashboardFilterSummaryComponent} is used to summarize the
 * filters of a dashboard and manage the configuration of these filters
 * with a filter dialog. Additionally it keeps itself up-to-date upon changes in
 * the filter configuration.
 */
public class DashboardFilterSummaryComponent extends FilterSummaryComponent {

	/**
	 * The summary, the dialog and the listeners all target the regular filter of this
	 * configuration, not the compare filter.
	 */
	private DashboardConfig config;
	
	public DashboardFilterSummaryComponent(final DashboardConfig config) {
		this.config = config;
		setEmptyFilterMessage("The dashboard does not contain any filter-based dashlet.");
	}
	
	@Override
	protected FilterConfigInterface getFilterConfig() {
		return this.config.getFilterConfig();
	}
	
	@Override
	protected AbstractFilterDialog createFilterDialog(Shell parentShell) {
		// false makes the dialog edit the regular filter.
		return new DashboardFilterDialog(parentShell, this.config, false);
	}
	
	@Override
	protected void registerFilterConfigListener(FilterConfigListener listener) {
		// Keeps the summary current when the dialog writes changes into this configuration.
		this.config.addFilterConfigListener(listener);
	}
	
	@Override
	protected void unregisterFilterConfigListener(FilterConfigListener listener) {
		this.config.removeFilterConfigListener(listener);
	}
}
