/*
 * Opens another portlet type on the dashboard and carries over as much of the chart's context as
 * that target supports. runWithEvent builds an add-portlet request. It turns the data provider's
 * timeframe and the selected chart sources into only those filter criteria the target portlet type
 * declares. It chooses the current or a new dashboard, lets subclasses attach initial data through
 * applyInitialData, and posts the request through the data provider. isEnabled blocks the action
 * when there is no session, or when the target cannot handle a server session.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion.APIFilterMode;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion.AgentFilterMode;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentGroupRef;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.WebRequestFilterCriterion;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class DrillDownAction extends AbstractAction {

	/**
	 * These fields are protected so subclasses can read the data provider and target type when
	 * building initial data.
	 */
	protected PortletTypeInterface portletType;
	protected ChartPortletDataProvider dataProvider;
	protected SessionReference sessionReference;

	public DrillDownAction(PortletTypeInterface portletType, ChartPortletDataProvider dataProvider,
			SessionReference sessionReference) {
		this.portletType = portletType;
		this.dataProvider = dataProvider;
		this.sessionReference = sessionReference;

		setImageReference(portletType.getIcon());
	}

	/**
	 * A null session returns false. A server session returns false unless the target portlet type
	 * supports server sessions. Otherwise the base class state decides.
	 */
	@Override
	public boolean isEnabled() {
		if (sessionReference == null) {
			return false;
		}
		if (sessionReference.getType() == SessionType.server && !portletType.supportsServerSessions()) {
			return false;
		}
		return super.isEnabled();
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public PortletTypeInterface getPortletType() {
		return portletType;
	}

	/**
	 * The label is always the target portlet type's name.
	 */
	@Override
	public String getText() {

		return portletType.getName();
	}

	public DiagnosticsCategory getDiagnosticsCategory() {
		return portletType.getDiagnosticsCategory();
	}

	/**
	 * The event is read only for its modifier mask, to detect whether Shift was held.
	 */
	public void runWithEvent(final Event event) {

		boolean shiftPressed = (event.stateMask & SWT.SHIFT) != 0;

		UUID sourcePortletId = dataProvider.getPortletId();
		AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(sourcePortletId,
				InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(portletType);
		request.setSessionReference(sessionReference);

		GenericFilterConfig criteriasToCopy = new GenericFilterConfig();

		Set<Class<? extends AbstractFilterCriterion>> supportedFilterCriterionTypes = portletType
				.getSupportedFilterCriterionTypes();

		// Each flag gates one kind of criterion. A criterion whose type the target does not list
		// is never added, even when matching data is found.
		boolean targetSupportsTimeframeFiltering = supportedFilterCriterionTypes.contains(TimeframeFilterCriterion.class);
		boolean targetSupportsAgentFiltering = supportedFilterCriterionTypes.contains(AgentFilterCriterion.class);
		boolean targetSupportsTransactionFiltering = supportedFilterCriterionTypes.contains(TransactionFilterCriterion.class);
		boolean targetSupportsApiFiltering = supportedFilterCriterionTypes.contains(APIFilterCriterion.class);
		boolean targetSupportsWebRequestFiltering = supportedFilterCriterionTypes.contains(WebRequestFilterCriterion.class);

		LocationIndependentTimeframe timeframe = dataProvider.getTimeframe();
		ChartSeriesDataset data = dataProvider.getDataModel().getData();
		// When chart data exists, the timeframe is resolved against that data's server time stamp
		// into fixed start and end times. Without data, the provider's timeframe is used as it is.
		if (data != null) {
			long serverTimeStamp = data.getServerTimeStamp();
			timeframe = new CustomTimeframe(timeframe.getStartTime(serverTimeStamp), timeframe.getEndTime(serverTimeStamp));
		}

		if (targetSupportsTimeframeFiltering) {
			TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeframe.getStartTime());

			// Start and end are truncated to whole minutes, so 10:15:42.500 becomes 10:15:00.000.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long start = calendar.getTimeInMillis();

			calendar.setTimeInMillis(timeframe.getEndTime());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long end = calendar.getTimeInMillis();

			timeFrameCriterion.setTimeframe(new CustomTimeframe(start, end));

			criteriasToCopy.addCriterion(timeFrameCriterion);
		}

		// The API, agent and transaction criteria are created before the loop and collect
		// references from every processed source. Each is added once after the loop, and only if
		// it gained at least one entry.
		APIFilterCriterion apiFilterCriterion = new APIFilterCriterion();
		apiFilterCriterion.setMode(APIFilterMode.excludeExternalSubPaths);
		Set<APIReference> apiRefs = new HashSet<APIReference>();

		AgentFilterCriterion agentFilterCriterion = new AgentFilterCriterion();
		agentFilterCriterion.setMode(AgentFilterMode.excludeExternalSubPaths);
		Set<AgentGroupRef> agentRefs = new HashSet<AgentGroupRef>();

		TransactionFilterCriterion transactionFilterCriterion = new TransactionFilterCriterion();
		Set<TransactionPattern> patternSet = new HashSet<TransactionPattern>(1);
		transactionFilterCriterion.setPatterns(patternSet);

		List<ChartSourceConfiguration> selectedChartSourceConfigurations = getSelectedChartSourceConfigurations();

		// The checker holds the sessions of processed sources. When a second distinct session
		// appears, the loop stops, so only sources from the first source's session are used. For
		// example, with A(s1), B(s1), C(s2), D(s1), only A and B feed the filters.
		Set<SessionReference> checker = new HashSet<SessionReference>();

		for (ChartSourceConfiguration chartSourceConfiguration : selectedChartSourceConfigurations) {
			checker.add(chartSourceConfiguration.getChartSource().getSessionReference());
			if (checker.size() > 1) {
				break;
			}
			ChartSourceConfiguration firstSelection = chartSourceConfiguration;
			ChartSource chartSource = firstSelection.getChartSource();
			ChartSourceType chartSourceType = chartSource.getChartSourceType();

			// All five values start as null and stay null for non-measure sources or missing info,
			// which adds nothing for that source.
			String sourceGroupName = null;
			String transactionName = null;
			String apiName = null;
			String uri = null;
			String query = null;

			if (ChartSourceType.MEASURE == chartSourceType) {
				MeasureChartSource measureSource = (MeasureChartSource) chartSource;
				DisplaySourceInfo displayAgentInfo = measureSource.getDisplayAgentInfo();

				MeasureType measureType = measureSource.getMeasureType();

				if (displayAgentInfo != null) {
					if (displayAgentInfo.hasSourceInfo(SourceInfo.AgentGroup)) {
						String tmpAgentGroup = displayAgentInfo.getSourceInfo(SourceInfo.AgentGroup);
						// An agent group equal to "<all-agents>" is not turned into an agent
						// filter.
						if (!"<all-agents>".equals(tmpAgentGroup)) {
							sourceGroupName = tmpAgentGroup;
						}
					}

					// Transaction, API and web-request values are read only when the measure type
					// matches. For example, an API name on a transaction measure is ignored.
					if (MeasureType.TransactionMeasure == measureType && displayAgentInfo.hasSourceInfo(SourceInfo.TransactionName)) {
						transactionName = displayAgentInfo.getSourceInfo(SourceInfo.TransactionName);
					}

					if (MeasureType.ApiMeasure == measureType && displayAgentInfo.hasSourceInfo(SourceInfo.ApiName)) {
						apiName = displayAgentInfo.getSourceInfo(SourceInfo.ApiName);
					}

					if (MeasureType.ServletMeasure == measureType) {
						if (displayAgentInfo.hasSourceInfo(SourceInfo.WebRequestUrl)) {
							uri = displayAgentInfo.getSourceInfo(SourceInfo.WebRequestUrl);
						}

						if (displayAgentInfo.hasSourceInfo(SourceInfo.WebRequestQuery)) {
							query = displayAgentInfo.getSourceInfo(SourceInfo.WebRequestQuery);
						}
					}
				}
			}

			if (targetSupportsAgentFiltering && sourceGroupName != null) {
				AgentGroupReference agentGroupReference = new AgentGroupReference(sourceGroupName);
				AgentGroupRef agentGroupRef = new AgentGroupRef(agentGroupReference);
				agentRefs.add(agentGroupRef);
			}

			if (targetSupportsTransactionFiltering && transactionName != null) {
				TransactionPattern transactionPattern = new TransactionPattern(transactionName);
				patternSet.add(transactionPattern);
			}

			if (targetSupportsApiFiltering && apiName != null) {
				APIReference apiReference = new APIReference(apiName);
				apiRefs.add(apiReference);
			}

			// Unlike the collected criteria, a separate web-request criterion is added for each
			// source that has a URL or query. Only the patterns that are present are enabled.
			if (targetSupportsWebRequestFiltering && (uri != null || query != null)) {
				WebRequestFilterCriterion webRequestFilterCriterion = new WebRequestFilterCriterion();
				if (uri != null) {
					webRequestFilterCriterion.getUriPattern().setText(uri);
					webRequestFilterCriterion.setUriPatternEnabled(true);
				}
				if (query != null) {
					webRequestFilterCriterion.getQueryPattern().setText(query);
					webRequestFilterCriterion.setQueryPatternEnabled(true);
				}

				criteriasToCopy.addCriterion(webRequestFilterCriterion);
			}
		}

		// The references were gathered in sets, so a reference repeated across sources is included
		// once, as far as the reference types define equality.
		if (!apiRefs.isEmpty()) {
			apiFilterCriterion.setSelectedAPIs(apiRefs.toArray(new APIReference[apiRefs.size()]));
			criteriasToCopy.addCriterion(apiFilterCriterion);
		}

		if (!agentRefs.isEmpty()) {
			agentFilterCriterion.setSelectedAgentGroups(agentRefs.toArray(new AgentGroupRef[agentRefs.size()]));
			criteriasToCopy.addCriterion(agentFilterCriterion);
		}

		if (!transactionFilterCriterion.getPatterns().isEmpty()) {
			criteriasToCopy.addCriterion(transactionFilterCriterion);
		}

		DashboardConfig dashboardConfig = dataProvider.getPortletConfig().getDashboardConfig();

		// Shift inverts the dashboard default. With open-in-new-dashboard set to true, a
		// Shift+click opens the portlet in the current dashboard, and the reverse holds when it is
		// false.
		boolean openInNewDasboard = dashboardConfig.getOpenDrillDownInNewDashboard();
		if (shiftPressed) {
			openInNewDasboard = !openInNewDasboard;
		}
		request.setFilterConfig(criteriasToCopy);
		request.setOpenInNewDashboard(openInNewDasboard);

		// applyInitialData is called after the target, session and filters are set, so an override
		// sees the request almost complete.
		applyInitialData(request);

		dataProvider.postRequest(request, null);
	}

	/**
	 * Returns an empty list when nothing is selected. runWithEvent then adds at most the timeframe
	 * criterion.
	 */
	private List<ChartSourceConfiguration> getSelectedChartSourceConfigurations() {
		ChartConfiguration chartConfiguration = dataProvider.getDataModelConfig().getChartConfiguration();

		SelectionAware selectionAware = dataProvider.getSelectionAware();
		if (!selectionAware.hasSelection()) {
			return Collections.emptyList();
		}
		return DatasetUtils.getSelectedChartSourceConfigurations(
				selectionAware, chartConfiguration);
	}

	/**
	 * Hook for subclasses to attach initial data to the request. It does nothing here, so a plain
	 * drill-down sends only filters.
	 */
	protected void applyInitialData(AddPortletToDashboardRequest request) {

	}
}
