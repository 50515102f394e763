package com.dynatrace.diagnostics.core.analytics.drilldown;

import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.analytics.VisitListAware;
import com.dynatrace.diagnostics.core.analytics.VisitListRecordInterface;
import com.dynatrace.diagnostics.core.analytics.VisitRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentDrillDownFilterGenerator;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.HostNameProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.TransactionFlowDrillDownInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AnalysisCacheFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostRef;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.dashboard.nexus.NexusDetailPortletTypeWrapper;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AbstractAnalyzerResultFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion.ThreadEntry;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionSplitPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.core.analytics.EndUserAndBrowserRecordInterface;
import com.dynatrace.diagnostics.core.analytics.VisitAware;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class offers useful methods to assist in creating a drill down.
 */
public class DrillDownFilterGenerator {

	private static final Logger logger = Logger.getLogger(DrillDownFilterGenerator.class.getName());

	private final PortletConfig<?> portletConfig;

	private final IncidentDrillDownFilterGenerator incidentFilterGenerator = new IncidentDrillDownFilterGenerator();

	private boolean autoTimeframeNeeded;

	/**
	 * Constructor. Receives a {@link PortletConfig} it shall inspect.
	 * 
	 * @param portletConfig non-<code>null</code>
	 */
	public DrillDownFilterGenerator(final PortletConfig<?> portletConfig) {
		// The portlet config is required because every drill down reads its type and filter
		// config.
		if (portletConfig == null) {
			throw new IllegalArgumentException();
		}

		this.portletConfig = portletConfig;
	}

	/**
	 * Creates filter criteria for a drill down to another dashlet, considering all relevant
	 * information. Returns a newly created set of {@link AbstractFilterCriterion}.
	 *
	 * @param timeframe start/end time of the drill down target or <code>null</code>
	 * @param pathIdentifiers path identifiers of the drill down source
	 * @param records non-<code>null</code> list of {@link TransactionFlowDrillDownInterface TransactionFlowDrillDownInterface}, {@link ApiRecord ApiRecord}, {@link TransactionRecord TransactionRecord} or {@link VisitAware VisitAware}
	 * @param selectedThreads selected threads in case <code>targetCriteria</code> contain a thread criterion, or <code>null</code>
	 * @param availableThreads list of available threads or <code>null</code>
	 * @param pti type of the target portlet to drill down to
	 * @param targetCriteria drill source, contains criterion types that shall be considered
	 *
	 * @return a modifiable set
	 */
	public Set<AbstractFilterCriterion> createDashletDrillDownTargetFilterCriteria(
			final LocationIndependentTimeframe timeframe,
			final Collection<ExtendedPathIdentifier> pathIdentifiers,
			final Collection<?> records,
			final Collection<ThreadEntry> selectedThreads,
			final Collection<ThreadEntry> availableThreads,
			final PortletTypeInterface pti,
			final Set<Class<? extends AbstractFilterCriterion>> targetCriteria) {
		// Uses this generator's own portlet filter config and session reference.
		return createDashletDrillDownTargetFilterCriteria(
				portletConfig.getFilterConfig(),
				portletConfig.getSessionReference(),
				pti,
				targetCriteria,
				records,
				pathIdentifiers,
				timeframe,
				selectedThreads,
				availableThreads);
	}


