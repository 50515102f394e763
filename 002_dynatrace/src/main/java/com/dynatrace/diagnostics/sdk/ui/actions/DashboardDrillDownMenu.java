package com.dynatrace.diagnostics.sdk.ui.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLink;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ActivateDashboardRequest;
import com.dynatrace.diagnostics.sdk.sessions.DataSourceReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * The drill-downs of a dashlet into the dashboards it links to: one action per link, which asks
 * the client to open the linked dashboard on the given data source, filtered to the selected
 * PurePaths or to the given timeframe.
 */
public class DashboardDrillDownMenu {

	private final PortletConfig<?> portletConfig;
	private final DataSourceReference dataSource;
	private final AbstractDataProvider<?, ?> dataProvider;
	private final AbstractFilterCriterion[] filterCriteria;

	/** Drill-downs that show the selected PurePaths on the data source. */
	public DashboardDrillDownMenu(PortletConfig<?> portletConfig, DataSourceReference dataSource, AbstractDataProvider<?, ?> dataProvider,
			Collection<ExtendedPathIdentifier> pathIdentifiers) {
		this.portletConfig = portletConfig;
		this.dataSource = dataSource;
		this.dataProvider = dataProvider;
		if (pathIdentifiers == null || pathIdentifiers.isEmpty()) {
			this.filterCriteria = null;
		} else {
			PurePathFilterCriterion criterion = new PurePathFilterCriterion();
			criterion.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);
			criterion.setSelectedPathIdentifiersFromExtended(pathIdentifiers);
			this.filterCriteria = new AbstractFilterCriterion[] { criterion };
		}
	}

	/** Drill-downs that show the timeframe, in the session (null for live data). */
	public DashboardDrillDownMenu(PortletConfig<?> portletConfig, SessionReference sessionReference, AbstractDataProvider<?, ?> dataProvider,
			CustomTimeframe timeframe) {
		this.portletConfig = portletConfig;
		this.dataSource = new DataSourceReference(portletConfig.getSourceReference(), sessionReference);
		this.dataProvider = dataProvider;
		this.filterCriteria = timeframe == null ? null : new AbstractFilterCriterion[] { new TimeframeFilterCriterion(timeframe) };
	}

	/** One action per dashboard the dashlet links to; none when it links to none. */
	public List<AbstractAction> createActions() {
		List<AbstractAction> actions = new ArrayList<AbstractAction>();
		if (portletConfig == null) {
			return actions;
		}
		for (final DashboardLink link : portletConfig.getDashboardLinks()) {
			actions.add(new AbstractAction(link.getName()) {
				@Override
				public void run() {
					dataProvider.postRequest(new ActivateDashboardRequest(portletConfig.getId(), link, null, false, filterCriteria, dataSource),
							"Opening dashboard '" + link.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		}
		return actions;
	}
}
