/*
 * Shows the normal, non-compare filter of a portlet configuration. The summary reads
 * config.getFilterConfig() and registers through the plain filter-listener methods. Clicking opens
 * a PortletFilterDialog with configureCompareFilter set to false and the selected paths given
 * here.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class PortletFilterSummaryComponent extends FilterSummaryComponent {

	private PortletConfig<?> config;
	private Collection<ExtendedPathIdentifier> selectedPaths;

	/**
	 * Both arguments are stored as given and are only used later, when the control is built or the
	 * dialog is opened.
	 */
	public PortletFilterSummaryComponent(PortletConfig<?> config, Collection<ExtendedPathIdentifier> selectedPaths) {
		this.config = config;
		this.selectedPaths = selectedPaths;
	}

	@Override
	protected FilterConfigInterface getFilterConfig() {
		return config.getFilterConfig();
	}

	@Override
	protected AbstractFilterDialog createFilterDialog(Shell parentShell) {
		return new PortletFilterDialog(parentShell, config, false, selectedPaths);
	}

	@Override
	protected void registerFilterConfigListener(FilterConfigListener listener) {
		config.addFilterConfigListener(listener);
	}

	@Override
	protected void unregisterFilterConfigListener(FilterConfigListener listener) {
		config.removeFilterConfigListener(listener);
	}

}
