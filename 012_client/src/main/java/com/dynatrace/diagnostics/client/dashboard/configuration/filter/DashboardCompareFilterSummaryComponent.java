package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;

import org.eclipse.swt.widgets.Shell;

/**
 * The {@link DashboardCompareFilterSummaryComponent} is used to summarize the
 * compare filters of a dashboard and manage the configuration of these filters
 * with a filter dialog. Additionally it keeps itself up-to-date upon changes in
 * the compare filter configuration.
 */
public class DashboardCompareFilterSummaryComponent extends FilterSummaryComponent {
	
	/**
	 * The summary, the dialog and the listeners all target the compare filter of this
	 * configuration, not its regular filter.
	 */
	private DashboardConfig config;
	
	public DashboardCompareFilterSummaryComponent(final DashboardConfig config) {
		this.config = config;
		setEmptyFilterMessage("The dashboard does not contain any filter-based dashlet.");
	}
	
	@Override
	protected FilterConfigInterface getFilterConfig() {
		return this.config.getCompareFilterConfig();
	}
	
	@Override
	protected AbstractFilterDialog createFilterDialog(Shell parentShell) {
		// true makes the dialog edit and write back the compare filter.
		return new DashboardFilterDialog(parentShell, this.config, true);
	}

	@Override
	protected void registerFilterConfigListener(FilterConfigListener listener) {
		// Listens for compare-filter changes so the summary follows edits made through the dialog.
		this.config.addCompareFilterConfigListener(listener);
	}
	
	@Override
	protected void unregisterFilterConfigListener(FilterConfigListener listener) {
		this.config.removeCompareFilterConfigListener(listener);
	}
}