	/**
	 * Creates filter criteria for a drill down to another dashlet, considering all relevant
	 * information. Returns a newly created set of {@link AbstractFilterCriterion}.
	 *
	 * @param portletFilterConfig the {@link PortletFilterConfig} used to generate the filter criteria
	 * @param sessionRef session reference of the dashlet
	 * @param timeframe start/end time of the drill down target or <code>null</code>
	 * @param pathIdentifiers path identifiers of the drill down source
	 * @param records non-<code>null</code> list of {@link TransactionFlowDrillDownInterface TransactionFlowDrillDownInterface}, {@link ApiRecord ApiRecord}, {@link TransactionRecord TransactionRecord} or {@link VisitAware VisitAware}
	 * @param selectedThreads selected threads in case <code>targetCriteria</code> contain a thread criterion, or <code>null</code>
	 * @param availableThreads list of available threads or <code>null</code>
	 * @param pti type of the target portlet to drill down to
	 * @param targetCriteria drill source, contains criterion types that shall be considered
	 *
	 * @return a modifiable set
	 */
	public Set<AbstractFilterCriterion> createDashletDrillDownTargetFilterCriteria(
			final PortletFilterConfig portletFilterConfig,
			final SessionReference sessionRef,
			final PortletTypeInterface pti,
			final Set<Class<? extends AbstractFilterCriterion>> targetCriteria,
			final Collection<?> records,
			final Collection<ExtendedPathIdentifier> pathIdentifiers,
			final LocationIndependentTimeframe timeframe,
			final Collection<ThreadEntry> selectedThreads,
			final Collection<ThreadEntry> availableThreads) {
		// Records are required. Null path identifiers are treated as no paths.
		if (records == null) {
			throw new IllegalArgumentException();
		}

		Collection<ExtendedPathIdentifier> pathIds = pathIdentifiers;
		if (pathIds == null) {
			pathIds = Collections.emptySet();
		}

		final PortletTypeInterface type = portletConfig.getType();

		// This flag is instance state set by addPurePathCriterion. It is reset on every call so a
		// previous drill down cannot force a timeframe, which also means one generator must not
		// serve concurrent calls.
		autoTimeframeNeeded = false;

		// targetCriteria must be non-null; only membership of these types is checked.
		final boolean targetSupportsPurepathCriterion = targetCriteria.contains(PurePathFilterCriterion.class);
		final boolean targetSupportsTimeframeCriterion = targetCriteria.contains(TimeframeFilterCriterion.class);
		final boolean targetSupportsThreadCriterion = targetCriteria.contains(ThreadFilterCriterion.class);
		final boolean targetSupportsApiCriterion = targetCriteria.contains(APIFilterCriterion.class);
		final boolean targetSupportsTransactionCriterion = targetCriteria.contains(TransactionMetaInfoFilterCriterion.class);
		final boolean targetSupportsAgentCriterion = targetCriteria.contains(AgentFilterCriterion.class);
		final boolean targetSupportsHostCriterion = targetCriteria.contains(HostFilterCriterion.class);
		final boolean targetSupportsVisitCriterion = targetCriteria.contains(VisitFilterCriterion.class);

		final boolean haveRecords = !records.isEmpty();

		boolean recordsAreAgentRefs = false;
		boolean recordsAreIncidentRecords = false;
		boolean recordsAreHostRecords = false;
		boolean recordsAreVisitRecords = false;
		boolean recordsSupportAgentFiltering = true;

		if (haveRecords) {
			// Only the first record is inspected. The flags below assume every record in the
			// collection is of the same kind.
			final Object firstRecord = records.iterator().next();

			if (firstRecord instanceof TransactionFlowDrillDownInterface) {
				recordsSupportAgentFiltering = ((TransactionFlowDrillDownInterface)firstRecord).allowAgentFiltering();
			}

			// Records that implement TransactionFlowDrillDownInterface but disallow agent
			// filtering are not treated as agent references, even if they implement
			// AgentReferenceInterface.
			recordsAreAgentRefs = recordsSupportAgentFiltering && (firstRecord instanceof AgentReferenceInterface);
			recordsAreIncidentRecords = firstRecord instanceof IncidentRecord;
			recordsAreHostRecords = firstRecord instanceof HostRef;
			recordsAreVisitRecords = (firstRecord instanceof VisitListAware) || (firstRecord instanceof VisitAware);
		}

		// Source criteria are added by reference, and the HashSet drops equal duplicates.
		final Set<AbstractFilterCriterion> newCriteria = new HashSet<AbstractFilterCriterion>(targetCriteria.size());

		// add a transaction filter if the source dashlet features pure path counting
		if ((pti == null) || "com.dynatrace.diagnostics.adm.ADM".equals(pti.getId()) || "com.dynatrace.diagnostics.portlets.database.Database".equals(pti.getId())) {
			if ("com.dynatrace.diagnostics.portlets.transaction.Transaction".equals(type.getId())) {
				if (portletConfig instanceof AnalyticsPortletConfig) {
					final AnalyzerParameters params = ((AnalyticsPortletConfig)portletConfig).getAnalyzerParameters();

					if (params instanceof TransactionAnalyzerParameters) {
						final ServiceContext ctx = ((TransactionAnalyzerParameters)params).getContext();

						// A missing context selects both end user and server side paths.
						if (ctx == null) {
							newCriteria.add(new EndUserPathMetaInfoFilterCriterion(true, true));
						} else {
							switch (ctx) {
							case END_USER:
								newCriteria.add(new EndUserPathMetaInfoFilterCriterion(true, false));
								break;
							case SERVER:
								newCriteria.add(new EndUserPathMetaInfoFilterCriterion(false, true));
								break;
							default:
								newCriteria.add(new EndUserPathMetaInfoFilterCriterion(true, true));
								break;
							}
						}
					}
				}
			} else if(type.getDiagnosticsCategory() == DiagnosticsCategory.EndUserExperience) {
				newCriteria.add(new EndUserPathMetaInfoFilterCriterion(true, false));
			} else if(pti != null && "com.dynatrace.diagnostics.portlets.database.Database".equals(pti.getId())) {
				newCriteria.add(new EndUserPathMetaInfoFilterCriterion(false, true));
			} else if(type.getDiagnosticsCategory() == DiagnosticsCategory.Browser) {

				assert false : "Browser Diagnostics EOL with 7.0";

			} else if (dashletDisplaysEndUserAndServerside(type)) {
				EndUserPathMetaInfoFilterCriterion puf = null;

				// The first active EndUserPathMetaInfoFilterCriterion of the source is reused as
				// the same instance. Only when none is active are both sides selected.
				for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
					if (afc instanceof EndUserPathMetaInfoFilterCriterion) {
						puf = (EndUserPathMetaInfoFilterCriterion)afc;

						break;
					}
				}

				if (puf != null) {
					newCriteria.add(puf);
				} else {
					newCriteria.add(new EndUserPathMetaInfoFilterCriterion(true, true));
				}
			} else {
				newCriteria.add(new EndUserPathMetaInfoFilterCriterion(false, true));
			}
		}

