/*
 * Shows incident records in an analytics table portlet and builds its context menu, whose actions
 * export the recorded session, delete incidents, edit or manage incident rules, drill down into a
 * session and open the incidents' measures in a new chart portlet. The constructor builds the
 * actions once into fields. addViewerContextMenus later adds them to a menu whose about-to-show
 * listener re-enables each action from the current selection. Every action reads the selection
 * through getSelection and hands its work to the data provider. Two helpers collect distinct
 * session references from the selection, one from the record keys and one from the recorded
 * sessions, and the timeframe methods widen short ranges to DRILL_DOWN_MIN_TIMESPAN.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;

public class IncidentsViewer extends AnalyticsPortletViewer<IncidentRecord, IncidentDataModelConfig, IncidentDataModel, IncidentDataProvider> {

	/**
	 * Type identifier looked up in PortletTypeRegistry when the chart action asks the dashboard
	 * for a new portlet.
	 */
	private static final String PORTLET_TYPE_CHART = "com.dynatrace.diagnostics.portlets.chart.Chart";
	/**
	 * Shortest window the drill-down and chart timeframes will show: 1000 * 60 * 5 = 300,000, in
	 * the unit of the incident timestamps. Shorter ranges are widened evenly on both sides.
	 */
	private static final int DRILL_DOWN_MIN_TIMESPAN = 1000 * 60 * 5;

	/**
	 * Shared empty result for the export action when no recorded session is selected, so no new
	 * array is made per call.
	 */
	private static final SessionReference[] NO_SESSION_REFERENCES = new SessionReference[0];

	/**
	 * Built once by createActions from the constructor; the menu listener in createInternalMenu
	 * sets the enabled state of these actions, so they must exist before any context menu is
	 * shown.
	 */
	private Action deleteIncidentsAction;
	private AbstractAction editIncidentRuleAction;
	private AbstractAction manageIncidentRulesAction;
	private AbstractAction openInChartAction;

	public IncidentsViewer(PortletInterface portletParam, ViewerControllerInterface controllerParam) {
		super(portletParam, controllerParam);
		createActions();
	}

	@Override
	protected AbstractAction createExportAction(final MenuManager manager) {
		// Works on a single recorded session, the one from
		// getFirstSelectedRecordedSessionReference, and does nothing when the selection holds
		// none.
		final AbstractAction exportSessionAction = new SystemSecureAction(getDataProvider(), new Permission[] {Permission.ExportApplicationSession}) {
			@Override
			public void privateRun() {
				final SessionReference currentRef = getFirstSelectedRecordedSessionReference();
				if (currentRef != null) {
					getDataProvider().exportSession(currentRef);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				final SessionReference currentRef = getFirstSelectedRecordedSessionReference();
				final SessionReference[] returnValue;
				if (currentRef == null) {
					returnValue = NO_SESSION_REFERENCES;
				}
				else {
					returnValue = new SessionReference[] {currentRef};
				}
				return returnValue;
			}

		};
		exportSessionAction.setText("Export Session...");
		exportSessionAction.setToolTipText("Export entire session to a local session file");
		exportSessionAction.setImage("export_se.gif");
		// Enablement is recomputed each time the menu opens, because the selection may have
		// changed since the action was built.
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuParam) {
				exportSessionAction.setEnabled(getFirstSelectedRecordedSessionReference() != null);
			}
		});
		return exportSessionAction;
	}

	private Action createDeleteIncidentsAction() {
		// Deleting is guarded by the ManageIncident permission and passes the whole selection to
		// the data provider in one call.
		SystemSecureAction deleteIncidentsAction = new SystemSecureAction(getDataProvider(), new Permission[] {Permission.ManageIncident}) {

			@Override
			public void privateRun() {
				List<IncidentRecord> records = getSelection();
				if (records != null) {
					getDataProvider().deleteIncidents(records);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				Collection<SessionReference> sessionRefs = new HashSet<SessionReference>();
				List<IncidentRecord> records = getSelection();
				if (records != null) {
					for (IncidentRecord incidentRecord : records) {
						sessionRefs.add(incidentRecord.getKey().getSessionReference());
					}
				}
				return sessionRefs.toArray(new SessionReference[sessionRefs.size()]);
			}

		};

		deleteIncidentsAction.setText("Delete Incidents...");
		deleteIncidentsAction.setToolTipText("Delete selected Incidents");
		deleteIncidentsAction.setImage("delete.gif");
		return deleteIncidentsAction;
	}

	protected AbstractAction createStorePurePathsAction(final MenuManager manager) {
		return null;
	}

	/**
	 * Takes one element of the recorded-session set, or null if it is empty; because the set is a
	 * HashSet, with several sessions selected the one returned does not follow selection order.
	 */
	private SessionReference getFirstSelectedRecordedSessionReference() {
		Collection<SessionReference> sessionReferences = getSelectedRecordedSessionReferences();
		return sessionReferences.isEmpty() ? null : sessionReferences.iterator().next();
	}

	/**
	 * Distinct, non-null session references taken from each selected record's key, or an empty set
	 * for a null or empty selection. The manage-rules action depends on this set holding exactly
	 * one entry.
	 */
	private Collection<SessionReference> getSelectedSessionReferences() {
		Collection<SessionReference> retVal = new HashSet<SessionReference>();
		List<IncidentRecord> records = getSelection();
		if (records != null && !records.isEmpty()) {
			for (IncidentRecord record : records) {
				SessionReference sessionReference = record.getKey().getSessionReference();
				if (sessionReference != null) {
					retVal.add(sessionReference);
				}
			}
		}
		return retVal;
	}

	/**
	 * Like getSelectedSessionReferences but reads each record's recorded session reference, which
	 * export and drill-down operate on.
	 */
	private Collection<SessionReference> getSelectedRecordedSessionReferences() {
		Collection<SessionReference> retVal = new HashSet<SessionReference>();
		List<IncidentRecord> records = getSelection();
		if (records != null && !records.isEmpty()) {
			for (IncidentRecord record : records) {
				SessionReference sessionReference = record.getRecordedSessionReference();
				if (sessionReference != null) {
					retVal.add(sessionReference);
				}
			}
		}
		return retVal;
	}

	/**
	 * Builds all four menu actions into fields; the constructor calls it so createInternalMenu can
	 * rely on them being set.
	 */
	private void createActions() {
		deleteIncidentsAction = createDeleteIncidentsAction();
		editIncidentRuleAction = new AbstractAction("Edit Incident Rule...") {
			@Override
			public void run() {
				// Edits the rule of the first selected incident only; the menu enables this action
				// only when that incident has a rule config reference whose data object is
				// readable.
				final List<IncidentRecord> records = getSelection();
				getDataProvider().editIncident(records.get(0));
			}
		};

		manageIncidentRulesAction = new AbstractAction("Manage Incident Rules...") {
			@Override
			public void run() {
				// Opens rule management for one session, taken from the record keys rather than
				// the recorded sessions.
				Collection<SessionReference> sessionRefs = getSelectedSessionReferences();
				if (!sessionRefs.isEmpty()) {
					getDataProvider().editIncidentRules(sessionRefs.iterator().next());
				}
			}

			@Override
			public void checkEnabledState() {
				// Enabled only when the selection spans exactly one distinct session, so incidents
				// from two sessions disable it.
				final boolean enabled = getSelectedSessionReferences().size() == 1;
				setEnabled(enabled);
			}

		};
		manageIncidentRulesAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("preferences.gif"));

		openInChartAction = new AbstractAction("Show Measures in Chart...") {

			@Override
			public void run() {
				// Builds one chart source per distinct measure across all selected incidents and
				// one time range covering them all, then asks the dashboard to add a chart portlet
				// with that configuration.
				List<IncidentRecord> selectedItems = getSelection();
				ChartConfiguration chartConfig = new ChartConfiguration();
				ChartSourceConfigurationContainer sourceConfigurations = chartConfig.getChartSourceConfigurations();
				SessionReference sessionReference = getDataProvider().getSessionReference();
				// Start at the extremes so that the first record's times replace them through min
				// and max.
				long startTime = Long.MAX_VALUE;
				long endTime = Long.MIN_VALUE;
				Set<MeasureReference<?>> measureSet = new HashSet<MeasureReference<?>>();
				for (IncidentRecord incidentRecord : selectedItems) {
					startTime = Math.min(startTime, incidentRecord.getStartTime());
					endTime = Math.max(endTime, incidentRecord.getEndTime());
					Set<MeasureReference<?>> measures = (Set) incidentRecord.getMeasurements().keySet();
					for (MeasureReference<?> measureReference : measures) {
						// Set.add returns false for a measure already seen in another incident, so
						// each measure is charted once.
						if (measureSet.add(measureReference)) {
							Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
							// The same random id is given to the chart source and to its
							// configuration entry, linking the two.
							UUID pcid = UUID.randomUUID();
							LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier(sessionReference.getUniqueSessionId(),
																											measureReference.getKeyId(),
																											measureReference.getAgentName(),
																											measureReference.getAgentHost(),
																											measureReference.getMetricKeyId(),
																											measureReference.getMetricGroupKeyId(),
																											measureReference.getParentKeyId(),
																											measureReference.getCollectorId());
							UmiChartSource umiSource = new UmiChartSource(lumi,
																	measureReference.getDisplayName(),
																	ColorUtils.getColorForApi(measureReference.getDisplayName()),
																	measure.getDisplayUnit(),
																	DisplayRates.getRate(measure.getRate()),
																	measure.isRateSupported(),
																	AggregationTypes.AVG,
																	pcid,
																	sessionReference,
																	measure.getMeasureType());
							ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(pcid, umiSource);
							sourceConfigurations.add(sourceConfig);
						}
					}
				}

				// An end of -1 survives max only when no selected incident has a later end; the
				// range then gets the minimum span counted from its start.
				if (endTime == -1) {
					endTime = startTime + DRILL_DOWN_MIN_TIMESPAN;
				}

				// With exactly one measure charted, threshold fetching is switched on for its
				// source.
				if (sourceConfigurations.size() == 1) {
					UmiChartSource umiSource = (UmiChartSource) sourceConfigurations.get(0).getChartSource();
					umiSource.setFetchThreshold(true);
				}

				UUID portletId = getPortlet().getId();
				PortletTypeInterface chartPortletType = PortletTypeRegistry.getInstance().getPortletType(PORTLET_TYPE_CHART);
				AddPortletToDashboardRequest request = new AddPortletToDashboardRequest(portletId, InteractiveRequestResponseIdentifier.AddPortlet);
				request.setPortletType(chartPortletType);

				// Pads the incidents' range to twice its length, or to DRILL_DOWN_MIN_TIMESPAN if
				// that is longer, keeping it centred. Example: a range of 60,000 doubles to
				// 120,000, which is under 300,000, so sub = (300,000 - 60,000)/2 = 120,000 and the
				// window spans 300,000; a range of 400,000 gives sub = 200,000 and a window of
				// 800,000.
				GenericFilterConfig filter = new GenericFilterConfig();
				long filterStartTime = startTime;
				long filterEndTime = endTime;
				final long incidentsDuration = endTime - startTime;
				final long preferedVisibleDuration = incidentsDuration*2;
				long sub = preferedVisibleDuration < DRILL_DOWN_MIN_TIMESPAN ?
							(DRILL_DOWN_MIN_TIMESPAN - incidentsDuration)/2 :
															(preferedVisibleDuration - incidentsDuration)/2;

				filterStartTime -= sub;
				filterEndTime += sub;

				CustomTimeframe timeframe = new CustomTimeframe();
				timeframe.setStartTime(filterStartTime);
				timeframe.setEndTime(filterEndTime);
				TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
				timeFrameCriterion.setTimeframe(timeframe);
				filter.addCriterion(timeFrameCriterion);

				// The chart configuration travels as the new portlet's initial data, with the
				// filter fixing its timeframe.
				Object[] initialData = new Object[] {chartConfig};
				request.setInitialData(initialData);
				request.setFilterConfig(filter);
				getDataProvider().postRequest(request, null);
			}

		};
	}

	@Override
	public void createContent(Composite parent) {
		// The renderer is read only after the superclass has built the content, and is then given
		// this viewer's label provider.
		super.createContent(parent);
		((VirtualTableComponent<IncidentRecord>) getRenderer()).setLabelProvider(getTableLabelProvider());
	}

	/**
	 * Registers a listener that refreshes every action's state on each opening, then adds the
	 * drill-down menu and the actions in groups divided by separators.
	 */
	private void createInternalMenu(final IMenuManager manager) {
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuParam) {
				// Both flags start true; a null or empty selection clears recordsSelected, which
				// disables every selection-based action.
				boolean recordsSelected = true;
				boolean isRuleConfig = true;

				List<IncidentRecord> records = getSelection();
				if (records != null && !records.isEmpty()) {
					IncidentRecord incidentRecord = records.get(0);
					// Only the first selected incident decides whether rule editing is enabled.
					isRuleConfig = incidentRecord.getRuleConfigReference() != null && incidentRecord.getRuleConfigReference().getDataObjectReadOnly() != null;
				} else {
					recordsSelected = false;
				}

				openInChartAction.setEnabled(recordsSelected);

				editIncidentRuleAction.setEnabled(recordsSelected && isRuleConfig);

				deleteIncidentsAction.setEnabled(recordsSelected);

				Collection<SessionReference> sessionRefs = getSelectedSessionReferences();
				boolean isSessionReferenceAvailable = sessionRefs != null && !sessionRefs.isEmpty();

				// The context menu enables this action only when exactly one session reference is
				// selected.
				manageIncidentRulesAction.setEnabled(isSessionReferenceAvailable && sessionRefs.size() == 1);

			}
		});

		//create open session menu action
		final AnalyticsDrillDownMenu drillDownSessionMenu =
			new AnalyticsDrillDownMenu((AbstractDataProvider) getDataProvider(), "Drill Down to Session") {
				// Reports no records when the selection has no recorded session, so the drill-down
				// menu sees nothing; otherwise it returns the full selection.
				@Override
				protected Collection<?> getSelectedRecords() {
					final SessionReference sessionRef = getFirstSelectedRecordedSessionReference();
					if (sessionRef == null) {
						return new ArrayList<Object>();
					}

					return IncidentsViewer.this.getSelection();
				}

				// Prefers the recorded session's own time range. Its metadata is fetched through a
				// blocking receiver: purepath sessions use their data start and end, others their
				// begin and end timestamps, and negative values fall back to the begin and end
				// timestamps. If there is no stored session or no metadata, start and end stay -1
				// and the incident-based getTimeFrame is used instead.
				@Override
				protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
					final StoredSessionReference storedSessionRef = (StoredSessionReference)getFirstSelectedRecordedSessionReference();
					StoredSessionMetaData sessionMetaData = null;
					long start = -1;
					long end = -1;

					if (storedSessionRef != null) {
						final BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
						storedSessionRef.receiveSessionMetaData(sessionInfoReceiver);
						sessionMetaData = sessionInfoReceiver.getReceivedSessionMetaData();
						if (sessionMetaData != null) {
							if (sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
								final PurePathSessionInfo sessionInfo = (PurePathSessionInfo)sessionMetaData;
								start = sessionInfo.getDataStartTime();
								end = sessionInfo.getDataEndTime();
							}
							else {
								start = sessionMetaData.getBeginTimestamp();
								end = sessionMetaData.getEndTimestamp();
							}
							if (start < 0) {
								start = sessionMetaData.getBeginTimestamp();
							}
							if (end < 0) {
								end = sessionMetaData.getEndTimestamp();
							}
							// Widening example: a session from 1,000,000 to 1,100,000 spans
							// 100,000, so diff = 200,000 and each side moves by diff >> 1 =
							// 100,000, giving 900,000 to 1,200,000. An odd diff loses one unit to
							// the shift.
							if ((end - start) < DRILL_DOWN_MIN_TIMESPAN) {
								final long diff = DRILL_DOWN_MIN_TIMESPAN - (end - start);
								start -= diff >> 1;
								end += diff >> 1;
							}
						}
					}

					if ((start > -1) && (end > -1)) {
						return new CustomTimeframe(start, end);
					}

					return IncidentsViewer.this.getTimeFrame(selectedRecords);
				}

				// Drill-down targets the recorded session, the same one that decides the records
				// and the timeframe above.
				@Override
				protected SessionReference getDataProviderSessionReference() {
					return getFirstSelectedRecordedSessionReference();
				}

			};

		// Groups, in order: drill-down and chart, then delete, then the two rule actions.
		manager.add(new Separator());
		manager.add(drillDownSessionMenu);
		manager.add(openInChartAction);
		manager.add(new Separator());
		manager.add(deleteIncidentsAction);
		manager.add(new Separator());
		manager.add(editIncidentRuleAction);
		manager.add(manageIncidentRulesAction);
		manager.add(new Separator());
	}

	/**
	 * Builds the internal menu into the given manager on each request; contextParam is not read.
	 */
	@Override
	public void addViewerContextMenus(MenuManager manager, Object contextParam) {
		createInternalMenu(manager);
	}

	/**
	 * Computes the range from the viewer's current selection rather than from the passed
	 * collection, and returns null when nothing is selected.
	 */
	@Override
	protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
		final List<IncidentRecord> concurrentIncidents = getSelection();
		if (concurrentIncidents == null || concurrentIncidents.isEmpty()) {
			return null;
		}

		long start = Long.MAX_VALUE;
		// end starts at 0 and skips end times of -1, so if every selected incident has -1, end
		// stays 0 and the range becomes start plus the minimum span.
		long end = 0;
		for (IncidentRecord incident : concurrentIncidents) {
			final long startTime = incident.getStartTime();
			final long endTime = incident.getEndTime();
			if (-1 != endTime) {
				end = Math.max(end, endTime);
			}
			start = Math.min(start, startTime);
		}
		if (end == 0) {
			end = start + DRILL_DOWN_MIN_TIMESPAN;
		}
		// Example: incidents from 1,000,000 to 1,060,000 span 60,000, so diff = 240,000 and each
		// side moves 120,000, giving 880,000 to 1,180,000.
		if ((end - start) < DRILL_DOWN_MIN_TIMESPAN) {
			final long diff = DRILL_DOWN_MIN_TIMESPAN - (end - start);
			start -= diff >> 1;
			end += diff >> 1;
		}
		return new CustomTimeframe(start, end);
	}

}