		// Check if we should NOT duplicate incoming (drill source) criteria in the target filter config.
		// If target supports agent criteria and we have agent refs as records then we should set up a
		// new criterion that doesn't reuse values from the source filter config.
		if (targetSupportsAgentCriterion && recordsAreAgentRefs) {

			final AgentFilterCriterion criterion = new AgentFilterCriterion();
			criterion.setMode(AgentFilterCriterion.AgentFilterMode.selectedAgents);

			// when a target portlet type is given, always select complete PurePaths
			if (pti != null) {
				criterion.setSelectCompletePurePath(true);
			}

			// Records that are not agent references are ignored here.
			final HashSet<AgentReferenceInterface> agents = new HashSet<AgentReferenceInterface>(records.size());

			for (final Object record : records) {
				if (record instanceof AgentReferenceInterface) {
					agents.add((AgentReferenceInterface)record);
				}
			}

			criterion.setSelectedAgents(agents);
			newCriteria.add(criterion);

			// Note: We do not use the config of the portletFilterConfig but
			// instead use a brand new agent filter criterion. This can lead to
			// inconsistent behavior w.r.t. the incoming criterion as
			// it does filter-out all other agents that do not have drill-down relevance.

			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				// Without a target type, the complete-PurePath flag follows the source agent
				// criterion. The new criterion is already in the set at this point.
				if (afc.getClass().equals(AgentFilterCriterion.class) && pti == null) {
					// update criterion's mode according to parent portlet parameters
					criterion.setSelectCompletePurePath(((AgentFilterCriterion)afc).isSelectCompletePurePath());
				}

				if (!afc.getClass().equals(AgentFilterCriterion.class)) {
					addAfc = true;
				}

				if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				}

				// A Process target does not receive the source timeframe when that timeframe is
				// inherited.
				if (pti != null && "com.dynatrace.diagnostics.portlets.Process".equals(pti.getId()) && (afc instanceof TimeframeFilterCriterion) && portletFilterConfig.isInheritedCriterion(TimeframeFilterCriterion.class)) {
					addAfc = false;
				}

				if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				}

				if (addAfc) {
					// it is possible that the ApplicationFilter is active, but only the agent filter was selected --> Ensure that all agents will be selected
					if (afc instanceof PurePathFilterCriterion) {
						if (!pathIds.isEmpty()) {
							// as this drill down goes to an agent portlet with only a agent filter active (i.e. ApplicationFilter active)
							// we have to ensure that the purePath dashlet will only show the selected paths

							if (((PurePathFilterCriterion)afc).isFilterAnalyzerFilterActive()) {
								// While the source PurePath criterion has its analyzer filter
								// active, it is replaced by a new criterion holding the drilled
								// paths. The continue keeps the source criterion out of the
								// result.
								addPurePathCriterion(records, pathIdentifiers, haveRecords, newCriteria);

								continue;
							}
						}
					}

					newCriteria.add(afc);
				}
			}
		}
		else if (targetSupportsHostCriterion && recordsAreHostRecords) {
			final HostFilterCriterion criterion = new HostFilterCriterion();
			// Complete PurePaths are selected only for the target types listed below. All other
			// targets, and a missing target type, keep it off.
			criterion.setSelectCompletePurePath(false);

			if (pti != null) {
				final String id = pti.getId();

				if (
					"com.dynatrace.diagnostics.portlets.webrequest.WebRequest".equals(id) ||
					"com.dynatrace.diagnostics.portlets.webservice.WebService".equals(id) ||
					"com.dynatrace.diagnostics.portlets.transaction.Transaction".equals(id) ||
					"com.dynatrace.diagnostics.portlets.TaggedWebRequest".equals(id) ||
					"com.dynatrace.diagnostics.adm.ADM".equals(id)) {

					criterion.setSelectCompletePurePath(true);
				}
			}

			newCriteria.add(criterion);

		}
		// handle the special case where we may drill down to the TAD dashlet from the TAD dashlet
		else if ("com.dynatrace.diagnostics.portlets.transaction.Transaction".equals(type.getId()) && targetSupportsTransactionCriterion && pti != null && (!"com.dynatrace.diagnostics.portlets.transaction.Transaction".equals(pti.getId()) || (portletConfig.isMaster() && (pti instanceof NexusDetailPortletTypeWrapper)))) {
			final Set<TransactionPattern> patterns = new HashSet<TransactionPattern>();
			final TransactionMetaInfoFilterCriterion transactionCrit = new TransactionMetaInfoFilterCriterion();

			final Set<ApplicationMetaData> apps = new HashSet<ApplicationMetaData>();

			// Every record is cast to TransactionRecord, so any other record type throws
			// ClassCastException. The application is collected before the key check, so records
			// without a transaction key still add their application.
			for (final TransactionRecord nextRecord : (Collection<TransactionRecord>)records) {
				apps.add(new ApplicationMetaData(nextRecord.getApplicationName(), false));

				final String[] splittings = nextRecord.getSplittings();
				final String transactionKeyId = nextRecord.getTransactionKeyId();

				if (transactionKeyId == null) {
					continue;
				}

				if ((splittings == null) || (splittings.length == 0)) {
					final TransactionPattern transactionPattern = new TransactionPattern(transactionKeyId, nextRecord.getContext());
					patterns.add(transactionPattern);
				} else {
					final TransactionPattern transactionPattern = new TransactionPattern(transactionKeyId, nextRecord.getContext());
					// A record with splittings yields a full-split pattern with one exact-match
					// split pattern per splitting. A record without splittings yields a plain
					// pattern.
					transactionPattern.setConfiguredForFullSplit(true);

					// add all splittings to the transaction pattern
					for (final String nextSplitting : splittings) {
						final TransactionSplitPattern transactionSplitPattern = new TransactionSplitPattern("", nextSplitting, StringMatch.equals, true);
						transactionPattern.addSplitPattern(transactionSplitPattern);
					}

					patterns.add(transactionPattern);
				}
			}

			transactionCrit.setPatterns(patterns);
			newCriteria.add(transactionCrit);

			// ensure that the application filter is set
			final ApplicationFilterCriterion applicationFilter = new ApplicationFilterCriterion();
			applicationFilter.setMode(ApplicationFilterCriterion.ApplicationFilterMode.selectedApplications);
			applicationFilter.setSelectedApplications(apps.toArray(new ApplicationMetaData[apps.size()]));
			newCriteria.add(applicationFilter);

			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (!afc.getClass().equals(TransactionMetaInfoFilterCriterion.class)) {
					addAfc = true;
				}
				if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				}

				if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}
		}
		else if ("com.dynatrace.diagnostics.portlets.api.Api".equals(type.getId()) && targetSupportsApiCriterion) {
			final APIFilterCriterion criterion = new APIFilterCriterion();
			final Set<APIReference> apiReferences = new HashSet<APIReference>();

			// Every record is cast to ApiRecord, so other record types throw ClassCastException.
			for (final ApiRecord record : (Collection<ApiRecord>)records) {
				final String mostSignificantApi = record.getMostSignificantApi();
				apiReferences.add(new APIReference(mostSignificantApi));
			}

			/**
			 * We only take the activation mode from the current filterConfig if it's an API drilldown, else we use a default activation mode.
			 */
			final APIFilterCriterion activeCriterion = portletFilterConfig.getCriterion(APIFilterCriterion.class);

			if(activeCriterion == null){
				criterion.setMode(APIFilterCriterion.APIFilterMode.selectedAPIs);
			}else{
				final APIFilterCriterion.APIFilterMode mode = activeCriterion.getMode();
				if(mode != APIFilterCriterion.APIFilterMode.selectedAPIs && mode != APIFilterCriterion.APIFilterMode.excludeExternalSubPaths){
					criterion.setMode(APIFilterCriterion.APIFilterMode.selectedAPIs);
				}else{
					final APIReference[] activeApis = activeCriterion.getSelectedAPIs();
					for(final APIReference apiRef : activeApis){
						apiReferences.add(apiRef);
					}
					criterion.setMode(mode);
				}
			}

			// This overrides the mode chosen above, even one taken from the source criterion.
			if (pti != null && ("com.dynatrace.diagnostics.portlets.agent.AgentBreakdown".equals(pti.getId()) || "com.dynatrace.diagnostics.adm.ADM".equals(pti.getId()))) {
				// if we drill down from API to AgentBreakdown or ADM we should ignore other spawned sub API calls from those agents
				criterion.setMode(APIFilterCriterion.APIFilterMode.excludeExternalSubPaths);
			}

			criterion.setSelectedAPIs(apiReferences.toArray(new APIReference[apiReferences.size()]));
			newCriteria.add(criterion);

			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (!afc.getClass().equals(APIFilterCriterion.class)) {
					addAfc = true;
				}
				if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				}

				if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}
		} else if ("com.dynatrace.diagnostics.worldmap.WorldMap".equals(type.getId())) {
			// WorldMap copies every active criterion except API, analyzer result and analysis
			// cache criteria. No new criterion is built from the records.
			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (!afc.getClass().equals(APIFilterCriterion.class)) {
					addAfc = true;
				}

				if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				}

				if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}
		} else if (recordsAreVisitRecords &&
				((("com.dynatrace.diagnostics.eue.dashlet.Visit".equals(type.getId())) && targetSupportsVisitCriterion) ||
				(pti != null && "com.dynatrace.diagnostics.eue.dashlet.Visit".equals(pti.getId())))) {
			final Set<Long> visitids = new HashSet<Long>();
			// Long.MAX_VALUE and 0 are sentinels meaning no visit time was seen. Only records that
			// implement the list or record interfaces contribute times.
			long visitTimeFrameStart = Long.MAX_VALUE;
			long visitTimeFrameEnd = 0;
			boolean timeframeFilterAdded = false;

			for (final Object record : records) {
				if (record instanceof VisitListAware) {
					visitids.addAll(((VisitListAware)record).getVisitIds());

					if (record instanceof VisitListRecordInterface) {
						visitTimeFrameStart = Math.min(((VisitListRecordInterface)record).getVisitStart(), visitTimeFrameStart);
						visitTimeFrameEnd = Math.max(((VisitListRecordInterface)record).getVisitEnd(), visitTimeFrameEnd);
					}
				} else if (record instanceof VisitAware) {
					final long visitid = ((VisitAware)record).getVisitId();

					// Negative visit ids are skipped together with their times.
					if (visitid >= 0) {
						visitids.add(visitid);

						if (record instanceof VisitRecordInterface) {
							visitTimeFrameStart = Math.min(((VisitRecordInterface)record).getVisitStart(), visitTimeFrameStart);
							visitTimeFrameEnd = Math.max(((VisitRecordInterface)record).getVisitEnd(), visitTimeFrameEnd);
						}
					}
				} else {
					assert false : "Record of portlet " + type + " does not implemet VisitAware nor VisitListAware but a drilldown to visits was made!";
				}
			}

			newCriteria.add(new VisitFilterCriterion(visitids));

			if ((visitTimeFrameStart != Long.MAX_VALUE) || (visitTimeFrameEnd != 0)) {
				final CustomTimeframe visitTimeframe = new CustomTimeframe(visitTimeFrameStart, visitTimeFrameEnd);

				// add a time frame for the whole range of all visits
				final TimeframeFilterCriterion tfc = new TimeframeFilterCriterion();
				tfc.setTimeframe(visitTimeframe);
				// A timeframe is added only for a positive, non-empty range. For example, visits
				// 1,000–5,000 and 3,000–9,000 give 1,000–9,000.
				if (visitTimeFrameStart > 0 && visitTimeFrameEnd > 0 && visitTimeFrameEnd > visitTimeFrameStart){
					newCriteria.add(tfc);
					timeframeFilterAdded = true;
				}
			}

			// For a visit drill down only the source timeframe can be copied, and only when no
			// visit timeframe was added. Every other source criterion is dropped.
			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (afc.getClass().equals(VisitFilterCriterion.class)) {
					// the new visit criterion replaces the existing one
				} else if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				} else if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				} else if (afc.getClass().equals(PurePathFilterCriterion.class)) {
					// do not copy the purepath criterion to a visit drill down
					addAfc = false;
				} else if (!timeframeFilterAdded && afc.getClass().equals(TimeframeFilterCriterion.class)) {
					// copy the timeframe only, if we don't have any apropriate timeframe from the selected visits
					addAfc = true;
				} else {
					addAfc = false;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}

			// cover the case that we have embedded drilldowns from visit view to e.g. transaction view
			if (pti != null && "com.dynatrace.diagnostics.eue.dashlet.Visit".equals(pti.getId())) {
				// With no visit ids, a drill down into the Visit dashlet falls back to selecting
				// the paths.
				if (visitids.isEmpty()) {
					addPurePathCriterion(records, pathIds, haveRecords, newCriteria);
				}
			}
		} else if ("com.dynatrace.diagnostics.portlets.Hotspots".equals(type.getId())) {
			// Hotspots copies every active criterion except analyzer result and analysis cache
			// criteria, then selects the paths.
			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (afc instanceof AbstractAnalyzerResultFilterCriterion) {
					addAfc = false;
				} else if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				} else {
					addAfc = true;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}

			if (targetSupportsPurepathCriterion && !pathIds.isEmpty()) {
				// establish a purepath filter criterion
				addPurePathCriterion(records, pathIds, haveRecords, newCriteria);
			}
		} else if("com.dynatrace.diagnostics.adm.ADM".equals(type.getId()) && pti != null && "com.dynatrace.diagnostics.portlets.Host".equals(pti.getId())){
			final Set<HostRef> hostReferences = new HashSet<HostRef>();
			for (final Object record : records) {
				if (record instanceof HostNameProvider){
					final String hostName = ((HostNameProvider)record).getHostName();
					if (hostName != null) {
						hostReferences.add(new HostRef(hostName));
					}
				}
			}
			final HostFilterCriterion criterion = new HostFilterCriterion();
			criterion.setSelectedHosts(hostReferences);
			criterion.setMode(HostFilterCriterion.HostFilterMode.selectedHosts);
			newCriteria.add(criterion);
			// Copy over the timeframe filter
			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				// The ADM-to-Host and ADM-to-DbDetails branches copy only the source timeframe,
				// and only when it is not inherited.
				if (afc instanceof TimeframeFilterCriterion) {
					if (!portletFilterConfig.isInheritedCriterion(TimeframeFilterCriterion.class))
					addAfc = true;
				}

				if (afc instanceof AnalysisCacheFilterCriterion) {
					addAfc = false;
				}
				if (addAfc) {
					newCriteria.add(afc);
				}
			}
		} else if("com.dynatrace.diagnostics.adm.ADM".equals(type.getId()) && pti != null && "com.dynatrace.diagnostics.portlets.DbDetails".equals(pti.getId())){
			for (final AbstractFilterCriterion afc : portletFilterConfig.getActiveCriteria()) {
				boolean addAfc = false;

				if (afc instanceof TimeframeFilterCriterion) {
					if (!portletFilterConfig.isInheritedCriterion(TimeframeFilterCriterion.class))
					addAfc = true;
				}

				if (addAfc) {
					newCriteria.add(afc);
				}
			}
		} else if (recordsAreIncidentRecords) {
			final Collection<IncidentRecord> incidentRecords = new HashSet<IncidentRecord>(records.size());

			for (final Object nextRecord : records) {
				if (nextRecord instanceof IncidentRecord) {
					incidentRecords.add((IncidentRecord)nextRecord);
				}
			}

			// Incident records are handled by the incident generator. Its criteria merge into this
			// set, and duplicates collapse.
			newCriteria.addAll(incidentFilterGenerator.createDrillDownFilterCriteria(incidentRecords, targetCriteria, pti, false));
		} else if (targetSupportsPurepathCriterion && !pathIds.isEmpty()) {
			// establish a purepath filter criterion
			addPurePathCriterion(records, pathIds, haveRecords, newCriteria);
		} else if (targetSupportsTimeframeCriterion && !pathIds.isEmpty()) {
			// add a time frame for the whole range of all pure paths
			LocationIndependentTimeframe useTimeframe = timeframe;

			if (timeframe == null) {
				useTimeframe = ExtendedPathIdentifier.getPathTimeframe(pathIds);
				autoTimeframeNeeded = false;
			}

			final TimeframeFilterCriterion tfc = new TimeframeFilterCriterion();
			tfc.setTimeframe(useTimeframe);

			newCriteria.add(tfc);
		} else if (targetSupportsThreadCriterion && (selectedThreads != null) && !selectedThreads.isEmpty()) {
			final ThreadFilterCriterion tfc = new ThreadFilterCriterion();
			tfc.setAvailableThreads(availableThreads);
			tfc.setSelectedThreads(selectedThreads);
			tfc.setEnabled(true);
			newCriteria.add(tfc);

			if (targetSupportsTimeframeCriterion && (timeframe != null)) {
				// add a time frame for the whole range of all pure paths
				final TimeframeFilterCriterion tfc2 = new TimeframeFilterCriterion();
				tfc2.setTimeframe(timeframe);

				newCriteria.add(tfc2);
			}
		} else if (targetSupportsTimeframeCriterion && (timeframe != null)) {
			final TimeframeFilterCriterion tfc = new TimeframeFilterCriterion();
			tfc.setTimeframe(timeframe);

			newCriteria.add(tfc);
		} else {
			// No filter was built from the records, but the set may still hold the end user/server
			// side criterion.
			logger.warning("Drill down target has neither a PurePath filter criterion nor a time frame filter criterion!");
		}

		// cover the case that we have embedded drill down from one portlet config to another
		if (portletConfig.isEmbedded() && "com.dynatrace.diagnostics.adm.ADM".equals(type.getId())) {
			// embedded ADM drill downs additionally get the purepath filter

			if (targetSupportsPurepathCriterion && !pathIds.isEmpty()) {
				addPurePathCriterion(records, pathIds, haveRecords, newCriteria);
			}
		}

		// This runs after all branches because addPurePathCriterion sets autoTimeframeNeeded. Any
		// branch that selected paths therefore also gets a timeframe around those paths.
		if (autoTimeframeNeeded && targetSupportsTimeframeCriterion && !pathIds.isEmpty()) {
			// add a time frame for the whole range of all pure paths
			LocationIndependentTimeframe useTimeframe = ExtendedPathIdentifier.getPathTimeframe(pathIds);

			final long paddingTimeDiff = 10_000;	// ((endTime + 10s const) - (startTime - 10s const)) = distTime + 20s

			final long length = useTimeframe.getDuration();

			// When duration, start and end are all 0, the paths carry no time information. Only a
			// log line is written, and no timeframe criterion is added from the paths.
			if (length == 0 && useTimeframe.getStartTime() == 0 && useTimeframe.getEndTime() == 0) {
				// the path identifiers carry no usable timeframe
				logger.info(TextUtils.merge("Drill down target has invalid time frame filter criterion: start:{0} end:{1}. Auto-timeframe filter will be applied.", new Object[] {Long.valueOf(useTimeframe.getStartTime()), Long.valueOf(useTimeframe.getEndTime())}));
			} else {
				// Paths shorter than 20 s are padded evenly on both sides so the window is at
				// least 20 s long. For example, 6 s of paths gives extendBy = 10,000 - 3,000 =
				// 7,000 ms, so the window becomes 20 s. A single instant (length 0 at a nonzero
				// start) is extended by 10 s each way. Paths of 20 s or longer are used unchanged.
				if (length < 2 * paddingTimeDiff) {
					// enlarge window, so that we will always have at least the pure paths visible that are passed to the analyzer
					final long extendBy = paddingTimeDiff - (length / 2);	// extend by half missing time difference e.g. 10,0s - (10,0s / 2) = 5,0s before, and 5,0s after

					// The start is clamped at 0 so padding never yields a negative time. Near 0
					// the window can therefore end up shorter than 20 s.
					useTimeframe = new CustomTimeframe(
							Math.max(0, useTimeframe.getStartTime() - extendBy),
							useTimeframe.getEndTime() + extendBy);
				}

				final TimeframeFilterCriterion tfc = new TimeframeFilterCriterion();
				tfc.setTimeframe(useTimeframe);

				newCriteria.add(tfc);
			}
		}

		return newCriteria;
	}

	/**
	 * Adds a selectedPaths PurePath criterion for the given paths plus any paths linked from end
	 * user records. It also sets autoTimeframeNeeded so a padded timeframe is added at the end.
	 */
	private void addPurePathCriterion(
			final Collection<?> records,
			final Collection<ExtendedPathIdentifier> pathIds,
			final boolean haveRecords,
			final Set<AbstractFilterCriterion> newCriteria) {
		// establish a purepath filter criterion
		final PurePathFilterCriterion tfc = new PurePathFilterCriterion();
		tfc.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);

		tfc.setSelectedPathIdentifiersFromExtended(pathIds);

		if (haveRecords) {
			final Set<PathIdentifier> identifiers = collectLinkedPathIdentifiers(records);

			// The array is sized for linked identifiers plus drilled paths, and is filled with
			// linked identifiers first, then the drilled paths.
			final PathIdentifier[] pathIdentifiers = new PathIdentifier[pathIds.size() + identifiers.size()];
			int pathIdentifierIndex = 0;

			for (final PathIdentifier identifier : identifiers) {
				pathIdentifiers[pathIdentifierIndex++] = identifier;
			}

			if (pathIds.size() > 0) {
				final ExtendedPathIdentifier firstExtendedPathIdentifier = pathIds.iterator().next();

				// Only the first path decides whether end user transactions are filtered. The
				// paths are assumed to be all end user or all server side.
				if (firstExtendedPathIdentifier.isEndUserPath()) {
					tfc.setFiltersEndUserTransactions(true);
				}
			}

			for (final PathIdentifier extendedPathIdentifier : pathIds) {
				pathIdentifiers[pathIdentifierIndex++] = extendedPathIdentifier;
			}

			// When linked paths are added, the transaction count stays at the number of drilled
			// paths, so linked paths are not counted.
			if (!identifiers.isEmpty()) {
				tfc.setTransactionCount(pathIds.size());
			}

			tfc.setSelectedPathIdentifiers(pathIdentifiers);
		} else {
			tfc.setSelectedPathIdentifiersFromExtended(pathIds);
		}

		newCriteria.add(tfc);

		// set a flag to take care of the timeframe filter
		autoTimeframeNeeded = true;
	}

	/**
	 * Offset in milliseconds added to timeframes.
	 */
	public static final long PUREPATHS_TIMEFRME_OFFSET = 10_000;

	/**
	 * Returns <code>true</code> if the given portlet type displays both server side and
	 * end user paths in a single paths list.
	 *
	 * @param pti non-<code>null</code>
	 */
	public boolean dashletDisplaysEndUserAndServerside(final PortletTypeInterface pti) {
		// Only ADM shows end user and server side paths in one list.
		return "com.dynatrace.diagnostics.adm.ADM".equals(pti.getId());
	}

	/**
	 * Collects linked paths only from EndUserAndBrowserRecordInterface records. Null or empty
	 * input gives an empty set, and duplicates collapse.
	 */
	Set<PathIdentifier> collectLinkedPathIdentifiers(final Collection<?> records) {
		if ((records == null) || records.isEmpty()) {
			return Collections.emptySet();
		}

		final Set<PathIdentifier> result = new HashSet<PathIdentifier>();

		for (final Object nextRecord : records) {
			if (nextRecord instanceof EndUserAndBrowserRecordInterface) {
				result.addAll(((EndUserAndBrowserRecordInterface)nextRecord).getLinkedPathIdentifiers());
			}
		}

		return result;
	}
}
